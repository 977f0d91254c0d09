/*
 * Looks up the three required child views of a popular-search row by id and stores them in the
 * holder's fields, then clears them again on unbind. Utils.findRequiredViewAsType throws if a view
 * is missing or has another type, so a row layout without these ids fails as soon as the holder is
 * built.
 */
package com.developer.odoc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PopularSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PopularSearchAdapter.ViewHolder target;

  @UiThread
  public PopularSearchAdapter$ViewHolder_ViewBinding(PopularSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tv_disease = Utils.findRequiredViewAsType(source, R.id.tv_disease, "field 'tv_disease'", TextView.class);
    target.img_search = Utils.findRequiredViewAsType(source, R.id.img_search, "field 'img_search'", ImageView.class);
    target.ll_contain = Utils.findRequiredViewAsType(source, R.id.ll_contain, "field 'll_contain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PopularSearchAdapter.ViewHolder target = this.target;
    // Unbinding works only once: the first call sets target to null, so a repeat call throws
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_disease = null;
    target.img_search = null;
    target.ll_contain = null;
  }
}
