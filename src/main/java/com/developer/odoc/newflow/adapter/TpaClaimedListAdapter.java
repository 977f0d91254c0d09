/*
 * Lists claims as cards showing the diagnosis description, claim id, member, hospital, submission
 * date and status. Each card has a details button that passes the claim to the
 * OnItemClickListener. The status string also picks the badge background and leading icon through
 * a switch over the constants below, so getStatus must return exactly those strings. Several
 * statuses share a look: Submitted and In-progress are styled the same, and Closed reuses the
 * denied background with its own icon.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaClaimedItem;

import java.util.List;

public class TpaClaimedListAdapter extends RecyclerView.Adapter<TpaClaimedListAdapter.TpaClaimsViewHolder> {
    /**
     * These strings are matched case-sensitively against getStatus(). REQUIRED_INFORMATION shares
     * the pending-documents badge look in onBindViewHolder.
     */
    public static final String STATUS_IN_PROGRESS = "In-progress";
    public static final String STATUS_APPROVED = "Approved";
    /**
     * The constant named DENIED holds the text "Rejected", which is the word that getStatus must
     * return for this case.
     */
    public static final String STATUS_DENIED = "Rejected";
    public static final String STATUS_CLOSED = "Closed";
    public static final String STATUS_PENDING_DOCUMENTS = "Pending Documents";
    public static final String STATUS_SUBMITTED = "Submitted";
    public static final String REQUIRED_INFORMATION = "Required Information";

    private final List<TpaClaimedItem> tpaClaimedItems;
    private final OnItemClickListener listener;
    /**
     * Used only to load the badge background drawables during binding.
     */
    private Context context;

    public TpaClaimedListAdapter(List<TpaClaimedItem> tpaClaimedItems, OnItemClickListener listener, Context context) {
        this.tpaClaimedItems = tpaClaimedItems;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public TpaClaimsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpa_claimed_item_view, parent, false);
        return new TpaClaimsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TpaClaimsViewHolder holder, int position) {
        final TpaClaimedItem tpaClaimedItem = tpaClaimedItems.get(position);
        holder.title.setText(tpaClaimedItem.getIcdDescription());
        holder.claim_id.setText(tpaClaimedItem.getClaimseqId());
        holder.member.setText(tpaClaimedItem.getMember());
        holder.hospital.setText(tpaClaimedItem.getHospital());
        holder.submitted_date.setText(tpaClaimedItem.getSubmitted());
        // The raw status text is shown unchanged; the switch below only styles it.
        holder.status.setText(tpaClaimedItem.getStatus());

        // The lambda captures this position's claim, so the listener receives the item that was
        // bound to this card.
        holder.view_claim_details.setOnClickListener(view ->  {
            listener.onItemClick(tpaClaimedItem);
        });

        // A null status throws here, as any switch on a null String does. A status matching no
        // case changes neither the background nor the icon.
        switch (tpaClaimedItem.getStatus()) {
            // Submitted and In-progress produce identical background and icon.
            case STATUS_SUBMITTED:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_claimed_item_status_in_progress));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_in_progress_icon, 0, 0, 0);
                break;
            case STATUS_IN_PROGRESS:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_claimed_item_status_in_progress));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_in_progress_icon, 0, 0, 0);
                break;
            case STATUS_APPROVED:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_approved));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_approved, 0, 0, 0);
                break;
            case STATUS_DENIED:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_denied));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_denied, 0, 0, 0);
                break;
            // Closed shares the denied background but shows a separate closed icon.
            case STATUS_CLOSED:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_denied));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_closed, 0, 0, 0);
                break;
            // Falls through, so both statuses get the processing background and icon.
            case REQUIRED_INFORMATION:
            case STATUS_PENDING_DOCUMENTS:
                holder.status.setBackground(ContextCompat.getDrawable(context, R.drawable.tpa_pre_approved_item_status_processing));
                holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_processing, 0, 0, 0);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return tpaClaimedItems.size();
    }



    public interface OnItemClickListener {
        void onItemClick(TpaClaimedItem item);
    }
    /**
     * Finds every child view once when the card is inflated.
     */
    public class TpaClaimsViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView claim_id;
        public TextView member;
        public TextView hospital;
        public TextView submitted_date;
        public TextView status;
        public Button view_claim_details;

        public TpaClaimsViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            claim_id = itemView.findViewById(R.id.claim_id);
            member = itemView.findViewById(R.id.member);
            hospital = itemView.findViewById(R.id.hospital);
            submitted_date = itemView.findViewById(R.id.submitted_date);
            status = itemView.findViewById(R.id.status);
            view_claim_details = itemView.findViewById(R.id.view_claim_details);
        }
    }
}
