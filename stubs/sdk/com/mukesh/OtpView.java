// Stand-in for the OtpView fork (com.github.mukeshsolanki:android-otpview-pinview, not served): a digits-only
// field of android:maxLength digits (4 if unset) that holds the code and reports to the listener each time
// the code becomes complete, typed or set.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private static final int DEFAULT_DIGITS = 4;

    private final int digits;
    private OnTextChangeEvent listener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        digits = attrs == null ? DEFAULT_DIGITS
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", DEFAULT_DIGITS);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == digits) listener.onTextChange(s.length() - 1);
            }
        });
    }

    public void setListner(OnTextChangeEvent listener) {
        this.listener = listener;
    }

    public void setOTP(String otp) {
        setText(otp);
        setSelection(length());
    }

    public String getOTP() {
        return getText() == null ? "" : getText().toString();
    }

    public void resetOTP() {
        setText("");
    }

    public interface OnTextChangeEvent {
        void onTextChange(int pos);
    }
}
