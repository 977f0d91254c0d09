/*
 * Binds corporate billing payment options into list rows, showing each option's short description
 * and image resource. Item lookup comes from the base adapter. The tap listener is also added by
 * the base adapter, when this bind calls up to the base bind as its last step.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.R;

import java.util.List;

/**
 * Adapter that provides Corporate billing payemnt options to the {@link RecyclerView}
 */
public class CorporatePaymentOptionAdapter extends PaymentOptionAdapter<CorporatePaymentOption, CorporatePaymentOptionAdapter.ViewHolder> {

    public CorporatePaymentOptionAdapter(Context context, List<CorporatePaymentOption> paymentOptions,
                                         LayoutInflater inflater, OnUserActionListener<CorporatePaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);

    }

    @Override
    public CorporatePaymentOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view IDs read by this holder must exist in this layout, or findViewById returns null
        // and the bind throws.
        View v = layoutInflater.inflate(R.layout.item_add_corporate_spinner, null);
        CorporatePaymentOptionAdapter.ViewHolder viewHolder = new CorporatePaymentOptionAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CorporatePaymentOptionAdapter.ViewHolder holder, int position) {
        CorporatePaymentOption item = getItem(position);
        // The short description is written into the view held in the field named email.
        holder.email.setText(item.getShortDescription());
        holder.icon.setImageResource(item.getImageResource());
        // The base bind attaches the tap listener for this position.
        super.onBindViewHolder(holder, position);
    }

    protected class ViewHolder extends PaymentOptionAdapter.ViewHolder {

        protected ImageView icon;
        protected TextView email;

        public ViewHolder(View view) {
            super(view);
            // The IDs follow the insurance item naming and must be present in the corporate row
            // layout inflated above.
            icon = (ImageView) view.findViewById(R.id.item_add_insurance_icon);
            email = (TextView) view.findViewById(R.id.item_add_insurance_description);
        }

    }
}
