/*
 * ButterKnife binder for DoctorRatingActivity. The constructor looks up each required view in the
 * given root, stores it on the activity's fields, and wires the submit view's click to onSubmit.
 * unbind reverses this by nulling those fields and detaching the listener.
 */
package com.developer.odoc.home;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;
import com.developer.odoc.utils.FlowLayout1;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class DoctorRatingActivity_ViewBinding implements Unbinder {
  private DoctorRatingActivity target;

  private View submitView;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be
   * set.
   */
  public DoctorRatingActivity_ViewBinding(DoctorRatingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DoctorRatingActivity_ViewBinding(final DoctorRatingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when an id is missing or has
    // the wrong type, so layout changes surface at bind time.
    target.rb_doctor = Utils.findRequiredViewAsType(source, R.id.rb_doctor, "field 'rb_doctor'", MaterialRatingBar.class);
    target.tv_rating_status = Utils.findRequiredViewAsType(source, R.id.tv_rating_status, "field 'tv_rating_status'", TextView.class);
    target.tv_rating_status_title = Utils.findRequiredViewAsType(source, R.id.tv_rating_status_title, "field 'tv_rating_status_title'", TextView.class);
    target.iv_profile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'iv_profile'", CircleImageView.class);
    target.tv_name_info = Utils.findRequiredViewAsType(source, R.id.tv_name_info, "field 'tv_name_info'", TextView.class);
    target.tv_degree = Utils.findRequiredViewAsType(source, R.id.tv_degree, "field 'tv_degree'", TextView.class);
    target.fl_tag = Utils.findRequiredViewAsType(source, R.id.fl_tag, "field 'fl_tag'", FlowLayout1.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tv_submit' and method 'onSubmit'");
    target.tv_submit = Utils.castView(view, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    // Kept separately so unbind can remove the click listener after the target's fields are
    // cleared.
    submitView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a burst of taps does not call
    // onSubmit several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmit();
      }
    });
    target.et_tags = Utils.findRequiredViewAsType(source, R.id.et_tags, "field 'et_tags'", EditText.class);
  }

  @Override
  public void unbind() {
    DoctorRatingActivity target = this.target;
    // A second unbind throws because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rb_doctor = null;
    target.tv_rating_status = null;
    target.tv_rating_status_title = null;
    target.iv_profile = null;
    target.tv_name_info = null;
    target.tv_degree = null;
    target.fl_tag = null;
    target.tv_submit = null;
    target.et_tags = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
