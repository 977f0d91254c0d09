/*
 * Lists SubPatient entries with the name and an "Employee ID: " label. filter narrows the shown
 * list to case-insensitive substring matches on name or employee id. A full copy taken at
 * construction is the source the filter always rebuilds from.
 */
package com.developer.odoc.newflow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Model.SubPatient;
import com.developer.odoc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubPatientsAdapter extends RecyclerView.Adapter<SubPatientsAdapter.MyViewHolder> {
    private List<SubPatient> subPatientList;
    /**
     * This snapshot of the full list is taken once in the constructor. Entries added to the
     * caller's list later are lost on the next filter call, which clears that list and refills it
     * from here.
     */
    private ArrayList<SubPatient> arraylist;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView sub_patient_name;
        public TextView employee_id;

        public MyViewHolder(View view) {
            super(view);
            sub_patient_name = view.findViewById(R.id.sub_patient_name);
            employee_id =  view.findViewById(R.id.employee_id);
        }
    }

    public SubPatientsAdapter(List<SubPatient> subPatientList) {
        // The shown list is the caller's own list object, and filter clears and refills it in
        // place. It must therefore be mutable, and the caller sees its contents change.
        this.subPatientList = subPatientList;
        arraylist = new ArrayList<SubPatient>();
        arraylist.addAll(subPatientList);
    }

    @Override
    public SubPatientsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_items, parent, false);

        return new SubPatientsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubPatientsAdapter.MyViewHolder holder, int position) {
        SubPatient item = subPatientList.get(position);
        holder.sub_patient_name.setText(item.getSubPatientName());
        holder.employee_id.setText("Employee ID: " + item.getEmployeeId());

    }

    @Override
    public int getItemCount() {
        return subPatientList.size();
    }

    public void filter(String query) {
        // The query and both fields are lower-cased with the default locale, so a query of "ab"
        // matches the name "Abe" or the id "XAB12". query, getSubPatientName and getEmployeeId
        // must be non-null, since each is dereferenced.
        query = query.toLowerCase(Locale.getDefault());
        subPatientList.clear();
        // An empty query restores every entry from the snapshot.
        if (query.length() == 0) {
            subPatientList.addAll(arraylist);
        } else {
            for (SubPatient subPatient : arraylist) {
                if (subPatient.getSubPatientName().toLowerCase(Locale.getDefault()).contains(query) ||
                        subPatient.getEmployeeId().toLowerCase(Locale.getDefault()).contains(query)) {
                    subPatientList.add(subPatient);
                }
            }
        }
        notifyDataSetChanged();
    }
}
