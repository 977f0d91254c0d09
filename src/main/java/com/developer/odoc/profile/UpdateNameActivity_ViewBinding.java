/*
 * Binds the views of an UpdateNameActivity by resource id into its fields and sends clicks on the
 * done button to its gotoNextPage method. unbind clears those fields and removes the listener.
 */
package com.developer.odoc.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class UpdateNameActivity_ViewBinding implements Unbinder {
    private UpdateNameActivity target;
    private View btnDoneView;

    public UpdateNameActivity_ViewBinding(UpdateNameActivity target) {
        // Uses the window's decor view as the root, so all three ids must be found somewhere in
        // the activity's content.
        this(target, target.getWindow().getDecorView());
    }

    public UpdateNameActivity_ViewBinding(final UpdateNameActivity target, View source) {
        this.target = target;

        View view;
        // Throws if btn_done is missing. The description string is used only in that error's
        // message.
        view = Utils.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'gotoNextPage'");
        target.btn_done = Utils.castView(view, R.id.btn_done, "field 'btn_done'", Button.class);
        btnDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoNextPage();
            }
        });
        target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", EditText.class);
        target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", EditText.class);
    }

    @Override
    public void unbind() {
        UpdateNameActivity target = this.target;
        // A second call to unbind fails here instead of touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_done = null;
        target.etFirstName = null;
        target.etLastName = null;

        // Removing the listener drops its reference to the target activity.
        btnDoneView.setOnClickListener(null);
        btnDoneView = null;
    }
}
