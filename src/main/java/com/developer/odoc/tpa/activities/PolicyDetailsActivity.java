/*
 * Shows the benefits, exclusions and non-medical items of one TPA policy as a three-row list, plus
 * an HTML note with clickable links. The policy sequence id arrives as an intent extra and is sent
 * to TpaRepository. The callback fills listData, the same list the adapter was built over, then
 * refreshes the adapter. A progress bar covers the request and is closed in both callbacks.
 */
package com.developer.odoc.tpa.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaPolicyDetailsAdapter;
import com.developer.odoc.newflow.model.TpaPolicies;
import com.developer.odoc.newflow.model.TpaPolicyDetail;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolicyDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this list by reference, so rows are added here and the adapter is told to
     * redraw rather than being rebuilt.
     */
    private List<TpaPolicyDetail> listData = new ArrayList<>();
    private LinearLayout backButtonLayout;
    private TextView help, moreDetails;
    private String policySeqId;
    private TpaPolicyDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_policy_details);

        // A missing extra leaves this null, and null is then sent as the parameter value.
        policySeqId = getIntent().getStringExtra(Constants.ODOC_TPA_MPOLICY_SEQ_ID);
        getPolicyDetails();

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);
        moreDetails = findViewById(R.id.more_details_section);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.policy_details_recyclerView);
        // Row clicks are ignored because the listener is empty.
        adapter = new TpaPolicyDetailsAdapter(listData, tpaPolicyDetail -> {
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The flag-taking fromHtml exists from API 24, and older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            moreDetails.setText(Html.fromHtml(getString(R.string.tpa_policy_details_more_details), Html.FROM_HTML_MODE_LEGACY));
        } else {
            moreDetails.setText(Html.fromHtml(getString(R.string.tpa_policy_details_more_details)));
        }

        // Without LinkMovementMethod the links in the HTML text would show but not respond to
        // taps.
        moreDetails.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.help:
                CommonFunctions.customerCare(this,false);
                break;
        }
    }

    private void getPolicyDetails() {
        CommonFunctions.createProgressBar(PolicyDetailsActivity.this, getString(R.string.msg_please_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.ODOC_TPA_MPOLICY_SEQ_ID, policySeqId);

        TpaRepository.getInstance().getTpaPolicyDetails(PolicyDetailsActivity.this, params, new Repository.Callback<List<TpaPolicies>>() {
            @Override
            public void onSuccess(List<TpaPolicies> data) {
                // Only the first policy returned is used, giving exactly three rows in this order.
                // An empty list adds no rows, but the adapter is still refreshed and the progress
                // bar closed.
                if (!data.isEmpty()) {
                    listData.add(new TpaPolicyDetail(getString(R.string.benefits_title), data.get(0).getBenefits()));
                    listData.add(new TpaPolicyDetail(getString(R.string.policy_exclusions_title), data.get(0).getPolicyExclusion()));
                    listData.add(new TpaPolicyDetail(getString(R.string.non_medicals_title), data.get(0).getNonMedicals()));
                }

                adapter.notifyDataSetChanged();
                CommonFunctions.destroyProgressBar();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(PolicyDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
