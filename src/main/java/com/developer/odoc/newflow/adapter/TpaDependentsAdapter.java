/*
 * Shows each TpaDependent as a display-only row of name, date of birth, gender and relationship.
 * Each value is copied straight from the item's getters. Binding attaches no listeners to the row.
 */
package com.developer.odoc.newflow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaDependent;

import java.util.List;

public class TpaDependentsAdapter extends RecyclerView.Adapter<TpaDependentsAdapter.TpaSubLimitsViewHolder> {
    /**
     * Kept by reference. The item count follows this list's size each time it is asked.
     */
    private final List<TpaDependent> tpaDependentsList;
    private final OnItemClickListener listener;

    public TpaDependentsAdapter(List<TpaDependent> tpaDependentsList, OnItemClickListener listener) {
        this.tpaDependentsList = tpaDependentsList;
        this.listener = listener;
    }

    @Override
    public TpaSubLimitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpa_dependent_view, parent, false);
        return new TpaSubLimitsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TpaSubLimitsViewHolder holder, int position) {
        // All four texts are overwritten on every bind, so a recycled row never shows values from
        // a previous dependent.
        final TpaDependent tpaDependent = tpaDependentsList.get(position);
        holder.name.setText(tpaDependent.getName());
        holder.dob.setText(tpaDependent.getDob());
        holder.gender.setText(tpaDependent.getGender());
        holder.relationship.setText(tpaDependent.getRelationship());
    }

    @Override
    public int getItemCount() {
        return tpaDependentsList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaDependent item);
    }
    /**
     * Holds the four text views of one dependent row, found once at creation.
     */
    public class TpaSubLimitsViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView dob;
        public TextView gender;
        public TextView relationship;

        public TpaSubLimitsViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            dob = itemView.findViewById(R.id.dob);
            gender = itemView.findViewById(R.id.gender);
            relationship = itemView.findViewById(R.id.relationship);
        }
    }
}
