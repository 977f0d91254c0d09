package com.developer.odoc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife binder for a DoctorTestimonialsAdapter row holder. It fills the round profile image,
 * review text and name from the item view, then clears them in unbind. The holder's constructor
 * triggers it once per holder.
 */
public class DoctorTestimonialsAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private DoctorTestimonialsAdapter.MyViewHolder target;

  public DoctorTestimonialsAdapter$MyViewHolder_ViewBinding(
      DoctorTestimonialsAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks the id or holds a different view type there.
    target.img_profile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'img_profile'", CircleImageView.class);
    target.tv_testimonials = Utils.findRequiredViewAsType(source, R.id.tv_testimonials, "field 'tv_testimonials'", TextView.class);
    target.tv_doctor_name = Utils.findRequiredViewAsType(source, R.id.tv_doctor_name, "field 'tv_doctor_name'", TextView.class);
  }

  @Override
  public void unbind() {
    DoctorTestimonialsAdapter.MyViewHolder target = this.target;
    // Guards against a second unbind, which throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_profile = null;
    target.tv_testimonials = null;
    target.tv_doctor_name = null;
  }
}
