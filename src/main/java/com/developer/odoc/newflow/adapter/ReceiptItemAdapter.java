/*
 * Turns a BookingQuote into a run of ReceiptItemView rows, one per render item, followed by one
 * summary row. With no quote set, the list is empty. setDataSet swaps the quote and rebinds
 * everything.
 */
package com.developer.odoc.newflow.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.model.BookingQuote;
import com.developer.odoc.newflow.model.QuoteRenderItem;
import com.developer.odoc.newflow.ui.ReceiptItemView;

import java.util.List;

public class ReceiptItemAdapter extends RecyclerView.Adapter<ReceiptItemAdapter.ViewHolder> {
    /**
     * This stays null until setDataSet is called. getItemCount returns 0 in that state, so
     * onBindViewHolder never reads a null quote.
     */
    private BookingQuote quote;

    public void setDataSet(BookingQuote quote) {
        this.quote = quote;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code, not inflated from a layout, and every row uses the same view
        // class.
        ReceiptItemView itemView = new ReceiptItemView(parent.getContext());
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        List<QuoteRenderItem> items = quote.renderItems.items;
        // For example, with 3 items, positions 0 to 2 get the items and position 3, which is
        // items.size(), gets the summary.
        if (position < items.size()) {
            holder.mReceiptItemView.setData(items.get(position));
        } else {
            holder.mReceiptItemView.setData(quote.renderItems.summary);
        }
    }

    @Override
    public int getItemCount() {
        if(quote == null)
            return 0;

        // The extra 1 counts the trailing summary row.
        return quote.renderItems.items.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
         ReceiptItemView mReceiptItemView;

         ViewHolder(ReceiptItemView itemView) {
            super(itemView);
            mReceiptItemView = itemView;
        }
    }
}
