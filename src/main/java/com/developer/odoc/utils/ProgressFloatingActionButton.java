package com.developer.odoc.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The round "next" button of the sign-up steps. Clicks on the inner button reach the listener set
 * on this view.
 */
public class ProgressFloatingActionButton extends LinearLayout {

    public ProgressFloatingActionButton(Context context) {
        this(context, null);
    }

    public ProgressFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        FloatingActionButton button = new FloatingActionButton(context);
        button.setImageResource(android.R.drawable.ic_media_play);
        button.setContentDescription(getContentDescription());
        button.setClickable(false);
        button.setFocusable(false);
        addView(button);
    }
}
