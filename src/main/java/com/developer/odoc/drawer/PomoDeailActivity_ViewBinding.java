/*
 * Binds PomoDeailActivity's back-arrow image and toolbar frame by id under a root view and
 * forwards arrow clicks to the activity's onBack. unbind clears both fields and the click
 * listener.
 */
package com.developer.odoc.drawer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PomoDeailActivity_ViewBinding implements Unbinder {
    private PomoDeailActivity target;

    private View homeBackView;

    public PomoDeailActivity_ViewBinding(PomoDeailActivity target) {
        // Uses the window's decor view as the root, so the layout must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    public PomoDeailActivity_ViewBinding(final PomoDeailActivity target, View source) {
        this.target = target;

        View view;
        // Throws when either id is missing under the root or the view has another type.
        view = Utils.findRequiredView(source, R.id.iv_home_back, "field 'iv_home_back' and method 'onBack'");
        target.iv_home_back = Utils.castView(view, R.id.iv_home_back, "field 'iv_home_back'", ImageView.class);
        homeBackView = view;
        // Repeat clicks that follow too closely are ignored, so a double tap runs onBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.fl_toolbar = Utils.findRequiredViewAsType(source, R.id.fl_toolbar, "field 'fl_toolbar'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PomoDeailActivity target = this.target;
        // Calling unbind twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_home_back = null;
        target.fl_toolbar = null;

        homeBackView.setOnClickListener(null);
        homeBackView = null;
    }
}
