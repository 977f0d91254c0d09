/*
 * Holds the option list and listener shared by every payment option adapter, while subclasses
 * supply the row layout and holder. The item count and lookup read the caller's list directly, so
 * changes to that list need a matching notify call. A row tap and notifyDeleteRecord both pass the
 * option at that position to the listener.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Model.payment.PaymentOption;

import java.util.List;

/**
 * Base Adapter used to provide {@link PaymentOption}s to the {@link RecyclerView}
 *
 * @param <PO> Subclass of {@link PaymentOption}
 */
public abstract class PaymentOptionAdapter<PO extends PaymentOption, VH extends PaymentOptionAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Kept by reference rather than copied, so the caller's list and the adapter stay in step.
     */
    protected List<PO> paymentOptions;
    private OnUserActionListener<PO> mListener;
    protected LayoutInflater layoutInflater;
    protected Context context;

    public PaymentOptionAdapter(Context context, List<PO> paymentOptions, LayoutInflater inflater, OnUserActionListener<PO> mListener) {
        this.context = context;
        this.paymentOptions = paymentOptions;
        this.layoutInflater = inflater;
        this.mListener = mListener;

    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return paymentOptions.size();
    }

    public PO getItem(int position) {
        return paymentOptions.get(position);
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Each bind replaces the row's earlier listener, so a recycled row reports the option it
        // was last bound to.
        holder.view.setOnClickListener(view -> {
            mListener.onItemTapped(getItem(position));
        });
    }


    /**
     * The listener receives the option while it is still at this position; this method does not
     * remove it from the list itself.
     */
    public void notifyDeleteRecord(int position) {
        mListener.onItemSwiped(getItem(position));
        notifyItemRemoved(position);
    }


    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root view of the row, kept so the base bind can set the click listener on it.
         */
        View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }


    /**
     * Callbacks for a tapped row and a swipe-deleted row.
     */
    public interface OnUserActionListener<PO extends PaymentOption> {

        void onItemTapped(PO paymentOption);

        void onItemSwiped(PO paymentOption);
    }

}
