/*
 * Connects the tutorial activity's ok button to its gotoAddPayment method and disconnects it
 * again. The single-argument constructor searches the activity's decor view. The click goes
 * through a debouncing listener, which ignores further clicks until the first has been handled on
 * the main thread. unbind clears the listener and both references, and a second call throws.
 */
package com.developer.odoc.payment.stripe;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class AddCardTutorialActivity_ViewBinding implements Unbinder {
  private AddCardTutorialActivity target;

  private View ivOkView;

  public AddCardTutorialActivity_ViewBinding(AddCardTutorialActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddCardTutorialActivity_ViewBinding(final AddCardTutorialActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if iv_ok is missing from the view tree, naming the bound method in
    // its message.
    view = Utils.findRequiredView(source, R.id.iv_ok, "method 'gotoAddPayment'");
    ivOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoAddPayment();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivOkView.setOnClickListener(null);
    ivOkView = null;

  }
}
