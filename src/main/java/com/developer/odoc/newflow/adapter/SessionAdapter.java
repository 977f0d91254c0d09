/*
 * Shows SessionInterface items as SessionItemView rows with single selection kept in step with
 * BookingViewModel. Selection lives in three places: selectedPosition, selectedViewHolder and the
 * view model's selected session. Binding decides highlighting from the view model by object
 * identity. A click toggles the tapped row, clears the previous holder's highlight directly and
 * pushes the new session, or null, to the view model. Replacing the dataset clears all three.
 */
package com.developer.odoc.newflow.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.BookingViewModel;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.ui.SessionItemView;

import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SessionItemView mItemView;
        public ViewHolder(SessionItemView v) {
            super(v);
            mItemView = v;
        }
    }

    private List<SessionInterface> mDataset;
    private final BookingViewModel viewModel;
    /**
     * -1 has the same value as RecyclerView.NO_POSITION, and the code uses the two
     * interchangeably.
     */
    private int selectedPosition = -1;
    /**
     * The last highlighted holder is kept so a new selection can clear its highlight without
     * rebinding the list.
     */
    private ViewHolder selectedViewHolder;

    public SessionAdapter(List<SessionInterface> dataset, BookingViewModel bookingViewModel) {
        mDataset = dataset;
        viewModel = bookingViewModel;
    }

    /**
     * Selection is dismissed before the rebind so that no row in the new list matches a leftover
     * selected session.
     */
    public void setDataset(List<SessionInterface> dataset) {
        mDataset = dataset;
        dismissSelection();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        SessionItemView v = new SessionItemView(parent.getContext());
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * indexOf uses equals, and a session not in the list gives -1. The rebound rows are
     * highlighted by the view model's value, not by selectedPosition, so this call mainly sets the
     * position that click toggling compares against.
     */
    public void selectSession(SessionInterface session) {
        if(mDataset != null) {
            int oldPos = selectedPosition;
            selectedPosition = mDataset.indexOf(session);
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SessionInterface session = mDataset.get(position);
        holder.mItemView.setData(session);

        // check session is selected
        if(session == viewModel.getSelectedSession().getValue() && session != null) {
            holder.mItemView.setSessionSelected(true);
            selectedViewHolder = holder;
        } else {
            holder.mItemView.setSessionSelected(false);
        }

        // Add click listener
        holder.mItemView.setOnClickListener(v -> {
            // The adapter position is read at click time, so the comparison uses the row's current
            // index rather than the one it was bound at. Tapping the already selected row
            // deselects it.
            if(holder.getAdapterPosition() == selectedPosition) {
                // unselect item
                selectedPosition = RecyclerView.NO_POSITION;
                selectedViewHolder = null;
                holder.mItemView.setSessionSelected(false);
                viewModel.setSelectedSession(null);
            } else {
                // The previous row is cleared directly instead of through a rebind.
                if(selectedViewHolder != null) {
                    selectedViewHolder.mItemView.setSessionSelected(false);
                }

                // select item
                selectedPosition = holder.getAdapterPosition();
                holder.mItemView.setSessionSelected(true);
                selectedViewHolder = holder;
                viewModel.setSelectedSession(session);
            }
        });
    }

    @Override
    public int getItemCount() {
        // mDataset must be non-null before the RecyclerView queries the count.
        return mDataset.size();
    }

    /**
     * Resets position, holder and highlight, and sets the view model's selected session to null,
     * so its observers are told about the cleared selection.
     */
    public void dismissSelection() {
        selectedPosition = -1;

        if(selectedViewHolder != null) {
            selectedViewHolder.mItemView.setSessionSelected(false);
        }

        selectedViewHolder = null;
        viewModel.setSelectedSession(null);
    }
}
