/*
 * Assigns ODocDialog's five view fields from a root view and routes the done and cancel clicks to
 * onDone and onCancel; unbind reverses it. Lookups run in field order, so a missing or mistyped
 * view throws and leaves the later fields unset. Each button view is kept in its own field so
 * unbind can remove its listener. target is cleared first, so a second unbind throws instead of
 * repeating.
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

public class ODocDialog_ViewBinding implements Unbinder {
  private ODocDialog target;

  private View btnDoneView;

  private View btnCancelView;

  public ODocDialog_ViewBinding(ODocDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ODocDialog_ViewBinding(final ODocDialog target, View source) {
    this.target = target;

    View view;
    target.tvHeading = Utils.findRequiredViewAsType(source, R.id.bottomSheetHeading, "field 'tvHeading'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    // A single lookup serves both the btnDone field and the onDone listener, and the error message
    // names both uses.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onDone'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    btnDoneView = view;
    // The listener holds the final target, so it keeps the dialog reachable until unbind removes
    // the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
    // The local view is reused for the cancel button; btnDoneView already holds the done button
    // reference.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    target.img_icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'img_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ODocDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeading = null;
    target.tvMessage = null;
    target.btnDone = null;
    target.btnCancel = null;
    target.img_icon = null;

    // Listeners are removed through the kept references because the target's button fields were
    // nulled just above.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
