/*
 * Connects a ChangePasswordDialog to its layout. It shares the dialog's package, so it can write
 * the dialog's package-private fields directly. The constructor finds each required view by id,
 * casts it into the matching field, and attaches debounced listeners that forward btn_done and
 * btn_cancel to onDone and onCancel. unbind reverses this exactly once, clearing the fields and
 * detaching both listeners.
 */
package com.developer.odoc.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class ChangePasswordDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null, which is how a repeated unbind is detected.
     */
    private ChangePasswordDialog target;

    /**
     * The two button views are kept here so unbind can still detach their listeners after clearing
     * the dialog's fields.
     */
    private View btnDoneView;
    private View btnCancelView;

    /**
     * Searches from the window's decor view, so the dialog's content must already be set or the
     * required lookups fail.
     */
    public ChangePasswordDialog_ViewBinding(ChangePasswordDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangePasswordDialog_ViewBinding(final ChangePasswordDialog target, View view) {
        this.target = target;

        target.tvHeading = Utils.findRequiredViewAsType(view, R.id.bottomSheetHeading, "field 'tvHeading'", TextView.class);
        // One view feeds both a field and a click method, so the description names both and
        // appears in the error if the id is missing.
        View view1 = Utils.findRequiredView(view, R.id.btn_done, "field 'btnDone' and method 'onDone'");
        target.btnDone = Utils.castView(view1, R.id.btn_done, "field 'btnDone'", Button.class);
        btnDoneView = view1;
        // The debouncing listener ignores further taps until the main thread has handled the
        // first, so a quick double tap calls onDone once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDone();
            }
        });
        View view2 = Utils.findRequiredView(view, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
        target.btnCancel = Utils.castView(view2, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        btnCancelView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        // The remaining views have no click handling. Each is only found and cast, and a wrong
        // view type fails with the field name in the message.
        target.currentPassword = Utils.findRequiredViewAsType(view, R.id.current_password, "field 'currentPassword'", EditText.class);
        target.newPassword = Utils.findRequiredViewAsType(view, R.id.new_password, "field 'newPassword'", EditText.class);
        target.passwordPolicy1 = Utils.findRequiredViewAsType(view, R.id.password_policy_1, "field 'passwordPolicy1'", TextView.class);
        target.passwordPolicy2 = Utils.findRequiredViewAsType(view, R.id.password_policy_2, "field 'passwordPolicy2'", TextView.class);
        target.passwordPolicy3 = Utils.findRequiredViewAsType(view, R.id.password_policy_3, "field 'passwordPolicy3'", TextView.class);
        target.passwordPolicy4 = Utils.findRequiredViewAsType(view, R.id.password_policy_4, "field 'passwordPolicy4'", TextView.class);
        target.passwordPolicy5 = Utils.findRequiredViewAsType(view, R.id.password_policy_5, "field 'passwordPolicy5'", TextView.class);
        target.currentPwdshowHideBtn = Utils.findRequiredViewAsType(view, R.id.currentPwdshowHideBtn, "field 'currentPwdshowHideBtn'", Button.class);
        target.newPwdShowHideBtn = Utils.findRequiredViewAsType(view, R.id.newPwdShowHideBtn, "field 'newPwdShowHideBtn'", Button.class);
    }

    @Override
    public void unbind() {
        ChangePasswordDialog target = this.target;
        // A second call throws here because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHeading = null;
        target.btnDone = null;
        target.btnCancel = null;
        target.currentPassword = null;
        target.newPassword = null;
        target.passwordPolicy1 = null;
        target.passwordPolicy2 = null;
        target.passwordPolicy3 = null;
        target.passwordPolicy4 = null;
        target.passwordPolicy5 = null;
        target.currentPwdshowHideBtn = null;
        target.newPwdShowHideBtn = null;

        // Listeners are removed through the saved views, since the dialog's button fields were
        // nulled just above.
        btnDoneView.setOnClickListener(null);
        btnDoneView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
