/*
 * Lists recent doctor visits with name, specialty, end time, photo and quote cost or status, and
 * filters them by doctor name. mDataset holds the full list and mFilteredList the rows shown. Both
 * refer to the same list until a non-empty filter produces a separate one. Taps and swipes are
 * reported to an OnUserActionListener, and deleteRecord removes a visit from both lists.
 */
package com.developer.odoc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.odoc.Model.Quote;
import com.developer.odoc.Model.UpcomingRecentDoctorVisitModel;
import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

public class RecentVisitsAdapter extends RecyclerView.Adapter<RecentVisitsAdapter.ViewHolder> implements Filterable {
    private static final String TAG = "RecentVisitsAdapter";
    private LayoutInflater inflater;
    private OnUserActionListener mListener;
    private List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> mDataset;
    private List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> mFilteredList;
    private Context context;

    /**
     * Callbacks to the host: one for a tapped visit, one for the adapter position of a row the
     * user swiped.
     */
    public interface OnUserActionListener {
        void onItemTapped(UpcomingRecentDoctorVisitModel.RecentDoctorVisit recentDoctorVisit);

        void onItemSwiped(int position);
    }

    public RecentVisitsAdapter(Context context, OnUserActionListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mListener = listener;
        mDataset = new ArrayList<>();
        // The shown list starts as the same object as the full list, so no filter is in effect.
        mFilteredList = mDataset;
    }

    public void setDataSet(List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> dataset) {
        this.mDataset = dataset;
        // Resetting mFilteredList to the new list drops any active filter. The caller's list is
        // stored by reference in both fields.
        mFilteredList = dataset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // An empty constraint restores the full list. A null constraint would throw on
                // toString here.
                if (constraint.toString().isEmpty()) {
                    // Handed to publishResults, which assigns it on the UI thread.
                    filterResults.values = mDataset;
                } else {
                    List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> filteredList = new ArrayList<>();
                    for (UpcomingRecentDoctorVisitModel.RecentDoctorVisit user : mDataset) {
                        // Only the joined name is lowercased, not the constraint. For a doctor
                        // "Ann Lee", "ann" matches but "Ann" matches nothing.
                        if ((user.FirstName + " " + user.LastName).toLowerCase().contains(constraint.toString())) {
                            filteredList.add(user);
                        }
                    }
                    filterResults.values = filteredList;
                }

                return filterResults;

            }

            // The results are assigned through runOnUiThread on the constructor's context, so that
            // context must be an Activity or the cast throws.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilteredList = (List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit>) results.values;
                        notifyDataSetChanged();
                    }
                });
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because it is inflated with a null parent, the row's XML layout parameters are not
        // resolved against the RecyclerView.
        View v = inflater.inflate(R.layout.layout_visit_detail_item, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String doctor_name = mFilteredList.get(position).Title + " " + mFilteredList.get(position).FirstName + " " + mFilteredList.get(position).LastName;

        holder.tv_name.setText(doctor_name);

        // A null Speciality shows "-" rather than an empty line.
        String speciality = mFilteredList.get(position).Speciality == null ? "-" : mFilteredList.get(position).Speciality;
        holder.tv_speciality.setText(speciality);

        holder.tv_time.setText(CommonFunctions.convertUnixDateTime(mFilteredList.get(position).Endtime));

        Glide.with(context).asBitmap().load(mFilteredList.get(position).PRO_PIC).placeholder(R.drawable.placeholder).centerCrop().into(holder.img_profile);

        Quote quote = mFilteredList.get(position).quote;

        // Cost and status are reset first because a recycled holder still carries the previous
        // row's text and visibility.
        holder.tv_cost.setText("");
        holder.tv_status.setText("");
        holder.tv_status.setVisibility(View.VISIBLE);
        if (quote != null) {
            if (quote.getSummary() != null) {
                // A numeric summary goes into the cost field and hides the status with INVISIBLE,
                // which keeps its space. A non-numeric summary goes into the status text instead.
                // Without a quote or summary, both fields stay empty.
                if (quote.getSummary().isNumericalAmount()) {
                    holder.tv_cost.setText("" + quote.getSummary().toString());
                    holder.tv_status.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(quote.getSummary().toString());
                }
            }
        }

        // The lambda captures the position at bind time and reads mFilteredList at that index when
        // the tap happens.
        holder.view.setOnClickListener(v -> mListener.onItemTapped(mFilteredList.get(position)));
    }

    /**
     * Reports the swipe to the listener and redraws the row. The row is not removed here; removal
     * is left to the listener.
     */
    public void notifyDeleteRecord(int position) {
        mListener.onItemSwiped(position);
        notifyItemChanged(position);
    }

    public void deleteRecord(UpcomingRecentDoctorVisitModel.RecentDoctorVisit model) {
        // Removes the first equal entry from each list. When no filter is active, both fields are
        // one list, so the second call removes a further equal entry if one exists. Any exception,
        // such as from a list that does not support removal, is only logged at debug level.
        try {
            mDataset.remove(model);
            mFilteredList.remove(model);
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to ", e);
        }
    }

    /**
     * Looks up the row views once, so binding does not search the view tree on every call.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_time, tv_speciality, tv_cost, tv_status;
        ImageView img_profile;
        View view;

        public ViewHolder(View v) {
            super(v);
            view = v;

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            img_profile = (ImageView) view.findViewById(R.id.img_profile);
            tv_speciality = view.findViewById(R.id.tv_speciality);
            tv_cost = view.findViewById(R.id.tv_cost);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }
}
