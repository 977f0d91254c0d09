/*
 * Runs the sign-up step where the user enters a one-time code sent to the phone number carried in
 * the RequestOtp argument. The code reaches the OtpView by typing, through the
 * OTPSMSBroadcastReceiver.lastOTP observer, or through a debug dialog, and every onTextChange
 * callback calls verifyCode. After the server validates the code, the flow either moves to
 * SignUpFlowUserFragment when profile details are needed, or runs doLogin. doLogin then runs
 * updateDefaultLanguage, which sends the chosen language to the server and posts the runnable that
 * opens NavigationActivity. The countdown timer, both progress indicators and the handler/runnable
 * pair are shared across these callbacks.
 */
package com.developer.odoc.fragments.signUpFlow;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.RequestOtp;
import com.developer.odoc.R;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.otp.OTPSMSBroadcastReceiver;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.ProgressFloatingActionButton;
import com.developer.odoc.utils.StatusCode;
import com.developer.odoc.utils.StringUtil;
import com.google.gson.Gson;
import com.mukesh.OtpView;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFlowVerificationCodeFragment extends OnBoardingFlowFragment implements OtpView.OnTextChangeEvent{
    private static final String TAG="VerificationCodeFrag";
    /**
     * Bundle key that newInstance writes the RequestOtp under and onCreateView reads it back from;
     * both sides must use this same constant.
     */
    private static final String OTP_RESPONSE ="createOtpResponse";
    /**
     * Holds the timer returned by countDownStart for the resend label. It is replaced after each
     * successful resend and cancelled and nulled in onDestroy.
     */
    private CountDownTimer codeCountDownTimer;
    /**
     * Set from the arguments in onCreateView. The caption, verifyCode, resendCode and onResume all
     * call getPhoneNumber on it without a null check, so the fragment must be built through
     * newInstance.
     */
    private RequestOtp createRequestOtp;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment. Its
     * only use here is to post runnable one second after the language update succeeds.
     */
    private final Handler handler = new Handler();
    private UserRepository userRepository = UserRepository.getInstance();
    /**
     * Last step of a successful login, run one second after the language update. It runs later
     * than the callback that posts it, so it checks getActivity for null before switching to
     * NavigationActivity.
     */
    private final Runnable runnable = () -> {
        hideProgressBar(this.progressBar);
        CommonFunctions.destroyProgressBar();
        if (getActivity()!=null) {
            CommonFunctions.changeactivity(getActivity(), NavigationActivity.class);
        }
    };

    private TextView caption;
    private TextView tvResendCode;
    private OtpView otpView;
    private ProgressBar progressBar;
    /**
     * Set to true when the SMS LiveData delivers a code, before that code is put into the OtpView.
     */
    private boolean isAutoFill=false;

    /**
     * Puts the request into the arguments Bundle instead of a constructor field, because Android
     * keeps fragment arguments when it recreates the fragment.
     */
    public static SignUpFlowVerificationCodeFragment newInstance(RequestOtp requestOtp) {
        SignUpFlowVerificationCodeFragment fragment = new SignUpFlowVerificationCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(OTP_RESPONSE, requestOtp);
        fragment.setArguments(args);
        return  fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, before onCreateView registers its observer on
        // OTPSMSBroadcastReceiver.lastOTP.
        startSMSListener();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_sign_up_flow_verification_code,container,false);
        ((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Arguments are read here, and the caption line below dereferences createRequestOtp
        // straight away.
        if (getArguments() != null) {
            createRequestOtp = getArguments().getParcelable(OTP_RESPONSE);
        }
        ProgressFloatingActionButton btNext = v.findViewById(R.id.fragment_verification_code_fab_next);
        caption = v.findViewById(R.id.fragment_verification_code_tv_name);
        tvResendCode = v.findViewById(R.id.tv_resencode);
        otpView = v.findViewById(R.id.otp_view);
        progressBar = v.findViewById(R.id.progress_bar);
        ImageButton btBack = v.findViewById(R.id.fragment_verification_code_btn_back);
        // Clears any digits left in the view before it takes focus, so each entry starts from an
        // empty code.
        otpView.resetOTP();
        otpView.requestFocus();
        caption.setText(getString(R.string.label_signup16, createRequestOtp.getPhoneNumber()));
        btBack.setOnClickListener(view -> {
                hideSoftKeyBoard(v);
                getActivity().onBackPressed();
        });
        // The resend countdown starts as soon as the view is built, in the same way resendCode
        // restarts it after a successful request.
        codeCountDownTimer = countDownStart(tvResendCode);
        otpView.setListner(this);

        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        // LiveData hands its latest value to a new observer, so a code received before this point
        // is applied as well. Null values are ignored.
        OTPSMSBroadcastReceiver.lastOTP.observe(getViewLifecycleOwner(),otpListener->{
            if(otpListener!=null){
               isAutoFill=true;
                CleverTapSingleton.getInstance().sendRegFlowEvent("Registration Received OTP");
                otpView.setOTP(otpListener);
            }
        });

        btNext.setOnClickListener(view -> verifyCode());
        tvResendCode.setOnClickListener(view -> resendCode());
        return v;
    }

    /**
     * Cancels the countdown, if one was started, and puts the resend label back into its enabled
     * state. Any exception is logged instead of thrown during teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (codeCountDownTimer != null) {
                codeCountDownTimer.cancel();
                tvResendCode.setText(getString(R.string.resend_text));
                tvResendCode.setEnabled(true);
                tvResendCode.setClickable(true);
                codeCountDownTimer = null;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }


    /**
     * Shows the blocking please-wait dialog first, then asks StringUtil.isValidLength for length
     * 4. If the check fails, it shows a toast, removes the dialog and makes no request. Otherwise
     * it shows the inline progress bar and sends the phone number and entered code to validateOtp.
     * Each callback below takes down the dialog and progress bar itself, except doLogin, which
     * does this for the dialog on its own.
     */
    public void verifyCode() {
        CommonFunctions.createProgressBar(getActivity(), getActivity().getString(R.string.msg_please_wait));
        if (!StringUtil.isValidLength(getVerificationCode(), 4)) {
            showToast(R.string.please_enter_4_digits_number_text);
            CommonFunctions.destroyProgressBar();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        userRepository.validateOtp(createRequestOtp.getPhoneNumber(), getVerificationCode(), 0, new Repository.Callback<PatientCreateResponse>() {
            @Override
            public void onSuccess(PatientCreateResponse response) {
                hideProgressBar(progressBar);
                // A rejected code: the error code is turned into a message by StatusCode, and the
                // OtpView is cleared so the user can type again.
                if (!response.isSuccess()) {
                    Toast.makeText(getActivity(), StatusCode.getStatus(getActivity(), response.getError_code()), Toast.LENGTH_SHORT).show();
                    otpView.resetOTP();
                    CommonFunctions.destroyProgressBar();
                    return;
                }
                // The profile screen is chosen when the server sets info_update_needed, when both
                // names are empty strings, or when both names are null. For example, first "" with
                // last "Perera" goes to doLogin unless the flag is set. First null with last ""
                // also goes to doLogin, because neither pair matches.
                if (response.isInfo_update_needed() || (("".equals(response.getUser().getFirst_name()) && "".equals(response.getUser().getLast_name())) || ((response.getUser().getFirst_name() == null) && (response.getUser().getLast_name() == null)))) {
                    hideSoftKeyBoard(otpView);
                    Gson gson = new Gson();
                    // The full response is saved as JSON under Constants.patientDetail before the
                    // fragment switch, so it is stored no matter which screen loads next.
                    CommonFunctions.setPreference(getActivity(), Constants.patientDetail,
                            gson.toJson(response));
                    replaceFragment(SignUpFlowUserFragment.newInstance(response.getUser().getId(),response.getUser().getFirst_name(),
                            response.getUser().getLast_name(), createRequestOtp.getPhoneNumber()));
                    CommonFunctions.destroyProgressBar();
                } else {
                    doLogin(response);
                }
            }

            @Override
            public void onFail(String message) {
                // getActivity can be null if the reply arrives after the fragment is detached, so
                // the toast is skipped then. A null message falls back to the generic server error
                // text.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message == null ? getString(R.string.msg_server_error) : message, Toast.LENGTH_SHORT).show();
                }
                CommonFunctions.destroyProgressBar();
                hideProgressBar(progressBar);
            }
            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
                CommonFunctions.destroyProgressBar();
                hideProgressBar(progressBar);
            }
        });
    }

    private String getVerificationCode() {
        return otpView.getOTP();
    }

    /**
     * Checks the network before showing the progress bar, so with no connection only a toast
     * appears and no request is sent. A successful reply starts a new countdown and stores it in
     * codeCountDownTimer. Any other reply gives the generic server error. Both failure callbacks
     * show their text through showError.
     */
    public void resendCode() {
        if (!CommonFunctions.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.msg_NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        userRepository.requestOtp(createRequestOtp.getPhoneNumber(), 0, new Repository.Callback<RequestOtp>() {
            @Override
            public void onSuccess(RequestOtp response) {
                if (response.isSuccess()) {
                    codeCountDownTimer = countDownStart(tvResendCode);
                } else {
                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
                hideProgressBar(progressBar);
            }
            @Override
            public void onFail(String message) {
                hideProgressBar(progressBar);
                showError(message);
            }
            @Override
            public void onError(Exception e) {
                hideProgressBar(progressBar);
                showError(e.toString());
            }
        });
    }

    /**
     * If isInternetAvailable fails, both indicators are cleared and the user stays on this screen.
     * Otherwise the order is: log the login, save the patient JSON and the autologin flag, push
     * the profile to CleverTap, set up AppController, and dismiss the dialog.
     * updateDefaultLanguage then opens a new dialog for its own requests. The patient detail must
     * be saved first, because updateDefaultLanguage gets the user id from
     * CommonFunctions.getPatientDetail and not from this response.
     */
    private void doLogin(PatientCreateResponse patientResponse) {
        if (!CommonFunctions.isInternetAvailable(getActivity())) {
            CommonFunctions.destroyProgressBar();
            hideProgressBar(progressBar);
            return;
        }
        AnalyticsSingleton.getInstance().logLogin();
        Gson gson = new Gson();
        CommonFunctions.setPreference(getActivity(), Constants.patientDetail,
                gson.toJson(patientResponse));
        CommonFunctions.setPreference(getActivity(), Constants.autologin,
                true);
        CleverTapSingleton cleverTapSingleton=CleverTapSingleton.getInstance();
        cleverTapSingleton.pushProfile(patientResponse);
        ((AppController) getActivity().getApplication()).setup(patientResponse);
        CommonFunctions.destroyProgressBar();
        updateDefaultLanguage(patientResponse);
    }

    /**
     * The position argument is ignored, and every text change runs the full verifyCode. So while
     * fewer than four digits are entered, it shows the length toast and returns. Exceptions are
     * logged and not passed on to the OtpView.
     */
    @Override
    public void onTextChange(int pos) {
        try {
            verifyCode();
        }catch (Exception e){
            Log.error(TAG,"Verify email failed",e);
        }
    }

    /**
     * Logs the register_otp event on every resume, not only the first. When the phone number
     * contains the test_mobile_OTP string resource, a dialog lets the user fill the OtpView with
     * the code already held in the RequestOtp.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsSingleton.getInstance().logGeneralEvent("register_otp");
        if(createRequestOtp.getPhoneNumber().contains(getString(R.string.test_mobile_OTP))){
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.debug_auto_fill_title)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> otpView.setOTP(createRequestOtp.getCode()))
                    .setNegativeButton(R.string.label_cancel,null)
                    .show();
        }
    }

    /**
     * Turns the stored LanguageName preference into the numeric id that updateDefaultLanguage
     * sends. For example, "Tamil" gives 3 and "Kannada" gives 5. "English", the empty default and
     * any name not listed all give 2.
     */
    private int getSelectedLanguageID() {
        String language = CommonFunctions.getPreference(getActivity(), "LanguageName", "");
        switch (language) {
            case "Sinhala":
                return 1;
            case "Tamil":
                return 3;
            case "Thelingu":
                return 4;
            case "Hindi":
                return 6;
            case "Kannada":
                return 5;
            case "English":
            default:
                    return 2;
        }
    }

    /**
     * Returns at once when there is no network. In that case runnable is never posted and the app
     * does not move to NavigationActivity. Otherwise it shows the dialog and asks AppController
     * for the access token. If the reply equals Constants.updateToken, it refreshes the token
     * before updating the language; for any other reply it updates directly. Both paths send the
     * same {"language": id} body. Every failure callback only dismisses the dialog and logs at
     * debug level.
     */
    private void updateDefaultLanguage(PatientCreateResponse patientResponse) {
        if (!CommonFunctions.isNetworkAvailable(getActivity())) {
            return;
        }
        CommonFunctions.createProgressBar(getActivity(), getActivity().getString(R.string.msg_please_wait));
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response.equals(Constants.updateToken)) {
                            AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                                        @Override
                                        public void onSuccess(String response) {
                                            try {
                                                // Builds the language body for the refresh path. It
                                                // must match the body in the direct path below.
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("language", getSelectedLanguageID());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                userRepository.updateUserInfo(jsonObject, CommonFunctions.getPatientDetail(getActivity()).getUser().getId(), new Repository.Callback<GetUserInfoResponse>() {
                                                            @Override
                                                            public void onSuccess(GetUserInfoResponse response) {
                                                                CommonFunctions.setPreference(getActivity(), "LanguageName", CommonFunctions.getPreference(getActivity(), "LanguageName", ""));
                                                                // The server's returned user info is merged into the
                                                                // login response and saved again, together with
                                                                // CurrentPatientId, so the stored patient holds the
                                                                // updated data.
                                                                patientResponse.setUserInfo(response.getData());
                                                                CommonFunctions.setPreference(getActivity(), Constants.patientDetail, new Gson().toJson(patientResponse));
                                                                CommonFunctions.setPreference(getActivity(), "CurrentPatientId", patientResponse.getUser().getId());
                                                                try {
                                                                    // getCurrentFocus can return null when no view has
                                                                    // focus. The catch around this keeps that case from
                                                                    // stopping the steps that follow.
                                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                                                } catch (Exception e) {
                                                                    Log.debug(TAG, e.toString());
                                                                }
                                                                // Posted only after the preferences are written, so
                                                                // NavigationActivity starts with the updated patient
                                                                // stored.
                                                                handler.postDelayed(runnable, 1000);
                                                            }

                                                            @Override
                                                            public void onFail(String message) {
                                                                CommonFunctions.destroyProgressBar();
                                                                Log.debug(TAG, message);
                                                            }

                                                            @Override
                                                            public void onError(Exception e) {
                                                                CommonFunctions.destroyProgressBar();
                                                                Log.debug(TAG, e.toString());
                                                            }
                                                        });
                                            } catch (Exception e) {
                                                CommonFunctions.destroyProgressBar();
                                                Log.debug(TAG, e.toString());
                                            }
                                        }

                                        @Override
                                        public void onFail(String message) {
                                            CommonFunctions.destroyProgressBar();
                                            Log.debug(TAG, message);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            CommonFunctions.destroyProgressBar();
                                            Log.debug(TAG, e.toString());
                                        }
                                    });
                        } else {
                            // Direct path for any token reply other than Constants.updateToken:
                            // the same update as the refresh path, without the refresh call first.
                            try {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("language", getSelectedLanguageID());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                userRepository.updateUserInfo(jsonObject, CommonFunctions.getPatientDetail(getActivity()).getUser().getId(), new Repository.Callback<GetUserInfoResponse>() {
                                            @Override
                                            public void onSuccess(GetUserInfoResponse response) {
                                                CommonFunctions.setPreference(getActivity(), "LanguageName", CommonFunctions.getPreference(getActivity(), "LanguageName", ""));
                                                patientResponse.setUserInfo(response.getData());
                                                CommonFunctions.setPreference(getActivity(), Constants.patientDetail, new Gson().toJson(patientResponse));
                                                CommonFunctions.setPreference(getActivity(), "CurrentPatientId", patientResponse.getUser().getId());
                                                try {
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                                } catch (Exception e) {
                                                    Log.debug(TAG, e.toString());
                                                }
                                                // Same step as in the refresh path: runnable runs
                                                // 1000 ms later, hides the progress bar and opens
                                                // NavigationActivity.
                                                handler.postDelayed(runnable, 1000);
                                            }

                                            @Override
                                            public void onFail(String message) {
                                                CommonFunctions.destroyProgressBar();
                                                Log.debug(TAG, message);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                CommonFunctions.destroyProgressBar();
                                                Log.debug(TAG, e.toString());
                                            }
                                        });
                            } catch (Exception e) {
                                CommonFunctions.destroyProgressBar();
                                Log.debug(TAG, e.toString());
                            }
                        }
                    }
                    // If the token cannot be fetched, the language is not updated and runnable is
                    // never posted, so this screen stays in place.
                    @Override
                    public void onFail(String message) {
                        CommonFunctions.destroyProgressBar();
                        Log.debug(TAG, message);
                    }
                    @Override
                    public void onError(Exception e) {
                        CommonFunctions.destroyProgressBar();
                        Log.debug(TAG, e.toString());
                    }
                });
    }
}
