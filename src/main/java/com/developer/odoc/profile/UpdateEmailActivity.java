/*
 * Lets the user change their email address. The field is prefilled from the cached patient detail.
 * Tapping the next icon checks that the field is non-empty and passes
 * CommonFunctions.isValidEmail, then sends "email" through UserRepository.updateUser. On success
 * it shows a completion overlay and saves the trimmed email into the cached patient detail in
 * preferences. The activity finishes two seconds later. Errors show a server-error toast and keep
 * the screen open.
 */
package com.developer.odoc.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class UpdateEmailActivity extends ODocUIActivity {

    private static final String TAG = "UpdateEmailActivity";
    @BindView(R.id.rl_complete_container)
    RelativeLayout rl_complete_container;

    @BindView(R.id.tv_complete_name)
    TextView tv_complete_name;

    @BindView(R.id.et_email)
    EditText et_email;

    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    /**
     * Shared repository instance that performs the server update.
     */
    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited mode field before the layout is set.
        mode = Modes.UpdateEmailActivity_mode;
        setContentView(R.layout.activity_update_email);
        initComponents();
    }

    private void initComponents() {
        try {
            // Uses the action bar supplied by the theme or base class, since no toolbar is set
            // here; if there is none, the exception is caught below.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ButterKnife.bind(this);
            // Prefills the current email so the user edits it instead of retyping it.
            et_email.setText(CommonFunctions.getPatientDetail(this).getUser().getEmail());

        } catch (Exception e) {
            // Any failure is only logged, so et_email may stay empty.
            Log.debug(TAG, "Failed to init", e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.iv_next)
    public void gotoUpdateEmail() {
        // The empty check runs first so a blank field gets its own message instead of the
        // invalid-email one.
        if (et_email.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.please_enter_email_label, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonFunctions.isValidEmail(et_email.getText().toString())) {
            Toast.makeText(this, R.string.please_enter_valid_email_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after both checks pass.
        updateEmail();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers binding having failed in initComponents.
        if (progress_bar != null) {
            progress_bar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progress_bar != null) {
            progress_bar.setVisibility(View.INVISIBLE);
        }
    }


    private void updateEmail() {
        // Without a connection it returns before the progress bar or request.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        // Each of the three callbacks below destroys this progress bar.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the text as typed, untrimmed.
            jsonObject.put("email", et_email.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userRepository.updateUser(jsonObject, CommonFunctions.getPatientDetail(this).getUser().getId(), new Repository.Callback<UserUpdateResponse>() {
            @Override
            public void onSuccess(UserUpdateResponse components) {
                CommonFunctions.destroyProgressBar();
                // Shows the completion overlay in place of a toast.
                rl_complete_container.setVisibility(View.VISIBLE);
                tv_complete_name.setText(getString(R.string.email_updated));

                PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(UpdateEmailActivity.this);
                patientDetail.getUser().setEmail(et_email.getText().toString().trim());
                CommonFunctions.setPreference(UpdateEmailActivity.this, Constants.patientDetail, new Gson().toJson(patientDetail));


                // Finishes 2000 ms later so the overlay stays visible; new Handler() posts to the
                // looper of the thread running this callback.
                new Handler().postDelayed(() -> finish(), 2000);
            }

            @Override
            public void onFail(String msg) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(UpdateEmailActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();

                Log.debug(TAG, "Failed to update patient info", e);

                Toast.makeText(UpdateEmailActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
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
