/*
 * Displays an array of partner discounts, one text row per entry showing its description. The
 * array is held by reference and indexed directly by position, so its length sets the row count.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaPartnerDiscount;

public class TpaPartnerDiscountsAdapter extends RecyclerView.Adapter<TpaPartnerDiscountsAdapter.TpaPartnerDiscountsViewHolder> {

    /**
     * No method replaces this array, so the row count stays at its length for the adapter's whole
     * life.
     */
    private final TpaPartnerDiscount[] tpaPartnerDiscounts;
    private Context context;

    public class TpaPartnerDiscountsViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TpaPartnerDiscountsViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);

        }

    }


    public TpaPartnerDiscountsAdapter(TpaPartnerDiscount[] tpaPartnerDiscounts, Context context) {
        this.tpaPartnerDiscounts = tpaPartnerDiscounts;
        this.context = context;
    }

    @Override
    public TpaPartnerDiscountsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tpa_partner_discount_item_view, parent, false);

        return new TpaPartnerDiscountsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TpaPartnerDiscountsViewHolder holder, final int position) {
        // Position maps straight to an array index, which runs from 0 to length minus one as
        // getItemCount reports.
        final TpaPartnerDiscount tpaSubLimits = tpaPartnerDiscounts[position];
        holder.title.setText(tpaSubLimits.getDiscountDescription());
    }

    @Override
    public int getItemCount() {
        return tpaPartnerDiscounts.length;
    }

}
