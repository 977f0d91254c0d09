/*
 * Abstract dialog that puts a title, subtitle, done button and a Lottie animation in a full-width
 * sheet docked at the bottom of the screen. The constructor inflates the layout, binds the
 * annotated fields through ButterKnife, fills in the texts and starts the animation. Everything is
 * ready before show() is called. Subclasses supply onDone, which the binding calls when the button
 * is clicked.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.developer.odoc.R;

public abstract class GeneralBottomPopupDialog extends Dialog {
    @BindView(R.id.title)              TextView             titleView;
    @BindView(R.id.subtitle)           TextView             subtitleView;
    @BindView(R.id.btn_done)           Button               btnDone;
    @BindView(R.id.animation)          LottieAnimationView  animationView;

    public GeneralBottomPopupDialog(@NonNull Context context, String title, String subtitle, String doneLabel) {
        super(context, R.style.DialogSlideAnim);
        View view = getLayoutInflater().inflate(R.layout.general_bottom_popup_dialog, null);
        // Binding has to run before the setText calls below, because until then every annotated
        // field is null; it binds against the inflated view because the window has no content yet.
        ButterKnife.bind(this, view);
        setContentView(view);

        // show the dialog from bottom
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Copying the current window attributes first keeps the theme's animation and other
        // settings, so only width, height and gravity change.
        wmlp.copyFrom(getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wmlp);

        titleView.setText(title);
        subtitleView.setText(subtitle);
        btnDone.setText(doneLabel);
        animationView.playAnimation();
    }

    /**
     * ButterKnife's binding attaches a debounced click listener to the done button that calls this
     * override; the class itself never dismisses the dialog.
     */
    @OnClick(R.id.btn_done)
    public abstract void onDone();
}
