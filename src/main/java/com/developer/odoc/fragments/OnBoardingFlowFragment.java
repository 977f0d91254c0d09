/*
 * Phone-number onboarding logic for subclasses: checking and parsing numbers with libphonenumber,
 * asking the platform hint picker for the device number, starting the SMS Retriever, requesting an
 * OTP and counting down before a resend is allowed. An OTP request shows the shared progress
 * dialog and calls the singleton UserRepository. On success the response gets the phone number and
 * goes to a TpaFlowVerificationCodeFragment that replaces this one; failures go through showError.
 * The resend timer disables the given TextView for one minute and re-enables it when it finishes.
 */
package com.developer.odoc.fragments;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.developer.odoc.Model.RequestOtp;
import com.developer.odoc.R;
import com.developer.odoc.fragments.tpaFlow.TpaFlowVerificationCodeFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.DateUtil;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import life.odoc.logger.Log;

public class OnBoardingFlowFragment extends BaseFragment {
    private static final String TAG = "OnBoardingFlowFragment";

    /**
     * This is 60,000 ms; with an INTERVAL of 1,000 ms the resend timer ticks about once a second
     * for one minute.
     */
    private final long TOTAL_RESEND_TIME = 1 * 60 * 1000;

    private final long INTERVAL = 1000;

    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    private UserRepository userRepository;

    public OnBoardingFlowFragment() {
        super();
        userRepository = UserRepository.getInstance();
    }

    public void generateOTP(String phone) {
        showProgressDialog(getActivity().getString(R.string.msg_please_wait));
        // The dialog is shown before the connectivity check, so it is dismissed here when offline;
        // no request is made and no message is shown.
        if (!CommonFunctions.isInternetAvailable(getActivity())) {
            destroyProgressDialog();
            return;
        }

        userRepository.requestOtp(phone, 1, new Repository.Callback<RequestOtp>() {
            @Override
            public void onSuccess(RequestOtp otp) {
                // The response gets the number so the verification screen receives it together
                // with the OTP data.
                otp.setPhoneNumber(phone);
                replaceFragment(TpaFlowVerificationCodeFragment.newInstance(otp));
                showAnimation(false);
                destroyProgressDialog();
            }

            @Override
            public void onFail(String message) {
                destroyProgressDialog();
                showError(message);
            }

            @Override
            public void onError(Exception e) {
                destroyProgressDialog();
                showError(e.toString());
            }
        });
    }

    /**
     * Validates the phone number entered by user
     *
     * @param phoneNumber
     * @return isValidPhoneNumber
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        boolean isValid = false;
        try {
            // With a null default region the input must start with '+' and a country code, or
            // parse throws and the method returns false.
            Phonenumber.PhoneNumber pn = phoneUtil.parse(phoneNumber, null);
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(pn);
            // Only numbers that libphonenumber judges valid and whose type is MOBILE or
            // FIXED_LINE_OR_MOBILE pass; a valid fixed-line number still returns false.
            if (phoneUtil.isValidNumber(pn)) {
                if (type == PhoneNumberUtil.PhoneNumberType.MOBILE) {
                    isValid = true;
                } else if (type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                    isValid = true;
                }
            }
        } catch (NumberParseException e) {
            Log.warning(TAG, "Invalid phone number", e);
        }

        return isValid;
    }

    public Phonenumber.PhoneNumber getPhoneNumberObj(String phone) {
        Phonenumber.PhoneNumber pn = null;
        try {
            // A '+' is added so the digits are read as an international number despite the null
            // region, e.g. 15551234567 becomes +15551234567. The method returns null if parsing
            // still fails.
            phone = "+" + phone;
            pn = phoneUtil.parse(phone, null);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return pn;
    }

    /**
     * Start a task to get sms using Sms Retriever Api
     */
    public void startSMSListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        // Starts listening for a matching SMS; the task only reports whether listening began, not
        // the message itself.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(aVoid -> Log.debug(TAG, "OTP Retriever started"));

        task.addOnFailureListener(e -> Log.error(TAG, "Sms auto retrieval failed", e));
    }

    private static final int RESOLVE_HINT = 1000;

    public void requestHint() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Credentials.getClient(getContext())
                .getHintPickerIntent(hintRequest);
        try {
            // The number the user picks comes back to this fragment's onActivityResult under
            // request code RESOLVE_HINT.
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT,
                    null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            Log.error(TAG, "Failed to fetch phone number automatically", e);
        }

    }

    public CountDownTimer countDownStart(TextView tvResendCode) {
        CountDownTimer timer = null;
        try {
            // The resend view stays disabled and unclickable until onFinish runs at the end of the
            // minute.
            tvResendCode.setEnabled(false);
            tvResendCode.setClickable(false);

            timer = new CountDownTimer(TOTAL_RESEND_TIME, INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // getString needs the fragment to be attached; a tick after it detaches
                        // would throw, so the error is only logged.
                        tvResendCode.setText(String.format(getString(R.string.resend_code_in_text), DateUtil.getTimeStr(millisUntilFinished)));
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Restores the resend label and makes the view tappable again so the user
                        // can request a new code.
                        tvResendCode.setText(getString(R.string.resend_text));
                        tvResendCode.setEnabled(true);
                        tvResendCode.setClickable(true);
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                    }
                }
            };
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned so the caller can cancel the countdown; it is null if setup threw before the
        // timer was created.
        return timer;
    }
}
