/*
 * ButterKnife binder for a FamilyMemberAdapter row holder. It fills the name, admin label, profile
 * picture, admin check, info icon and clickable container from the row view, then nulls them in
 * unbind. The holder's constructor runs it once per holder.
 */
package com.developer.odoc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FamilyMemberAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private FamilyMemberAdapter.MyViewHolder target;

  public FamilyMemberAdapter$MyViewHolder_ViewBinding(FamilyMemberAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Any missing id or wrong view type makes this lookup throw during holder creation.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_admin_title = Utils.findRequiredViewAsType(source, R.id.tv_admin_title, "field 'tv_admin_title'", TextView.class);
    target.iv_profile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'iv_profile'", CircleImageView.class);
    target.iv_isadmincheck = Utils.findRequiredViewAsType(source, R.id.iv_isadmincheck, "field 'iv_isadmincheck'", ImageView.class);
    target.iv_info = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'iv_info'", ImageView.class);
    target.ll_contain = Utils.findRequiredViewAsType(source, R.id.ll_contain, "field 'll_contain'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FamilyMemberAdapter.MyViewHolder target = this.target;
    // A repeated unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the holder's fields are nulled; no listeners are attached by this binder.
    target.tv_name = null;
    target.tv_admin_title = null;
    target.iv_profile = null;
    target.iv_isadmincheck = null;
    target.iv_info = null;
    target.ll_contain = null;
  }
}
