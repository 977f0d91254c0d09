/*
 * Lists the user's insurance service providers from data cached in SharedPreferences rather than
 * from a network call. A JSON array stored under USER_DATA is parsed with Gson into TpaInsurance
 * objects and handed to the adapter. Choosing a provider opens TpaInsuranceHomeActivity with that
 * policy's enrollment, policy and icon values, plus the member sequence id read from the same
 * preferences store.
 */
package com.developer.odoc.tpa.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.ServiceProvidersAdapter;
import com.developer.odoc.newflow.model.TpaInsurance;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TpaServiceProviderActivity extends BaseActivity {

    private LinearLayout backButtonLayout;
    private TextView help;
    private ServiceProvidersAdapter adapter;
    /**
     * Shared with the adapter by reference, so filling it and calling notifyDataSetChanged is
     * enough to show the rows.
     */
    private List<TpaInsurance> tpaInsuranceList = new ArrayList<>();
    private String memberSeqId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_service_provider);

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);

        backButtonLayout.setOnClickListener(v -> this.onBackPressed());

        help.setOnClickListener(v -> CommonFunctions.customerCare(TpaServiceProviderActivity.this, false));

        RecyclerView recyclerView = findViewById(R.id.service_provider_recyclerView);
        adapter = new ServiceProvidersAdapter(this, tpaInsuranceList, (tpaInsurance) -> {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put(Constants.ODOC_TPA_ENROLL_ID, tpaInsurance.getEnrollmentID());
            hashMap.put(Constants.ODOC_TPA_ENROLL_NUMBER, tpaInsurance.getEnrollNumber());
            hashMap.put(Constants.ODOC_TPA_MPOLICY_GROUP_ID, tpaInsurance.getPolicyGroupSeqID());
            hashMap.put(Constants.ODOC_TPA_POLICY_NUMBER, tpaInsurance.getPolicyNo());
            // The lambda reads memberSeqId when a row is tapped, not when the adapter is built, so
            // it sends the value loaded from preferences further down.
            hashMap.put(Constants.ODOC_TPA_MEMBER_SEQ_ID, memberSeqId);
            hashMap.put(Constants.ODOC_TPA_POLICY_SEQ_ID, tpaInsurance.getPolicySeqID());
            // The icon is sent as the decimal text of the drawable resource id, which is the form
            // TpaPreApprovalListActivity parses back with Integer.parseInt.
            hashMap.put(Constants.TPA_SERVICE_PROVIDER_ICON, String.valueOf(tpaInsurance.getDrawable()));

            changeActivity(TpaServiceProviderActivity.this, hashMap, TpaInsuranceHomeActivity.class);
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);

        Gson gson = new Gson();
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE);
        String userData = sharedPreferences.getString(Constants.USER_DATA, "Undefined");
        memberSeqId = sharedPreferences.getString(Constants.USER_MEMBER_SEQ_ID, "Undefined");

        // Arrays.asList gives a fixed-size view of the parsed array, so its items are copied into
        // the mutable tpaInsuranceList the adapter already holds instead of replacing that list.
        List<TpaInsurance> list = Arrays.asList(gson.fromJson(userData, TpaInsurance[].class));
        tpaInsuranceList.addAll(list);
        adapter.notifyDataSetChanged();
    }

}
