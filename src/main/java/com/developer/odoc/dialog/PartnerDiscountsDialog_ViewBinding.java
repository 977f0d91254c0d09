/*
 * Binds PartnerDiscountsDialog's single cancel-button field and sends its debounced clicks to
 * onCancel. unbind clears the field and the listener, and a second call throws.
 */
package com.developer.odoc.dialog;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PartnerDiscountsDialog_ViewBinding implements Unbinder {
  private PartnerDiscountsDialog target;

  private View btnCancelView;

  public PartnerDiscountsDialog_ViewBinding(PartnerDiscountsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public PartnerDiscountsDialog_ViewBinding(final PartnerDiscountsDialog target, View source) {
    this.target = target;

    View view;
    // One lookup is used for both the field and the listener, so a missing id fails before any
    // listener is attached.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", ImageButton.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    PartnerDiscountsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a later unbind throw at the check above.
    this.target = null;

    target.btnCancel = null;

    // The kept view is needed here because target.btnCancel has just been nulled.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
