/*
 * onCreate builds the form and pre-fills the mobile number stored in the signed-in patient's
 * session. onContinue validates the entered text and, only when that yields an E.164 number,
 * starts the PIN screen for a result with the number as an extra. onActivityResult passes a
 * successful PIN step back to the caller by finishing with RESULT_OK; any other outcome leaves
 * this screen open so the number can be changed.
 */
package com.developer.odoc.payment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * First step of adding a Dialog (carrier billing) account: the mobile number to bill. A valid Sri
 * Lankan mobile number opens AddDialogPinActivity, and its RESULT_OK is handed back to the caller.
 */
public class AddDialogMobileActivity extends AppCompatActivity {

    /**
     * Tags the PIN screen's result so that onActivityResult acts only on that request.
     */
    private static final int REQUEST_PIN = 1;
    /**
     * getInstance returns the library's shared instance, so holding it in a field creates nothing
     * new per screen.
     */
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dialog_mobile);
        etPhone = findViewById(R.id.et_phone);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The patient's own number is offered first.
        PatientCreateResponse patient = CommonFunctions.getPatientDetail(this);
        // The session, its user and the stored mobile can each be null, for example before login,
        // so all three are checked before filling the field.
        if (patient != null && patient.getUser() != null && patient.getUser().getMobile() != null) {
            etPhone.setText(patient.getUser().getMobile());
        }
    }

    public void onContinue(View view) {
        String phoneNumber = validateMobileNo(etPhone.getText().toString().trim());
        if (phoneNumber != null) {
            Intent intent = new Intent(this, AddDialogPinActivity.class);
            intent.putExtra(Constants.phoneNumber, phoneNumber);
            startActivityForResult(intent, REQUEST_PIN);
        }
    }

    /**
     * Dialog bills Sri Lankan mobile numbers only. Returns the E.164 form, or null after showing
     * the error on the field.
     */
    private String validateMobileNo(String phoneNo) {
        if (phoneNo.isEmpty()) {
            // Empty input gets its own message, and parsing is not tried.
            etPhone.setError(getString(R.string.error_signup1));
            return null;
        }
        try {
            // Parsing with the supported region lets a number typed without its country code be
            // read as one of that region; text with a plus prefix is parsed by its own country
            // code and then fails the region check if it belongs elsewhere.
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNo, Constants.DilaogSupportRegion);
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(number);
            // Both checks must pass; FIXED_LINE_OR_MOBILE is accepted too, because the library
            // returns it for numbers whose type it cannot separate into fixed line or mobile.
            if (phoneUtil.isValidNumberForRegion(number, Constants.DilaogSupportRegion)
                    && (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                // E.164 is the plus sign, country code and national number without spaces, so the
                // PIN screen always gets one form of the number whatever spacing or prefix was
                // typed.
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            // shown as invalid below
        }
        // Reached both when parsing throws and when a parsed number fails the checks, so every
        // non-empty bad input shows the same error.
        etPhone.setError(getString(R.string.error_signup3));
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN step leaves this screen open with the number still entered.
        if (requestCode == REQUEST_PIN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and returns to the caller without a result set here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
