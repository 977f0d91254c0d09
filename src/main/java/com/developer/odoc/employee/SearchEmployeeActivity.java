/*
 * Lists the sub-patients that CreateEmployeeActivity cached as JSON under "subPatientsData" and
 * filters them as the search text changes. On a tap it stores the chosen employee's ID,
 * sub-patient ID and name in "oDocTemporyData" and opens ConfirmEmployeeActivity. The add button
 * opens CreateEmployeeActivity instead.
 */
package com.developer.odoc.employee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Model.SubPatient;
import com.developer.odoc.Model.SubPatientResponse;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.SubPatientsAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchEmployeeActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView editSearch;
    private SubPatientsAdapter adapter;
    /**
     * Backs the adapter; it is filled once in onCreate and read by position in the tap handler.
     */
    private List<SubPatient> subPatientList = new ArrayList<>();
    private RecyclerView subPatientsRecylerView;
    /**
     * Keeps the raw JSON so the tap handler can re-parse full records; it holds "Undefined" when
     * nothing was cached.
     */
    private String subPatients;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_employee);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(view -> onBack());
        subPatientsRecylerView = (RecyclerView) findViewById(R.id.activity_employee_phase2_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        subPatientsRecylerView.setLayoutManager(mLayoutManager);
        subPatientsRecylerView.setItemAnimator(new DefaultItemAnimator());
        subPatientsRecylerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        subPatients = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("subPatientsData", "Undefined");
        // With no cache the list stays empty, so the tap handler never runs against the
        // "Undefined" string.
        if (!subPatients.equals("Undefined")) {
            Gson gson = new Gson();
            SubPatientResponse[] patients = gson.fromJson(subPatients, SubPatientResponse[].class);
            for (SubPatientResponse subPatientResponse : patients) {
                subPatientList.add(new SubPatient(subPatientResponse.subPatientName, subPatientResponse.subPatientId, subPatientResponse.subPatientIndentityNumber.identityNumber));
            }
        }
        adapter = new SubPatientsAdapter(subPatientList);
        subPatientsRecylerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        editSearch = findViewById(R.id.search);
        editSearch.setOnQueryTextListener(this);
        Button btnAddEmployee = findViewById(R.id.btn_add);
        btnAddEmployee.setOnClickListener(view -> startActivity(new Intent(SearchEmployeeActivity.this, CreateEmployeeActivity.class)));
        subPatientsRecylerView.addOnItemTouchListener(new RecyclerTouchListener(SearchEmployeeActivity.this, subPatientsRecylerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Removes an "Employee ID: " label if the getter's text carries one, leaving the
                // bare identity number for the comparison below.
                String subPatientID = subPatientList.get(position).getEmployeeId().replace("Employee ID: ", "");
                Gson gson = new Gson();
                // Re-parsing restores the full records; the first one with a matching identity
                // number supplies the stored ID and name, and if none matches the tap does
                // nothing.
                SubPatientResponse[] patients = gson.fromJson(subPatients, SubPatientResponse[].class);
                if (patients.length > 0) {
                    for (SubPatientResponse appendix : patients) {
                        String id = appendix.subPatientId;
                        String name = appendix.subPatientName;
                        if (subPatientID.equals(appendix.subPatientIndentityNumber.identityNumber)) {
                            SharedPreferences.Editor preferences = getSharedPreferences("oDocTemporyData", MODE_PRIVATE).edit();
                            preferences.putString("employeeId", subPatientID);
                            preferences.putString("id", id);
                            preferences.putString("name", name);
                            preferences.apply();
                            Intent intent = new Intent(SearchEmployeeActivity.this, ConfirmEmployeeActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // adapter is assigned in onCreate before this listener is registered, so the filter runs
        // on every text change.
        if (adapter != null) {
            subPatientsRecylerView.setVisibility(View.VISIBLE);
            adapter.filter(newText);
        } else {
            Toast.makeText(SearchEmployeeActivity.this, getString(R.string.msg_no_sub_patients), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void onBack() {
        super.onBackPressed();
    }
}
