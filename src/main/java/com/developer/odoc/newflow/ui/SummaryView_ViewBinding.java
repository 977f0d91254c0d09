/*
 * Binds SummaryView's two child views by id and clears them again on unbind, following the
 * ButterKnife binding pattern that ButterKnife.bind(this) relies on.
 */
package com.developer.odoc.newflow.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class SummaryView_ViewBinding implements Unbinder {
  private SummaryView target;

  public SummaryView_ViewBinding(SummaryView target) {
    this(target, target);
  }

  public SummaryView_ViewBinding(SummaryView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // and it names the field in the message.
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.ivDecorator = Utils.findRequiredViewAsType(source, R.id.iv_decorator, "field 'ivDecorator'", ImageView.class);
  }

  @Override
  public void unbind() {
    SummaryView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAmount = null;
    target.ivDecorator = null;
  }
}
