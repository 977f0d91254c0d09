/*
 * Collects a reimbursement claim (healthcare facility, amount, invoice number, invoice date and
 * attached documents) and submits it through TpaRepository. onCreate reads the member, policy
 * group and icon extras and wires the views. The TextWatchers, updateView and onActivityResult
 * each decide whether the submit button is enabled from the same shared fields: the three text
 * inputs, isInvoiceDateProvided and fileArrayList. Picked documents are copied into app storage
 * and shown in a four-column grid that ends with a null "add more" slot. On success it opens
 * TpaClaimListActivity with the same extras and finishes itself.
 */
package com.developer.odoc.tpa.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaFilesAdapter;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class TpaSubmitClaimActivity extends BaseActivity implements View.OnClickListener{

    private static final String INVOICE_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Request code that onActivityResult matches to know that the result came from the document
     * picker.
     */
    public static final int PICK_DOCUMENT = 222;
    private ImageView logo;
    private TextView help, invoiceNumber;
    private LinearLayout backButtonLayout;
    private String  serviceProviderIcon, memberSeqId, policyGroupId;
    private Button claimSubmitBtn,addInvoiceDateBtn,uploadDocBtn;
    private RecyclerView recyclerView;
    private TpaFilesAdapter adapter;
    private EditText healthcareFacilityEditText, inputAmount;

    /**
     * Kept as a field so that each time the date dialog opens it starts at the last chosen date,
     * and updateView formats this same instance.
     */
    private final Calendar calendar = Calendar.getInstance();
    private String invoiceDateStr;

    private static final String CACHE_ATTACHMENTS = "tpafiles";



    /**
     * Holds the copied attachment files, and once any file is picked also one trailing null entry
     * that the adapter shows as the "add more" tile; size() therefore counts that placeholder too.
     */
    private ArrayList<File> fileArrayList = new ArrayList<>();
    private boolean isInvoiceDateProvided = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_submit_claim);
        Intent intent = getIntent();
        memberSeqId = intent.getStringExtra(Constants.ODOC_TPA_MEMBER_SEQ_ID);
        policyGroupId = intent.getStringExtra(Constants.ODOC_TPA_POLICY_GROUP_ID);
        serviceProviderIcon = intent.getStringExtra(Constants.TPA_SERVICE_PROVIDER_ICON);

        backButtonLayout  = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);
        healthcareFacilityEditText = findViewById(R.id.input_healthcare_facility);
        invoiceNumber =  findViewById(R.id.invoice_number);
        inputAmount =  findViewById(R.id.input_amount);
        addInvoiceDateBtn =  findViewById(R.id.add_invoice_date_btn);
        uploadDocBtn =  findViewById(R.id.upload_doc_btn);
        claimSubmitBtn = findViewById(R.id.btn_submit_claim);
        recyclerView =  findViewById(R.id.recycler_view);
        logo =  findViewById(R.id.service_provider_logo);

        // The icon extra must be a decimal resource id string; parseInt throws if it is absent or
        // not numeric.
        logo.setImageResource(Integer.parseInt(serviceProviderIcon));

        addInvoiceDateBtn.setOnClickListener(this);
        uploadDocBtn.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        claimSubmitBtn.setOnClickListener(this);
        help.setOnClickListener(this);

        // Submit starts dimmed and unclickable until every field, the date and at least one file
        // are present.
        setClickableSubmitBtn(false);
        healthcareFacilityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field being edited is checked through s, without trimming; the other two
                // fields are checked trimmed, so an input of only spaces in those fields keeps the
                // button disabled.
                if (s.length() > 0 && inputAmount.getText().toString().trim().length() > 0 && invoiceNumber.getText().toString().trim().length() > 0 && isInvoiceDateProvided && fileArrayList.size() > 0) {
                    setClickableSubmitBtn(true);
                } else {
                    setClickableSubmitBtn(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && healthcareFacilityEditText.getText().toString().trim().length() > 0 && invoiceNumber.getText().toString().trim().length() > 0 && isInvoiceDateProvided && fileArrayList.size() > 0) {
                    setClickableSubmitBtn(true);
                } else {
                    setClickableSubmitBtn(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        invoiceNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && healthcareFacilityEditText.getText().toString().trim().length() > 0 && inputAmount.getText().toString().trim().length() > 0 && isInvoiceDateProvided && fileArrayList.size() > 0) {
                    setClickableSubmitBtn(true);
                } else {
                    setClickableSubmitBtn(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Clicking the last position is taken as the null "add more" slot and reopens the picker;
        // any other position removes that file.
        adapter = new TpaFilesAdapter(this, fileArrayList,
                position -> {
                    if(position == fileArrayList.size()-1 ){
                        selectDocumentAttachment();
                    } else{
                        fileArrayList.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                    // A size of 1 means only the null slot is left, so the grid is hidden, the
                    // upload button comes back and submit is disabled.
                    if(fileArrayList.size()==1){
                        recyclerView.setVisibility(View.GONE);
                        uploadDocBtn.setVisibility(View.VISIBLE);
                        setClickableSubmitBtn(false);
                    }
                });
        recyclerView.setAdapter(adapter);

    }

    private void changeViews() {
        uploadDocBtn.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }



    /**
     * Disabled means unclickable and drawn at half opacity (alpha 128 of 255); the button stays
     * visible either way.
     */
    private void setClickableSubmitBtn(boolean check) {
        if (check){
            claimSubmitBtn.setClickable(true);
            claimSubmitBtn.getBackground().setAlpha(255);
        }
        else {
            claimSubmitBtn.setClickable(false);
            claimSubmitBtn.getBackground().setAlpha(128);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_invoice_date_btn:
                DatePickerDialog.OnDateSetListener passportDatePicker =
                        (view, year, month, dayOfMonth) -> {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            updateView();
                        };

                DatePickerDialog passportDatePickerDialog = new DatePickerDialog(this,
                        passportDatePicker, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                passportDatePickerDialog.show();
                break;

                case  R.id.upload_doc_btn:
                    selectDocumentAttachment();
                    break;

            case  R.id.btn_submit_claim:
                submitAClaim();
                break;

            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.help:
                CommonFunctions.customerCare(TpaSubmitClaimActivity.this, false);
                break;


        }
    }


    /**
     * Fills both the button label and invoiceDateStr from the same formatted value, so what the
     * user sees is what submitAClaim sends. This method can only enable submit; it never disables
     * it.
     */
    private void updateView() {
        SimpleDateFormat format = new SimpleDateFormat(INVOICE_DATE_FORMAT, Locale.US);
        addInvoiceDateBtn.setText(format.format(calendar.getTime()));
        invoiceDateStr = format.format(calendar.getTime());
        isInvoiceDateProvided = true;
        if(healthcareFacilityEditText.getText().toString().length()>0 && inputAmount.getText().toString().length()>0 && invoiceNumber.getText().toString().length()>0 && fileArrayList.size()>0){
            claimSubmitBtn.setClickable(true);
            claimSubmitBtn.getBackground().setAlpha(255);
        }
    }

    private void selectDocumentAttachment() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The loop below joins these with "|" and no trailing separator; EXTRA_MIME_TYPES passes
        // the same four types as an array.
        String[] mimeTypes = {"image/*", "text/*", "application/pdf", "application/msword"};

        String type = "";
        for (int i = 0; i < mimeTypes.length; i++) {
            if (i == mimeTypes.length - 1)
                type += mimeTypes[i];
            else
                type += mimeTypes[i] + "|";
        }
        intent.setType(type);
        // With multiple selection the picker may return the files in ClipData instead of in
        // getData, which onActivityResult handles.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);  // To pick more than one file from OPEN_DOCUMENT folder
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, PICK_DOCUMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_DOCUMENT && resultCode == Activity.RESULT_OK) {
            if (data == null) return;

            // Several picked files arrive as ClipData items; a single pick comes back only through
            // getData.
            if(data.getClipData()!=null){
                for(int i=0;i<data.getClipData().getItemCount();i++){
                    makeDocumentFiles(data.getClipData().getItemAt(i).getUri());
                }
            }
            else
                makeDocumentFiles(data.getData());

            // Example: with [f1, null] and f2 newly picked, the list becomes [f1, null, f2], then
            // remove(null) gives [f1, f2], then add gives [f1, f2, null].
            if(fileArrayList.size()>0){
                changeViews();
                // keep a single null entry at the end as the "add more" slot
                fileArrayList.remove(null);
                fileArrayList.add(null);
                // The date flag is checked here because the file condition is already known to
                // hold in this branch.
                setClickableSubmitBtn(healthcareFacilityEditText.getText().toString().length()>0 && invoiceNumber.getText().toString().length()>0 && inputAmount.getText().toString().length()>0 && isInvoiceDateProvided);
                adapter.notifyDataSetChanged();
            }
            else
                setClickableSubmitBtn(false);
        }
    }

    private void makeDocumentFiles(Uri data) {
        // Each pick is copied into app storage under the CACHE_ATTACHMENTS folder name, and the
        // returned path is wrapped as a File.
        File file = new File(FileUtil.copyFileToInternalStorage(TpaSubmitClaimActivity.this, data, CACHE_ATTACHMENTS));
        fileArrayList.add(file);
    }

    private void submitAClaim() {

        // The progress bar stays up until one of the two callbacks below destroys it.
        CommonFunctions.createProgressBar(TpaSubmitClaimActivity.this, getString(R.string.msg_please_wait));

        HashMap<String, String> reqParams = new HashMap<>();

        reqParams.put("mRequestedAmt", inputAmount.getText().toString());
        reqParams.put(Constants.ODOC_TPA_MMEMBER_SEQ_ID, memberSeqId);
        reqParams.put("mHospitalName",healthcareFacilityEditText.getText().toString());
        reqParams.put("invoiceDate", invoiceDateStr);
        reqParams.put("invoiceNumber", invoiceNumber.getText().toString());


        // fileArrayList is passed as it stands, including its trailing null slot.
        TpaRepository.getInstance().submitAClaim(TpaSubmitClaimActivity.this, reqParams, fileArrayList, new Repository.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(TpaSubmitClaimActivity.this, getString(R.string.claim_submit_success), Toast.LENGTH_SHORT).show();
                HashMap<String, String> bundle = new HashMap<>();
                bundle.put(Constants.ODOC_TPA_MEMBER_SEQ_ID, memberSeqId);
                bundle.put(Constants.ODOC_TPA_POLICY_GROUP_ID, policyGroupId);
                bundle.put(Constants.TPA_SERVICE_PROVIDER_ICON, serviceProviderIcon);
                // The same three extras this screen received are forwarded, and finish removes the
                // form from the back stack.
                changeActivity(TpaSubmitClaimActivity.this, bundle, TpaClaimListActivity.class);
                finish();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(TpaSubmitClaimActivity.this,error,Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });

    }

}
