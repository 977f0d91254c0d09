/*
 * Binds the language name text and the check-mark image of a SystemLanguagesAdapter.MyViewHolder
 * by resource id, and sets both back to null on unbind. A missing or wrongly typed view makes
 * findRequiredViewAsType throw.
 */
package com.developer.odoc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class SystemLanguagesAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private SystemLanguagesAdapter.MyViewHolder target;

  public SystemLanguagesAdapter$MyViewHolder_ViewBinding(SystemLanguagesAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.tv_language = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'tv_language'", TextView.class);
    target.iv_ischeck = Utils.findRequiredViewAsType(source, R.id.iv_ischeck, "field 'iv_ischeck'", ImageView.class);
  }

  @Override
  public void unbind() {
    SystemLanguagesAdapter.MyViewHolder target = this.target;
    // Once cleared, target is null, so a repeated unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_language = null;
    target.iv_ischeck = null;
  }
}
