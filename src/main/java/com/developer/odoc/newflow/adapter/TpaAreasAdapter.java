/*
 * Lists TpaHospitalArea entries, each row showing the area name and a checkmark whose visibility
 * follows the item's isCheckMarkVisible flag at bind time. Tapping a row shows its checkmark at
 * once and hands the area to the OnItemClickListener. The adapter never hides other rows'
 * checkmarks itself; they change only when those rows are rebound.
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
import com.developer.odoc.newflow.model.TpaHospitalArea;

import java.util.List;

public class TpaAreasAdapter extends RecyclerView.Adapter<TpaAreasAdapter.TpaAreasViewHolder> {
    /**
     * Final and kept by reference; no method replaces it, so updates must change this same list.
     */
    private final List<TpaHospitalArea> tpaAreasList;
    private final OnItemClickListener listener;

    public TpaAreasAdapter(List<TpaHospitalArea> tpaAreasList, OnItemClickListener listener) {
        this.tpaAreasList = tpaAreasList;
        this.listener = listener;
    }

    @Override
    public TpaAreasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpa_hospital_areas_view, parent, false);
        return new TpaAreasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TpaAreasViewHolder holder, int position) {
        final TpaHospitalArea tpaArea = tpaAreasList.get(position);
        holder.area.setText(tpaArea.getArea());
        // The tap only changes the view; the item's checkmark flag is left as it was.
        holder.itemView.setOnClickListener(view ->  {
            holder.checkmark.setVisibility(View.VISIBLE);
            listener.onItemClick(tpaArea);
        });

        // INVISIBLE rather than GONE keeps the checkmark's space, so the row does not shift when
        // it appears.
        if(tpaArea.isCheckMarkVisible()){
            holder.checkmark.setVisibility(View.VISIBLE);
        }else{
            holder.checkmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return tpaAreasList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaHospitalArea item);
    }
    public class TpaAreasViewHolder extends RecyclerView.ViewHolder {

        public ImageView checkmark;
        public TextView area;

        public TpaAreasViewHolder(View itemView) {
            super(itemView);
            checkmark = itemView.findViewById(R.id.checkmark);
            area = itemView.findViewById(R.id.area_title);
        }
    }
}
