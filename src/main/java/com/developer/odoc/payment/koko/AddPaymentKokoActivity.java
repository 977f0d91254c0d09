/*
 * Collects a name, email, mobile number and identity document number, validates them and asks
 * PaymentIntentService to add a KokoPaymentOption. onCreate wires the fields and registers a local
 * receiver for the success and fail broadcasts. It also fills the description from a stored HTML
 * flag and pre-fills name and email from the saved patient details. onContinue runs all four
 * validators and enqueues the request only when every field passes. onReceive then either finishes
 * with RESULT_OK or shows the service's failure message.
 */
package com.developer.odoc.payment.koko;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.developer.odoc.Model.payment.KokoPaymentOption;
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

/**
 * This activity collects the user's details to add a Koko payment option
 */
public class AddPaymentKokoActivity extends AppCompatActivity implements oDocIntentService.oDocIntentServiceReciever {
    private static final String TAG = "AddPaymentKokoActivity";
    private oDocIntentService.BroadcastReceiver myBroadcastReceiver;
    /**
     * Built in onContinue and read by onReceive for the analytics event.
     */
    private KokoPaymentOption kokoPaymentOption;
    private ProgressDialog progressDialog;

    private EditText etName;
    private EditText etEmail;
    private EditText etPhoneNo;
    private EditText etNic;
    private TextInputLayout tilName;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPhoneNo;
    private TextInputLayout tilNic;
    protected TextView tvKokoDescription;
    /**
     * Set to true at each continue, so the first validation error of that attempt takes focus.
     */
    private boolean requestFocus;
    protected Button continueBtn;

    /**
     * Shared libphonenumber instance used to parse, classify and format the mobile number.
     */
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_koko);
        tilName = (TextInputLayout) findViewById(R.id.til_name);
        tilEmail = (TextInputLayout) findViewById(R.id.til_email);
        tilPhoneNo = (TextInputLayout) findViewById(R.id.til_phone_no);
        tilNic = (TextInputLayout) findViewById(R.id.til_nic);
        etName = tilName.getEditText();
        etEmail = tilEmail.getEditText();
        etPhoneNo = tilPhoneNo.getEditText();
        etNic = tilNic.getEditText();
        tvKokoDescription = (TextView) findViewById(R.id.tv_add_koko_description);
        continueBtn = (Button) findViewById(R.id.btn_continue);
        initToolbar();

        myBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PaymentIntentService.addPaymentOption.fail");
        filter.addAction("PaymentIntentService.addPaymentOption.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);
        // Reads the description from the backendFlags preferences. The "Undefined" default marks a
        // missing value, in which case the layout's own text is kept.
        String kokoDescription = this.getSharedPreferences("backendFlags",
                        Context.MODE_PRIVATE)
                .getString("kokoDescription", "Undefined");
        if(!kokoDescription.equals("Undefined")){
            // The fromHtml overload that takes flags exists only from API 24; older versions use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvKokoDescription.setText(Html.fromHtml(kokoDescription, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvKokoDescription.setText(Html.fromHtml(kokoDescription));
            }
        }
        // Makes links inside the HTML description tappable.
        tvKokoDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // Each field clears its own error as soon as its text changes.
        registerEditTextChangeListener(etName, tilName);
        registerEditTextChangeListener(etEmail, tilEmail);
        registerEditTextChangeListener(etPhoneNo, tilPhoneNo);
        registerEditTextChangeListener(etNic, tilNic);
        // Pre-fills the name from the saved profile as the first and last name joined by one
        // space.
        PatientCreateResponse.User userInfo = CommonFunctions.getPatientDetail(this).getUser();
        String fullName=String.format("%s %s", userInfo.getFirst_name(),userInfo.getLast_name());
        etName.setText(fullName);
        // Email is pre-filled only when the profile has one.
        if(userInfo.getEmail()!=null)
            etEmail.setText(userInfo.getEmail());
    }

    private void registerEditTextChangeListener(EditText editText, TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error, and the space reserved for it, once the user edits the field.
                textInputLayout.setErrorEnabled(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myBroadcastReceiver.unRegister(this);
    }

    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Back arrow tinted black to serve as the toolbar's up indicator.
        Drawable menuIcon = AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow);
        menuIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(menuIcon);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.updateLocale(newBase));
    }

    public void onContinue(View view) {
        // Returns without validating when CommonFunctions reports no connection.
        if(!CommonFunctions.isInternetAvailable(this))
            return;
        requestFocus = true;
        kokoPaymentOption = new KokoPaymentOption();
        // All four validators run before the check instead of stopping at the first failure, so
        // every invalid field shows its error in one pass.
        String name = validateName();
        String email = validateEmail();
        String phoneNo = validateMobileNo();
        String nic = validateNic();
        if (name != null && email != null && phoneNo != null && nic != null) {
            // The values are read again through the validators; with valid input these calls
            // return the same trimmed strings.
            kokoPaymentOption.setName(validateName());
            kokoPaymentOption.setEmail(validateEmail());
            kokoPaymentOption.setMobileNo(validateMobileNo());
            kokoPaymentOption.setNic(validateNic());
            Intent intent = new Intent(this, PaymentIntentService.class);
            intent.setAction("PaymentIntentService.addPaymentOption");
            intent.putExtra("PaymentIntentService.addPaymentOption.data", kokoPaymentOption);
            progressDialog = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
            progressDialog.show();
            // The result comes back through onReceive as one of the two registered broadcasts.
            PaymentIntentService.enqueueWork(this, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, which only finishes the activity.
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void reportValidationError(TextInputLayout layout, String errorMessage) {
        layout.setError(errorMessage);
        // Only the first error after requestFocus was set takes focus; later errors in the same
        // pass only show their text.
        if (requestFocus) {
            requestFocus = false;
            layout.requestFocus();
        }
    }

    private String validateName() {
        String errorMessage;
        String name = etName.getText().toString();
        // Whitespace-only text counts as empty; an accepted name is sent with leading and trailing
        // whitespace removed.
        if (name.isBlank()) {
            errorMessage = "Name is required";
            reportValidationError(tilName, errorMessage);
            return null;
        } else return name.strip();
    }

    private String validateEmail() {
        String errorMessage;
        String email = etEmail.getText().toString();
        // The whole field text must match Android's EMAIL_ADDRESS pattern; a match is returned
        // trimmed.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return email.strip();
        } else {
            errorMessage = "Enter a valid email address";
            reportValidationError(tilEmail, errorMessage);
            return null;
        }
    }

    private String validateMobileNo() {
        String errorMessage;
        String phoneNo = etPhoneNo.getText().toString();
        try {
            // Parsed with LK as the default region, so a number without a leading + and country
            // code is read under that region's rules. Text that cannot be parsed throws
            // NumberParseException.
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNo, "LK");
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(number);
            // There are three outcomes. An invalid number is rejected. A MOBILE or
            // FIXED_LINE_OR_MOBILE number is returned. A valid number of any other type is
            // rejected with the mobile-specific message.
            if (!phoneUtil.isValidNumber(number)) {
                errorMessage = "Please enter a valid phone number";
                reportValidationError(tilPhoneNo, errorMessage);
                return null;
            } else if (type == PhoneNumberUtil.PhoneNumberType.MOBILE ||
                    type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                // E.164 form is a + followed by the country code and national number, with no
                // spaces.
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            } else {
                errorMessage = "Please enter a valid mobile number";
                reportValidationError(tilPhoneNo, errorMessage);
                return null;
            }
        } catch (NumberParseException e) {
            errorMessage = "Please enter a valid phone number";
            reportValidationError(tilPhoneNo, errorMessage);
            return null;
        }
    }

    private String validateNic() {
        // Any non-blank text is accepted; no format check tells NIC, licence and passport numbers
        // apart.
        String errorMessage = "Please enter a NIC/Driving License/Passport number";
        String nic = etNic.getText().toString();
        if (nic.isBlank()) {
            reportValidationError(tilNic, errorMessage);
            tilNic.setError(errorMessage);
            return null;
        } else return nic.strip();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Only the two registered actions are handled; any other action falls through the
            // switch.
            switch (intent.getAction()) {
                case "PaymentIntentService.addPaymentOption.success":
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Logs the option built in onContinue before setting the result and finishing.
                    AnalyticsSingleton.getInstance().logPaymentEvent("payment_added",kokoPaymentOption);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case "PaymentIntentService.addPaymentOption.fail":
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The message comes from the fail.data extra. The screen stays open so the
                    // user can correct the fields and continue again.
                    Toast.makeText(this, intent.getStringExtra(
                            "PaymentIntentService.addPaymentOption.fail.data"),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

}
