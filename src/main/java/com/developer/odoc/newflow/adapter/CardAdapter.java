/*
 * Feeds a RecyclerView with cards of two kinds, doctors and tags, and chooses a CardView subclass
 * for each card from the card's type. getItemViewType maps the type to a code, and
 * onCreateViewHolder builds the matching view. onBindViewHolder fills the view and wires a click
 * that reports either the doctor id or the tag name to the listener.
 */
package com.developer.odoc.newflow.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.model.Card;
import com.developer.odoc.newflow.model.DoctorCard;
import com.developer.odoc.newflow.ui.CardView;
import com.developer.odoc.newflow.ui.DoctorCardView;
import com.developer.odoc.newflow.ui.TagCardView;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private List<? extends Card> mDataset;
    private OnCardClickListener mListener;

    public CardAdapter(@NonNull List<? extends Card> dataset, @Nullable OnCardClickListener listener) {
        mDataset = dataset;
        mListener = listener;
    }

    /**
     * Replaces the list reference, without copying the list, and redraws all rows.
     */
    public void setDataSet(@NonNull List<? extends Card> dataset) {
        mDataset = dataset;
        notifyDataSetChanged();
    }

    public void setClickListener(@Nullable OnCardClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        CardView cv = null;
        switch (viewType){
            case 1:
                cv = new DoctorCardView(parent.getContext());
                break;
            case 2:
                cv = new TagCardView(parent.getContext());
                break;
        }

        return new ViewHolder(cv);
    }

    @Override
    public int getItemViewType(int position) {

        // DOCTOR maps to 1 and TAG maps to 2, and onCreateViewHolder builds a view only for these
        // two codes.
        switch (mDataset.get(position).getType()) {
            case DOCTOR:
                return 1;
            case TAG:
                return 2;
        }
        return 0;
    }

    // Replace the contents of a view (invoked by the layout manager) - basically assign data to view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Card card = mDataset.get(position);
        holder.mCardView.setData(card);
        // The listener field is read when the click happens, so a listener set later through
        // setClickListener also reaches rows that are already bound. Clicks are ignored while the
        // listener is null.
        holder.mCardView.setOnClickListener(view -> {
            if (mListener != null) {
                switch (card.getType()) {
                    case DOCTOR:
                        // A card of type DOCTOR must be a DoctorCard, otherwise this cast throws.
                        mListener.onDoctorCardClicked(((DoctorCard) card).getDoctorId());
                        break;
                    case TAG:
                        mListener.onTagCardClicked(card.getName());
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;

        public ViewHolder(@NonNull CardView cv) {
            super(cv);
            mCardView = cv;
        }
    }

    public interface OnCardClickListener {
        void onDoctorCardClicked(int doctorId);
        /**
         * Tag clicks default to doing nothing, so a listener only has to handle doctor clicks.
         */
        default void onTagCardClicked(String tag){}
    }
}
