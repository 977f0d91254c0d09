/*
 * Lists pre-approval requests, filling each row with a description, request id, member, hospital,
 * submitted date and status. A button on each row passes its item to a caller-supplied listener.
 * The status text also picks the badge: it is compared against three fixed strings, and each match
 * sets its own background and left icon on the status view. The Context given at construction is
 * used only to load those backgrounds.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaPreApprovedItem;

import java.util.List;

public class TpaPreApprovedListAdapter extends RecyclerView.Adapter<TpaPreApprovedListAdapter.TpaSubLimitsViewHolder> {

    /**
     * Status values in the data must equal these strings exactly, including case; a lowercase
     * "approved" would match no case.
     */
    public static final String STATUS_APPROVED = "Approved";
    public static final String STATUS_DENIED = "Denied";
    public static final String STATUS_PROCESSING = "Processing";
    private Context context;
    private final List<TpaPreApprovedItem> tpaPreApprovedItemList;
    private final OnItemClickListener listener;

    public class TpaSubLimitsViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subtitle;
        public TextView pre_auth_id;
        public TextView member;
        public TextView hospital;
        public TextView submitted_date;
        public TextView status;
        public Button view_pre_approved_details;


        public TpaSubLimitsViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            pre_auth_id = (TextView) view.findViewById(R.id.pre_auth_id);
            member = (TextView) view.findViewById(R.id.member);
            hospital = (TextView) view.findViewById(R.id.hospital);
            submitted_date = (TextView) view.findViewById(R.id.submitted_date);
            status = (TextView) view.findViewById(R.id.status);
            view_pre_approved_details = (Button) view.findViewById(R.id.view_pre_approved_details);

        }
    }

    public TpaPreApprovedListAdapter(List<TpaPreApprovedItem> tpaPreApprovedItemList, OnItemClickListener listener, Context contex) {
        this.tpaPreApprovedItemList = tpaPreApprovedItemList;
        this.listener = listener;
        this.context = contex;
    }

    @Override
    public TpaSubLimitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tpa_pre_approved_item_view, parent, false);

        return new TpaSubLimitsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TpaSubLimitsViewHolder holder, final int position) {
        final TpaPreApprovedItem tpaPreApprovedItem = tpaPreApprovedItemList.get(position);
        holder.title.setText(tpaPreApprovedItem.getIcdDescription());
        holder.pre_auth_id.setText(tpaPreApprovedItem.getPreauthSeqId());
        holder.member.setText(tpaPreApprovedItem.getMember());
        holder.hospital.setText(tpaPreApprovedItem.getHospital());
        holder.submitted_date.setText(tpaPreApprovedItem.getSubmitted());
        holder.status.setText(tpaPreApprovedItem.getStatus());

        // The listener receives the item captured at bind time, so a recycled row always reports
        // the item it currently shows.
        holder.view_pre_approved_details.setOnClickListener(v -> {
            listener.onItemClick(tpaPreApprovedItem);
        });

        // A switch on a String compares values with equals, so a status matching none of the three
        // constants falls through without setting any background or icon here.
        switch (tpaPreApprovedItem.getStatus()) {
            case STATUS_PROCESSING:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_processing));
                // Passing 0 for the top, right and bottom slots leaves them empty, so only a left
                // icon appears, at the drawable's own size.
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_processing, 0, 0, 0);
                break;
            case STATUS_APPROVED:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_approved));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_approved, 0, 0, 0);
                break;
            case STATUS_DENIED:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_denied));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_denied, 0, 0, 0);
                break;


        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list given at construction, which the adapter holds by
        // reference.
        return tpaPreApprovedItemList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaPreApprovedItem tpaPreApprovedItem);
    }

}
