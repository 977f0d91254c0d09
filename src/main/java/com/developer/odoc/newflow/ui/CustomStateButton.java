/*
 * Button that adds a custom "primary" drawable state, so a state-list drawable or color keyed on
 * state_primary can style it differently while isPrimary is true, which is the default.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.developer.odoc.R;

public class CustomStateButton extends AppCompatButton {
    private boolean isPrimary = true;

    public CustomStateButton(Context context) {
        super(context);
    }

    public CustomStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * Only stores the flag; the drawable state shows it once the view rebuilds that state, for
     * example after refreshDrawableState().
     */
    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    private static final int[] STATE_PRIMARY = {R.attr.state_primary};
    private static final int CUSTOM_STATE_COUNT = 1;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve room for the custom state
        final int[] drawableState = super.onCreateDrawableState(extraSpace + CUSTOM_STATE_COUNT);

        // Without the extra slot reserved above, mergeDrawableStates would have no free entry to
        // write state_primary into.
        if (isPrimary) {
            mergeDrawableStates(drawableState, STATE_PRIMARY);
        }

        return drawableState;
    }


}
