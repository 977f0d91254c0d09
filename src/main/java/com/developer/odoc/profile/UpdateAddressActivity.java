/*
 * Edits the signed-in patient's address and saves it with UserRepository.updateUser. The field is
 * prefilled from the cached patient detail. Done rejects blank input, otherwise posts the text. On
 * success the trimmed text is written back into the cached patient detail preference, a toast
 * confirms, and the screen closes. A progress bar covers the request and is removed in each
 * outcome.
 */
package com.developer.odoc.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.UserUpdateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UpdateAddressActivity extends ODocUIActivity {

    private static final String TAG = "UpdateAddressActivity";

    @BindView(R.id.btn_done)
    Button btn_done;
    @BindView(R.id.etAddress)
    EditText etAddress;
    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        initComponents();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initComponents() {
        try {
            initToolbar();

            ButterKnife.bind(this);
            // Prefills from the cache. A failure while reading it is caught and logged, and the
            // field stays empty.
            etAddress.setText(CommonFunctions.getPatientDetail(this).getUser().getAddress());
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to init", ex);
        }

    }

    public void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @OnClick(R.id.btn_done)
    public void gotoNextPage() {

        // Trims before checking, so input that is only spaces is rejected as blank, focus returns
        // to the field, and nothing is sent.
        if (etAddress.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.error_signupAddress, Toast.LENGTH_SHORT).show();
            etAddress.requestFocus();
            return;
        }

        updatePatientInfo();
    }

    private void updatePatientInfo() {

        // With no connection reported, it returns before the progress bar is shown and sends
        // nothing.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;

        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        JSONObject obj = new JSONObject();
        try {
            // The text is sent as typed; only the cached copy written on success is trimmed.
            obj.put("address", etAddress.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The user id comes from the cached patient detail, so this screen always edits the
        // signed-in patient.
        userRepository.updateUser(obj, CommonFunctions.getPatientDetail(this).getUser().getId(), new Repository.Callback<UserUpdateResponse>() {
            @Override
            public void onSuccess(UserUpdateResponse response) {
                CommonFunctions.destroyProgressBar();
                PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(UpdateAddressActivity.this);
                // Reads the field again when the response arrives, so the saved value is whatever
                // the field holds at that moment.
                patientCreateResponse.getUser().setAddress(etAddress.getText().toString().trim());
                // Writing the detail back under Constants.patientDetail makes the new address
                // visible to screens that read the cache.
                CommonFunctions.setPreference(UpdateAddressActivity.this, Constants.patientDetail, new Gson().toJson(patientCreateResponse));
                Toast.makeText(UpdateAddressActivity.this, R.string.label_profileAddressUpdated, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String errorResp) {
                CommonFunctions.destroyProgressBar();
                // On failure the screen stays open with the typed text, so the user can tap done
                // again.
                Toast.makeText(UpdateAddressActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                Log.debug(TAG, "Failed to update patient info", e);
                Toast.makeText(UpdateAddressActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so none reaches the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish explicitly after the default back handling.
        finish();
    }
}
