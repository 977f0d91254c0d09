/*
 * Lists upcoming doctor visits with name, specialty, follow-up day, photo, quote cost and a fixed
 * status label, and filters them by doctor name. upcomingList is the full set and mFilteredList
 * the rows shown. They are the same list until a non-empty filter builds a new one. Row taps go
 * from ViewHolder.onClick through onItemHolderClick to an optional
 * AdapterView.OnItemClickListener.
 */
package com.developer.odoc.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * It extends the raw RecyclerView.Adapter, so onBindViewHolder receives the base holder type and
 * setDataRow casts it to this class's ViewHolder.
 */
public class UpcomingVisitsAdapter extends RecyclerView.Adapter implements Filterable {

    Activity activity;

    private List<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit> upcomingList;
    private List<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit> mFilteredList;

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The passed list is stored by reference as both the full and the shown list.
     */
    public UpcomingVisitsAdapter(Activity activity, ArrayList<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit> upcomingList) {
        this.upcomingList = upcomingList;
        this.mFilteredList = upcomingList;
        this.activity = activity;
    }

    /**
     * Replacing the data also clears any active filter.
     */
    public void setDataset(List<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit> list) {
        this.upcomingList = list;
        this.mFilteredList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_visit_detail_upcoming_item, parent, false);
        return new ViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setDataRow(holder, position);
    }

    private void setDataRow(RecyclerView.ViewHolder holder, int position) {
        // All values are read from mFilteredList, so position indexes the shown rows, not the full
        // list.
        String doctor_name = mFilteredList.get(position).Title + " " + mFilteredList.get(position).FirstName + " " + mFilteredList.get(position).LastName;
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(doctor_name);

        String specialty = mFilteredList.get(position).Speciality == null ? "-" : mFilteredList.get(position).Speciality;
        viewHolder.tv_speciality.setText(specialty);

        String technologyType = (String) DateUtils.getRelativeTimeSpanString(mFilteredList.get(position).Starttime * 1000L, mFilteredList.get(position).Endtime * 1000L, 0L);
        // The time column shows the day that CommonFunctions.getDay derives from Followupdate.
        viewHolder.tv_time.setText(CommonFunctions.getDay(mFilteredList.get(position).Followupdate));

        // The placeholder drawable shows until the photo loads.
        Glide.with(activity).asBitmap().load(mFilteredList.get(position).PRO_PIC).placeholder(R.drawable.placeholder).centerCrop().into(viewHolder.img_profile);
        Quote quote = mFilteredList.get(position).quote;

        // The cost is cleared, then set only when a quote summary exists.
        viewHolder.tv_cost.setText("");
        if (quote != null) {
            if (quote.getSummary() != null) {
                viewHolder.tv_cost.setText(quote.getSummary().toString());
            }
        }

        // Every row gets the same status string, whatever its quote.
        viewHolder.tv_status.setText(activity.getString(R.string.label_notification6));

    }

    /**
     * The position indexes upcomingList, while the notifications describe displayed rows, so the
     * two agree only while no filter is active.
     */
    public void removeItem(int position) {
        upcomingList.remove(position);
        notifyItemRemoved(position);
        // Rebinds from the removed position onward so the rows that shifted up by one refresh.
        notifyItemRangeChanged(position, upcomingList.size());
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
                List<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit> resultList;
                // An empty constraint restores the full list. A null constraint would throw on
                // toString.
                if (constraint.toString().isEmpty()) {
                    resultList = upcomingList;
                } else {
                    List<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit> filteredList = new ArrayList<>();
                    for (UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit user : upcomingList) {
                        // Only the joined name is lowercased. For "Sara Khan", the constraint "ra
                        // k" matches but "Ra" does not.
                        if ((user.FirstName + " " + user.LastName).toLowerCase().contains(constraint.toString())) {
                            filteredList.add(user);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // mFilteredList is replaced here, on the UI thread, from results.values.
                mFilteredList = (List<UpcomingRecentDoctorVisitModel.UpcomingDoctorVisit>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    public void onItemHolderClick(ViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // The parent argument is null, and getAdapterPosition may be RecyclerView.NO_POSITION
            // while the row is being removed.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    /**
     * Finds the row views once and routes clicks on the whole row back to the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UpcomingVisitsAdapter mAdapter;

        TextView tv_name, tv_time, tv_speciality, tv_cost, tv_status;
        ImageView img_profile;

        public ViewHolder(View view, UpcomingVisitsAdapter adapter) {

            super(view);
            mAdapter = adapter;

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            img_profile = (ImageView) view.findViewById(R.id.img_profile);
            tv_speciality = view.findViewById(R.id.tv_speciality);
            tv_cost = view.findViewById(R.id.tv_cost);
            tv_status = view.findViewById(R.id.tv_status);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(ViewHolder.this);
        }
    }
}
