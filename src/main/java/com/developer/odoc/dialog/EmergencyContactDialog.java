/*
 * Abstract bottom-sheet dialog for entering an emergency contact's name and number, prefilled from
 * the TPA_STORE shared preferences. The caller supplies the heading, button texts and optionally
 * an icon, and subclasses handle done and cancel. The text "Undefined" serves as the missing-value
 * marker: it shows as an empty field. The stored name also decides whether the cancel button reads
 * as cancel or skip.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;

public abstract class EmergencyContactDialog extends Dialog {

    @BindView(R.id.bottomSheetHeading)
    TextView tvHeading;

    @BindView(R.id.img_icon)
    ImageView img_icon;

    @BindView(R.id.btn_done)
    Button btnDone;

    @BindView(R.id.btn_cancel)
    Button btnCancel;

    @BindView(R.id.emergency_contact_name)
    EditText emergencyContactName;

    @BindView(R.id.emergency_contact_number)
    EditText emergencyContactNumber;

    public EmergencyContactDialog(Context context, String heading, String doneButtonText, String cancelButtonText) {
        // Defaults the icon to R.drawable.icon_metro.
        this(context, heading, doneButtonText, cancelButtonText, R.drawable.icon_metro);
    }

    public EmergencyContactDialog(Context context, String heading, String doneButtonText, String cancelButtonText, int iconResource) {
        super(context, R.style.DialogSlideAnim);

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE);

        // "Undefined" is returned when a key is absent. Because the checks below compare against
        // it, a value actually saved as "Undefined" also shows as empty.
        String contactName = sharedPref.getString(Constants.EMERGENCY_CONTACT_NAME, "Undefined");
        String contactNumber = sharedPref.getString(Constants.EMERGENCY_CONTACT_NUMBER, "Undefined");

        View view = getLayoutInflater().inflate(R.layout.dialog_emergency_contact, null);

        // Fills the @BindView fields through EmergencyContactDialog_ViewBinding before they are
        // used below, and routes the two buttons to onDone and onCancel.
        ButterKnife.bind(this, view);

        setContentView(view);

        WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
        WMLP.copyFrom(getWindow().getAttributes());
        WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WMLP.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(WMLP);


        tvHeading.setText(heading);
        btnDone.setText(doneButtonText);
        btnCancel.setText(cancelButtonText);
        img_icon.setImageResource(iconResource);

        // An absent name becomes an empty field rather than showing the fallback text.
        if (contactName.equals("Undefined")) {
            emergencyContactName.setText("");

        } else {
            emergencyContactName.setText(contactName);
        }
        if (contactNumber.equals("Undefined")) {
            emergencyContactNumber.setText("");

        } else {
            emergencyContactNumber.setText(contactNumber);
        }
        // The label depends only on the stored name. A saved name gives the cancel label,
        // otherwise the skip label, even when a number is stored.
        if (!contactName.equals("Undefined")) {
            btnCancel.setText(context.getString(R.string.cancel_label));
        } else {
            btnCancel.setText(context.getString(R.string.emergency_contact_skip_button));
        }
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
