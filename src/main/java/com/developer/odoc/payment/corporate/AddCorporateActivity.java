/*
 * Lets the user enter an email address as a corporate payment account and asks
 * PaymentIntentService to add it; on success the user is told a verification email was sent.
 * onCreate registers a local broadcast receiver for the service's success and fail actions.
 * onVerifyPressed enqueues the request and disables the save button. onReceive re-enables the
 * button, closes the progress dialog and reports the outcome. The paymentOption field carries the
 * submitted email from onVerifyPressed to the analytics calls in onReceive, and the receiver is
 * released in onDestroy.
 */
package com.developer.odoc.payment.corporate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;

/**
 * This activity add and verify email addresses added as corporate payment accounts
 */
public class AddCorporateActivity extends AppCompatActivity implements oDocIntentService.oDocIntentServiceReciever {
    /**
     * Filled by ButterKnife.bind in onCreate through the generated _ViewBinding class; null before
     * that call.
     */
    @BindView(R.id.add_corporate_email)
    protected EditText et_corporate_email;
    @BindView(R.id.add_insurance_btn_save_payment)
    protected Button add_insurance_btn_save_payment;
    /**
     * Forwards the service's broadcasts to onReceive; registered in onCreate and unregistered in
     * onDestroy.
     */
    private oDocIntentService.BroadcastReceiver myBroadcastReceiver;
    /**
     * Progress dialog from the latest submit; onReceive dismisses it when it is set.
     */
    private ProgressDialog spinner;
    /**
     * Option built by the latest submit; the success branch of onReceive passes it to both
     * analytics events.
     */
    private CorporatePaymentOption paymentOption;
    private AlertDialog.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_corporate);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_corporate_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must come after setContentView, because the binding looks the views up in the window's
        // decor view.
        ButterKnife.bind(this);

        myBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Only these two result actions reach onReceive; the request action sent to the service is
        // not listened for here.
        filter.addAction("PaymentIntentService.addPaymentOption.fail");
        filter.addAction("PaymentIntentService.addPaymentOption.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);
        builder = new AlertDialog.Builder(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LanguageHelper, so strings and resources
        // load in that language.
        super.attachBaseContext(LanguageHelper.updateLocale(newBase));
    }

    /**
     * Method to be called when clicking on verify button
     */
    public void onVerifyPressed(View v) {
        String email = et_corporate_email.getText().toString();
        // An empty field does nothing: no request is sent, no dialog appears and the button stays
        // enabled. Whitespace-only text still passes this check.
        if (email.length() > 0) {
            paymentOption = new CorporatePaymentOption();
            paymentOption.setEmail(email);
            Intent intent = new Intent(this, PaymentIntentService.class);
            intent.setAction("PaymentIntentService.addPaymentOption");
            intent.putExtra("PaymentIntentService.addPaymentOption.data", paymentOption);
            // The service runs the add asynchronously, and its result comes back as one of the
            // broadcasts registered in onCreate.
            PaymentIntentService.enqueueWork(this, intent);

            spinner = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
            // Disabled to block a second submit until onReceive enables it again.
            add_insurance_btn_save_payment.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity no longer receives
        // results.
        myBroadcastReceiver.unRegister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The button and spinner are reset before the action check, so any broadcast, even one
        // without an action, ends the waiting state.
        add_insurance_btn_save_payment.setEnabled(true);
        if (spinner != null) {
            spinner.dismiss();
        }
        if (intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case "PaymentIntentService.addPaymentOption.success":
                // paymentOption holds the email from the most recent onVerifyPressed.
                CleverTapSingleton.getInstance().corporateAccountAddedEvent(paymentOption);
                AnalyticsSingleton.getInstance().logPaymentEvent("payment_added", paymentOption);
                showAlertDialog(getString(R.string.add_corperate_activity_verification_email_sent));

                break;
            case "PaymentIntentService.addPaymentOption.fail":
                CommonFunctions.showDefaultErrorDialog(this, getResources().getString(R.string.verification_email_error), true, null);

                break;
        }
    }

    private void showAlertDialog(String message) {
        // Uses the AppCompat dialog with a custom style. Pressing OK dismisses it and finishes the
        // activity, which returns the user to the previous screen.
        androidx.appcompat.app.AlertDialog alertDialog =
                new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AlertDialogCustom)
                        .setMessage(message)
                        .setPositiveButton(
                                getString(R.string.ok),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                })
                .create();

        alertDialog.show();
        // The message view exists only after show(), so it is centred after the dialog is
        // displayed.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }
}
