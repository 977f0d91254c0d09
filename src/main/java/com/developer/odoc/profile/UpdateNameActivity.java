/*
 * Lets the user change their first and last name. Both fields are prefilled from the cached
 * patient detail. The done button checks the first name, then the last name, for non-blank text
 * and sends the trimmed values through UserRepository.updateUser. On success the names are written
 * into the cached patient detail in preferences, a toast confirms the change, and the activity
 * finishes. Failures show a server-error toast and keep the screen open.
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

public class UpdateNameActivity extends ODocUIActivity {

    private static final String TAG = "UpdateNameActivity";
    @BindView(R.id.etFirstName)
    EditText etFirstName;

    @BindView(R.id.etLastName)
    EditText etLastName;

    @BindView(R.id.btn_done)
    Button btn_done;
    /**
     * Shared repository instance that performs the server update.
     */
    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        initComponents();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initComponents() {
        try {
            initToolbar();
            // Binding follows initToolbar because initToolbar uses findViewById directly, while
            // the name fields are needed only after binding.
            ButterKnife.bind(this);

            // Each line fetches the cached patient detail again; if it is missing, the exception
            // is caught below and the fields stay empty.
            etFirstName.setText(CommonFunctions.getPatientDetail(this).getUser().getFirst_name());
            etLastName.setText(CommonFunctions.getPatientDetail(this).getUser().getLast_name());
        } catch (Exception e) {
            // Setup failures are only logged, and the screen stays open.
            Log.debug(TAG, "Failed to init", e);
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        // SRC_ATOP keeps the arrow's shape and replaces its colour with black.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Returns false and shows msg when the field is blank after trimming. Focus moves to that
     * field so the user can fix it.
     */
    private boolean validateInput(EditText editText, int msg) {
        // Whitespace-only input counts as empty, e.g. "   " trims to length 0.
        if (editText.getText().toString().trim().length() == 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            editText.requestFocus();
            return false;
        }
        return true;
    }


    @OnClick(R.id.btn_done)
    public void gotoNextPage() {
        // First name is checked before last name, so only the first failing field gets a toast and
        // focus.
        if (!validateInput(etFirstName, R.string.error_signup10)) {
            return;
        }

        if (!validateInput(etLastName, R.string.error_signup12)) {
            return;
        }

        updatePatientInfo();
    }

    private void updatePatientInfo() {
        // Without a connection it returns before any progress bar or request.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        // Each of the three callbacks below destroys this progress bar.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        JSONObject jsonObject = new JSONObject();
        try {
            // The trimmed values are sent, matching what the success path saves into the cache.
            jsonObject.put("first_name", etFirstName.getText().toString().trim());
            jsonObject.put("last_name", etLastName.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userRepository.updateUser(jsonObject, CommonFunctions.getPatientDetail(this).getUser().getId(), new Repository.Callback<UserUpdateResponse>() {
            @Override
            public void onSuccess(UserUpdateResponse components) {
                CommonFunctions.destroyProgressBar();

                // Re-reads the cached detail, updates both names and saves it back as JSON under
                // Constants.patientDetail, so later getPatientDetail calls see them.
                PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(UpdateNameActivity.this);
                patientDetail.getUser().setFirst_name(etFirstName.getText().toString().trim());
                patientDetail.getUser().setLast_name(etLastName.getText().toString().trim());
                CommonFunctions.setPreference(UpdateNameActivity.this, Constants.patientDetail, new Gson().toJson(patientDetail));

                Toast.makeText(UpdateNameActivity.this, R.string.label_profile_name_updated, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String msg) {
                CommonFunctions.destroyProgressBar();
                // onFail and onError both keep the activity open so the user can retry.
                Toast.makeText(UpdateNameActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();

                Log.debug(TAG, "Failed to update patient info", e);

                Toast.makeText(UpdateNameActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
