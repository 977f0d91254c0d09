/*
 * Wires an UpdateAddressActivity to its layout. The constructor finds the done button and address
 * field under the given root view, stores them on the activity, and sends debounced button clicks
 * to gotoNextPage. unbind undoes this once by clearing the activity's fields and the button's
 * listener.
 */
package com.developer.odoc.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class UpdateAddressActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which marks the bindings as cleared.
   */
  private UpdateAddressActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's own field is cleared.
   */
  private View viewBtnDone;

  public UpdateAddressActivity_ViewBinding(UpdateAddressActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateAddressActivity_ViewBinding(final UpdateAddressActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'gotoNextPage'");
    target.btn_done = Utils.castView(view, R.id.btn_done, "field 'btn_done'", Button.class);
    viewBtnDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoNextPage();
      }
    });
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);
  }

  @Override
  public void unbind() {
    UpdateAddressActivity target = this.target;
    // A second unbind call fails here instead of dereferencing views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_done = null;
    target.etAddress = null;

    viewBtnDone.setOnClickListener(null);
    viewBtnDone = null;
  }
}
