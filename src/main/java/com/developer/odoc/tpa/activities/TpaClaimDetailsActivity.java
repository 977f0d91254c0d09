/*
 * Displays one TPA claim and, for approved claims, lets the user open its settlement letter as a
 * PDF. onCreate reads the claim number, sequence id, settlement number and status from the intent,
 * starts getClaimDetails, and uses the status string to choose which sections are visible.
 * getClaimDetails fills the text fields from the first record returned; for an "Approved" status
 * it then calls getSettlementLetter, which decodes a Base64 PDF and writes it to the cache through
 * copyFileToInternalStorage. Tapping the settlement link opens that file through a FileProvider
 * URI with whatever app handles a PDF view intent.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaClaimDetail;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import life.odoc.logger.Log;

import org.json.JSONObject;

public class TpaClaimDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TpaClaimDetailsActivity";
    /**
     * Cache subfolder for the decoded letter; the file written by copyFileToInternalStorage is
     * always named settlement.pdf.
     */
    private static final String CACHE_ATTACHMENTS = "odocpdfs";
    private LinearLayout backButtonLayout;
    private TextView help;
    private TextView patientName;
    private TextView dob;
    private TextView gender;
    private TextView status;
    private TextView requestedAmount;
    private TextView approvedAmount;
    private TextView copayAmount;
    private TextView dateOfTreatment;
    private TextView decisionDate;
    private LinearLayout denialReasonLayout;
    private TextView denialReason;
    private TextView description;
    private TextView remark;
    private TextView bank;
    private TextView accountNo;
    private TextView name;
    private TextView paymentStatus;
    private TextView paymentDate;
    private LinearLayout pendingDocumentsLayout;
    private LinearLayout bankDetailsOuterLayout;
    private TextView tpaSettlementLink;
    private TextView pendingDocList;
    /**
     * Null until getSettlementLetter saves a letter; the settlement link reads it when tapped.
     */
    private File settlementLetter;
    private String claimNo;
    private String claimSeqId;
    private String settlementNo;
    /**
     * Status text from the intent, not from the server response; it decides section visibility and
     * whether the letter is fetched.
     */
    private String claimStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_claim_details);

        Intent intent = getIntent();
        claimNo = intent.getStringExtra(Constants.ODOC_TPA_CLAIM_NO);
        claimSeqId = intent.getStringExtra(Constants.ODOC_TPA_CLAIM_SEQ_ID);
        settlementNo = intent.getStringExtra(Constants.ODOC_TPA_SETTLEMENT_NO);
        claimStatus = intent.getStringExtra("Status");

        // The callback writes into the TextViews bound below, so it relies on running after
        // onCreate returns.
        getClaimDetails();

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);
        patientName = findViewById(R.id.patient_name);
        dob = findViewById(R.id.dob);
        gender = findViewById(R.id.gender);
        status = findViewById(R.id.status);
        requestedAmount = findViewById(R.id.requested_amount);
        approvedAmount = findViewById(R.id.approved_amount);
        copayAmount = findViewById(R.id.copay_amount);
        dateOfTreatment = findViewById(R.id.date_of_treatment);
        decisionDate = findViewById(R.id.decision_date);
        description = findViewById(R.id.description);
        remark = findViewById(R.id.remark);
        denialReason = findViewById(R.id.denial_reason);
        pendingDocList = findViewById(R.id.pending_documents_list);
        tpaSettlementLink = findViewById(R.id.tpa_settlement_link);

        bank = findViewById(R.id.bank);
        accountNo = findViewById(R.id.account_no);
        name = findViewById(R.id.name);
        paymentStatus = findViewById(R.id.payment_status);
        paymentDate = findViewById(R.id.payment_date);
        pendingDocumentsLayout = findViewById(R.id.pending_documents);
        bankDetailsOuterLayout = findViewById(R.id.bank_details_outer_layout);
        denialReasonLayout = findViewById(R.id.denial_reason_layout);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        // FROM_HTML_MODE_LEGACY needs API 24 (N); older devices use the one-argument fromHtml.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pendingDocList.setText(Html.fromHtml(getString(R.string.tpa_pending_documents),Html.FROM_HTML_MODE_LEGACY));
            tpaSettlementLink.setText(Html.fromHtml(getString(R.string.tpa_settlement_letter_link),Html.FROM_HTML_MODE_LEGACY));
        } else {
            pendingDocList.setText(Html.fromHtml(getString(R.string.tpa_pending_documents)));
            tpaSettlementLink.setText(Html.fromHtml(getString(R.string.tpa_settlement_letter_link)));
        }

        // LinkMovementMethod makes link spans in this text respond to taps.
        tpaSettlementLink.setMovementMethod(LinkMovementMethod.getInstance());

        if(claimStatus.equals("Rejected")){
            denialReasonLayout.setVisibility(View.VISIBLE);
        } else {
            denialReasonLayout.setVisibility(View.GONE);
        }

        // Rejected, In-progress and Closed hide both sections; Approved shows bank details only;
        // Pending Documents and Required Information show pending documents only. Any other status
        // leaves both as the layout defines them, and the match is exact and case-sensitive.
        switch (claimStatus){
            case "Rejected":
            case "In-progress":
            case "Closed":
                pendingDocumentsLayout.setVisibility(View.GONE);
                bankDetailsOuterLayout.setVisibility(View.GONE);
                break;

            case "Approved":
                pendingDocumentsLayout.setVisibility(View.GONE);
                bankDetailsOuterLayout.setVisibility(View.VISIBLE);
                break;

            case "Pending Documents":
            case "Required Information":
                pendingDocumentsLayout.setVisibility(View.VISIBLE);
                bankDetailsOuterLayout.setVisibility(View.GONE);
                break;
        }

        // The URI authority has to match the app's declared FileProvider, and the read-grant flag
        // lets the receiving viewer open a file in this app's cache. If no letter has been saved
        // yet or no app can show PDFs, the resulting exception is only logged.
        tpaSettlementLink.setOnClickListener(v -> {
            try {
                Uri path = FileProvider.getUriForFile(this, "com.developer.odoc.provider",
                        settlementLetter);
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent1.setDataAndType(path, "application/pdf");
                startActivity(intent1);
            }
            catch (Exception e) {
                Log.debug(TAG, e.toString());
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;
        }
    }

    /**
     * The progress bar opened here stays up through getSettlementLetter for approved claims and is
     * closed by whichever callback ends the chain.
     */
    private void getClaimDetails(){
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(Constants.ODOC_TPA_CLAIM_NO, claimNo);
        hashMap.put(Constants.ODOC_TPA_CLAIM_SEQ_ID, claimSeqId);

        TpaRepository.getInstance().getClaimDetails(this, hashMap, new Repository.Callback<List<TpaClaimDetail>>() {
            @Override
            public void onSuccess(List<TpaClaimDetail> modelResponse) {
                // Every field comes from index 0, so the response list must hold at least one
                // record.
                patientName.setText(modelResponse.get(0).getPatientName());
                dob.setText(modelResponse.get(0).getDateOfBirth());
                gender.setText(modelResponse.get(0).getGender());
                status.setText(modelResponse.get(0).getClaimStatus());
                requestedAmount.setText(modelResponse.get(0).getRequestedAmount());
                approvedAmount.setText(modelResponse.get(0).getApprovedAmount());
                copayAmount.setText(modelResponse.get(0).getCopayAmount());
                dateOfTreatment.setText(modelResponse.get(0).getDateOfTreatement());
                decisionDate.setText(modelResponse.get(0).getDecisionDate());
                description.setText(modelResponse.get(0).getDescription());
                remark.setText(modelResponse.get(0).getRemarks());
                denialReason.setText(modelResponse.get(0).getDenialReason());
                bank.setText(modelResponse.get(0).getBank());
                accountNo.setText(modelResponse.get(0).getAccountNumber());
                name.setText(modelResponse.get(0).getName());
                paymentStatus.setText(modelResponse.get(0).getBankStatus());
                paymentDate.setText(modelResponse.get(0).getPaymentDate());

                // Approved claims keep the progress bar open and fetch the letter next; other
                // statuses close it here.
                if (claimStatus.equals("Approved"))
                    getSettlementLetter();
                else
                    CommonFunctions.destroyProgressBar();
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(TpaClaimDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    private void getSettlementLetter(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(Constants.ODOC_TPA_SETTLEMENT_NO, settlementNo);

        TpaRepository.getInstance().getSettlementLetter(this, hashMap, new Repository.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject modelResponse) {
                CommonFunctions.destroyProgressBar();
                try {
                    // The response maps the settlement number itself to the Base64-encoded PDF; if
                    // that key is absent, getString throws and the toast below is shown.
                    String b64Letter = modelResponse.getString(settlementNo);
                    byte[] bytes = Base64.decode(b64Letter, Base64.DEFAULT);
                    // If decoding or saving throws, settlementLetter keeps its previous value,
                    // the exception is printed and the user is told.
                    String path = copyFileToInternalStorage(bytes, CACHE_ATTACHMENTS);
                    settlementLetter = new File(path);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TpaClaimDetailsActivity.this, "Unable to load the settlement letter", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(TpaClaimDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    private String copyFileToInternalStorage(byte[] byteArray, String directory) {
        File file;
        // An empty directory name writes straight into the cache root; otherwise a single
        // subfolder is created when it is absent.
        if (!directory.equals("")) {
            File folder = new File(this.getCacheDir() + "/" + directory);
            if (!folder.exists())
                folder.mkdir();
            // The fixed name means each saved letter overwrites the previous one.
            file = new File(this.getCacheDir() + "/" + directory + "/" +"settlement.pdf");
        } else {
            file = new File(this.getCacheDir() + "/" +"settlement.pdf");
        }
        try {
            InputStream inputStream = new ByteArrayInputStream(byteArray);
            OutputStream outputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks: a 2500-byte letter is written as 1024, 1024 and 452
            // bytes, and then read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Log.debug("Exception", e.toString());
        }
        return file.getPath();
    }
}
