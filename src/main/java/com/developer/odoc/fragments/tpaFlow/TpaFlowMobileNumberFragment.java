/*
 * onCreate checks the NEW_PASSWORD_SETUP preference and, when it is set, asks AppController for a
 * TPA access token; if the token arrives, the form is skipped for the policy list. Otherwise
 * onCreateView wires the CountryCodePicker to the phone field, and the next button runs onNext,
 * which validates the number before a code is requested. The first onResume asks once for a phone
 * number hint. Its result comes back through onActivityResult under RESOLVE_HINT and fills the
 * picker.
 */
package com.developer.odoc.fragments.tpaFlow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.tpa.activities.TpaServiceProviderActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.ProgressFloatingActionButton;
import com.google.android.gms.auth.api.credentials.Credential;
import com.hbb20.CountryCodePicker;

import life.odoc.logger.Log;

/**
 * First step of the health insurance (TPA) login: the mobile number the policy is registered
 * with. A valid number is sent for a TPA OTP, which opens TpaFlowVerificationCodeFragment. A user
 * whose TPA login is complete and still valid goes straight to the policy list.
 */
public class TpaFlowMobileNumberFragment extends OnBoardingFlowFragment {

    private static final String TAG = "TpaFlowMobileNumberFragment";
    /**
     * Request code matched in onActivityResult to recognise the phone number hint result.
     */
    private static final int RESOLVE_HINT = 1000;
    private CountryCodePicker ccp;
    private AppCompatEditText etPhone;
    /**
     * Ensures the hint is asked for only on the first onResume, not every time the fragment
     * returns to the front, for as long as this instance lives.
     */
    private boolean showedHint = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonFunctions.getPreference(getActivity(), Constants.NEW_PASSWORD_SETUP, false)) {
            // The token call is asynchronous, so the form still inflates meanwhile. On success the
            // host activity is finished before the list starts, so back from the list does not
            // come here. On failure the message is only logged and the user stays on this form.
            AppController.getInstance().getTpaAccessToken(new Repository.Callback<String>() {
                @Override
                public void onSuccess(String token) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), TpaServiceProviderActivity.class));
                }

                @Override
                public void onFail(String message) {
                    Log.debug(TAG, message);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_flow_mobile, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        etPhone = view.findViewById(R.id.et_phone);
        ProgressFloatingActionButton fab = view.findViewById(R.id.fragment_mobile_fab_next);
        ImageButton btnBack = view.findViewById(R.id.fragment_profile_btn_back);
        ccp = view.findViewById(R.id.ccp);
        // Registering the field lets the picker combine the typed digits with the chosen country
        // code; getFullNumber and getFullNumberWithPlus read that result.
        ccp.registerCarrierNumberEditText(etPhone);
        // Starts the picker on the country it detects for the device rather than on its fixed
        // default.
        ccp.setAutoDetectedCountry(true);

        btnBack.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });
        fab.setOnClickListener(v -> onNext());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A dismissed hint picker returns a result code other than RESULT_OK and leaves the field
        // untouched.
        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            // The id of a phone hint credential is the full number with country code;
            // setFullNumber splits it between the picker and the field.
            ccp.setFullNumber(credential.getId());
        }
    }

    private void onNext() {
        hideSoftKeyBoard(etPhone);
        // The checks run in order: an empty field first, then the full number with its plus sign
        // against isValidPhoneNumber. The code request itself gets getFullNumber, the same digits
        // without the plus.
        if (etPhone.getText().toString().trim().length() == 0) {
            etPhone.setError(getString(R.string.error_signup1));
            etPhone.requestFocus();
        } else if (!isValidPhoneNumber(ccp.getFullNumberWithPlus())) {
            etPhone.setError(getString(R.string.error_signup3));
            etPhone.requestFocus();
        } else {
            // generateOTP asks for a TPA code and opens the verification step.
            generateOTP(ccp.getFullNumber());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!showedHint) {
            showedHint = true;
            requestHint();
        }
    }
}
