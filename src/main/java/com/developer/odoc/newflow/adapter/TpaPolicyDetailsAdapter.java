/*
 * Shows policy details as collapsible rows. Each row has a header with the title and an arrow, and
 * a body holding the description that starts hidden. Tapping a header toggles its body and swaps
 * the arrow, animating the change across the row's layout. The open or closed state lives only in
 * the row's views, not in the data, so a row that scrolls away and is rebound comes back
 * collapsed.
 */
package com.developer.odoc.newflow.adapter;

import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaPolicyDetail;

import java.util.List;

public class TpaPolicyDetailsAdapter extends RecyclerView.Adapter<TpaPolicyDetailsAdapter.TpaSubLimitsViewHolder> {

    private final List<TpaPolicyDetail> tpaPolicyDetailsList;
     private final OnItemClickListener listener;
     public class TpaSubLimitsViewHolder extends RecyclerView.ViewHolder {

         public LinearLayout policy_details_item;
         public TextView policy_detail_title, policy_detail_description;
         public ImageView expand_icon;
         /**
          * hidden_view is the collapsible body and header_view is the tap target.
          * policy_details_item is the container whose layout change gets animated.
          */
         public LinearLayout hidden_view, header_view;


         public TpaSubLimitsViewHolder(View view) {
             super(view);

             policy_detail_title = (TextView) view.findViewById(R.id.policy_detail_title);
             policy_detail_description = (TextView) view.findViewById(R.id.policy_detail_description);
             expand_icon = (ImageView) view.findViewById(R.id.expand_icon);
             policy_details_item = (LinearLayout) view.findViewById(R.id.policy_details_item);
             hidden_view = (LinearLayout) view.findViewById(R.id.hidden_view);
             header_view = (LinearLayout) view.findViewById(R.id.header_view);


         }

     }


     public TpaPolicyDetailsAdapter(List<TpaPolicyDetail> tpaPolicyDetailsList, OnItemClickListener listener) {
         this.tpaPolicyDetailsList = tpaPolicyDetailsList;
         this.listener = listener;

      }

     @Override
     public TpaSubLimitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View itemView = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.tpa_policy_details_view, parent, false);

         return new TpaSubLimitsViewHolder(itemView);
     }

     @Override
     public void onBindViewHolder(final TpaSubLimitsViewHolder holder, final int position) {
         // Position indexes the list given at construction, which the adapter holds by reference.
         final TpaPolicyDetail tpaSubLimits = tpaPolicyDetailsList.get(position);
         holder.policy_detail_title.setText(tpaSubLimits.getPolicyDetailTitle());
         holder.policy_detail_description.setText(tpaSubLimits.getPolicyDetailDescription());
         // Each bind collapses the body and sets the icon to the down arrow, whatever the row showed before.
         holder.hidden_view.setVisibility(View.GONE);
         holder.expand_icon.setBackgroundResource(R.drawable.arrow_down);

         // The toggle reads the body's current visibility rather than a stored flag. Because bind
         // has just set the body to GONE, the first tap after a bind always opens it.
         holder.header_view.setOnClickListener(v -> {
             //This will auto measure the new layout and with respect to  the given transition
             //current and target measure will be identified
              TransitionManager.beginDelayedTransition(holder.policy_details_item, new AutoTransition());
             //View visibility changed

             if (holder.hidden_view.getVisibility() == View.VISIBLE) {
                 holder.hidden_view.setVisibility(View.GONE);
                  holder.expand_icon.setBackgroundResource(R.drawable.arrow_down);

             } else {
                 // A visible body goes with the up arrow and a hidden body with the down arrow.
                 // Setting both together keeps the icon true to the row's state.
                 holder.hidden_view.setVisibility(View.VISIBLE);
                  holder.expand_icon.setBackgroundResource(R.drawable.arrow_up);
             }
         });


     }

    @Override
    public int getItemCount() {
        return tpaPolicyDetailsList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TpaPolicyDetail item);
    }
}
