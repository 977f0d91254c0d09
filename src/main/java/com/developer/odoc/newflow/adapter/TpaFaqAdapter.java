/*
 * Shows each TpaFaq as a row that holds two layouts: a collapsed one with the title, and an
 * expanded one with the title and subtitle. Tapping whichever layout is showing swaps it for the
 * other. The adapter takes only the list and attaches no outside callback.
 */
package com.developer.odoc.newflow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaFaq;

import java.util.List;

public class TpaFaqAdapter extends RecyclerView.Adapter<TpaFaqAdapter.TpaFaqViewHolder> {
    /**
     * Final reference to the caller's list; the row count follows its size.
     */
    private final List<TpaFaq> tpaFaqList;

    public TpaFaqAdapter(List<TpaFaq> tpaFaqList) {
        this.tpaFaqList = tpaFaqList;
    }

    @Override
    public TpaFaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpa_faq_view, parent, false);
        return new TpaFaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TpaFaqViewHolder holder, int position) {

        final TpaFaq tpaFaq = tpaFaqList.get(position);
        // The title goes into both layouts, so it reads the same whichever layout is visible.
        holder.shrink_view_title.setText(tpaFaq.getTitle());
        holder.expanded_view_title.setText(tpaFaq.getTitle());
        holder.expanded_view_sub_title.setText(tpaFaq.getSubtitle());

        // Each tap swaps which layout is visible. That state lives only in these views, not in
        // TpaFaq, and binding resets each row to the collapsed layout.
        holder.shrink_view.setVisibility(View.VISIBLE);
        holder.expanded_view.setVisibility(View.GONE);
        // The listeners capture the holder, not a position, so they toggle whatever row this
        // holder is currently showing.
        holder.shrink_view.setOnClickListener(view ->  {
            holder.shrink_view.setVisibility(View.GONE);
            holder.expanded_view.setVisibility(View.VISIBLE);
        });

        holder.expanded_view.setOnClickListener(view ->  {
            holder.expanded_view.setVisibility(View.GONE);
            holder.shrink_view.setVisibility(View.VISIBLE);
        });

    }

    @Override
    public int getItemCount() {
        return tpaFaqList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaFaq item);
    }
    /**
     * Holds both layouts and their text views, found once when the row is inflated.
     */
    public class TpaFaqViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout shrink_view;
        public LinearLayout expanded_view;
        public TextView shrink_view_title;
        public TextView expanded_view_title;
        public TextView expanded_view_sub_title;


        public TpaFaqViewHolder(View itemView) {
            super(itemView);
            shrink_view = itemView.findViewById(R.id.shrink_view);
            expanded_view = itemView.findViewById(R.id.expanded_view);
            shrink_view_title = itemView.findViewById(R.id.shrink_view_title);
            expanded_view_title = itemView.findViewById(R.id.expanded_view_title);
            expanded_view_sub_title = itemView.findViewById(R.id.expanded_view_sub_title);
        }
    }
}
