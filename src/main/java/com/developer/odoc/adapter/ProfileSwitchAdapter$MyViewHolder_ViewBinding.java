/*
 * Binds the three row views of a ProfileSwitchAdapter.MyViewHolder (check mark, circular profile
 * picture and name) by resource id when constructed, and sets them back to null on unbind.
 * Utils.findRequiredViewAsType throws if a required view is missing from the source view or has a
 * different type.
 */
package com.developer.odoc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileSwitchAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private ProfileSwitchAdapter.MyViewHolder target;

  public ProfileSwitchAdapter$MyViewHolder_ViewBinding(ProfileSwitchAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.iv_check = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'iv_check'", ImageView.class);
    target.iv_profile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'iv_profile'", CircleImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileSwitchAdapter.MyViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_check = null;
    target.iv_profile = null;
    target.tv_name = null;
  }
}
