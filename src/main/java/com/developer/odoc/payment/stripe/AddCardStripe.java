/*
 * Adds a Stripe card as a payment option. The card comes from a CardInputWidget and the cardholder
 * name from a separate text field; addCardStripe checks both, wraps the card in a
 * StripePaymentOption and enqueues it to PaymentIntentService. The outcome arrives as a local
 * broadcast registered in onCreate and unregistered in onDestroy. Success shows a message, logs
 * analytics, returns RESULT_OK and finishes, while failure shows a message and keeps the screen
 * open. The window is marked secure while card details are on screen.
 */
package com.developer.odoc.payment.stripe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.payment.StripePaymentOption;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.utils.CommonFunctions;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;

import life.odoc.logger.Log;

public class AddCardStripe extends ODocUIActivity implements oDocIntentService.oDocIntentServiceReciever {

    private static final String TAG = "AddCardStripe";
    ImageView iv_home_back;
    TextView btn_addcard;
    CardInputWidget mCardInputWidget;
    TextInputLayout tilCardName;
    EditText etCardName;
    private oDocIntentService.BroadcastReceiver mBroadcastReceiver;
    private StripePaymentOption paymentOption;
    int from;
    private ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays, since the
        // screen shows card details.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mode = Modes.AddCardStripe;
        setContentView(R.layout.activity_add_card_stipe);


        mBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PaymentIntentService.addPaymentOption.success");
        filter.addAction("PaymentIntentService.addPaymentOption.fail");
        // Registered before initComponents wires the add button, so the result actions are heard
        // from before any request can be sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
        initComponents();
    }

    private void initComponents() {
        btn_addcard = findViewById(R.id.btn_addcard);
        iv_home_back = findViewById(R.id.iv_home_back);
        mCardInputWidget = findViewById(R.id.card_input_widget);
        tilCardName = findViewById(R.id.til_card_name);
        etCardName = tilCardName.getEditText();

        iv_home_back.setOnClickListener(v -> goBack());
        btn_addcard.setOnClickListener(v -> addCardStripe());
        etCardName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error text is set on each change but shown only while the name is blank, so
                // typing hides it and clearing the field shows it again.
                tilCardName.setError(getString(R.string.error_add_card_name_empty));
                tilCardName.setErrorEnabled(editable.toString().isBlank());
            }
        });

        // One try covers the action bar setup and the reading of extras; an exception anywhere is
        // logged and the rest of this block is skipped.
        try {
            if (getSupportActionBar() != null) {
                // The bar is hidden first; the title, up arrow, white background and zero
                // elevation set after this only show if the bar is made visible again.
                getSupportActionBar().hide();
                getSupportActionBar().setTitle(getString(R.string.label_add_card_stripe16));
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
                arrow.setColorFilter(
                        ContextCompat.getColor(this, R.color.colorBlack),
                        PorterDuff.Mode.SRC_ATOP
                );
                getSupportActionBar().setHomeAsUpIndicator(arrow);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                getSupportActionBar().setElevation(0);
            }
            // from takes the extra's value when present and 1 when extras exist without it; with
            // no extras at all it keeps its default 0. The tutorial screen passes 2.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey(Constants.frorm))
                    from = getIntent().getExtras().getInt(Constants.frorm);
                else
                    from = 1;
            }

        } catch (Exception e) {
            Log.debug(TAG, "Failed to init", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED with an empty intent, which the tutorial screen
        // treats as a cancel and closes itself too.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public void goBack() {
        try {
            onBackPressed();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to go back", e);
        }
    }

    public void addCardStripe() {
        try {
            if (CommonFunctions.isInternetAvailable(this)) {
                // getCard returns null when the widget cannot build a card from what was entered,
                // for example an incomplete number.
                Card cardToSave = mCardInputWidget.getCard();
                if (cardToSave == null) {
                    Toast.makeText(this, R.string.error_add_card_stripe1, Toast.LENGTH_SHORT).show();
                    return;
                }

                // validateCard checks the card's number, expiry and CVC together; any failure
                // stops with a toast and nothing is sent.
                if (!cardToSave.validateCard()) {
                    Toast.makeText(this, R.string.error_add_card_stripe2, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A blank name stops here with an error on the field and focus moved to it, after
                // the card checks have already passed.
                if (etCardName.getText().toString().isBlank()) {
                    tilCardName.setError(getString(R.string.error_add_card_name_empty));
                    etCardName.requestFocus();
                    return;
                }

                // The name is stored as typed, without stripping.
                cardToSave.setName(etCardName.getText().toString());


                mProgressBar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
                Intent mIntent = new Intent(this, PaymentIntentService.class);
                mIntent.setAction("PaymentIntentService.addPaymentOption");
                // Kept in a field because the success branch of onReceive logs this same option to
                // analytics.
                paymentOption = new StripePaymentOption(cardToSave);
                // Same action and data extra key as the MintPay screen, so PaymentIntentService
                // answers with the same two broadcasts.
                mIntent.putExtra("PaymentIntentService.addPaymentOption.data", paymentOption);
                PaymentIntentService.enqueueWork(this, mIntent);

            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to add stripe card", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBroadcastReceiver.unRegister(this);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            //Dismiss Progress bar
            if (mProgressBar != null) mProgressBar.dismiss();
            switch (action) {
                case "PaymentIntentService.addPaymentOption.success":

                    String msg = null;
                    if (extras != null) {
                        try {
                            // A missing success.data key makes get return null and toString throw;
                            // the exception is logged and the default success message is shown
                            // instead.
                            msg = extras.get("PaymentIntentService.addPaymentOption.success.data").toString();
                        } catch (Exception e) {
                            Log.error(TAG, "Unknown data in bundle", e);
                        }
                    }
                    if (msg != null)
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(this, R.string.message_add_card_stripe1, Toast.LENGTH_SHORT).show();
                    }
                    AnalyticsSingleton.getInstance().logPaymentEvent("payment_added", paymentOption);
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                case "PaymentIntentService.addPaymentOption.fail":

                    String description = null;
                    // The failure text is taken only when the extra is present; otherwise a
                    // generic server error message is shown.
                    if (extras != null && extras.get("PaymentIntentService.addPaymentOption.fail.data") != null)
                        description = extras.get("PaymentIntentService.addPaymentOption.fail.data").toString();
                    if (description != null)
                        Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                    // The result is set to canceled but the activity is not finished, so the user
                    // can correct the card and try again.
                    setResult(RESULT_CANCELED);
            }
        }
    }
}
