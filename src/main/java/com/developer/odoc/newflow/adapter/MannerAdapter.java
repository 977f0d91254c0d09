/*
 * Feeds a list of DoctorProfile.MannerItem entries into a RecyclerView, one MannerView per row.
 * Rows are built in code rather than inflated from a layout. Binding hands the item at each
 * position to MannerView.setData, and setDataset replaces the held list and redraws every row.
 */
package com.developer.odoc.newflow.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.ui.MannerView;

import java.util.List;

public class MannerAdapter extends RecyclerView.Adapter<MannerAdapter.ViewHolder> {
    private List<DoctorProfile.MannerItem> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MannerView mannerView;

        public ViewHolder(MannerView v) {
            super(v);
            mannerView = v;
        }
    }

    public MannerAdapter(List<DoctorProfile.MannerItem> myDataset) {
        mDataset = myDataset;
    }

    /**
     * Replaces the list reference and redraws all rows; later changes to that same list need
     * another notify call to appear.
     */
    public void setDataset(List<DoctorProfile.MannerItem> myDataset) {
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    @Override
    public MannerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

        MannerView v = new MannerView(parent.getContext());
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mannerView.setData(mDataset.get(position));

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
