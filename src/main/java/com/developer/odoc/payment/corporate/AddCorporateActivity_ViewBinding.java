/*
 * Fills and clears the two annotated view fields of AddCorporateActivity. The one-argument
 * constructor searches the activity's decor view, and the two-argument one searches the given
 * view. Each view must exist with the expected type. unbind nulls both fields and can succeed only
 * once per instance.
 */
package com.developer.odoc.payment.corporate;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class AddCorporateActivity_ViewBinding implements Unbinder {
  private AddCorporateActivity target;

  @UiThread
  public AddCorporateActivity_ViewBinding(AddCorporateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCorporateActivity_ViewBinding(AddCorporateActivity target, View source) {
    this.target = target;

    target.et_corporate_email = Utils.findRequiredViewAsType(source, R.id.add_corporate_email, "field 'et_corporate_email'", EditText.class);
    target.add_insurance_btn_save_payment = Utils.findRequiredViewAsType(source, R.id.add_insurance_btn_save_payment, "field 'add_insurance_btn_save_payment'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCorporateActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_corporate_email = null;
    target.add_insurance_btn_save_payment = null;
  }
}
