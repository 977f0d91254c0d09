/*
 * Shows the details of a single pre-approval. The pre-auth number, pre-auth sequence id and status
 * arrive as intent extras from the list screen, and the first two are sent to TpaRepository. The
 * first record of the returned list fills the amount, date, description and remark views. The
 * status from the intent, not the fetched record, decides whether the denial-reason block is
 * shown. The back and help buttons share one click handler.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaPreApprovalDetail;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.HashMap;
import java.util.List;

public class TpaPreApprovedDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButtonLayout, denialReasonLayout;
    private TextView help, proContactNumber, requestedAmount,
            approvedAmount, copayAmount, dateOfTreatment, decisionDate, description,
            remark, denialReason;
    private String preAuthNo, preAuthSeqId;
    /**
     * Status text carried over from the tapped list item; it is the only input to the
     * denial-reason decision.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_approval_details);
        Intent intent = getIntent();
        preAuthNo = intent.getStringExtra(Constants.ODOC_TPA_PREAUTH_NO);
        preAuthSeqId = intent.getStringExtra(Constants.ODOC_TPA_PRE_AUTH_SEQ_ID);
        status = intent.getStringExtra("status");

        getPreApprovalDetails();

        backButtonLayout = findViewById(R.id.btn_back);
        denialReasonLayout = findViewById(R.id.denial_reason_layout);
        help = findViewById(R.id.help);
        proContactNumber = findViewById(R.id.pro_contact_number);
        requestedAmount = findViewById(R.id.requested_amount);
        approvedAmount = findViewById(R.id.approved_amount);
        copayAmount = findViewById(R.id.copay_amount);
        dateOfTreatment = findViewById(R.id.date_of_treatment);
        decisionDate = findViewById(R.id.decision_date);
        description = findViewById(R.id.description);
        remark = findViewById(R.id.remark);
        denialReason = findViewById(R.id.denial_reason);
        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);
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
     * The progress bar stays up until one of the two callback branches closes it, and the request
     * map carries only the two pre-auth identifiers.
     */
    private void getPreApprovalDetails() {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        HashMap<String, String> data = new HashMap<>();
        data.put(Constants.ODOC_TPA_PREAUTH_NO, preAuthNo);
        data.put(Constants.ODOC_TPA_PRE_AUTH_SEQ_ID, preAuthSeqId);

        TpaRepository.getInstance().getPreApprovalDetails(this, data, new Repository.Callback<List<TpaPreApprovalDetail>>() {
            @Override
            public void onSuccess(List<TpaPreApprovalDetail> data) {
                CommonFunctions.destroyProgressBar();
                // Only the first record of the response is displayed and any further records are
                // ignored. Its string fields go straight into the TextViews, so amounts and dates
                // appear exactly as the service returns them.
                proContactNumber.setText(data.get(0).getProvContactNumber());
                requestedAmount.setText(data.get(0).getRequestedAmt());
                approvedAmount.setText(data.get(0).getAprovedAmt());
                copayAmount.setText(data.get(0).getCopayAmount());
                dateOfTreatment.setText(data.get(0).getDateOfTreatment());
                decisionDate.setText(data.get(0).getDecisionDate());
                description.setText(data.get(0).getDescription());
                remark.setText(data.get(0).getRemarks());
                // This is an exact, case-sensitive match. "Denied" shows the block with the
                // record's denial reason, while any other value, such as "denied" or "Approved",
                // hides it; status must be non-null because equals is called on it.
                if (status.equals("Denied")) {
                    denialReasonLayout.setVisibility(View.VISIBLE);
                    denialReason.setText(data.get(0).getDenailReason());
                } else {
                    denialReasonLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String error) {
                // On failure the detail views keep their layout defaults, and only the error text
                // is shown in a toast.
                Toast.makeText(TpaPreApprovedDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
