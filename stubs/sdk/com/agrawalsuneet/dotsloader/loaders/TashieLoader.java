// Stand-in for dotsloader's TashieLoader (com.agrawalsuneet.androidlibs:dotsloader, not served): a row of
// dots that fade in and out one after another while the loader is shown.
package com.agrawalsuneet.dotsloader.loaders;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class TashieLoader extends LinearLayout {
    private static final int DOTS = 3;

    private final ObjectAnimator[] animators = new ObjectAnimator[DOTS];

    public TashieLoader(Context context) {
        this(context, null);
    }

    /**
     * This stub always draws three grey dots and reads no attributes of its own from attrs, unlike
     * the library's TashieLoader, which takes its dot count and colours from XML attributes.
     */
    public TashieLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOTS; i++) {
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.GRAY);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
            animators[i] = ObjectAnimator.ofFloat(dot, View.ALPHA, 1f, 0.2f);
            animators[i].setDuration(500);
            animators[i].setStartDelay(i * 150L);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            animators[i].setRepeatMode(ValueAnimator.REVERSE);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animators == null || animators[DOTS - 1] == null) return;
        for (ObjectAnimator animator : animators) {
            if (isShown() && isAttachedToWindow()) animator.start();
            else animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ObjectAnimator animator : animators) animator.cancel();
        super.onDetachedFromWindow();
    }
}
