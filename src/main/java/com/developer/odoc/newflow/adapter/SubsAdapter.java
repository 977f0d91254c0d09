/*
 * Shows SubscriptionPackage items as SubsItemView rows with single selection exposed as LiveData
 * holding the selected position, -1 meaning none. Binding highlights the row at that position. A
 * click toggles the tapped row, clears the previous holder directly and publishes the new position
 * to observers.
 */
package com.developer.odoc.newflow.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.model.subs.SubscriptionPackage;
import com.developer.odoc.newflow.ui.SubsItemView;

import java.util.List;

public class SubsAdapter extends RecyclerView.Adapter<SubsAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SubsItemView mItemView;
        public ViewHolder(SubsItemView v) {
            super(v);
            mItemView = v;
        }
    }

    /**
     * It starts at -1, and deselection stores RecyclerView.NO_POSITION, which is also -1. Only int
     * values are set, so the unboxing in the comparisons below never meets null.
     */
    private MutableLiveData<Integer> selectedPosition = new MutableLiveData<>(-1);
    private List<SubscriptionPackage> mDataset;
    private ViewHolder selectedViewHolder;

    /**
     * The list is used as given, and this adapter offers no method to replace it.
     */
    public SubsAdapter(List<SubscriptionPackage> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        SubsItemView v = new SubsItemView(parent.getContext());
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public LiveData<Integer> getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubscriptionPackage sp = mDataset.get(position);
        holder.mItemView.setData(sp);

        // check package is selected
        holder.mItemView.setSubsSelected(position == selectedPosition.getValue());
        // The holder is remembered so the next selection can clear its highlight without a rebind.
        if(position == selectedPosition.getValue()) {
            selectedViewHolder = holder;
        }

        // Add click listener
        holder.mItemView.setOnClickListener(v -> {
            // This compares the position captured when the row was bound, not the holder's current
            // adapter position. A tap on the selected row publishes -1.
            if(position == selectedPosition.getValue()) {
                // unselect item
                selectedPosition.setValue(RecyclerView.NO_POSITION);
                selectedViewHolder = null;
                holder.mItemView.setSubsSelected(false);
            } else {
                // The previously highlighted holder is cleared directly before the new position is
                // published.
                if(selectedViewHolder != null) {
                    selectedViewHolder.mItemView.setSubsSelected(false);
                }

                // select item
                selectedPosition.setValue(position);
                holder.mItemView.setSubsSelected(true);
                selectedViewHolder = holder;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
