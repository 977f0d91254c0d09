/*
 * Binds mobile billing payment options into list rows. Each bind sets the row's icon from the
 * option's image resource and its phone-number text from the short description. It also shows a
 * default marker only for the default option. The row layout is shared with another mobile billing
 * adapter in this package, and the base bind, run last, adds tap handling.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.payment.DialogPaymentOption;
import com.developer.odoc.R;

import java.util.List;

/**
 * The type arguments tie getItem and the holder to these types, so the overrides need no casts.
 */
public class DialogPaymentOptionAdapter extends PaymentOptionAdapter<DialogPaymentOption, DialogPaymentOptionAdapter.ViewHolder> {

    public DialogPaymentOptionAdapter(Context context, List<DialogPaymentOption> paymentOptions,
                                      LayoutInflater inflater, OnUserActionListener<DialogPaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);

    }

    @Override
    public DialogPaymentOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This same layout is inflated by another adapter in this package, so the IDs read by the
        // holder must serve both.
        View v = layoutInflater.inflate(R.layout.item_add_mobile_billing_spinner, null);
        DialogPaymentOptionAdapter.ViewHolder viewHolder = new DialogPaymentOptionAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DialogPaymentOptionAdapter.ViewHolder holder, int position) {
        DialogPaymentOption item = getItem(position);
        holder.icon.setImageResource(item.getImageResource());
        holder.phoneNumber.setText(item.getShortDescription());
        // GONE rather than INVISIBLE, so rows that are not the default reserve no space for the
        // marker.
        holder.isDefault.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
        // The base bind attaches the tap listener for this position.
        super.onBindViewHolder(holder, position);
    }

    protected class ViewHolder extends PaymentOptionAdapter.ViewHolder {

        protected ImageView icon;
        protected TextView phoneNumber;
        protected ImageView isDefault;

        public ViewHolder(View view) {
            super(view);
            // All three IDs belong to the shared mobile billing row layout.
            icon = (ImageView) view.findViewById(R.id.item_add_dialog_icon);
            phoneNumber = (TextView) view.findViewById(R.id.item_add_dialog_phone_number);
            isDefault = (ImageView) view.findViewById(R.id.iv_ischeck);
        }

    }
}
