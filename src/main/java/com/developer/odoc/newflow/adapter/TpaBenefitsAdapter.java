/*
 * Lists TpaBenefit entries as rows with a title and a checkmark that reflects each item's
 * isCheckMarkVisible flag. A tap reveals that row's checkmark right away and passes the benefit to
 * the OnItemClickListener given at construction. Other rows keep their checkmarks until they are
 * rebound.
 */
package com.developer.odoc.newflow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaBenefit;

import java.util.List;

public class TpaBenefitsAdapter extends RecyclerView.Adapter<TpaBenefitsAdapter.TpaBenefitsViewHolder> {
    /**
     * Final reference to the caller's list; the adapter offers no way to swap it.
     */
    private final List<TpaBenefit> tpaBenefitsList;
    private final OnItemClickListener listener;

    public TpaBenefitsAdapter(List<TpaBenefit> tpaBenefitsList, OnItemClickListener listener) {
        this.tpaBenefitsList = tpaBenefitsList;
        this.listener = listener;
    }

    @Override
    public TpaBenefitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpa_benefits_view, parent, false);
        return new TpaBenefitsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TpaBenefitsViewHolder holder, int position) {



        final TpaBenefit tpaBenefit = tpaBenefitsList.get(position);
        holder.benefit_title.setText(tpaBenefit.getTitle());

        // Shows the checkmark on the view directly, without touching the TpaBenefit, so a later
        // rebind uses whatever the item's flag says.
        holder.itemView.setOnClickListener(view ->  {
            holder.checkmark.setVisibility(View.VISIBLE);
            listener.onItemClick(tpaBenefit);
        });

        // Both branches set visibility explicitly, so a recycled holder never keeps a checkmark
        // from an earlier item. INVISIBLE still reserves its space.
        if(tpaBenefit.isCheckMarkVisible()){
            holder.checkmark.setVisibility(View.VISIBLE);
        }else{
            holder.checkmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return tpaBenefitsList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaBenefit tpaBenefit);
    }
    /**
     * Looks up the checkmark and title once per inflated row.
     */
    public class TpaBenefitsViewHolder extends RecyclerView.ViewHolder {

        public ImageView checkmark;
        public TextView benefit_title;

        public TpaBenefitsViewHolder(View itemView) {
            super(itemView);
            checkmark = itemView.findViewById(R.id.checkmark);
            benefit_title = itemView.findViewById(R.id.benefit_title);
        }
    }
}
