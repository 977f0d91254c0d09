/*
 * Shows a doctor's recent visits, one row per visit with end time, status and an optional summary.
 * Tapping a row passes its visit to the listener given at construction. The visit list is not set
 * by the constructor but later through setDoctorVisits, and until then the adapter reports zero
 * rows.
 */
package com.developer.odoc.newflow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.UpcomingRecentDoctorVisitModel.RecentDoctorVisit;
import com.developer.odoc.R;
import com.developer.odoc.newflow.ui.SummaryView;

import java.util.List;

import util.TimeUtils;

public class VisitsHistoryAdapter extends RecyclerView.Adapter<VisitsHistoryAdapter.ViewHolder> {
    private List<RecentDoctorVisit> doctorVisits;
    private final Listener listener;

    /**
     * The fields are filled by ButterKnife.bind in the constructor, using the ids from the
     * annotations.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_appointment_id)
        TextView tvAppointmentId;

        @BindView(R.id.tv_status)
        TextView tvStatus;

        @BindView(R.id.sv_summary)
        SummaryView svSummary;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface Listener {
        void onItemSelected(RecentDoctorVisit doctorVisit);
    }

    public VisitsHistoryAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_consultation_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecentDoctorVisit doctorVisit = doctorVisits.get(position);

        // Multiplying by 1000L makes the product a long, so a large Endtime cannot overflow int;
        // for example, 1700 becomes 1700000.
        holder.tvTime.setText(TimeUtils.getUserFriendlyTime(doctorVisit.Endtime * 1000L));
        holder.tvStatus.setText(doctorVisit.Status);

        // The summary shows only when both the quote and its summary exist. Otherwise the view is
        // hidden, so a recycled row never keeps an earlier visit's summary.
        if (doctorVisit.quote != null && doctorVisit.quote.getSummary() != null) {
            holder.svSummary.setVisibility(View.VISIBLE);
            holder.svSummary.setSummary(doctorVisit.quote.getSummary());
        } else {
            holder.svSummary.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            listener.onItemSelected(doctorVisit);
        });
    }

    /**
     * The list reference is stored as given, with no copy made.
     */
    public void setDoctorVisits(List<RecentDoctorVisit> doctorVisits) {
        this.doctorVisits = doctorVisits;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return doctorVisits == null ? 0 : doctorVisits.size();
    }
}
