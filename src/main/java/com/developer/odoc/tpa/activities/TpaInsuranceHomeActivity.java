/*
 * Shows the insurance summary for a policy member and links to the related policy screens.
 * onCreate first reads the enrolment, policy and member ids from the launching intent, because the
 * member request and every onClick route reuse them as extras. It then loads the employee and
 * dependant list from TpaRepository and shows the first member's four amounts. All members are
 * kept in tpaBenefitsData so the drop-down popup can switch between them. When no emergency
 * contact is stored in the TPA_STORE preferences, a dialog asks for one; a saved contact is posted
 * to the server and then cached locally, so the prompt does not return.
 */
package com.developer.odoc.tpa.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.dialog.EmergencyContactDialog;
import com.developer.odoc.newflow.adapter.TpaBenefitsAdapter;
import com.developer.odoc.newflow.model.TpaBenefit;
import com.developer.odoc.newflow.model.TpaInsuredData;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TpaInsuranceHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each clickable tile here is registered in onCreate and handled by the single onClick switch,
     * keyed by view id.
     */
    private LinearLayout backButtonLayout, subLimitLayout, policyDetailsLayout, accountDetaisLayout, preApprovalLayout, cashlessHospitalLayout, faqLayout, partnerDiscountLayout, claimsLayout,eCardLayout;
    /**
     * The four amount views are filled first from the loaded list and later from whichever member
     * is picked in the popup.
     */
    private TextView help, totalInsuredAmount, totalClaimedAmount, remainingBalance, pendingAmount;
    private Button benefitDropDown;
    private EmergencyContactDialog emergencyContactDialog;
    private TpaBenefitsAdapter tpaBenefitsAdapter = null;
    /**
     * Filled in list order by the member request, with only the first entry checked; it holds
     * nothing until that request succeeds, and the popup reads it on every opening.
     */
    private List<TpaBenefit> tpaBenefitsData = new ArrayList<>();
    private ImageView logo;
    /**
     * Intent extras kept as strings; getStringExtra gives null for any extra the caller did not
     * set.
     */
    private String serviceProviderIcon,enrollId,enrollNo,policyGroupId,memberSeqId,policySeqId,policyNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_insurance_home);
        Intent intent = getIntent();
        // These are read before getEmpDependentDetails runs, because that request sends enrollId
        // and policyGroupId.
        this.enrollId               = intent.getStringExtra(Constants.ODOC_TPA_ENROLL_ID);
        this.enrollNo               = intent.getStringExtra(Constants.ODOC_TPA_ENROLL_NUMBER);
        this.policyGroupId          = intent.getStringExtra(Constants.ODOC_TPA_MPOLICY_GROUP_ID);
        this.memberSeqId            = intent.getStringExtra(Constants.ODOC_TPA_MEMBER_SEQ_ID);
        this.policySeqId            = intent.getStringExtra(Constants.ODOC_TPA_POLICY_SEQ_ID);
        this.policyNo               = intent.getStringExtra(Constants.ODOC_TPA_POLICY_NUMBER);
        this.serviceProviderIcon    = intent.getStringExtra(Constants.TPA_SERVICE_PROVIDER_ICON);
        getEmpDependentDetails();
        /* UI related code start*/
        this.backButtonLayout       = (LinearLayout) this.findViewById(R.id.btn_back);
        this.subLimitLayout         = (LinearLayout) this.findViewById(R.id.sub_limit_layout);
        this.policyDetailsLayout    = (LinearLayout) this.findViewById(R.id.policy_details_layout);
        this.accountDetaisLayout    = (LinearLayout) this.findViewById(R.id.account_details_layout);
        this.preApprovalLayout      = (LinearLayout) this.findViewById(R.id.pre_approval_layout);
        this.cashlessHospitalLayout = (LinearLayout) this.findViewById(R.id.cashless_hospital_layout);
        this.faqLayout              = (LinearLayout) this.findViewById(R.id.faq_layout);
        this.partnerDiscountLayout  = (LinearLayout) this.findViewById(R.id.partner_discount_layout);
        this.claimsLayout           = (LinearLayout) this.findViewById(R.id.claims_layout);
        this.eCardLayout            = (LinearLayout) this.findViewById(R.id.e_card_layout);
        this.help                   = (TextView) this.findViewById(R.id.help);
        this.benefitDropDown        = (Button) this.findViewById(R.id.benefit_drop_down);
        this.totalInsuredAmount     = (TextView) this.findViewById(R.id.total_insured_amount);
        this.totalClaimedAmount     = (TextView) this.findViewById(R.id.total_claimed_amount);
        this.remainingBalance       = (TextView) this.findViewById(R.id.remaining_balance);
        this.pendingAmount          = (TextView) this.findViewById(R.id.pending_amount);
        this.logo                   = (ImageView) this.findViewById(R.id.service_provider_logo);
        // The icon travels as a string and is parsed into a drawable resource id, so the extra
        // must hold a decimal integer or parseInt throws NumberFormatException.
        this.logo.setImageResource(Integer.parseInt(this.serviceProviderIcon));
        //onClick listeners
        this.backButtonLayout.setOnClickListener(this);
        this.subLimitLayout.setOnClickListener(this);
        this.policyDetailsLayout.setOnClickListener(this);
        this.accountDetaisLayout.setOnClickListener(this);
        this.preApprovalLayout.setOnClickListener(this);
        this.help.setOnClickListener(this);
        this.benefitDropDown.setOnClickListener(this);
        this.claimsLayout.setOnClickListener(this);
        this.cashlessHospitalLayout.setOnClickListener(this);
        this.faqLayout.setOnClickListener(this);
        this.partnerDiscountLayout.setOnClickListener(this);
        this.eCardLayout.setOnClickListener(this);
        /* UI related code end*/
        /* Emergency Contact info*/
        SharedPreferences prefs = getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE);
        String name = prefs.getString(Constants.EMERGENCY_CONTACT_NAME, "Undefined");
        String number = prefs.getString(Constants.EMERGENCY_CONTACT_NUMBER, "Undefined");
        //call Dialog Emergency
        if (name.equals("Undefined") || number.equals("Undefined")) showEmergencyDialog();
    }

    /**
     * Tpa Benifits Popup
     */
    private void showPopup(final Activity context) {
        // Builds a focusable popup listing every member in tpaBenefitsData. Picking a member
        // copies its amounts into the summary, moves the check mark and closes the popup.
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.tpa_benefits);
        //Inflate the view from a predefined XML layout
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to viewGroup and returns viewGroup;
        // with a null root it returns the inflated layout. Either result becomes the popup
        // content.
        @SuppressLint("InflateParams") Object inflaterObject = layoutInflater.inflate(R.layout.layout_tpa_benifits, viewGroup);
        View layout = (View) inflaterObject;
        //Creating the PopupWindow
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        // The popup is 80 narrower than widthOfScreen(). With OFFSET_X at 40, a 1080-pixel screen
        // gives a 1000-wide popup with 40 on each side.
        popup.setWidth(widthOfScreen()-80);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        //Some offset to align the popup a bit to the right, and a bit down, relative to button's position.
        int OFFSET_X = 40;
        // getBottom is measured within the button's parent, so the popup opens 50 below that edge,
        // not below a screen position.
        int OFFSET_Y = benefitDropDown.getBottom();
        popup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X 	, OFFSET_Y+50);
        popup.setOutsideTouchable(true);
        RecyclerView benefitRecyclerView = (RecyclerView) layout.findViewById(R.id.tpa_benefits_recyclerView);
        // A new adapter is created on each opening over the same list, so check marks changed in
        // this callback appear the next time the popup is shown. Unlike the initial load, the
        // amounts here are only trimmed, with no fallback to "0", so a blank value shows as empty.
        tpaBenefitsAdapter = new TpaBenefitsAdapter(tpaBenefitsData, benefit -> {
            benefitDropDown.setText(benefit.getTpaInsuredData().getMemName());
            totalInsuredAmount.setText(String.format(getString(R.string.lkr_amount), benefit.getTpaInsuredData().getTotalInsured().trim()));
            totalClaimedAmount.setText(String.format(getString(R.string.lkr_amount), benefit.getTpaInsuredData().getClaimed().trim()));
            remainingBalance.setText(String.format(getString(R.string.lkr_amount), benefit.getTpaInsuredData().getRemainingBal().trim()));
            pendingAmount.setText(String.format(getString(R.string.lkr_amount), benefit.getTpaInsuredData().getPendingAmt().trim()));
            // The check mark follows a match between title and member name. If two members share a
            // name, both entries get checked.
            for(TpaBenefit tpaBenefit: tpaBenefitsData)
                tpaBenefit.setCheckMarkVisible(tpaBenefit.getTitle().equals(benefit.getTpaInsuredData().getMemName()));
            popup.dismiss();
        });
        benefitRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        benefitRecyclerView.setHasFixedSize(true);
        benefitRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        benefitRecyclerView.setAdapter(tpaBenefitsAdapter);
    }

    @Override
    public void onClick(View v) {
        HashMap<String,String> maps;
        // Every target gets only the ids it needs. Key names differ between routes: the e-card
        // route uses ODOC_TPA_MPOLICY_GROUP_ID and the others use ODOC_TPA_POLICY_GROUP_ID, so
        // each receiving screen must read the same key.
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.sub_limit_layout:
                // The sub-limits, partner-discount and FAQ routes pass no extras.
                changeActivity(this,null, TpaSubLimitsActivity.class);
                break;
            case R.id.policy_details_layout:
                maps = new HashMap<String,String>();
                maps.put(Constants.ODOC_TPA_MPOLICY_SEQ_ID,policySeqId);
                changeActivity(this,maps, PolicyDetailsActivity.class);
                break;
            case R.id.account_details_layout:
                maps = new HashMap<String,String>();
                maps.put(Constants.ODOC_TPA_ENROLL_NUMBER,enrollNo);
                maps.put(Constants.ODOC_TPA_POLICY_GROUP_ID,policyGroupId);
                maps.put(Constants.ODOC_TPA_MEMBER_SEQ_ID,memberSeqId);
                maps.put(Constants.TPA_SERVICE_PROVIDER_ICON,serviceProviderIcon); //service provider icon
                changeActivity(this,maps, TpaAccountDetailsActivity.class);
                break;
            case R.id.pre_approval_layout:
                maps = new HashMap<String,String>();
                maps.put(Constants.ODOC_TPA_POLICY_GROUP_ID,policyGroupId);
                maps.put(Constants.ODOC_TPA_MEMBER_SEQ_ID,memberSeqId);
                maps.put(Constants.TPA_SERVICE_PROVIDER_ICON,serviceProviderIcon); //service provider icon
                changeActivity(this,maps, TpaPreApprovalListActivity.class);
                break;
            case R.id.cashless_hospital_layout:
                maps = new HashMap<String,String>();
                maps.put(Constants.ODOC_TPA_POLICY_NUMBER,policyNo);
                changeActivity(this,maps, TpaCashlessHospitalsActivity.class);
                break;
            case R.id.partner_discount_layout:
                changeActivity(this,null, PartnerDiscountsActivity.class);
                break;
            case R.id.faq_layout: changeActivity(this,null, TpaFAQActivity.class); break;
            case R.id.benefit_drop_down:
                showPopup(this);
                break;
            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;
            case R.id.claims_layout:
                maps = new HashMap<String,String>();
                maps.put(Constants.ODOC_TPA_POLICY_GROUP_ID,policyGroupId);
                maps.put(Constants.ODOC_TPA_MEMBER_SEQ_ID,memberSeqId);
                maps.put(Constants.TPA_SERVICE_PROVIDER_ICON,serviceProviderIcon); //service provider icon
                changeActivity(this,maps, TpaClaimListActivity.class);
                break;
            case R.id.e_card_layout:
                maps = new HashMap<String,String>();
                maps.put(Constants.ODOC_TPA_MPOLICY_GROUP_ID,policyGroupId);
                maps.put(Constants.ODOC_TPA_MEMBER_SEQ_ID,memberSeqId);
                changeActivity(this,maps, TpaECardActivity.class);
                break;

        }
    }

    /**
     * Opens a progress bar and asks TpaRepository for the insured members of this enrolment and
     * policy group. Every callback path (empty list, success, failure) destroys that progress bar.
     */
    private void getEmpDependentDetails(){
        CommonFunctions.createProgressBar(this,getString(R.string.msg_please_wait));
        //call API
        HashMap<String,String> maps = new HashMap<String,String>();
        maps.put(Constants.ODOC_TPA_ENROLL_ID,enrollId);
        maps.put(Constants.ODOC_TPA_MPOLICY_GROUP_ID,policyGroupId);
        TpaRepository.getInstance().getTpaEmployeeDependentDetails(this, maps, new Repository.Callback<List<TpaInsuredData>>() {
            @Override
            public void onSuccess(List<TpaInsuredData> tpaInsuredList) {
                // The drop-down appears only when there are at least two members. With one member
                // it is hidden, but that member's amounts are still shown.
                if(tpaInsuredList.size() > 1) {
                    benefitDropDown.setVisibility(View.VISIBLE);
                    benefitDropDown.setText(tpaInsuredList.get(0).getMemName());
                }else benefitDropDown.setVisibility(View.GONE);
                // An empty list leaves the amount views untouched and tpaBenefitsData empty.
                if(tpaInsuredList.isEmpty()) {
                    CommonFunctions.destroyProgressBar();
                    return;
                }
                // Values that are blank after trimming are shown as "0" through the lkr_amount
                // format. For example, "  " becomes "0" and " 1500 " becomes "1500".
                totalInsuredAmount.setText(String.format(getString(R.string.lkr_amount), tpaInsuredList.get(0).getTotalInsured().trim().length()>0?tpaInsuredList.get(0).getTotalInsured().trim():"0"));
                totalClaimedAmount.setText(String.format(getString(R.string.lkr_amount), tpaInsuredList.get(0).getClaimed().trim().length()>0?tpaInsuredList.get(0).getClaimed().trim():"0"));
                remainingBalance.setText(String.format(getString(R.string.lkr_amount), tpaInsuredList.get(0).getRemainingBal().trim().length()>0?tpaInsuredList.get(0).getRemainingBal().trim():"0"));
                pendingAmount.setText(String.format(getString(R.string.lkr_amount), tpaInsuredList.get(0).getPendingAmt().trim().length()>0?tpaInsuredList.get(0).getPendingAmt().trim():"0"));
                CommonFunctions.destroyProgressBar();
                // Index 0 is created checked so it matches the summary shown above. Entries are
                // appended without clearing, so this runs once per activity instance from
                // onCreate.
                for(int i = 0; i < tpaInsuredList.size(); i++)
                    tpaBenefitsData.add(new TpaBenefit(tpaInsuredList.get(i).getMemName(),(i==0),tpaInsuredList.get(i)));
            }
            @Override
            public void onFail(String message) {
                // A null or empty failure message shows no toast; only the progress bar is closed.
                if(message != null && message.length()>0)
                    Toast.makeText(TpaInsuranceHomeActivity.this, message, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    /**
     * Save Emergency data
     */
    private void showEmergencyDialog() {
        // The dialog takes its title, save and skip labels from string resources. onDone checks
        // the name first and then the number, so only one field error shows at a time. It posts
        // only when both are non-blank, and it never dismisses the dialog itself.
        emergencyContactDialog = new EmergencyContactDialog(this,getString(R.string.emergency_contact_popup_title),getString(R.string.emergency_contact_save_btn),getString(R.string.emergency_contact_skip_button)) {
            @Override
            public void onDone() {
                EditText emergencyName        = (EditText) findViewById(R.id.emergency_contact_name);
                EditText emergencyMobile        = (EditText) findViewById(R.id.emergency_contact_number);
                String name = emergencyName.getText().toString();
                String number = emergencyMobile.getText().toString();
                if (name.trim().equals("")) {
                    emergencyName.setError(getString(R.string.field_required_warning));
                } else if (number.trim().equals("")) {
                    emergencyMobile.setError(getString(R.string.field_required_warning));
                } else {
                    postUserEmergencyContact(name,number);
                }
            }
            @Override
            public void onCancel() {
                // Skipping saves nothing, so the prompt appears again the next time this screen is
                // created.
                dismiss();
            }
        };
        emergencyContactDialog.show();
    }

    /**
     * The broker parameter carries the contact number typed into the dialog. It is sent together
     * with the policy group and member ids.
     */
    private void postUserEmergencyContact(String name, String broker){
        CommonFunctions.createProgressBar(this,getString(R.string.msg_please_wait));
        //call API
        HashMap<String,String> maps = new HashMap<String,String>();
        maps.put(Constants.ODOC_TPA_NAME,name);
        maps.put(Constants.ODOC_TPA_CONTACT_NUMBER,broker);
        maps.put(Constants.ODOC_TPA_POLICY_GROUP_ID,policyGroupId);
        maps.put(Constants.ODOC_TPA_MEMBER_SEQ_ID,memberSeqId);
        TpaRepository.getInstance().updateEmergencyContactDetails(this, maps, new Repository.Callback<Boolean>() {
            // The Boolean result is not inspected. Any success closes the dialog and caches the
            // name and number under the keys that onCreate checks, which stops the prompt from
            // appearing again.
            @Override
            public void onSuccess(Boolean isSucess) {
                //Success
                CommonFunctions.destroyProgressBar();
                emergencyContactDialog.dismiss();
                Toast.makeText(TpaInsuranceHomeActivity.this, getString(R.string.successfully_updated_text), Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor prefsEditor = getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).edit();
                prefsEditor.putString(Constants.EMERGENCY_CONTACT_NAME,name);
                prefsEditor.putString(Constants.EMERGENCY_CONTACT_NUMBER,broker);
                prefsEditor.apply();
            }
            @Override
            public void onFail(String message) {
                // On failure nothing is cached and the dialog stays open, so the user can retry or
                // skip.
                if(message != null && message.length()>0)
                    Toast.makeText(TpaInsuranceHomeActivity.this, message, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }
}
