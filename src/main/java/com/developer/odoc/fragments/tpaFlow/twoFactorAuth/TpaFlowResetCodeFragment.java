/*
 * Collects the 8-digit reset code sent for an email address and hands it on to password creation.
 * The email arrives through the arguments built by newInstance. It is read into a field in
 * onCreateView and later feeds both resendCode and verifyCode. The code can be typed or filled in
 * from the SMS receiver's lastOTP LiveData, and either way the text watcher decides whether the
 * continue button is enabled. Continue opens TpaCreatePasswordFragment with the code and email,
 * while the resend link asks the repository's forgetPassword to send a new code.
 */
package com.developer.odoc.fragments.tpaFlow.twoFactorAuth;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.model.register.CreateOtp;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.otp.OTPSMSBroadcastReceiver;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.StringUtil;

public class TpaFlowResetCodeFragment extends OnBoardingFlowFragment {
    private static final String TAG = "TpaFlowResetCodeFragment";
    private static final String OTP_RESPONSE = "createOtpResponse";
    private static final String IS_2FA_ENABLED = "is2faEnabled";
    private CreateOtp createOtpResponse;
    private CountDownTimer codeCountDownTimer;
    private TextView tvResendCode;
    private EditText otpView;
    private Button continueBtn;
    private UserRepository userRepository = UserRepository.getInstance();
    private String email;

    public TpaFlowResetCodeFragment() {
    }

    /**
     * Stores the email under the key "email", and onCreateView reads that same key, so the two
     * must change together.
     */
    public static TpaFlowResetCodeFragment newInstance(String email) {
        TpaFlowResetCodeFragment fragment = new TpaFlowResetCodeFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate rather than onCreateView, so it runs once per fragment instance and
        // not again each time the view is rebuilt.
        startSMSListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpa_flow_reset_code, container, false);
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the code field, focused below, is ready for typing; the
        // resize mode then shrinks the layout to sit above the keyboard.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the fragment was created without arguments, email stays null and is passed on as
            // null to both the resend request and the next screen.
            email = bundle.getString("email");
        }

        LinearLayout btnBack = view.findViewById(R.id.btn_back);
        tvResendCode = view.findViewById(R.id.tv_resencode);
        otpView = view.findViewById(R.id.otp_view);
        otpView.requestFocus();
        // The watcher reads continueBtn when the text changes, not when it is registered, so the
        // button looked up a few lines further down is already assigned by the time any input
        // arrives.
        otpView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Enable continue and show a tick only once the full 8-digit code is entered
                if (!StringUtil.isValidLength(otpView.getText().toString(), 8)) {
                    buttonEnableDisable(false, continueBtn);
                    otpView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    buttonEnableDisable(true, continueBtn);
                    otpView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable otp) {
            }
        });
        continueBtn = view.findViewById(R.id.otp_continue_btn);

        btnBack.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });

        // Observed with the view lifecycle owner, so updates stop once the view is destroyed; a
        // non-null code is written into the field, which fires the watcher above and enables
        // continue once the code passes the length check.
        OTPSMSBroadcastReceiver.lastOTP.observe(getViewLifecycleOwner(), otp -> {
            if (otp != null) {
                otpView.setText(otp);
            }
        });

        continueBtn.setOnClickListener(v -> verifyCode());
        // Starts disabled; only the text watcher turns it on.
        buttonEnableDisable(false, continueBtn);
        tvResendCode.setOnClickListener(v -> {
            resendCode();
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void verifyCode() {

        // Hides the keyboard using whichever view currently has focus in the activity.
        View view = getActivity().getCurrentFocus();
        hideSoftKeyBoard(view);
        // Repeats the watcher's length check with 8 and shows a toast instead of navigating when
        // it fails.
        if (!StringUtil.isValidLength(otpView.getText().toString(), 8)) {
            showToast(R.string.please_enter_8_digits_number_text);
        } else {
            // Passes false together with the code and the email, while the email-verification
            // screen passes true and two nulls.
            TpaCreatePasswordFragment fragment = TpaCreatePasswordFragment.newInstance(false, otpView.getText().toString(), email);
            replaceFragment(fragment);
        }
    }

    public void resendCode() {
        // Without a connection nothing happens and no message is shown.
        if (CommonFunctions.isInternetAvailable(getActivity())) {
            CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
            // Uses the same forgetPassword request that sends the first code, and each of the
            // three callbacks dismisses the progress overlay before reporting the outcome.
            userRepository.forgetPassword(email, new Repository.Callback<GeneralResponse>() {
                @Override
                public void onSuccess(GeneralResponse data) {
                    CommonFunctions.destroyProgressBar();
                    Toast.makeText(getActivity(), "Reset code has been sent!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(String message) {
                    CommonFunctions.destroyProgressBar();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Exception e) {
                    CommonFunctions.destroyProgressBar();
                    showError(e.toString());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
