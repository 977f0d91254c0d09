/*
 * Shows sub-limits as expandable rows. The header gives the title and limit amount, and a hidden
 * body gives the claimed and remaining amounts. The arrow is drawn as the right-hand compound
 * drawable of the amount text rather than as a separate image. Tapping the header swaps that arrow
 * and toggles the body with an animated layout change. Taps elsewhere on the row go to a
 * caller-supplied listener with that row's sub-limit.
 */
package com.developer.odoc.newflow.adapter;

import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaSubLimit;

public class TpaSubLimitsAdapter extends RecyclerView.Adapter<TpaSubLimitsAdapter.TpaSubLimitsViewHolder> {

    private final TpaSubLimit[] tpaSubLimitsList;
    private final OnItemClickListener listener;

    public class TpaSubLimitsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout sub_limit_item;
        public TextView sub_limit_title, sub_limit_amount;
        public LinearLayout hidden_view, header_view;
        public TextView claimed_amount, remaining_amount;

        public TpaSubLimitsViewHolder(View view) {
            super(view);
            sub_limit_title = (TextView) view.findViewById(R.id.sub_limit_title);
            sub_limit_amount = (TextView) view.findViewById(R.id.sub_limit_amount);
            claimed_amount = (TextView) view.findViewById(R.id.claimed_amount);
            remaining_amount = (TextView) view.findViewById(R.id.remaining_amount);
            sub_limit_item = (LinearLayout) view.findViewById(R.id.sub_limit_item);
            hidden_view = (LinearLayout) view.findViewById(R.id.hidden_view);
            header_view = (LinearLayout) view.findViewById(R.id.header_view);

        }
    }


    public TpaSubLimitsAdapter(TpaSubLimit[] tpaSubLimitsList, OnItemClickListener listener) {
        this.tpaSubLimitsList = tpaSubLimitsList;
        this.listener = listener;

    }

    @Override
    public TpaSubLimitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tpa_sublimts_view, parent, false);

        return new TpaSubLimitsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TpaSubLimitsViewHolder holder, final int position) {
        // The array index equals the adapter position; the array is held by reference and its
        // length is the row count.
        final TpaSubLimit tpaSubLimits = tpaSubLimitsList[position];
        holder.sub_limit_title.setText(tpaSubLimits.getSubLimitTitle());
        holder.sub_limit_amount.setText(tpaSubLimits.getSubLimitAmount());
        holder.claimed_amount.setText(tpaSubLimits.getClaimedAmount());
        holder.remaining_amount.setText(tpaSubLimits.getRemainingAmount());
        // Collapsing on every bind resets a recycled row that was left open, so rows always
        // reappear closed.
        holder.hidden_view.setVisibility(View.GONE);
        // Only the right slot gets a drawable; the 0 in each of the other three slots leaves it
        // empty.
        holder.sub_limit_amount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);


        // The header's own click handler below consumes taps on the header. This listener
        // therefore fires for taps on the rest of the row, such as an opened body.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(tpaSubLimits));
        holder.header_view.setOnClickListener(v -> {
            //This will auto measure the new layout and with respect to  the given transition
            //current and target measure will be identified
            TransitionManager.beginDelayedTransition(holder.sub_limit_item, new AutoTransition());
            //View visibility changed

            if (holder.hidden_view.getVisibility() == View.VISIBLE) {
                holder.hidden_view.setVisibility(View.GONE);
                holder.sub_limit_amount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

            } else {
                // Opening shows the body and turns the arrow up, and closing reverses both,
                // keeping the text icon and the body in step.
                holder.hidden_view.setVisibility(View.VISIBLE);
                holder.sub_limit_amount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            }
        });


    }

    @Override
    public int getItemCount() {
        return tpaSubLimitsList.length;
    }

    public interface OnItemClickListener {
        void onItemClick(TpaSubLimit item);
    }


}
