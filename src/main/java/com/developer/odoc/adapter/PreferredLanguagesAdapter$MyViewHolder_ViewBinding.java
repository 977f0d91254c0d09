/*
 * Finds the single required checkbox of a language row by id and stores it in the holder, throwing
 * if the view is missing or is not an AppCompatCheckBox; unbind clears it again.
 */
package com.developer.odoc.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PreferredLanguagesAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private PreferredLanguagesAdapter.MyViewHolder target;

  @UiThread
  public PreferredLanguagesAdapter$MyViewHolder_ViewBinding(PreferredLanguagesAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.chk_check = Utils.findRequiredViewAsType(source, R.id.chk_check, "field 'chk_check'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreferredLanguagesAdapter.MyViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chk_check = null;
  }
}
