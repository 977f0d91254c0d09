/*
 * Form that collects a phone number, first and last name, an auth token, an app id and JSON data.
 * After a confirmation dialog it hands them to the OdocPatientSdk singleton and shows the SDK in
 * "dev" mode. SDK events come back through the callback field. An authTokenUpdated event saves its
 * token in the oDocTemporyData preferences, which onCreate reads to prefill the token field the
 * next time the screen opens.
 */
package com.developer.odoc.drawer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;

import life.odoc.patientsdk.OdocPatientSdk;

public class ParentAppGuideActivity extends AppCompatActivity {

    private EditText activity_parent_app_guide_phone_number;
    private EditText activity_parent_app_guide_first_name;
    private EditText activity_parent_app_guide_last_name;
    private EditText activity_parent_app_guide_auth_token;
    private EditText activity_parent_app_guide_app_id;
    private EditText activity_parent_app_guide_json_data;
    private Button activity_parent_app_guide_submit_btn;
    private EditText activity_parent_app_guide_is_production;

    private String phoneNumberText;
    private String firstNameText;
    private String lastNameText;
    private String authTokenText;
    private String appIdText;
    private String jsonDataText;

    /**
     * Dispatches SDK event bundles by their eventName. bookingConfirmed is only logged,
     * authTokenUpdated is saved, and any other name is ignored.
     */
    private OdocPatientSdk.Callback< Bundle > callback = bundle -> {
        switch (bundle.getString("eventName")) {
            case "bookingConfirmed":
                Log.d("HI", bundle.toString());
                break;
            case "authTokenUpdated":
                String tokenUpdated = bundle.getString("token");
                //Use this oDoc auth token
                SharedPreferences prefs = getSharedPreferences("oDocTemporyData", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("token", tokenUpdated); /*set authtoken string in shared pref*/
                editor.apply();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_app_guide);

        activity_parent_app_guide_phone_number = findViewById(R.id.activity_parent_app_guide_phone_number);
        activity_parent_app_guide_first_name = findViewById(R.id.activity_parent_app_guide_first_name);
        activity_parent_app_guide_last_name = findViewById(R.id.activity_parent_app_guide_last_name);
        activity_parent_app_guide_auth_token = findViewById(R.id.activity_parent_app_guide_auth_token);
        activity_parent_app_guide_app_id = findViewById(R.id.activity_parent_app_guide_app_id);
        activity_parent_app_guide_json_data = findViewById(R.id.activity_parent_app_guide_json_data);
        activity_parent_app_guide_submit_btn = findViewById(R.id.activity_parent_app_guide_submit_btn);
        activity_parent_app_guide_is_production = findViewById(R.id.activity_parent_app_guide_is_production);

        SharedPreferences prefs = getSharedPreferences("oDocTemporyData", MODE_PRIVATE);

        // "Undefined" is the fallback when no token has been stored. Both it and an empty string
        // leave the field blank, so the marker is never shown.
        String authToken = prefs.getString("token", "Undefined");
        if (authToken.equals("Undefined") || authToken.isEmpty()) {
            activity_parent_app_guide_auth_token.setText("");
        } else {
            activity_parent_app_guide_auth_token.setText(authToken);
        }

        // Nothing reaches the SDK until the user confirms; the cancel button only dismisses the
        // dialog.
        activity_parent_app_guide_submit_btn.setOnClickListener(v -> new AlertDialog.Builder(ParentAppGuideActivity.this)
                .setTitle(getResources().getString(R.string.are_you_sure))
                .setMessage(getResources().getString(R.string.open_web_view))
                .setPositiveButton(R.string.dialog_action_confirm, (dialog, whichButton) -> {

                    // The fields are read at confirm time, and an empty field is passed on as an
                    // empty string.
                    phoneNumberText = activity_parent_app_guide_phone_number.getText().toString();
                    firstNameText = activity_parent_app_guide_first_name.getText().toString();
                    lastNameText = activity_parent_app_guide_last_name.getText().toString();
                    authTokenText = activity_parent_app_guide_auth_token.getText().toString();
                    appIdText = activity_parent_app_guide_app_id.getText().toString();
                    jsonDataText = activity_parent_app_guide_json_data.getText().toString();


                    // The same SDK instance is reused on every confirm. Each confirm calls
                    // attachListener again and sets every value before show(), so the callback is
                    // in place when the SDK opens.
                    OdocPatientSdk odocPatientSdk = OdocPatientSdk.getInstance();
                    odocPatientSdk.attachListener(callback);
                    odocPatientSdk.setPhoneNumber(phoneNumberText);
                    odocPatientSdk.setFirstName(firstNameText);
                    odocPatientSdk.setLastName(lastNameText);
                    odocPatientSdk.setAuthToken(authTokenText);
                    odocPatientSdk.setAppId(appIdText);
                    odocPatientSdk.setJsonData(jsonDataText);
                    odocPatientSdk.setSdkMode("dev");
                    odocPatientSdk.show();
                })

                .setNeutralButton(R.string.dialog_action_cancel, (dialog, which) -> dialog.dismiss())
                .show());
    }

    @Override
    public void onBackPressed() {
        // Back opens NavigationActivity through CommonFunctions.changeactivity and does not run
        // the default back handling.
        CommonFunctions.changeactivity(ParentAppGuideActivity.this, NavigationActivity.class);
    }
}
