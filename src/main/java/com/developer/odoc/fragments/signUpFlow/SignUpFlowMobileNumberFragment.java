/*
 * Collects the user's phone number during sign-up and requests an OTP for it. A CountryCodePicker
 * is bound to the phone field, so it supplies the full number with its country code. Next
 * validates that number and checks connectivity, then calls UserRepository.requestOtp. On success,
 * the RequestOtp result is given the phone number and passed to the verification code fragment. On
 * the first resume, the inherited requestHint is called once, and a hint result coming back
 * through onActivityResult fills the picker with the chosen number.
 */
package com.developer.odoc.fragments.signUpFlow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.developer.odoc.Model.RequestOtp;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.ProgressFloatingActionButton;
import com.google.android.gms.auth.api.credentials.Credential;
import com.hbb20.CountryCodePicker;

import life.odoc.logger.Log;

public class SignUpFlowMobileNumberFragment extends OnBoardingFlowFragment {

    private static final String TAG = "SignUpFlowMobileNumberFragment";
    private CountryCodePicker ccp;
    private AppCompatEditText etPhone;

    private UserRepository userRepository;
    private ProgressBar progressBar;
    /**
     * Request code matched in onActivityResult to recognise the phone-number hint result.
     */
    private static final int RESOLVE_HINT = 1000;
    /**
     * Kept per instance, so the hint is requested once per fragment object; a new instance asks
     * again.
     */
    private boolean showedHint = false;

    public SignUpFlowMobileNumberFragment() {
        userRepository = UserRepository.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_flow_mobile, container, false);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the field and button stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        etPhone = view.findViewById(R.id.et_phone);
        progressBar = view.findViewById(R.id.progress_bar);
        ProgressFloatingActionButton fab = view.findViewById(R.id.fragment_mobile_fab_next);
        ImageButton btnBack = view.findViewById(R.id.fragment_profile_btn_back);
        ccp = view.findViewById(R.id.ccp);
        // After registering, the picker reads digits from etPhone, so getFullNumber joins the
        // selected country code with the typed number.
        ccp.registerCarrierNumberEditText(etPhone);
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
        if (requestCode == RESOLVE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                // The credential's id carries the chosen phone number, and setFullNumber splits it
                // into country and local part.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                String selectedPhoneNumber = credential.getId();
                ccp.setFullNumber(selectedPhoneNumber);
            }
        }
    }

    public void onNext() {
        hideSoftKeyBoard(getActivity().getCurrentFocus());
        try {
            // Checks run in order: an empty field shows error_signup1, an invalid number with plus
            // shows error_signup3, and a missing connection does nothing further here.
            if (etPhone.getText().toString().trim().length() == 0) {
                etPhone.setError(getString(R.string.error_signup1));
                etPhone.requestFocus();
            } else if (!isValidPhoneNumber(ccp.getFullNumberWithPlus())) {
                etPhone.setError(getString(R.string.error_signup3));
                etPhone.requestFocus();
            } else if (CommonFunctions.isInternetAvailable(getActivity())) {
                generateOTP();
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to verify phone number", e);
            etPhone.setError(getString(R.string.msg_server_error));
        }
    }

    private void generateOTP() {
        showProgressBar(progressBar);
        // Connectivity is checked again after the progress bar appears, so it is hidden before
        // returning early.
        if (!CommonFunctions.isInternetAvailable(getActivity())) {
            hideProgressBar(progressBar);
            return;
        }
        // The OTP request uses the number without the plus sign, while validation in onNext used
        // the plus form.
        userRepository.requestOtp(ccp.getFullNumber(), 0, new Repository.Callback<RequestOtp>() {
            @Override
            public void onSuccess(RequestOtp data) {
                if (data.isSuccess()) {
                    // The number is copied into the response so the verification fragment receives
                    // it together with the OTP data.
                    data.setPhoneNumber(ccp.getFullNumber());
                    replaceFragment(SignUpFlowVerificationCodeFragment.newInstance(data));
                    CleverTapSingleton.getInstance().sendRegFlowEvent("Registration Entered number");
                    CommonFunctions.showAnimation(getActivity(), false);

                } else {
                    Toast.makeText(getActivity(), R.string.msg_server_error,
                            Toast.LENGTH_SHORT).show();
                }
                // Reached on both branches of the success case, so the progress bar is always
                // hidden after a reply.
                hideProgressBar(progressBar);
            }

            @Override
            public void onFail(String errorMessage) {
                hideProgressBar(progressBar);
                showError(errorMessage);
            }

            @Override
            public void onError(Exception e) {
                hideProgressBar(progressBar);
                showError(e.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before requestHint, so later resumes, such as returning from the hint
        // picker, do not ask again.
        if (!showedHint) {
            showedHint = true;
            requestHint();
        }

        AnalyticsSingleton.getInstance().logGeneralEvent("register_mobile");
    }
}
