// Stand-in for nispok Snackbar (com.nispok:snackbar; no served version has SnackbarType.THREE_LINE): a bar with
// a text and an action label at the bottom of the activity's content, dismissed by its action, by a
// sideways swipe when allowed, or when its duration ends.
package com.nispok.snackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

public class Snackbar extends LinearLayout {
    private final TextView text;
    private final TextView action;
    private long duration = SnackbarDuration.LENGTH_LONG.millis;
    private boolean animation = true;
    private boolean swipeToDismiss = true;
    private float downX;
    private final Runnable dismissRunnable = this::dismiss;

    private Snackbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF323232);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setMaxLines(SnackbarType.SINGLE_LINE.getMaxLines());
        action = new TextView(context);
        action.setPadding(pad, 0, 0, 0);
        action.setVisibility(GONE);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        this.text.setText(text);
        return this;
    }

    public Snackbar text(int resId) {
        return text(getContext().getText(resId));
    }

    public Snackbar type(SnackbarType type) {
        text.setMaxLines(type.getMaxLines());
        return this;
    }

    public Snackbar textColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public Snackbar textTypeface(Typeface typeface) {
        text.setTypeface(typeface);
        return this;
    }

    public Snackbar color(int color) {
        setBackgroundColor(color);
        return this;
    }

    public Snackbar actionLabel(CharSequence label) {
        action.setText(label);
        action.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public Snackbar actionColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public Snackbar actionLabelTypeface(Typeface typeface) {
        action.setTypeface(typeface);
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        action.setOnClickListener(v -> listener.onActionClicked(this));
        return this;
    }

    public Snackbar animation(boolean animation) {
        this.animation = animation;
        return this;
    }

    public Snackbar duration(long millis) {
        duration = millis;
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        return duration(duration.millis);
    }

    public Snackbar swipeToDismiss(boolean swipeToDismiss) {
        this.swipeToDismiss = swipeToDismiss;
        return this;
    }

    public void show(Activity activity) {
        if (getParent() != null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (animation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(250);
        }
        if (duration > 0) postDelayed(dismissRunnable, duration);
    }

    /**
     * The bar is removed at once, with no exit animation even when animation is on, unlike nispok
     * Snackbar, which slides an animated bar out before removing it.
     */
    public void dismiss() {
        removeCallbacks(dismissRunnable);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeToDismiss) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getRawX();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getRawX() - downX) > getWidth() / 3f) {
            dismiss();
        }
        return true;
    }

    public enum SnackbarDuration {
        LENGTH_SHORT(2000), LENGTH_LONG(3500), LENGTH_INDEFINITE(-1);

        private final long millis;

        SnackbarDuration(long millis) {
            this.millis = millis;
        }
    }
}
