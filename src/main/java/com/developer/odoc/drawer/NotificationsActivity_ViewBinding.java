/*
 * Points NotificationsActivity's annotated fields at views found by id under a root view and
 * forwards back-arrow clicks to the activity's onBack. unbind undoes both. ButterKnife.bind(this)
 * in the activity finds this class by its name.
 */
package com.developer.odoc.drawer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class NotificationsActivity_ViewBinding implements Unbinder {
    private NotificationsActivity target;

    private View homeBackView;

    public NotificationsActivity_ViewBinding(NotificationsActivity target) {
        // The window's decor view is the root, so the activity's layout must be set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    public NotificationsActivity_ViewBinding(final NotificationsActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws when its id is missing under the root or the view has
        // another type. A layout lacking any of these eleven views therefore cannot be bound.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_home_back, "field 'iv_home_back' and method 'onBack'");
        target.iv_home_back = Utils.castView(view, R.id.iv_home_back, "field 'iv_home_back'", ImageView.class);
        // The arrow view is kept only so that unbind can remove its click listener.
        homeBackView = view;
        // The debouncing listener ignores a click that follows the previous one too closely, so a
        // quick double tap runs onBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.fl_toolbar = Utils.findRequiredViewAsType(source, R.id.fl_toolbar, "field 'fl_toolbar'", FrameLayout.class);
        target.stc_allnotification = Utils.findRequiredViewAsType(source, R.id.stc_allnotification, "field 'stc_allnotification'", SwitchCompat.class);
        target.stc_medication = Utils.findRequiredViewAsType(source, R.id.stc_medication, "field 'stc_medication'", SwitchCompat.class);
        target.stc_diagnostic = Utils.findRequiredViewAsType(source, R.id.stc_diagnostic, "field 'stc_diagnostic'", SwitchCompat.class);
        target.stc_comment = Utils.findRequiredViewAsType(source, R.id.stc_comment, "field 'stc_comment'", SwitchCompat.class);
        target.stc_followup = Utils.findRequiredViewAsType(source, R.id.stc_followup, "field 'stc_followup'", SwitchCompat.class);
        target.stc_showpreview = Utils.findRequiredViewAsType(source, R.id.stc_showpreview, "field 'stc_showpreview'", SwitchCompat.class);
        target.stc_vibration = Utils.findRequiredViewAsType(source, R.id.stc_vibration, "field 'stc_vibration'", SwitchCompat.class);
        target.stc_sound = Utils.findRequiredViewAsType(source, R.id.stc_sound, "field 'stc_sound'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        NotificationsActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields and the listener drops this object's hold on the activity's views.
        target.tv_title = null;
        target.iv_home_back = null;
        target.fl_toolbar = null;
        target.stc_allnotification = null;
        target.stc_medication = null;
        target.stc_diagnostic = null;
        target.stc_comment = null;
        target.stc_followup = null;
        target.stc_showpreview = null;
        target.stc_vibration = null;
        target.stc_sound = null;

        homeBackView.setOnClickListener(null);
        homeBackView = null;
    }
}
