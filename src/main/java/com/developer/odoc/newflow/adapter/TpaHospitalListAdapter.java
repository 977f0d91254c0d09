/*
 * Shows cashless hospitals as rows of name and address. Each row has a call icon and a location
 * icon, and each icon hands the row's hospital to its own caller-supplied callback. The adapter
 * keeps two lists: the displayed list it was given, which binding and counting read, and a private
 * snapshot copied at construction. Filtering rebuilds the displayed list from that snapshot and
 * then redraws every row.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaCashlessHospital;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TpaHospitalListAdapter extends RecyclerView.Adapter<TpaHospitalListAdapter.TpaHospitalsViewHolder> {

    /**
     * This is the very list passed to the constructor, not a copy, so filtering clears and refills
     * the caller's list in place.
     */
    private List<TpaCashlessHospital> tpaCashlessHospitalList;
    private final OnItemClickListener listener;
    private final OnItemClickListener mapListener;
    private final Context context;
    /**
     * Holds every hospital as it was at construction. filter always rebuilds from here, so later
     * changes to the caller's list are not seen by it.
     */
    private ArrayList<TpaCashlessHospital> tpaCashlessHospitalArrayList;

    public class TpaHospitalsViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView call, location;

        public TpaHospitalsViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            call = (ImageView) view.findViewById(R.id.call);
            location = (ImageView) view.findViewById(R.id.location);
        }
    }

    public TpaHospitalListAdapter(List<TpaCashlessHospital> tpaCashlessHospitalList, OnItemClickListener listener, OnItemClickListener mapListener, Context context) {
        this.listener = listener;
        this.mapListener = mapListener;
        this.context = context;
        this.tpaCashlessHospitalList = tpaCashlessHospitalList;

        // The copy has to exist before any filter runs, because filter clears the displayed list
        // first and would otherwise lose the full set.
        this.tpaCashlessHospitalArrayList = new ArrayList<>();
        this.tpaCashlessHospitalArrayList.addAll(tpaCashlessHospitalList);

    }

    @Override
    public TpaHospitalsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tpa_hospital_view, parent, false);

        return new TpaHospitalsViewHolder(itemView);
    }

    public void onBindViewHolder(final TpaHospitalsViewHolder holder, final int position) {
        final TpaCashlessHospital tpaCashlessHospital = tpaCashlessHospitalList.get(position);
        holder.title.setText(tpaCashlessHospital.getHospitalName());
        holder.subtitle.setText(tpaCashlessHospital.getHospitalAddress());

        // The lambda captures this row's hospital, so rebinding a recycled holder points both
        // icons at the new row's item.
        holder.call.setOnClickListener(view -> listener.onItemClick(tpaCashlessHospital));
        holder.location.setOnClickListener(view -> mapListener.onItemClick(tpaCashlessHospital));
    }

    @Override
    public int getItemCount() {
        return tpaCashlessHospitalList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaCashlessHospital tpaCashlessHospital);
    }

    // Filters the shown hospitals by name; an empty search restores the full list
    public void filter(String searchString) {
        // The query and each name are both lowercased with the default locale, so the match
        // ignores case; "apollo" matches "Apollo Clinic".
        String charText = searchString.toLowerCase(Locale.getDefault());
        tpaCashlessHospitalList.clear();
        // An empty query refills the displayed list with the whole snapshot, in its original
        // order.
        if (charText.length() == 0) {
            tpaCashlessHospitalList.addAll(tpaCashlessHospitalArrayList);
        } else {
            for (TpaCashlessHospital cashlessHospital : tpaCashlessHospitalArrayList) {
                if (cashlessHospital.getHospitalName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    tpaCashlessHospitalList.add(cashlessHospital);
                } else if (cashlessHospital.getHospitalName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    tpaCashlessHospitalList.add(cashlessHospital);
                }
            }
        }
        // The whole list is reported as changed, since any number of rows may have been added or
        // removed.
        notifyDataSetChanged();
    }
}
