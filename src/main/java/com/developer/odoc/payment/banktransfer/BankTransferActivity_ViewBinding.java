/*
 * Wires BankTransferActivity's ButterKnife fields and its continue-button click to views found in
 * the activity's layout, and clears them again in unbind. The constructor fails fast if any
 * required view id is missing from the layout. unbind nulls every bound field and detaches the
 * click listener, and a second call throws.
 */
package com.developer.odoc.payment.banktransfer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class BankTransferActivity_ViewBinding implements Unbinder {
  private BankTransferActivity target;

  private View continueBtnView;

  public BankTransferActivity_ViewBinding(BankTransferActivity target) {
    // The activity's decor view is the root searched for every bound id.
    this(target, target.getWindow().getDecorView());
  }

  public BankTransferActivity_ViewBinding(final BankTransferActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or has the
    // wrong view type.
    target.nicInput = Utils.findRequiredViewAsType(source, R.id.activity_bank_transfer_nic, "field 'nicInput'", EditText.class);
    target.dobInput = Utils.findRequiredViewAsType(source, R.id.activity_bank_transfer_dob, "field 'dobInput'", EditText.class);
    target.tvBankTransferDescription = Utils.findRequiredViewAsType(source, R.id.bankTransferDescription, "field 'tvBankTransferDescription'", TextView.class);
    target.tvNic = Utils.findRequiredViewAsType(source, R.id.tv_nic, "field 'tvNic'", TextView.class);
    target.tvDateOfBirth = Utils.findRequiredViewAsType(source, R.id.tv_dob, "field 'tvDateOfBirth'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.continue_bank_transfer, "field 'continueBtn' and method 'continueBankTransfer'");
    target.continueBtn = Utils.castView(view, R.id.continue_bank_transfer, "field 'continueBtn'", Button.class);
    continueBtnView = view;
    // DebouncingOnClickListener suppresses rapid repeat taps, so continueBankTransfer runs once
    // per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueBankTransfer();
      }
    });
  }

  @Override
  public void unbind() {
    BankTransferActivity target = this.target;
    // target doubles as the bound flag, and nulling it makes any later unbind call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicInput = null;
    target.dobInput = null;
    target.tvBankTransferDescription = null;
    target.tvNic = null;
    target.tvDateOfBirth = null;
    target.continueBtn = null;

    // The button keeps its own reference, so its listener must be removed to stop it calling back
    // into the activity.
    continueBtnView.setOnClickListener(null);
    continueBtnView = null;
  }
}
