/*
 * Connects an EmergencyContactDialog to its layout by finding its six required views and assigning
 * them to the dialog's package-private fields. The done and cancel buttons get debounced listeners
 * that forward to onDone and onCancel. unbind may run once: it clears the target, the fields and
 * both listeners.
 */
package com.developer.odoc.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class EmergencyContactDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private EmergencyContactDialog target;

  private View btnDoneView;
  private View btnCancelView;

  /**
   * Searches from the decor view, so content must already be set.
   */
  public EmergencyContactDialog_ViewBinding(EmergencyContactDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmergencyContactDialog_ViewBinding(final EmergencyContactDialog target, View view) {
    this.target = target;

    target.tvHeading = Utils.findRequiredViewAsType(view, R.id.bottomSheetHeading, "field 'tvHeading'", TextView.class);
    // A missing btn_done fails with a message naming both the field and onDone.
    View view1 = Utils.findRequiredView(view, R.id.btn_done, "field 'btnDone' and method 'onDone'");
    target.btnDone = Utils.castView(view1, R.id.btn_done, "field 'btnDone'", Button.class);
    btnDoneView = view1;
    // Repeated quick taps are dropped until the first is handled.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDone();
      }
    });
    View view2 = Utils.findRequiredView(view, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
    target.btnCancel = Utils.castView(view2, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    btnCancelView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
    // These views are looked up only after the buttons are wired, so a missing id here throws
    // after both listeners are attached.
    target.img_icon = Utils.findRequiredViewAsType(view, R.id.img_icon, "field 'img_icon'", ImageView.class);
    target.emergencyContactName = Utils.findRequiredViewAsType(view, R.id.emergency_contact_name, "field 'emergencyContactName'", EditText.class);
    target.emergencyContactNumber = Utils.findRequiredViewAsType(view, R.id.emergency_contact_number, "field 'emergencyContactNumber'", EditText.class);
  }

  @Override
  public void unbind() {
    EmergencyContactDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeading = null;
    target.btnDone = null;
    target.btnCancel = null;
    target.img_icon = null;
    target.emergencyContactName = null;
    target.emergencyContactNumber = null;

    // Detaches through the saved views, because the dialog's fields are already null.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
