/*
 * Collects the name, email, mobile number and identity number for a MintPay payment option, sends
 * it to PaymentIntentService and closes once a success broadcast comes back. onCreate registers a
 * local broadcast receiver for the two addPaymentOption result actions. It also fills the name and
 * email from the stored patient record and shows an HTML description taken from the backendFlags
 * preferences. onContinue runs the four validators, and only when all pass does it build the
 * request, show a progress dialog and enqueue the work. onReceive then dismisses the dialog and
 * either shows the failure text, leaving the form open, or logs analytics, returns RESULT_OK and
 * finishes; the receiver is unregistered in onDestroy.
 */
package com.developer.odoc.payment.mintpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.payment.MintPayPaymentOption;
import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class AddPaymentMintPayActivity extends AppCompatActivity
        implements oDocIntentService.oDocIntentServiceReciever {

    private static final String TAG = "AddPaymentMintPayActivity";
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private ProgressDialog progressDialog;
    protected TextView tvMintPayDescription;
    protected Button continueBtn;
    private TextInputLayout tilName, tilEmail, tilPhoneNo, tilNic;
    private EditText etName, etEmail, etPhoneNo, etNic;
    /**
     * Set true at the start of each continue attempt and cleared by the first reported error, so
     * only the first invalid field takes focus, in the order name, email, mobile, NIC.
     */
    private boolean requestFocus;
    /**
     * Built fresh on every continue attempt; onReceive logs this same object to analytics when the
     * add succeeds.
     */
    private MintPayPaymentOption mintPayPaymentOption;
    private oDocIntentService.BroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_mintpay);

        tilName = findViewById(R.id.til_name);
        tilEmail = findViewById(R.id.til_email);
        tilPhoneNo = findViewById(R.id.til_phone_no);
        tilNic = findViewById(R.id.til_nic);
        etName = tilName.getEditText();
        etEmail = tilEmail.getEditText();
        etPhoneNo = tilPhoneNo.getEditText();
        etNic = tilNic.getEditText();
        tvMintPayDescription = findViewById(R.id.tv_add_mintpay_description);
        continueBtn = findViewById(R.id.btn_continue);

        initToolbar();

        this.myBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PaymentIntentService.addPaymentOption.fail");
        filter.addAction("PaymentIntentService.addPaymentOption.success");
        // Registered here, before any request can be sent, so a result broadcast cannot arrive
        // unheard; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.myBroadcastReceiver, filter);

        // Set MintPay description
        SharedPreferences sharedPreferences = this.getSharedPreferences("backendFlags", MODE_PRIVATE);
        // "Undefined" marks a missing key, and in that case the description view keeps whatever
        // text the layout gives it.
        String description = sharedPreferences.getString("mintPayDescription", "Undefined");
        if (!description.equals("Undefined")) {
            // The flag-taking fromHtml overload exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvMintPayDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvMintPayDescription.setText(Html.fromHtml(description));
            }
            // Without LinkMovementMethod, links in the HTML would render but not respond to taps.
            tvMintPayDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Error handling for EditText
        registerEditTextChangeListener(etName, tilName);
        // Each field's error is cleared as soon as the user edits it, so a message from the last
        // continue attempt disappears while the field is being corrected.
        registerEditTextChangeListener(etEmail, tilEmail);
        registerEditTextChangeListener(etPhoneNo, tilPhoneNo);
        registerEditTextChangeListener(etNic, tilNic);

        // Set name and email
        PatientCreateResponse.User user = CommonFunctions.getPatientDetail(this).getUser();

        // The full name is first and last name joined by one space; the field stays editable and
        // is validated like the others on continue.
        etName.setText(String.format("%s %s", user.getFirst_name(), user.getLast_name()));

        // Email is only prefilled when the stored user has one; otherwise the field keeps what the
        // layout defines.
        if (user.getEmail() != null) {
            etEmail.setText(user.getEmail());
        }
    }

    private void registerEditTextChangeListener(EditText editText, TextInputLayout text) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change at all hides the error, even an edit that leaves the value invalid;
                // validation only runs again on the next continue.
                text.setErrorEnabled(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myBroadcastReceiver.unRegister(this);
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable arrow = AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow);
        arrow.setColorFilter(
                ContextCompat.getColor(this, R.color.colorBlack),
                PorterDuff.Mode.SRC_ATOP
        );
        getSupportActionBar().setHomeAsUpIndicator(arrow);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LanguageHelper.updateLocale returns before the
        // activity uses it, so resources resolve against that locale.
        super.attachBaseContext(LanguageHelper.updateLocale(newBase));
    }

    public void onContinue(View view) {
        // With no connection it returns before validation, so no field error is shown and nothing
        // is sent.
        if (!CommonFunctions.isInternetAvailable(this)) return;

        requestFocus = true;
        mintPayPaymentOption = new MintPayPaymentOption();

        // All four validators always run, with no short-circuit, so every invalid field gets its
        // error in one pass rather than only the first.
        String name = validateName();
        String email = validateEmail();
        String mobileNo = validateMobileNo();
        String nic = validateNic();

        if (name != null && email != null && mobileNo != null && nic != null) {
            // The validators run a second time here; each already returned non-null for the same
            // text, so they return the same values and report nothing.
            mintPayPaymentOption.setName(validateName());
            mintPayPaymentOption.setEmail(validateEmail());
            mintPayPaymentOption.setMobileNo(validateMobileNo());
            mintPayPaymentOption.setNic(validateNic());

            // The request goes out with action addPaymentOption and the option as its data extra;
            // the answer comes back as one of the two broadcasts registered in onCreate.
            Intent mIntent = new Intent(AddPaymentMintPayActivity.this, PaymentIntentService.class);
            mIntent.setAction("PaymentIntentService.addPaymentOption");
            mIntent.putExtra("PaymentIntentService.addPaymentOption.data", mintPayPaymentOption);

            // Kept in a field so onReceive can dismiss it when either result arrives.
            progressDialog = CommonFunctions.createProgressBar(
                    AddPaymentMintPayActivity.this,
                    getString(R.string.msg_please_wait)
            );
            progressDialog.show();
            PaymentIntentService.enqueueWork(AddPaymentMintPayActivity.this, mIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here, not only the
        // up button.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setting a result leaves the caller with the default RESULT_CANCELED.
        finish();
    }

    private void reportValidationError(TextInputLayout textInputLayout, String message) {
        textInputLayout.setError(message);
        // The message is always shown, but focus moves only for the first error of the current
        // attempt, because the flag is cleared here.
        if (requestFocus) {
            requestFocus = false;
            textInputLayout.requestFocus();
        }
    }

    private String validateName() {
        String name = etName.getText().toString();
        // isBlank is true for empty or whitespace-only text; a valid value is returned with
        // surrounding whitespace stripped, so "  ab " becomes "ab".
        if (name.isBlank()) {
            reportValidationError(tilName, "Name is required");
            return null;
        } else {
            return name.strip();
        }
    }

    private String validateEmail() {
        String email = etEmail.getText().toString();
        // The pattern is tested against the unstripped text, so an empty field or one with a
        // leading or trailing space fails and shows the error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            reportValidationError(tilEmail, "Enter a valid email address");
            return null;
        } else {
            return email.strip();
        }
    }

    private String validateMobileNo() {
        String phoneNumber = etPhoneNo.getText().toString();

        try {
            // Text without a country prefix is read as a Sri Lankan number through region "LK";
            // text that cannot be read as a number at all throws NumberParseException, handled
            // below.
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, "LK");
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(number);
            // Checks run in order: an invalid number gets the generic message, a valid MOBILE or
            // FIXED_LINE_OR_MOBILE number is accepted, and any other valid type, such as a plain
            // fixed line, gets the mobile-specific message.
            if (!phoneUtil.isValidNumber(number)) {
                reportValidationError(tilPhoneNo, "Please enter a valid phone number");
                return null;
            } else if (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                // The accepted number is returned in E.164 form, a plus sign, country code and
                // national number with no spaces, whatever format the user typed.
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            } else {
                reportValidationError(tilPhoneNo, "Please enter a valid mobile number");
                return null;
            }
        } catch (NumberParseException e) {
            reportValidationError(tilPhoneNo, "Please enter a valid phone number");
            return null;
        }
    }

    private String validateNic() {
        String nic = etNic.getText().toString();
        // Only presence is checked, since the field takes an NIC, driving licence or passport
        // number; the value comes back stripped of surrounding whitespace.
        if (nic.isBlank()) {
            reportValidationError(tilNic, "Please enter a NIC/Driving License/Passport number");
            tilNic.setError("Please enter a NIC/Driving License/Passport number");
            return null;
        } else {
            return nic.strip();
        }
    }

    // Broadcast receiver
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "PaymentIntentService.addPaymentOption.fail":
                    // On failure the form stays open with the user's input so it can be corrected
                    // and sent again; the toast shows the fail.data extra from the broadcast.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(
                            this,
                            intent.getStringExtra("PaymentIntentService.addPaymentOption.fail.data"),
                            Toast.LENGTH_LONG)
                            .show();
                    break;

                case "PaymentIntentService.addPaymentOption.success":
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AnalyticsSingleton.getInstance().logPaymentEvent(
                            "payment_added",
                            mintPayPaymentOption
                    );
                    // RESULT_OK tells the calling screen that an option was added, set before this
                    // activity closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

}
