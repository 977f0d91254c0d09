/*
 * Pulls a one-time code out of SMS messages delivered by the Play services SMS Retriever and
 * publishes it through the static lastOTP LiveData. onReceive checks for the retriever action and
 * extras, then reads the Status. On SUCCESS it runs the digit regex over the message body. A
 * TIMEOUT is only logged, and other status codes are ignored.
 */
package com.developer.odoc.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import life.odoc.logger.Log;

public class OTPSMSBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "OTPSMSBroadcastReceiver";
    /**
     * The lazy prefix skips to the first run of digits and captures all of it, so "Code 4821,
     * valid 5 min" yields 4821. DOTALL lets the skip cross line breaks.
     */
    private static final Pattern OTP_REGEX_PATTERN = Pattern.compile(".*?(\\d+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    Intent broadcastInternet;
    Context context;

    public static final String BROADCAST_ACTION = TAG + ".otp_received";
    /**
     * Exposed as read-only LiveData, and onReceive casts it back to MutableLiveData to post.
     * postValue hands the value to the main thread, so observers see it only after onReceive
     * returns.
     */
    public static final LiveData<String> lastOTP = new MutableLiveData<>();

    @Override
    public void onReceive(Context context, Intent intent) {
            Log.debug(TAG, "Received new intent");
            broadcastInternet = new Intent(BROADCAST_ACTION);

        this.context = context;
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())
                && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            if (smsRetrieverStatus != null) {
                switch (smsRetrieverStatus.getStatusCode()) {
                    // On success the message body must be present, because requireNonNull throws
                    // NullPointerException otherwise.
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String messageBody = (String) Objects.requireNonNull(extras.get(
                                SmsRetriever.EXTRA_SMS_MESSAGE));
                        Log.debug(TAG, "Received OTP message");

                        // A message with no digits at all leaves lastOTP unchanged.
                        Matcher otpTextMatcher = OTP_REGEX_PATTERN.matcher(messageBody);
                        if (otpTextMatcher.find()) {
                            String otpKey = otpTextMatcher.group(1);
                            ((MutableLiveData) lastOTP).postValue(otpKey);
                            Log.debug(TAG, "Parsed OTP key");
                        }
                    break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        Log.warning(TAG, "OTP Timed out");

                        break;
                }
            }
        }
    }
}
