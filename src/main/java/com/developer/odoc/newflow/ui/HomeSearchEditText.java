/*
 * Search field whose leading compound icon switches between an idle search icon and a busy
 * "searching" icon. Each constructor loads both drawables once in init and starts in the idle
 * state; callers switch between them with setProcessing.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import com.developer.odoc.R;

public class HomeSearchEditText extends AppCompatEditText {
    private Drawable ic_search;
    private Drawable ic_searching;
    public HomeSearchEditText(Context context) {
        super(context);
        init(context);
    }

    public HomeSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, so both icons are loaded before the first setProcessing call.
     */
    private void init(Context context) {
        ic_search = AppCompatResources.getDrawable(context, R.drawable.ic_search);
        ic_searching = AppCompatResources.getDrawable(context, R.drawable.ic_searching);
        setProcessing(false);
    }

    /**
     * Replaces only the left slot and clears the top, right and bottom drawables on each call.
     */
    public void setProcessing(boolean isProcessing) {
        if (isProcessing) {
            // Like the idle branch, this sizes its icon to its intrinsic dimensions.
            setCompoundDrawablesWithIntrinsicBounds(ic_searching, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(ic_search, null, null, null);
        }
    }
}
