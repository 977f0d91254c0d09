/*
 * Loads a patient's reminder settings for one appointment, lets the user toggle two switches and
 * pick one of five options in each of two groups, then posts the result back. initComponents binds
 * views, reads the ids from the intent and calls getReminderSetting, whose response is parsed with
 * Gson and applied by setReminderData. Taps on the ten option views reach onClick, which calls
 * setMedicationStatus or setFollowupVisistStatus. Those methods store the picked index in
 * medicationStatus or followVisitStatus and move the highlight. insertUpdateReminderSetting later
 * reads the switches and those two fields to build the save request.
 */
package com.developer.odoc.Visits;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.ReminderModel;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Edits medication and follow-up visit reminders for one appointment. Settings load from the
 * server on open and are saved on back. The screen closes once the save attempt ends, whether
 * or not it succeeds.
 */
public class ReminderActivity extends ODocUIActivity implements View.OnClickListener {

    private static final String TAG = "ReminderActivity";

    /**
     * Both come from intent extras and default to 0 when absent; patientStatusId is the only key
     * sent when loading, and both are sent when saving.
     */
    private int appointmentId, patientStatusId;
    int patientId;

    /**
     * Selected option index for each group, shared by the click handlers, the loader and the save
     * request: 1 to 5 after a tap, whatever getremiderStatus returns after loading, and 0 before
     * either. A value of 0 highlights no option.
     */
    int medicationStatus = 0;
    int followVisitStatus = 0;

    /**
     * Header views, restyled in initComponents.
     */
    @BindView(R.id.fl_toolbar)
    FrameLayout fl_toolbar;

    @BindView(R.id.iv_home_back)
    ImageView iv_home_back;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * On/off state for each reminder, sent as 1 or 0 on save.
     */
    @BindView(R.id.stc_medication)
    SwitchCompat stc_medication;

    @BindView(R.id.stc_follow_up_visit)
    SwitchCompat stc_follow_up_visit;

    /**
     * The five medication option views; tapping them selects index 1 to 5 in order.
     */
    @BindView(R.id.tv_medication_status1)
    TextView tv_medication_status1;

    @BindView(R.id.tv_medication_status2)
    TextView tv_medication_status2;


    @BindView(R.id.tv_medication_status3)
    TextView tv_medication_status3;

    @BindView(R.id.tv_medication_status4)
    TextView tv_medication_status4;

    @BindView(R.id.tv_medication_status5)
    TextView tv_medication_status5;

    /**
     * The five follow-up option views, indexed 1 to 5 in the same way.
     */
    @BindView(R.id.tv_follow_visit_status1)
    TextView tv_follow_visit_status1;

    @BindView(R.id.tv_follow_visit_status2)
    TextView tv_follow_visit_status2;

    @BindView(R.id.tv_follow_visit_status3)
    TextView tv_follow_visit_status3;

    @BindView(R.id.tv_follow_visit_status4)
    TextView tv_follow_visit_status4;

    @BindView(R.id.tv_follow_visit_status5)
    TextView tv_follow_visit_status5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited mode field before the layout is inflated.
        mode = Modes.ReminderActivity_mode;
        setContentView(R.layout.activity_reminders);
        initComponents();
    }

    private void initComponents() {
        try {
            // Binding has to come first, because every view field used below is null until it
            // runs.
            ButterKnife.bind(this);
            fl_toolbar.setBackgroundColor(ContextCompat.getColor(ReminderActivity.this, R.color.notification_header_color));
            tv_title.setText(getString(R.string.reminders));
            tv_title.setTextColor(ContextCompat.getColor(ReminderActivity.this, R.color.colorBlack));
            iv_home_back.setColorFilter(ContextCompat.getColor(ReminderActivity.this, R.color.colorBlack));

            // A missing extra yields 0, and that 0 is still sent to the server as PatientStatusId
            // or AppointmentId.
            if (getIntent() != null) {
                appointmentId = getIntent().getIntExtra("AppointmentId", 0);
                patientStatusId = getIntent().getIntExtra("PatientStatusId", 0);
                patientId = getIntent().getIntExtra("PatientId", 0);
            }

            // Server values are applied only from the success path of this call's callbacks; until
            // then the switches and options keep their layout defaults.
            getReminderSetting();


            // This activity is the listener for all ten option views, and onClick tells them apart
            // by id.
            tv_medication_status1.setOnClickListener(this);
            tv_medication_status2.setOnClickListener(this);
            tv_medication_status3.setOnClickListener(this);
            tv_medication_status4.setOnClickListener(this);
            tv_medication_status5.setOnClickListener(this);

            tv_follow_visit_status1.setOnClickListener(this);
            tv_follow_visit_status2.setOnClickListener(this);
            tv_follow_visit_status3.setOnClickListener(this);
            tv_follow_visit_status4.setOnClickListener(this);
            tv_follow_visit_status5.setOnClickListener(this);


        } catch (Exception e) {
            // Any exception ends setup here, so the steps after the failing one, such as
            // registering listeners, do not run.
            Log.debug(TAG, "Failed to ", e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Loads the saved settings. When offline it returns without a message and leaves the layout
     * defaults. Otherwise it asks AppController for a token; if the answer equals
     * Constants.updateToken, a fresh token is fetched first and used instead. Both branches send
     * the same request and handle the response the same way.
     */
    private void getReminderSetting() {
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String data) {

                // update access token
                if (data.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {

                                // The endpoint is the configured service base URL plus the
                                // reminder-setting path.
                                String Url = ODocConfig.SERVICE_URL() + ODocConfig.GetReminderSetting;

                                JSONObject jsonObject = new JSONObject();
                                // The lookup is keyed only by PatientStatusId.
                                jsonObject.put("PatientStatusId", patientStatusId);

                                // The fresh token from updateAccessToken, not the marker string,
                                // is the one passed with this request.
                                WebService webService = new WebService(data, Url, jsonObject, true, ReminderActivity.this);
                                webService.getData(1, new WebService.OnResult() {

                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        try {
                                            // getString throws if the response lacks the result
                                            // key; that exception is only printed, and the user
                                            // sees no message.
                                            String result = response.getString(Constants.result);

                                            if (result.equals(Constants.success)) {

                                                final Gson gson = new Gson();
                                                // Gson maps the whole response object onto
                                                // ReminderModel by field name, so the JSON keys must
                                                // match MedicationStatus, FollowupdateStatus,
                                                // MedicationDuration, Followupduration and
                                                // FollowUpDate exactly, including case.
                                                ReminderModel reminderModel = gson.fromJson(String.valueOf(response), ReminderModel.class);

                                                setReminderData(reminderModel);

                                            } else {
                                                // A reply whose result is not success leaves the
                                                // screen as laid out and shows a server-error toast.
                                                Toast.makeText(ReminderActivity.this.getApplicationContext(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnFail(String msg) {
                                        // A transport failure shows the same toast, and the
                                        // request is not retried.
                                        Toast.makeText(ReminderActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // In this branch data is the current token itself.
                    try {

                        String Url = ODocConfig.SERVICE_URL() + ODocConfig.GetReminderSetting;

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("PatientStatusId", patientStatusId);

                        WebService webService = new WebService(data, Url, jsonObject, true, ReminderActivity.this);
                        webService.getData(1, new WebService.OnResult() {

                            @Override
                            public void OnSuccess(JSONObject response) {
                                try {
                                    String result = response.getString(Constants.result);

                                    if (result.equals(Constants.success)) {

                                        final Gson gson = new Gson();
                                        // Parsing here is the same as in the refresh branch.
                                        ReminderModel reminderModel = gson.fromJson(String.valueOf(response), ReminderModel.class);

                                        setReminderData(reminderModel);

                                    } else {
                                        Toast.makeText(ReminderActivity.this.getApplicationContext(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFail(String msg) {
                                Toast.makeText(ReminderActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {

                // Token failures are only logged, and the screen stays open with its layout
                // defaults.
                Log.debug(TAG,error);
            }

            @Override
            public void onError(Exception error) {
                Log.debug(TAG,error.toString());
            }
        });

    }

    /**
     * Applies loaded values. The two flags check the switches, and each duration is passed through
     * getremiderStatus, whose result both stores and highlights the option. Example: if
     * getremiderStatus returns 3 for the medication duration, medicationStatus becomes 3 and the
     * third option is highlighted. A result outside 1 to 5 is stored but highlights nothing.
     */
    private void setReminderData(ReminderModel reminderModel) {

        stc_medication.setChecked(reminderModel.MedicationStatus);
        stc_follow_up_visit.setChecked(reminderModel.FollowupdateStatus);
        setMedicationStatus(CommonFunctions.getremiderStatus(reminderModel.MedicationDuration));
        setFollowupVisistStatus(CommonFunctions.getremiderStatus(reminderModel.Followupduration));

        // A FollowUpDate of 0 disables the follow-up switch and its five options, but the save
        // still reads and sends their current values.
        if(reminderModel.FollowUpDate == 0) {
            stc_follow_up_visit.setEnabled(false);
            tv_follow_visit_status1.setEnabled(false);
            tv_follow_visit_status2.setEnabled(false);
            tv_follow_visit_status3.setEnabled(false);
            tv_follow_visit_status4.setEnabled(false);
            tv_follow_visit_status5.setEnabled(false);
        }

    }


    /**
     * Saves the current settings. Both back paths land here. When offline it closes the screen
     * without saving. On a failure the screen also closes.
     */
    private void insertUpdateReminderSetting() {

        // finish is followed by return, so no token request starts while the screen is closing.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            finish();
            return;
        }

        // Same token check as the load: the marker value triggers updateAccessToken, and the save
        // then runs with the fresh token.
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String data) {

                // update access token
                if (data.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {

                            try {

                                String Url = ODocConfig.SERVICE_URL() + ODocConfig.InsertUpdateReminderSetting;

                                JSONObject jsonObject = new JSONObject();
                                // PatientId comes from the stored patient profile's user id; if
                                // that lookup throws, the catch below logs it and closes the
                                // screen.
                                jsonObject.put("PatientId",  CommonFunctions.getPatientDetail(ReminderActivity.this).getUser().getId());
                                jsonObject.put("AppointmentId", appointmentId);
                                jsonObject.put("PatientStatusId", patientStatusId);
                                // Switch states are sent as integers: checked is 1 and unchecked
                                // is 0.
                                jsonObject.put("MedicationStatus", stc_medication.isChecked() ? 1 : 0);
                                jsonObject.put("FollowupdateStatus", stc_follow_up_visit.isChecked() ? 1 : 0);
                                // Indexes go back through getremiderStatus before sending. A value
                                // loaded and saved unchanged is therefore sent as getremiderStatus
                                // applied twice to the server's duration, and an untouched 0 is
                                // sent as getremiderStatus(0).
                                jsonObject.put("MedicationDuration", CommonFunctions.getremiderStatus(medicationStatus));
                                jsonObject.put("Followupduration", CommonFunctions.getremiderStatus(followVisitStatus));

                                WebService webService = new WebService(data, Url, jsonObject, true, ReminderActivity.this);
                                webService.getData(1, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        try {
                                            String result = response.getString(Constants.result);
                                            // Only the exact success value counts as saved.
                                            if (result.equals(Constants.success)) {
                                                Toast.makeText(ReminderActivity.this, R.string.label_reminder_setting1, Toast.LENGTH_SHORT).show();
                                                // On success the screen closes after the confirmation.
                                                finish();
                                            } else {
                                                // On a reply that is not success the screen still
                                                // closes, so the choices made here are lost with it.
                                                Toast.makeText(ReminderActivity.this.getApplicationContext(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            // A reply without the result key closes the screen
                                            // with no toast.
                                            e.printStackTrace();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void OnFail(String msg) {
                                        Toast.makeText(ReminderActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });

                            } catch (Exception e) {
                                // Failures while building the body, such as a missing patient
                                // profile, also close the screen.
                                Log.debug(TAG, "Failed to ", e);
                                finish();
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            // If the token refresh fails, the screen closes without sending.
                            Log.debug(TAG, message);
                            finish();
                        }
                    });
                } else {
                    try {

                        // Same body as the refresh branch, built with the token returned directly.
                        String Url = ODocConfig.SERVICE_URL() + ODocConfig.InsertUpdateReminderSetting;

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("PatientId",  CommonFunctions.getPatientDetail(ReminderActivity.this).getUser().getId());
                        jsonObject.put("AppointmentId", appointmentId);
                        jsonObject.put("PatientStatusId", patientStatusId);
                        jsonObject.put("MedicationStatus", stc_medication.isChecked() ? 1 : 0);
                        jsonObject.put("FollowupdateStatus", stc_follow_up_visit.isChecked() ? 1 : 0);
                        jsonObject.put("MedicationDuration", CommonFunctions.getremiderStatus(medicationStatus));
                        jsonObject.put("Followupduration", CommonFunctions.getremiderStatus(followVisitStatus));

                        WebService webService = new WebService(data, Url, jsonObject, true, ReminderActivity.this);
                        webService.getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject response) {
                                try {
                                    String result = response.getString(Constants.result);
                                    // A success reply shows the saved confirmation before closing.
                                    if (result.equals(Constants.success)) {
                                        Toast.makeText(ReminderActivity.this, R.string.label_reminder_setting1, Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(ReminderActivity.this.getApplicationContext(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    finish();
                                }
                            }

                            @Override
                            public void OnFail(String msg) {
                                Toast.makeText(ReminderActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                    } catch (Exception e) {
                        Log.debug(TAG, "Failed to ", e);
                        finish();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // Failing to get any token also closes the screen, and nothing is saved.
                Log.debug(TAG, error);
                finish();
            }

            @Override
            public void onError(Exception error) {
                // An exception from the token request is handled the same way.
                Log.debug(TAG, error.toString());
                finish();
            }
        });

    }


    /**
     * The toolbar back icon follows the same save-then-close path as the system back key. Each
     * press starts its own save request.
     */
    @OnClick(R.id.iv_home_back)
    public void onBack() {
        insertUpdateReminderSetting();
    }

    /**
     * super is not called, so back never closes the screen directly. Closing happens through
     * finish() once the save attempt ends.
     */
    @Override
    public void onBackPressed() {
        insertUpdateReminderSetting();
    }

    /**
     * Maps each option view to its group and an index from 1 to 5; any other id is ignored.
     */
    @Override
    public void onClick(View view) {

        // Each index is fixed in its case here, so moving views within the layout does not change
        // the index they send.
        switch (view.getId()) {

            case R.id.tv_medication_status1:
                setMedicationStatus(1);
                break;

            case R.id.tv_medication_status2:
                setMedicationStatus(2);
                break;

            case R.id.tv_medication_status3:
                setMedicationStatus(3);
                break;

            case R.id.tv_medication_status4:
                setMedicationStatus(4);
                break;

            case R.id.tv_medication_status5:
                setMedicationStatus(5);
                break;

            case R.id.tv_follow_visit_status1:
                setFollowupVisistStatus(1);
                break;

            case R.id.tv_follow_visit_status2:
                setFollowupVisistStatus(2);
                break;

            case R.id.tv_follow_visit_status3:
                setFollowupVisistStatus(3);
                break;

            case R.id.tv_follow_visit_status4:
                setFollowupVisistStatus(4);
                break;

            case R.id.tv_follow_visit_status5:
                setFollowupVisistStatus(5);
                break;
        }
    }

    /**
     * Stores the medication index and moves the highlight. All five options are first cleared to
     * the transparent background, then only the matching one gets the rounded white background.
     * Example: status 4 leaves options 1, 2, 3 and 5 transparent and highlights option 4, while
     * status 0 clears all five.
     */
    private void setMedicationStatus(int status) {

        try {
            // The field is set before the views, so it holds the new value even if a drawable
            // lookup below throws.
            medicationStatus = status;

            tv_medication_status1.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_medication_status2.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_medication_status3.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_medication_status4.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_medication_status5.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));

            switch (status) {

                case 1:
                    tv_medication_status1.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 2:
                    tv_medication_status2.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 3:
                    tv_medication_status3.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 4:
                    tv_medication_status4.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 5:
                    tv_medication_status5.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;
            }

        } catch (Exception e) {
            Log.debug(TAG, "Failed to ", e);
        }
    }


    /**
     * Works like setMedicationStatus for the follow-up group, storing into followVisitStatus.
     */
    private void setFollowupVisistStatus(int status) {

        try {
            followVisitStatus = status;

            tv_follow_visit_status1.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_follow_visit_status2.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_follow_visit_status3.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_follow_visit_status4.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));
            tv_follow_visit_status5.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.transparent));

            // After this switch at most one follow-up option is highlighted.
            switch (status) {

                case 1:
                    tv_follow_visit_status1.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 2:
                    tv_follow_visit_status2.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 3:
                    tv_follow_visit_status3.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 4:
                    tv_follow_visit_status4.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;

                case 5:
                    tv_follow_visit_status5.setBackground(ContextCompat.getDrawable(ReminderActivity.this, R.drawable.white_round_bg));
                    break;
            }

        } catch (Exception e) {
            // A failure here is only logged; the stored index may then not match the highlight.
            Log.debug(TAG, "Failed to ", e);
        }
    }

}
