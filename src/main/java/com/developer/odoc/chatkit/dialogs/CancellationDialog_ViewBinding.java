/*
 * Connects a CancellationDialog to its views. It finds the heading, the description and the two
 * buttons, assigns them to the dialog's fields, and routes button clicks to onPositive and
 * onNegative. unbind reverses all of this once.
 */
package com.developer.odoc.chatkit.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class CancellationDialog_ViewBinding implements Unbinder {
  private CancellationDialog target;

  private View viewBtnPositive;

  private View viewBtnNegative;

  public CancellationDialog_ViewBinding(CancellationDialog target) {
    // With no root given, views are looked up under the dialog window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public CancellationDialog_ViewBinding(final CancellationDialog target, View source) {
    this.target = target;

    View view;
    target.tvHeading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tvHeading'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_positive, "field 'btnPositive' and method 'onPositive'");
    target.btnPositive = Utils.castView(view, R.id.btn_positive, "field 'btnPositive'", Button.class);
    // Kept so unbind can detach the listener after the target's button field has been nulled.
    viewBtnPositive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPositive();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_negative, "field 'btnNegative' and method 'onNegative'");
    target.btnNegative = Utils.castView(view, R.id.btn_negative, "field 'btnNegative'", Button.class);
    viewBtnNegative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNegative();
      }
    });
  }

  @Override
  public void unbind() {
    CancellationDialog target = this.target;
    // A second unbind fails here instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeading = null;
    target.tvDesc = null;
    target.btnPositive = null;
    target.btnNegative = null;

    viewBtnPositive.setOnClickListener(null);
    viewBtnPositive = null;
    viewBtnNegative.setOnClickListener(null);
    viewBtnNegative = null;
  }
}
