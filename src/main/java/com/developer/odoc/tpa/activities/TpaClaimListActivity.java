/*
 * Shows one member's insurance claims, fetched from TpaRepository with the policy group and member
 * sequence ids read from the launching intent, and opens a detail screen when a row is tapped.
 * onCreate reads the extras, starts getClaimList, then finds the views and builds the adapter over
 * the shared tpaClaimedItemList. The repository callback later fills that list and switches
 * between the list and the empty-state layout. The submit button forwards the same ids and the
 * provider icon to the claim submission screen, and the help link opens customer care.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaClaimedListAdapter;
import com.developer.odoc.newflow.model.TpaClaimedItem;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TpaClaimListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButtonLayout;
    private TextView help;
    private Button submitClaim;
    private ImageView logo;
    private LinearLayout emptyListLayout;
    private TpaClaimedListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; onSuccess adds into this same instance so the adapter
     * sees the new rows after notifyDataSetChanged.
     */
    private List<TpaClaimedItem> tpaClaimedItemList = new ArrayList<>();

    /**
     * Intent extras kept for the claims request and forwarded unchanged when submitting a new
     * claim.
     */
    private String policyGroupId;
    private String memberSeqId;
    /**
     * Drawable resource id carried as a decimal string; it is parsed in onCreate and passed on as
     * text to the submit screen.
     */
    private String serviceProviderIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_claim_list);

        Intent intent = getIntent();
        policyGroupId = intent.getStringExtra(Constants.ODOC_TPA_POLICY_GROUP_ID);
        memberSeqId = intent.getStringExtra(Constants.ODOC_TPA_MEMBER_SEQ_ID);
        serviceProviderIcon = intent.getStringExtra(Constants.TPA_SERVICE_PROVIDER_ICON);

        // The callback uses recyclerView, emptyListLayout and adapter, which are assigned further
        // down in onCreate, so it relies on the result arriving after onCreate returns.
        getClaimList();

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);
        submitClaim = findViewById(R.id.btn_submit_claim);
        emptyListLayout = findViewById(R.id.empty_list_layout);
        logo = findViewById(R.id.service_provider_logo);

        // The icon extra must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException on null or non-numeric text.
        logo.setImageResource(Integer.parseInt(serviceProviderIcon));

        submitClaim.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        recyclerView = findViewById(R.id.pre_approved_list_recyclerView);
        // On a row tap, the claim's status, claim number, claim sequence id and settlement number
        // go into a string map that changeActivity passes to TpaClaimDetailsActivity; status uses
        // the literal key "Status", and the others use Constants keys.
        adapter = new TpaClaimedListAdapter(tpaClaimedItemList, tpaClaimedItem -> {

            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("Status", tpaClaimedItem.getStatus());
            dataMap.put(Constants.ODOC_TPA_CLAIM_NO, tpaClaimedItem.getClaimNumber());
            dataMap.put(Constants.ODOC_TPA_CLAIM_SEQ_ID, tpaClaimedItem.getClaimseqId());
            dataMap.put(Constants.ODOC_TPA_SETTLEMENT_NO, tpaClaimedItem.getSettlementNo());
            changeActivity(this, dataMap, TpaClaimDetailsActivity.class);

        }, this);

        // Lets RecyclerView skip re-measuring itself when items change, because its size does not
        // depend on the contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through with no action.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit_claim:
                // Sends the same ids this screen received, plus the icon, so the submission screen
                // targets the same member and policy.
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put(Constants.ODOC_TPA_MEMBER_SEQ_ID, memberSeqId);
                dataMap.put(Constants.ODOC_TPA_POLICY_GROUP_ID, policyGroupId);
                dataMap.put(Constants.TPA_SERVICE_PROVIDER_ICON, serviceProviderIcon);
                changeActivity(this, dataMap, TpaSubmitClaimActivity.class);
                break;
            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;
        }
    }

    /**
     * Shows a progress dialog, requests claims for memberSeqId and policyGroupId, and closes the
     * dialog in both callback branches.
     */
    private void getClaimList() {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(Constants.ODOC_TPA_MEMBER_SEQ_ID, memberSeqId);
        dataMap.put(Constants.ODOC_TPA_POLICY_GROUP_ID, policyGroupId);

        TpaRepository.getInstance().getTpaClaimsList(this, dataMap, new Repository.Callback<List<TpaClaimedItem>>() {
            @Override
            public void onSuccess(List<TpaClaimedItem> claimsList) {
                CommonFunctions.destroyProgressBar();
                // With one or more claims, the list is shown and rows are appended; with zero, the
                // list is hidden and the empty layout is shown instead.
                if (claimsList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyListLayout.setVisibility(View.GONE);
                    // Appends rather than replaces; the list starts empty and this runs once per
                    // onCreate, so it ends up holding exactly one response.
                    tpaClaimedItemList.addAll(claimsList);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyListLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String error) {
                // On failure only a short toast appears, and the list and empty layout keep the
                // visibility set in the layout file.
                Toast.makeText(TpaClaimListActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
