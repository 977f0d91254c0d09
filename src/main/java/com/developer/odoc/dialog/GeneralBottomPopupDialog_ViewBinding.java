/*
 * Fills GeneralBottomPopupDialog's annotated fields from views under a root and sends the done
 * button's clicks to onDone; unbind undoes both. ButterKnife.bind(this, view) in the dialog's
 * constructor reaches the two-argument constructor with the inflated layout. The one-argument form
 * searches the window's decor view instead. The target and the button view are kept so unbind can
 * clear them, and unbind may run only once.
 */
package com.developer.odoc.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.developer.odoc.R;

public class GeneralBottomPopupDialog_ViewBinding implements Unbinder {
  private GeneralBottomPopupDialog target;

  private View btnDoneView;

  public GeneralBottomPopupDialog_ViewBinding(GeneralBottomPopupDialog target) {
    // The decor view holds the dialog's content only after setContentView, so this form suits a
    // dialog whose content is already set.
    this(target, target.getWindow().getDecorView());
  }

  public GeneralBottomPopupDialog_ViewBinding(final GeneralBottomPopupDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is absent or the view is of
    // another type; lookups after a failure never run.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onDone'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    // Kept so unbind can still remove the listener after it has nulled target.btnDone.
    btnDoneView = view;
    // The debouncing listener ignores clicks that come in quick succession, so a fast double tap
    // doesn't call onDone twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation, "field 'animationView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    GeneralBottomPopupDialog target = this.target;
    // Because target is nulled just below, a second unbind fails here instead of clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subtitleView = null;
    target.btnDone = null;
    target.animationView = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
