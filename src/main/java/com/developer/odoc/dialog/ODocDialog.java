/*
 * Abstract question dialog that shows a heading, message, icon and two labelled buttons in a
 * full-width sheet at the bottom of the screen. The five-argument constructor passes a default
 * question icon to the six-argument one, which does all the work. ButterKnife binds the views and
 * sends the done and cancel clicks to the abstract onDone and onCancel. Nothing here dismisses the
 * dialog, so subclasses decide that.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.R;

public abstract class ODocDialog extends Dialog {
    @BindView(R.id.bottomSheetHeading) TextView tvHeading;
    @BindView(R.id.tv_message)         TextView tvMessage;
    @BindView(R.id.btn_done)           Button   btnDone;
    @BindView(R.id.btn_cancel)         Button   btnCancel;
    @BindView(R.id.img_icon)           ImageView img_icon;

    public ODocDialog(@NonNull Context context, String heading, String message, String doneLabel, String cancelLabel) {
        this(context, heading, message, doneLabel, cancelLabel, R.drawable.question);
    }

    public ODocDialog(@NonNull Context context, String heading, String message, String doneLabel, String cancelLabel, int iconResId ) {
        super(context, R.style.DialogSlideAnim);
        View view = getLayoutInflater().inflate(R.layout.dialog_question, null);
        // The fields come from the inflated view before setContentView; any setText placed above
        // this line would hit null fields.
        ButterKnife.bind(this, view);
        setContentView(view);

        // show the dialog from bottom
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Starting from the window's current attributes keeps the theme settings, and only the
        // size and bottom gravity are overridden.
        wlp.copyFrom(getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wlp);

        tvHeading.setText(heading);
        tvMessage.setText(message);
        btnDone.setText(doneLabel);
        btnCancel.setText(cancelLabel);
        // iconResId is a drawable resource id, set last, and it is the only content that depends
        // on which constructor was used.
        img_icon.setImageResource(iconResId);
    }

    @OnClick(R.id.btn_done)
    public abstract void onDone();

    @OnClick(R.id.btn_cancel)
    public abstract void onCancel();
}
