/*
 * Full-width dialog pinned to the bottom of the screen that shows the anonymous-mode info layout.
 * Its done button dismisses it and its cancel button cancels it.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.developer.odoc.R;

public class AnonymousModeDialog extends Dialog {

    public AnonymousModeDialog(Context context) {
        super(context, R.style.DialogSlideAnim);

        View view = getLayoutInflater().inflate(R.layout.dialog_anonymous_info, null);
        setContentView(view);

        WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
        // Starting from the window's current attributes keeps every setting except width, height
        // and gravity.
        WMLP.copyFrom(getWindow().getAttributes());
        WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WMLP.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(WMLP);

        View btnDone = findViewById(R.id.btn_done);
        View btnCancel = findViewById(R.id.btn_cancel);

        btnDone.setOnClickListener(this::onDone);
        btnCancel.setOnClickListener(this::onCancel);
    }

    private void onDone(View view) {
        dismiss();
    }

    /**
     * cancel(), unlike dismiss(), also notifies any OnCancelListener before dismissing, so
     * listeners can tell the two buttons apart.
     */
    private void onCancel(View view) {
        cancel();
    }
}
