/*
 * Binds this provider's payment options into list rows. Each option's full description goes into
 * the account text, and a check image appears only on the default option. The base adapter
 * supplies item lookup and attaches the tap listener when its bind is called at the end of this
 * one.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.payment.MintPayPaymentOption;
import com.developer.odoc.R;

import java.util.List;

/**
 * Adapter that provides MintPay payemnt options to the {@link RecyclerView}
 */
public class MintPayPaymentOptionAdapter extends PaymentOptionAdapter<MintPayPaymentOption, MintPayPaymentOptionAdapter.ViewHolder> {

    public MintPayPaymentOptionAdapter(Context context, List<MintPayPaymentOption> paymentOptions,
                                       LayoutInflater inflater, OnUserActionListener<MintPayPaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);

    }

    @Override
    public MintPayPaymentOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses this layout, and the holder's IDs must be present in it.
        View v = layoutInflater.inflate(R.layout.item_add_mintpay, null);
        MintPayPaymentOptionAdapter.ViewHolder viewHolder = new MintPayPaymentOptionAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MintPayPaymentOptionAdapter.ViewHolder holder, int position) {
        MintPayPaymentOption item = getItem(position);
        // getDescription supplies the text here, not the short description used by the card and
        // mobile adapters.
        holder.mintPayAccountTitle.setText(item.getDescription());
        // GONE hides the marker and frees its space on rows that are not the default.
        holder.isDefault.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
        // The base bind attaches the tap listener for this position.
        super.onBindViewHolder(holder, position);
    }

    /**
     * The parameterized base holder type matches the VH bound declared on the adapter.
     */
    protected class ViewHolder extends PaymentOptionAdapter<MintPayPaymentOption, MintPayPaymentOptionAdapter.ViewHolder>.ViewHolder {

        protected TextView mintPayAccountTitle;
        protected ImageView isDefault;

        public ViewHolder(View view) {
            super(view);
            // A missing ID would leave the field null, and the bind would throw.
            mintPayAccountTitle = (TextView) view.findViewById(R.id.tv_mintpay_account_description);
            isDefault = (ImageView) view.findViewById(R.id.iv_ischeck);
        }

    }
}
