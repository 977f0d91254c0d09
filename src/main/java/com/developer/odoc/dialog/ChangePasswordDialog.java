/*
 * Abstract bottom-sheet dialog for changing a password, where subclasses decide what done and
 * cancel do. The constructor binds the views, sets five policy labels to a neutral look and
 * disables done. A watcher then re-checks five StringUtil rules against the new password on each
 * edit, recolouring each label. Done becomes clickable only while all five rules pass. Two buttons
 * toggle masking of the current and new password fields, using their own label as the state.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.R;
import com.developer.odoc.utils.StringUtil;

public abstract class ChangePasswordDialog extends Dialog {

    @BindView(R.id.bottomSheetHeading)
    TextView tvHeading;

    @BindView(R.id.btn_done)
    Button btnDone;

    @BindView(R.id.btn_cancel)
    Button btnCancel;

    @BindView(R.id.current_password)
    EditText currentPassword;

    @BindView(R.id.new_password)
    EditText newPassword;

    @BindView(R.id.password_policy_1)
    TextView passwordPolicy1;

    @BindView(R.id.password_policy_2)
    TextView passwordPolicy2;

    @BindView(R.id.password_policy_3)
    TextView passwordPolicy3;

    @BindView(R.id.password_policy_4)
    TextView passwordPolicy4;

    @BindView(R.id.password_policy_5)
    TextView passwordPolicy5;

    @BindView(R.id.currentPwdshowHideBtn)
    Button currentPwdshowHideBtn;

    @BindView(R.id.newPwdShowHideBtn)
    Button newPwdShowHideBtn;

    public ChangePasswordDialog(Context context) {
        super(context, R.style.DialogSlideAnim);

        View view = getLayoutInflater().inflate(R.layout.dialog_change_password, null);

        // Uses the inflated view rather than the window, so it works before setContentView. It
        // resolves to ChangePasswordDialog_ViewBinding, which fills the @BindView fields and
        // routes btn_done and btn_cancel clicks to onDone and onCancel. Everything below needs
        // those fields to be non-null.
        ButterKnife.bind(this, view);

        setContentView(view);

        WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
        WMLP.copyFrom(getWindow().getAttributes());
        WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WMLP.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(WMLP);

        // Neutral state before any typing: status false with defaultState true gives black text
        // and a blank ellipse.
        changeStatus(passwordPolicy1, false, true);
        changeStatus(passwordPolicy2, false, true);
        changeStatus(passwordPolicy3, false, true);
        changeStatus(passwordPolicy4, false, true);
        changeStatus(passwordPolicy5, false, true);

        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs with the whole current text on every change, so each rule is judged from
                // scratch rather than from the previous result.
                boolean contains8Length = StringUtil.checkMinimumCharacters(s);
                boolean containsLowercase = StringUtil.checkLowerCase(s);
                boolean containsUppercase = StringUtil.checkUpperCase(s);
                boolean containsDigit = StringUtil.checkNumbers(s);
                boolean containsSpecialCharacters = StringUtil.checkSpecialCharacters(s);

                // defaultState is false here, so a failing rule turns red with a cross. After the
                // first edit, no label returns to the neutral look.
                changeStatus(passwordPolicy1, contains8Length, false);
                changeStatus(passwordPolicy2, containsLowercase, false);
                changeStatus(passwordPolicy3, containsUppercase, false);
                changeStatus(passwordPolicy4, containsDigit, false);
                changeStatus(passwordPolicy5, containsSpecialCharacters, false);

                // All five must pass. For example, four passes and one failure leave done
                // unclickable and half transparent.
                boolean allOk = contains8Length && containsLowercase && containsUppercase && containsDigit && containsSpecialCharacters;

                buttonEnableDisable(allOk, btnDone);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Must follow ButterKnife.bind, because setting a click listener makes a view clickable
        // again. The button starts unclickable until the first qualifying edit.
        buttonEnableDisable(false, btnDone);

        currentPwdshowHideBtn.setOnClickListener(view1 -> {
            // The button's label is the only record of visibility. Only the exact text "Show"
            // reveals the password, and any other label hides it.
            if (currentPwdshowHideBtn.getText().toString().equals("Show")) {
                // HideReturnsTransformationMethod hides only carriage returns, so the text shows
                // in plain form.
                currentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //show password
                currentPwdshowHideBtn.setText("Hide");
            } else { //Hide password
                currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                currentPwdshowHideBtn.setText("Show");
            }
            // Puts the cursor after the last character so typing continues at the end once the
            // display changes.
            currentPassword.setSelection(currentPassword.getText().length());
        });

        // Same toggle, applied to the new-password field.
        newPwdShowHideBtn.setOnClickListener(view1 -> {
            if (newPwdShowHideBtn.getText().toString().equals("Show")) {
                newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //show password
                newPwdShowHideBtn.setText("Hide");
            } else { //Hide password
                newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPwdShowHideBtn.setText("Show");
            }
                newPassword.setSelection(newPassword.getText().length());

        });
    }

    /**
     * Three looks. status true gives green text with a check whatever defaultState is. status
     * false gives black with an ellipse when defaultState is true, otherwise red with a cross.
     */
    private void changeStatus(TextView passwordPolicy, boolean status, boolean defaultState) {
        if (status) {
            passwordPolicy.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_green));
            passwordPolicy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_circle_small, 0, 0, 0);
        } else {
            if (defaultState) {
                passwordPolicy.setTextColor(ContextCompat.getColor(getContext(), R.color.customer_care_black_color));
                passwordPolicy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ellipse_blank, 0, 0, 0);
            } else {
                passwordPolicy.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
                passwordPolicy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_cross_small, 0, 0, 0);
            }
        }
    }

    /**
     * Toggles only clickability and background alpha, 255 when usable and 128 otherwise. It never
     * calls setEnabled, and the button must have a non-null background.
     */
    public void buttonEnableDisable(boolean b, View btn) {
        btn.setClickable(b);
        int opacity = b ? 255 : 128;
        btn.getBackground().setAlpha(opacity);
    }

    /**
     * Reached through the debounced listener that the binding attaches to btn_done.
     */
    @OnClick(R.id.btn_done)
    public abstract void onDone();

    /**
     * Reached through the debounced listener that the binding attaches to btn_cancel.
     */
    @OnClick(R.id.btn_cancel)
    public abstract void onCancel();
}
