/*
 * Abstract information dialog with a title, subtitle, icon and a single done button, docked
 * full-width at the bottom of the screen. The four-argument constructor supplies a default icon
 * and hands everything to the five-argument one. That constructor inflates the layout, binds it,
 * sizes the window and fills the views. ButterKnife sends the button's click to the abstract
 * onDone for subclasses to handle.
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

public abstract class WhyAPasswordDialog extends Dialog {
    @BindView(R.id.title)              TextView             titleView;
    @BindView(R.id.subtitle)           TextView             subtitleView;
    @BindView(R.id.btn_done)           Button               btnDone;
    @BindView(R.id.img_icon)           ImageView            img_icon;

    public WhyAPasswordDialog(@NonNull Context context, String title, String subtitle, String doneLabel) {
        this(context, title, subtitle, doneLabel, R.drawable.icon_metro);
    }

    public WhyAPasswordDialog(@NonNull Context context, String title, String subtitle, String doneLabel, int img_id) {
        super(context, R.style.DialogSlideAnim);
        View view = getLayoutInflater().inflate(R.layout.dialog_default, null);
        // The fields must be bound from the inflated view before the setText calls below, or they
        // would still be null.
        ButterKnife.bind(this, view);
        setContentView(view);

        // show the dialog from bottom
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Starting from the window's existing attributes keeps the theme's settings while only
        // size and gravity change.
        wmlp.copyFrom(getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wmlp);

        titleView.setText(title);
        subtitleView.setText(subtitle);
        btnDone.setText(doneLabel);

        // The icon is set last and is the only content that differs between the two constructors.
        img_icon.setImageResource(img_id);
    }

    @OnClick(R.id.btn_done)
    public abstract void onDone();
}
