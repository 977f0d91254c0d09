/*
 * Finds WhyAPasswordDialog's title, subtitle, done button and icon under a root view, assigns them
 * to the dialog's fields and attaches a debounced listener that calls onDone. The dialog's
 * ButterKnife.bind call uses the two-argument constructor with the inflated layout. The
 * one-argument form searches the window's decor view instead. unbind nulls the fields, removes the
 * listener and forgets the target, and a second call throws.
 */
package com.developer.odoc.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class WhyAPasswordDialog_ViewBinding implements Unbinder {
  private WhyAPasswordDialog target;

  private View btnDoneView;

  public WhyAPasswordDialog_ViewBinding(WhyAPasswordDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public WhyAPasswordDialog_ViewBinding(final WhyAPasswordDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name if the id is absent or the view has
    // another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onDone'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
    // The icon is looked up after the listener is attached, so a missing icon fails with the
    // button already wired.
    target.img_icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'img_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    WhyAPasswordDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subtitleView = null;
    target.btnDone = null;
    target.img_icon = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
