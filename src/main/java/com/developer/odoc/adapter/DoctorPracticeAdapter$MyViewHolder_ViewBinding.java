/*
 * ButterKnife binder for a DoctorPracticeAdapter row holder. It fills the holder's image, title,
 * two address lines and root layout from the item view, then nulls them in unbind. Binding happens
 * once per holder, from the holder's constructor.
 */
package com.developer.odoc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class DoctorPracticeAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private DoctorPracticeAdapter.MyViewHolder target;

  public DoctorPracticeAdapter$MyViewHolder_ViewBinding(DoctorPracticeAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Every lookup throws if the id is missing from the row layout or the view has another type.
    target.img_practice = Utils.findRequiredViewAsType(source, R.id.img_practice, "field 'img_practice'", ImageView.class);
    target.txt_img_title = Utils.findRequiredViewAsType(source, R.id.txt_img_title, "field 'txt_img_title'", TextView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_line1 = Utils.findRequiredViewAsType(source, R.id.txt_line1, "field 'txt_line1'", TextView.class);
    target.txt_line2 = Utils.findRequiredViewAsType(source, R.id.txt_line2, "field 'txt_line2'", TextView.class);
    target.ll_roorview = Utils.findRequiredViewAsType(source, R.id.ll_roorview, "field 'll_roorview'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DoctorPracticeAdapter.MyViewHolder target = this.target;
    // Unbinding twice throws rather than nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_practice = null;
    target.txt_img_title = null;
    target.txt_title = null;
    target.txt_line1 = null;
    target.txt_line2 = null;
    target.ll_roorview = null;
  }
}
