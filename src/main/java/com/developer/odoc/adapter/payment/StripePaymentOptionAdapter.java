/*
 * Binds card payment options into list rows. Each row shows the card image, puts the short
 * description into the visible-number text and shows a check mark on the default card. The holder
 * looks up the row's views by ID once, when the row is created. The base bind is called last to
 * attach the tap listener.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.developer.odoc.Model.payment.StripePaymentOption;
import com.developer.odoc.R;

import java.util.List;

public class StripePaymentOptionAdapter extends PaymentOptionAdapter<StripePaymentOption, StripePaymentOptionAdapter.ViewHolder> {

    public StripePaymentOptionAdapter(Context context, List<StripePaymentOption> paymentOptions,
                                      LayoutInflater inflater, OnUserActionListener<StripePaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder reads six view IDs from this row layout.
        View v = layoutInflater.inflate(R.layout.payment_methord_list_row, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StripePaymentOption item = getItem(position);
        // GONE removes the check from layout for every card that is not the default.
        holder.iv_ischeck.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
        // The short description fills the visible-number text.
        holder.tv_cardnumbervisible.setText(item.getShortDescription());
        holder.iv_card.setImageResource(item.getImageResource());
        // The base bind attaches the tap listener for this position.
        super.onBindViewHolder(holder, position);
    }


    protected class ViewHolder extends PaymentOptionAdapter.ViewHolder {

        RelativeLayout rl_contain;
        TextView tv_cardholder_name, tv_cardnumber, tv_cardnumbervisible;
        ImageView iv_card, iv_ischeck;

        public ViewHolder(View view) {
            super(view);
            // findViewById returns null for any ID missing from the inflated layout.
            rl_contain = (RelativeLayout) view.findViewById(R.id.rl_contain);
            tv_cardholder_name = (TextView) view.findViewById(R.id.tv_cardholder_name);
            tv_cardnumber = (TextView) view.findViewById(R.id.tv_cardnumber);
            tv_cardnumbervisible = (TextView) view.findViewById(R.id.tv_cardnumbervisible);
            iv_card = (ImageView) view.findViewById(R.id.iv_card);
            iv_ischeck = (ImageView) view.findViewById(R.id.iv_ischeck);
        }
    }
}
