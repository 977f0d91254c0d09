/*
 * Connects ProfileActivity's package-visible view fields and click handlers to the views of a
 * layout. The constructor looks up each required id in the source view, casts it into the
 * activity's field, and attaches a debounced listener that calls the matching handler. The
 * single-argument form uses the activity window's decor view as the root. unbind nulls those
 * fields, detaches every listener, and may succeed only once.
 */
package com.developer.odoc.drawer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class ProfileActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. A null value marks the binding as already released.
     */
    private ProfileActivity target;

    /**
     * This and the other view references are kept only so unbind can remove their click listeners.
     */
    private View emailView;

    private View genderView;

    private View dobView;

    private View mobileView;

    private View addressView;

    private View nameView;

    private View preferredLanguageView;

    public ProfileActivity_ViewBinding(ProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing. The description string is used in that
        // error message.
        view = Utils.findRequiredView(source, R.id.ll_email, "field 'll_email' and method 'updateEmail'");
        target.ll_email = Utils.castView(view, R.id.ll_email, "field 'll_email'", LinearLayout.class);
        emailView = view;
        // The debouncing listener suppresses rapid repeated clicks, so a quick double tap runs
        // updateEmail once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateEmail();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_gender, "field 'll_gender' and method 'genderChange'");
        target.ll_gender = Utils.castView(view, R.id.ll_gender, "field 'll_gender'", LinearLayout.class);
        genderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.genderChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_dob, "field 'll_dob' and method 'updateDob'");
        target.ll_dob = Utils.castView(view, R.id.ll_dob, "field 'll_dob'", LinearLayout.class);
        dobView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateDob();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_mobile, "field 'll_mobile' and method 'changeNumber'");
        target.ll_mobile = Utils.castView(view, R.id.ll_mobile, "field 'll_mobile'", LinearLayout.class);
        mobileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeNumber();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_address, "field 'll_address' and method 'addressChange'");
        target.ll_address = Utils.castView(view, R.id.ll_address, "field 'll_address'", LinearLayout.class);
        addressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addressChange();
            }
        });
        // tv_name is both a stored field and a click target for updateName.
        view = Utils.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'updateName'");
        target.tv_name = Utils.castView(view, R.id.tv_name, "field 'tv_name'", TextView.class);
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateName();
            }
        });
        // The preferred-language view gets a listener but no field, so no cast is done.
        view = Utils.findRequiredView(source, R.id.tv_preferred_language, "method 'preferredLanguage'");
        preferredLanguageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.preferredLanguage();
            }
        });
        // These text views are stored as typed fields only and get no click listeners.
        target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
        target.tv_mobilenumber = Utils.findRequiredViewAsType(source, R.id.tv_mobilenumber, "field 'tv_mobilenumber'", TextView.class);
        target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
        target.tv_gender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tv_gender'", TextView.class);
        target.tv_dob = Utils.findRequiredViewAsType(source, R.id.tv_dob, "field 'tv_dob'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_email = null;
        target.ll_gender = null;
        target.ll_dob = null;
        target.ll_mobile = null;
        target.ll_address = null;
        target.tv_name = null;
        target.tv_email = null;
        target.tv_mobilenumber = null;
        target.tv_address = null;
        target.tv_gender = null;
        target.tv_dob = null;

        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer keep it reachable.
        emailView.setOnClickListener(null);
        emailView = null;
        genderView.setOnClickListener(null);
        genderView = null;
        dobView.setOnClickListener(null);
        dobView = null;
        mobileView.setOnClickListener(null);
        mobileView = null;
        addressView.setOnClickListener(null);
        addressView = null;
        nameView.setOnClickListener(null);
        nameView = null;
        preferredLanguageView.setOnClickListener(null);
        preferredLanguageView = null;
    }
}
