/*
 * Shows the pre-approvals for one policy member. The launching intent supplies the policy group
 * id, the member sequence id and a provider icon. The activity asks TpaRepository for the list,
 * and tapping a row opens TpaPreApprovedDetailsActivity with that item's pre-auth number, pre-auth
 * sequence id and status. The adapter is built around tpaPreApprovedItemList, and the repository
 * callback fills that same list and then notifies the adapter, so rows appear only after a
 * successful fetch. A shared progress bar covers the load, and both callback branches dismiss it.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaPreApprovedListAdapter;
import com.developer.odoc.newflow.model.TpaPreApprovedItem;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TpaPreApprovalListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButtonLayout, emptyListLayout;
    private TextView help;
    private RecyclerView recyclerView;
    private TpaPreApprovedListAdapter adapter;
    /**
     * Created empty here and shared by reference with the adapter; it is only appended to, never
     * replaced, so the adapter always sees the same list object.
     */
    private List<TpaPreApprovedItem> tpaPreApprovedItemList = new ArrayList<>();
    private String policyGroupId, policySeqId, serviceProviderIcon;
    private ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_pre_approved_list);

        Intent intent = getIntent();
        policyGroupId = intent.getStringExtra(Constants.ODOC_TPA_POLICY_GROUP_ID);
        policySeqId = intent.getStringExtra(Constants.ODOC_TPA_MEMBER_SEQ_ID);
        serviceProviderIcon = intent.getStringExtra(Constants.TPA_SERVICE_PROVIDER_ICON);

        logo = findViewById(R.id.service_provider_logo);
        // The icon extra must be a resource id written as decimal text, since Integer.parseInt
        // throws NumberFormatException on null or non-numeric text.
        logo.setImageResource(Integer.parseInt(serviceProviderIcon));
        getPreApprovalList();


        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);
        emptyListLayout = findViewById(R.id.empty_list_layout);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        recyclerView = findViewById(R.id.pre_approved_list_recyclerView);
        adapter = new TpaPreApprovedListAdapter(tpaPreApprovedItemList,
                item -> {
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put(Constants.ODOC_TPA_PREAUTH_NO, item.getPreauthNumber());
                    extras.put(Constants.ODOC_TPA_PRE_AUTH_SEQ_ID, item.getPreauthSeqId());
                    // This plain "status" key must match the key read in
                    // TpaPreApprovedDetailsActivity, which compares the value with "Denied" to
                    // decide whether to show the denial reason.
                    extras.put("status", item.getStatus());

                    changeActivity(TpaPreApprovalListActivity.this, extras, TpaPreApprovedDetailsActivity.class);

                }, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;
        }
    }

    /**
     * The request map uses the same keys as the intent extras, member sequence id and policy group
     * id, and the progress bar opened here is closed in both onSuccess and onFail.
     */
    private void getPreApprovalList() {
        CommonFunctions.createProgressBar(this, this.getString(R.string.msg_please_wait));

        HashMap<String, String> data = new HashMap<>();
        data.put(Constants.ODOC_TPA_MEMBER_SEQ_ID, policySeqId);
        data.put(Constants.ODOC_TPA_POLICY_GROUP_ID, policyGroupId);

        TpaRepository.getInstance().getTpaPreApprovalsList(this, data, new Repository.Callback<List<TpaPreApprovedItem>>() {
            @Override
            public void onSuccess(List<TpaPreApprovedItem> data) {
                CommonFunctions.destroyProgressBar();

                // An empty result shows the empty-state layout and hides the list. A non-empty
                // result swaps them and appends the rows to the existing list before notifying the
                // adapter.
                if (data.size() > 0) {
                    emptyListLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    tpaPreApprovedItemList.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyListLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String error) {
                // On failure neither the empty-state layout nor the list changes visibility; only
                // a toast shows the error text.
                Toast.makeText(TpaPreApprovalListActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
