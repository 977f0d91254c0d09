/*
 * Verifies the phone number passed in the PhoneNumber extra. It asks PaymentIntentService to send
 * a PIN, then submits the PIN the user types. sendPin and submitPin both send the addPaymentOption
 * action with a DialogPaymentOption, and the pinTriggered flag tells onReceive which request a
 * success answers. Only a success after submitPin logs analytics, sets RESULT_OK and finishes; a
 * success after sendPin only closes the progress dialog. A 60-second countdown disables the resend
 * text after each sendPin, and onDestroy cancels it and unregisters the receiver.
 */
package com.developer.odoc.payment.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.developer.odoc.Model.payment.DialogPaymentOption;
import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.utils.CommonFunctions;
import com.mukesh.OtpView;

/**
 * This class is for entering the pincode that send to phone for dialog account verification
 */
public class AddDialogPinActivity extends AppCompatActivity implements oDocIntentService.oDocIntentServiceReciever {

    private oDocIntentService.BroadcastReceiver mBroadcastReceiver;
    private ProgressDialog mProgressDialog;
    TextView tvTitle, tvResendCode;
    OtpView otpView;
    /**
     * Stays empty unless the starting intent supplies PhoneNumber; it is used in the title and in
     * both request types.
     */
    protected String phoneNumber = "";
    CountDownTimer codeCountDownTimer;
    /**
     * Countdown length and tick step in milliseconds: 60 seconds, with one tick per second.
     */
    long totalResendTime = 60000, interval = 1000;
    /**
     * False while a PIN request is pending and true once a PIN has been submitted, so onReceive
     * can tell the two responses apart.
     */
    private boolean pinTriggered = false;
    /**
     * Set only by submitPin; the successful-submit branch reads it for the analytics event.
     */
    private DialogPaymentOption paymentOption;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("PhoneNumber"))
            phoneNumber = getIntent().getStringExtra("PhoneNumber");
        setContentView(R.layout.activity_add_dialog_pin);
        tvTitle = (TextView) findViewById(R.id.tv_name);
        otpView =  findViewById(R.id.otp_view);
        tvResendCode =  findViewById(R.id.tv_resencode);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle.setText(getString(R.string.label_signup0001, phoneNumber));

        mBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PaymentIntentService.addPaymentOption.success");
        intentFilter.addAction("PaymentIntentService.addPaymentOption.fail");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);


        // Created before sendPin is called, because sendPin starts this timer.
        codeCountDownTimer = new CountDownTimer(totalResendTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left. For example, 45000 ms gives 45, and the label reads 00:45.
                long millis = millisUntilFinished / 1000;
                String stringTimer = String.format("%02d", millis / 60) + ":" + String.format("%02d", millis);
                tvResendCode.setText(String.format(getString(R.string.resend_code_in_text), stringTimer));
            }

            @Override
            public void onFinish() {
                // When time runs out, the resend text becomes clickable again so resendPin can be
                // triggered.
                tvResendCode.setText(R.string.resend_text);
                tvResendCode.setEnabled(true);
                tvResendCode.setClickable(true);
            }
        };
        // The first PIN is requested as soon as the screen opens.
        sendPin();
    }


    public void sendPin() {
        // Resetting the flag means a success for this request only closes the dialog and does not
        // finish the activity.
        pinTriggered = false;
        // No PIN is set here, unlike in submitPin; that is what separates a PIN request from a
        // verification.
        DialogPaymentOption dialogPaymentOption = new DialogPaymentOption();
        dialogPaymentOption.setPhoneNumber(phoneNumber);
        Intent intent = new Intent(this, PaymentIntentService.class);
        intent.setAction("PaymentIntentService.addPaymentOption");
        intent.putExtra("PaymentIntentService.addPaymentOption.data", dialogPaymentOption);
        mProgressDialog = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        mProgressDialog.show();
        PaymentIntentService.enqueueWork(this, intent);
        // Resend stays disabled for the whole countdown.
        tvResendCode.setEnabled(false);
        tvResendCode.setClickable(false);
        codeCountDownTimer.start();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "PaymentIntentService.addPaymentOption.success":
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    // Only a response after submitPin completes the flow. A response to sendPin
                    // leaves the user on the screen to type the code.
                    if (pinTriggered) {
                        AnalyticsSingleton.getInstance().logPaymentEvent("payment_added", paymentOption);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                case "PaymentIntentService.addPaymentOption.fail":
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    // Shows the message from the fail.data extra. A failure in either step keeps
                    // the activity open.
                    Toast.makeText(this, intent.getStringExtra(
                            "PaymentIntentService.addPaymentOption.fail.data"),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the views of a destroyed activity.
        codeCountDownTimer.cancel();
        mBroadcastReceiver.unRegister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow behaves like back. Every menu item is reported as handled, because true
            // is returned in all cases.
            onBackPressed();
        }
        return true;
    }


    /**
     * Click handler for the resend text; it sends a new request and restarts the countdown.
     */
    public void resendPin(View view) {
        sendPin();
    }

    public void submitPin(View view) {
        // Set before enqueueing, so the next success broadcast is treated as the verification
        // result.
        pinTriggered = true;
        paymentOption = new DialogPaymentOption();
        paymentOption.setPhoneNumber(phoneNumber);
        // Sends the code currently typed in the OtpView together with the phone number.
        paymentOption.setPin(otpView.getOTP());
        Intent intent = new Intent(this, PaymentIntentService.class);
        intent.setAction("PaymentIntentService.addPaymentOption");
        intent.putExtra("PaymentIntentService.addPaymentOption.data", paymentOption);
        mProgressDialog = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        mProgressDialog.show();
        PaymentIntentService.enqueueWork(this, intent);

    }
}
