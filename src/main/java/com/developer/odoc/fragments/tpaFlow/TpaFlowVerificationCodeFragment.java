/*
 * newInstance puts the RequestOtp from the mobile step into the arguments, and onCreate reads it
 * back before any view exists, so every later step can use its phone number. A code arrives either
 * by typing or from OTPSMSBroadcastReceiver's LiveData, and four digits trigger verifyCode. A
 * valid code is saved as the TPA session. loadPolicies then fetches the policies with the new
 * token, stores them, and picks the next screen from the user's email state. resendCode asks for a
 * fresh code and restarts the resend countdown, and onDestroyView cancels that countdown.
 */
package com.developer.odoc.fragments.tpaFlow;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.RequestOtp;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.fragments.tpaFlow.twoFactorAuth.TpaEnterEmailFragment;
import com.developer.odoc.fragments.tpaFlow.twoFactorAuth.TpaEnterPasswordFragment;
import com.developer.odoc.fragments.tpaFlow.twoFactorAuth.TpaVerifyEmailFragment;
import com.developer.odoc.newflow.model.TpaInsurance;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.otp.OTPSMSBroadcastReceiver;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.ProgressFloatingActionButton;
import com.developer.odoc.utils.StatusCode;
import com.developer.odoc.utils.StringUtil;
import com.google.gson.Gson;
import com.mukesh.OtpView;

import java.util.HashMap;
import java.util.List;

/**
 * Second step of the health insurance (TPA) login: the code sent to the mobile number. A valid
 * code stores the TPA session and the user's policies, then moves on to the email step (no email
 * yet), the email verification (email not verified) or the password login.
 */
public class TpaFlowVerificationCodeFragment extends OnBoardingFlowFragment implements OtpView.OnTextChangeEvent {

    /**
     * Argument key shared by newInstance and onCreate; if the two differ, onCreate reads null.
     */
    private static final String OTP_RESPONSE = "createOtpResponse";
    private final UserRepository userRepository = UserRepository.getInstance();
    private RequestOtp requestOtp;
    private OtpView otpView;
    private TextView tvResendCode;
    private CountDownTimer codeCountDownTimer;

    /**
     * Builds the fragment with its arguments. A fragment that the system recreates gets the same
     * Bundle back, so the RequestOtp travels there as a Parcelable rather than in a field.
     */
    public static Fragment newInstance(RequestOtp requestOtp) {
        TpaFlowVerificationCodeFragment fragment = new TpaFlowVerificationCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(OTP_RESPONSE, requestOtp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was created through newInstance; otherwise getArguments
        // returns null here.
        requestOtp = getArguments().getParcelable(OTP_RESPONSE);
        startSMSListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_up_flow_verification_code, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ProgressFloatingActionButton btNext = v.findViewById(R.id.fragment_verification_code_fab_next);
        TextView caption = v.findViewById(R.id.fragment_verification_code_tv_name);
        tvResendCode = v.findViewById(R.id.tv_resencode);
        otpView = v.findViewById(R.id.otp_view);
        ImageButton btBack = v.findViewById(R.id.fragment_verification_code_btn_back);

        caption.setText(getString(R.string.label_signup16, requestOtp.getPhoneNumber()));
        otpView.resetOTP();
        otpView.requestFocus();
        otpView.setListner(this);
        // The timer is kept in a field so onDestroyView can cancel it; a successful resend
        // replaces it with a new one.
        codeCountDownTimer = countDownStart(tvResendCode);

        // Observing with the view's lifecycle owner stops updates once the view is destroyed. A
        // null value means no SMS code has arrived, so the boxes are left as typed.
        OTPSMSBroadcastReceiver.lastOTP.observe(getViewLifecycleOwner(), otp -> {
            if (otp != null) otpView.setOTP(otp);
        });

        btBack.setOnClickListener(view -> {
            hideSoftKeyBoard(v);
            getActivity().onBackPressed();
        });
        btNext.setOnClickListener(view -> verifyCode());
        tvResendCode.setOnClickListener(view -> resendCode());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
    }

    /**
     * Runs on every change in the boxes. Once the entry passes the four-digit length check,
     * verification starts without a tap on next.
     */
    @Override
    public void onTextChange(int pos) {
        if (StringUtil.isValidLength(otpView.getOTP(), 4)) {
            verifyCode();
        }
    }

    private void verifyCode() {
        String code = otpView.getOTP();
        // A tap on next with fewer than four digits shows a toast and sends nothing.
        if (!StringUtil.isValidLength(code, 4)) {
            showToast(R.string.please_enter_4_digits_number_text);
            return;
        }
        // The progress bar stays up across both requests. It is closed on a failure here, or in
        // loadPolicies once the policies call ends.
        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        // The third argument, 1, is the same one that resendCode passes to requestOtp.
        userRepository.validateOtp(requestOtp.getPhoneNumber(), code, 1, new Repository.Callback<PatientCreateResponse>() {
            @Override
            public void onSuccess(PatientCreateResponse response) {
                // Returns early if the fragment is detached, since the toast and the preference
                // write both need an activity.
                if (getActivity() == null) return;
                if (!response.isSuccess()) {
                    CommonFunctions.destroyProgressBar();
                    // StatusCode turns error_code into the shown text. The boxes are then cleared,
                    // so the next four digits start a fresh check.
                    Toast.makeText(getActivity(), StatusCode.getStatus(getActivity(), response.getError_code()), Toast.LENGTH_SHORT).show();
                    otpView.resetOTP();
                    return;
                }
                // Saved under tpaPatientDetail, a key apart from the patientDetail session used by
                // the main login.
                CommonFunctions.setPreference(getActivity(), Constants.tpaPatientDetail, new Gson().toJson(response));
                loadPolicies(response);
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                if (getActivity() != null) {
                    // A null message falls back to the generic server error text.
                    Toast.makeText(getActivity(), message == null ? getString(R.string.msg_server_error) : message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                showError(e.toString());
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    /**
     * Stores the user's policies where TpaServiceProviderActivity reads them, then routes on.
     */
    private void loadPolicies(PatientCreateResponse response) {
        HashMap<String, String> params = new HashMap<>();
        // The token goes out as the server gave it, with its Bearer prefix, together with the
        // number the code was sent to.
        params.put(Constants.AUTHORIZATION, response.getAuth().getAuthToken());
        params.put(Constants.ODOC_TPA_MOBILE_NUMBER, requestOtp.getPhoneNumber());
        TpaRepository.getInstance().getTpaUserDetails(params, new Repository.Callback<List<TpaInsurance>>() {
            @Override
            public void onSuccess(List<TpaInsurance> policies) {
                CommonFunctions.destroyProgressBar();
                if (getActivity() == null) return;
                // USER_DATA gets the whole list as JSON and USER_MEMBER_SEQ_ID gets the first
                // policy's member id. For an empty list putString with null removes that key, so
                // no older id stays behind.
                getActivity().getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).edit()
                        .putString(Constants.USER_DATA, new Gson().toJson(policies))
                        .putString(Constants.USER_MEMBER_SEQ_ID, policies.isEmpty() ? null : policies.get(0).getMemberSeqId())
                        .apply();
                hideSoftKeyBoard(otpView);
                // Routing by email state: for example, a user with an email and
                // second_factor_verifed 0 goes to TpaVerifyEmailFragment. Only the value 1 leads
                // to the password step.
                PatientCreateResponse.User user = response.getUser();
                // TextUtils.isEmpty treats a null email and an empty one alike.
                if (TextUtils.isEmpty(user.getEmail())) {
                    replaceFragment(new TpaEnterEmailFragment());
                } else if (user.getSecond_factor_verifed() != 1) {
                    replaceFragment(TpaVerifyEmailFragment.newInstance(user.getEmail()));
                } else {
                    replaceFragment(TpaEnterPasswordFragment.newInstance(user.getEmail()));
                }
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                if (getActivity() != null) {
                    // Unlike the failure branch in verifyCode, an empty message here also falls
                    // back to the generic error text.
                    Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.msg_server_error) : message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void resendCode() {
        // Without a network only a toast appears, and the countdown and the old code are left as
        // they are.
        if (!CommonFunctions.isNetworkAvailable(getActivity())) {
            showToast(R.string.msg_NO_INTERNET_MSG);
            return;
        }
        userRepository.requestOtp(requestOtp.getPhoneNumber(), 1, new Repository.Callback<RequestOtp>() {
            @Override
            public void onSuccess(RequestOtp response) {
                if (response.isSuccess()) {
                    // Starts a new countdown, and the field now refers to it, so onDestroyView
                    // cancels this newer timer.
                    codeCountDownTimer = countDownStart(tvResendCode);
                } else {
                    // A reply with success false shows the generic server error, and no new
                    // countdown starts.
                    showToast(R.string.msg_server_error);
                }
            }

            @Override
            public void onFail(String message) {
                showError(message);
            }

            @Override
            public void onError(Exception e) {
                showError(e.toString());
            }
        });
    }
}
