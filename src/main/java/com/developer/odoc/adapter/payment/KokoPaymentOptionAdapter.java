/*
 * Binds this provider's payment options into list rows. The option's full description, not its
 * short description, goes into the account text. The check image is shown only for the default
 * option. Item lookup and the tap listener come from the base adapter, whose bind is called after
 * the row is filled.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.payment.KokoPaymentOption;
import com.developer.odoc.R;

import java.util.List;

/**
 * Adapter that provides koko payemnt options to the {@link RecyclerView}
 */
public class KokoPaymentOptionAdapter extends PaymentOptionAdapter<KokoPaymentOption, KokoPaymentOptionAdapter.ViewHolder> {

    public KokoPaymentOptionAdapter(Context context, List<KokoPaymentOption> paymentOptions,
                                    LayoutInflater inflater, OnUserActionListener<KokoPaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);

    }

    @Override
    public KokoPaymentOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder below reads its two views from this layout by ID.
        View v = layoutInflater.inflate(R.layout.item_add_koko, null);
        KokoPaymentOptionAdapter.ViewHolder viewHolder = new KokoPaymentOptionAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(KokoPaymentOptionAdapter.ViewHolder holder, int position) {
        KokoPaymentOption item = getItem(position);
        // Uses getDescription, whereas the card and mobile adapters use getShortDescription.
        holder.kokoAccountTitle.setText(item.getDescription());
        // GONE removes the marker from layout for every option that is not the default.
        holder.isDefault.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
        super.onBindViewHolder(holder, position);
    }

    /**
     * Extends the parameterized base holder, which matches the VH type bound in the adapter
     * declaration.
     */
    protected class ViewHolder extends PaymentOptionAdapter<KokoPaymentOption, KokoPaymentOptionAdapter.ViewHolder>.ViewHolder {

        protected TextView kokoAccountTitle;
        protected ImageView isDefault;

        public ViewHolder(View view) {
            super(view);
            // If either ID is missing from the inflated layout, findViewById returns null and the
            // bind throws.
            kokoAccountTitle = (TextView) view.findViewById(R.id.tv_koko_account_description);
            isDefault = (ImageView) view.findViewById(R.id.iv_ischeck);
        }

    }
}
