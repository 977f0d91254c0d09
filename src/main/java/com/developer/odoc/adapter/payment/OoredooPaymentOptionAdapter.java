/*
 * Binds a second mobile operator's payment options into list rows. It mirrors the other mobile
 * billing adapter: same row layout, icon from the image resource, phone-number text from the short
 * description and a marker only for the default. After filling the row, it calls the base bind,
 * which attaches the tap listener that reports the option.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.payment.OoredooPaymentOption;
import com.developer.odoc.R;

import java.util.List;

/**
 * The type arguments let getItem return this option type without casts.
 */
public class OoredooPaymentOptionAdapter extends PaymentOptionAdapter<OoredooPaymentOption, OoredooPaymentOptionAdapter.ViewHolder> {

    public OoredooPaymentOptionAdapter(Context context, List<OoredooPaymentOption> paymentOptions,
                                       LayoutInflater inflater, OnUserActionListener<OoredooPaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);

    }

    @Override
    public OoredooPaymentOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared mobile billing layout is reused here, so its IDs must suit both mobile
        // adapters.
        View v = layoutInflater.inflate(R.layout.item_add_mobile_billing_spinner, null);
        OoredooPaymentOptionAdapter.ViewHolder viewHolder = new OoredooPaymentOptionAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OoredooPaymentOptionAdapter.ViewHolder holder, int position) {
        OoredooPaymentOption item = getItem(position);
        holder.icon.setImageResource(item.getImageResource());
        holder.phoneNumber.setText(item.getShortDescription());
        // GONE rather than INVISIBLE, so rows that are not the default leave no gap.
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
            // These IDs are the same ones read by the other mobile billing holder.
            icon = (ImageView) view.findViewById(R.id.item_add_dialog_icon);
            phoneNumber = (TextView) view.findViewById(R.id.item_add_dialog_phone_number);
            isDefault = (ImageView) view.findViewById(R.id.iv_ischeck);
        }

    }
}
