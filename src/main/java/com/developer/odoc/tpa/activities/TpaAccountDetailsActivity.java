/*
 * Shows a TPA member's policy-holder details and a list of dependents, and lets the user edit the
 * emergency contact, change the password or log out. The enrollment number, policy group id,
 * member sequence id and service-provider icon arrive as intent extras. getAccountDetails sends
 * the first two to TpaRepository and sorts the returned rows into the holder fields or
 * tpaDependentList. Saving an emergency contact posts it with the policy group and member ids,
 * stores it in the TPA preferences, then calls getAccountDetails again so the screen shows the
 * server's values.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.dialog.EmergencyContactDialog;
import com.developer.odoc.newflow.adapter.TpaDependentsAdapter;
import com.developer.odoc.newflow.model.TpaAccount;
import com.developer.odoc.newflow.model.TpaDependent;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TpaAccountDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so the network callback in postUserEmergencyContact can dismiss the same
     * dialog the user filled in.
     */
    private EmergencyContactDialog emergencyContactDialog;
    private LinearLayout backButtonLayout;
    private TextView edit, changePassword, help, policyHolderName, policyHolderPolicyNo, policyHolderEmgContactName,
            policyHolderEmgContactNumber, policyHolderGender, policyHolderDob, policyHolderPolicyStartDate,
            policyHolderPolicyEndDate, policyHolderMemberAddedDate, policyHolderMemExpDate, dependentTitle;
    private ImageView logo;
    private Button logout;
    private String enrollId, policyGroupId, serviceProviderIcon, memberSeqId;
    /**
     * Backing list of the dependents adapter, cleared and refilled on every account fetch.
     */
    private List<TpaDependent> tpaDependentList = new ArrayList<>();
    private TpaDependentsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_account_details);

        Intent intent = getIntent();

        enrollId = intent.getStringExtra(Constants.ODOC_TPA_ENROLL_NUMBER);
        policyGroupId = intent.getStringExtra(Constants.ODOC_TPA_POLICY_GROUP_ID);
        memberSeqId = intent.getStringExtra(Constants.ODOC_TPA_MEMBER_SEQ_ID);
        serviceProviderIcon = intent.getStringExtra(Constants.TPA_SERVICE_PROVIDER_ICON);

        getAccountDetails();

        backButtonLayout = findViewById(R.id.btn_back);
        edit = findViewById(R.id.edit);
        changePassword = findViewById(R.id.change_password);
        help = findViewById(R.id.help);
        logout = findViewById(R.id.logout);
        logo = findViewById(R.id.service_provider_logo);
        // The icon extra is a drawable resource id passed as a string, so it must parse as an int;
        // null or non-numeric text throws NumberFormatException.
        logo.setImageResource(Integer.parseInt(serviceProviderIcon));

        policyHolderName = findViewById(R.id.policy_holder_name);
        policyHolderPolicyNo = findViewById(R.id.policy_holder_policy_no);
        policyHolderGender = findViewById(R.id.policy_holder_gender);
        policyHolderDob = findViewById(R.id.policy_holder_dob);
        policyHolderPolicyStartDate = findViewById(R.id.policy_holder_policy_start_date);
        policyHolderPolicyEndDate = findViewById(R.id.policy_holder_policy_end_date);
        policyHolderMemberAddedDate = findViewById(R.id.policy_holder_member_added_date);
        policyHolderMemExpDate = findViewById(R.id.policy_holder_mem_exp_date);
        policyHolderEmgContactName = findViewById(R.id.policy_holder_emg_contact_name);
        policyHolderEmgContactNumber = findViewById(R.id.policy_holder_emg_contact_number);
        dependentTitle = findViewById(R.id.dependents_title);
        // Stays hidden until a fetch finds at least one row that is not the holder's own.
        dependentTitle.setVisibility(View.GONE);

        backButtonLayout.setOnClickListener(this);
        edit.setOnClickListener(this);
        help.setOnClickListener(this);
        logout.setOnClickListener(this);
        changePassword.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.dependents_recyclerView);
        // Clicks on dependents are ignored.
        adapter = new TpaDependentsAdapter(tpaDependentList, tpaDependent -> {
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.edit:
                // Uses this class's own emergency dialog, which validates and saves, not the base
                // class version.
                showEmergencyDialog();
                break;
            case R.id.help:
                CommonFunctions.customerCare(this,false);
                break;
            case R.id.change_password:
                showChangePasswordPopup(TpaAccountDetailsActivity.this);
                break;
            case R.id.logout:
                // Logout wipes the whole TPA preference store with a synchronous commit, blanks
                // the stored patient detail and resets the new-password flag, then opens
                // onboarding.
                SharedPreferences loginPref = getSharedPreferences(Constants.TPA_STORE, MODE_PRIVATE);
                loginPref.edit().clear().commit();
                CommonFunctions.setPreference(this, Constants.tpaPatientDetail, "");
                CommonFunctions.setPreference(this, "newPasswordSetup", false);
                changeActivity(TpaAccountDetailsActivity.this, null, TpaUserOnBoardingActivity.class);
                break;
        }
    }

    private void showEmergencyDialog() {
        emergencyContactDialog = new EmergencyContactDialog(TpaAccountDetailsActivity.this, getString(R.string.emergency_contact_popup_title),
                getString(R.string.emergency_contact_save_btn), getString(R.string.emergency_contact_skip_button)) {
            @Override
            public void onDone() {
                // Fields are read only when Save is pressed. Name is checked before number, so
                // with both blank only the name shows the required warning; whitespace counts as
                // blank, e.g. "  " trims to empty.
                EditText emgContactName = findViewById(R.id.emergency_contact_name);
                EditText emgContactNumber = findViewById(R.id.emergency_contact_number);

                String emgContactNameValue = emgContactName.getText().toString();
                String emgContactNumberValue = emgContactNumber.getText().toString();

                if (emgContactNameValue.trim().equals("")) {
                    emgContactName.setError(getString(R.string.field_required_warning));
                } else if (emgContactNumberValue.trim().equals("")) {
                    emgContactNumber.setError(getString(R.string.field_required_warning));
                } else {
                    // The untrimmed values are sent, so any leading or trailing spaces go to the
                    // server as typed.
                    postUserEmergencyContact(emgContactNameValue, emgContactNumberValue);
                }
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };
        emergencyContactDialog.show();
    }

    private void getAccountDetails() {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        HashMap<String, String> params = new HashMap<>();
        // Only the policy group id and enrollment number identify the account in this request.
        params.put(Constants.ODOC_TPA_POLICY_GROUP_ID, policyGroupId);
        params.put(Constants.ODOC_TPA_ENROLL_NUMBER, enrollId);

        TpaRepository.getInstance().getTpaAccountDetails(params, new Repository.Callback<List<TpaAccount>>() {
            @Override
            public void onSuccess(List<TpaAccount> accountsList) {
                CommonFunctions.destroyProgressBar();
                // Clearing first keeps a repeated fetch, such as the one after saving a contact,
                // from listing dependents twice.
                tpaDependentList.clear();
                for (int i = 0; i < accountsList.size(); i++) {
                    TpaAccount accountDetails = accountsList.get(i);

                    // The row whose relation is exactly "Self" fills the holder fields, and every
                    // other row becomes a dependent. If several Self rows arrive, the last one's
                    // values stay on screen.
                    if (accountDetails.getRelationDesc().equals("Self")) {
                        policyHolderName.setText(accountDetails.getName());
                        policyHolderPolicyNo.setText(accountDetails.getPolicyNumber());
                        policyHolderGender.setText(accountDetails.getGender());
                        policyHolderDob.setText(accountDetails.getDateOfBirth());
                        policyHolderPolicyStartDate.setText(accountDetails.getPolicyStartDate());
                        policyHolderPolicyEndDate.setText(accountDetails.getPolicyEndDate());
                        policyHolderMemberAddedDate.setText(accountDetails.getMemberAddedDate());
                        policyHolderMemExpDate.setText(accountDetails.getMemberExpiryDate());
                        policyHolderEmgContactName.setText(accountDetails.getEmergencyContactName());
                        policyHolderEmgContactNumber.setText(accountDetails.getEmergencyContactNo());
                    } else {
                        tpaDependentList.add(new TpaDependent(accountDetails.getName(), accountDetails.getDateOfBirth(),
                                accountDetails.getGender(), accountDetails.getRelationDesc()));
                        dependentTitle.setVisibility(View.VISIBLE);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(TpaAccountDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    private void postUserEmergencyContact(String emergencyContactName, String emergencyContactNumber) {
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        HashMap<String, String> requestParams = new HashMap<>();
        // The contact is posted together with the policy group and member sequence ids taken from
        // the intent.
        requestParams.put(Constants.ODOC_TPA_NAME, emergencyContactName);
        requestParams.put(Constants.ODOC_TPA_CONTACT_NUMBER, emergencyContactNumber);
        requestParams.put(Constants.ODOC_TPA_POLICY_GROUP_ID, policyGroupId);
        requestParams.put(Constants.ODOC_TPA_MEMBER_SEQ_ID, memberSeqId);

        TpaRepository.getInstance().updateEmergencyContactDetails(TpaAccountDetailsActivity.this, requestParams, new Repository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The progress bar opened above is not closed on this path; getAccountDetails
                // opens its own, and its callbacks close it.
                emergencyContactDialog.dismiss();
                Toast.makeText(TpaAccountDetailsActivity.this, getString(R.string.successfully_updated_text), Toast.LENGTH_SHORT).show();
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.TPA_STORE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Constants.EMERGENCY_CONTACT_NAME, emergencyContactName);
                editor.putString(Constants.EMERGENCY_CONTACT_NUMBER, emergencyContactNumber);
                // apply writes in the background, so these values may reach disk after the refresh
                // below has started.
                editor.apply();

                getAccountDetails();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(TpaAccountDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
