/*
 * Shows the patient's notification switches and keeps them in step with the server. Both network
 * methods first get a token from AppController, renew it through updateAccessToken when it equals
 * Constants.updateToken, and then post a JSON body holding the patient id through WebService. The
 * seven detail switches and the master switch drive each other through onCheckedChanged and
 * checkAllNotifications. isSettingChange records whether the user changed anything. Back is
 * intercepted, so leaving the screen depends on the outcome of updateNotificationSetting.
 */
package com.developer.odoc.drawer;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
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
import com.developer.odoc.Model.NotificationsModel;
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
 * Screen of per-patient notification switches. It loads the settings from the server on open and
 * sends them all back when the user leaves. Online, the screen closes only after that update succeeds.
 */
public class NotificationsActivity extends ODocUIActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "NotificationsActivity";

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_home_back)
    ImageView iv_home_back;
    @BindView(R.id.fl_toolbar)
    FrameLayout fl_toolbar;
    @BindView(R.id.stc_allnotification)
    SwitchCompat stc_allnotification;
    @BindView(R.id.stc_medication)
    SwitchCompat stc_medication;
    @BindView(R.id.stc_diagnostic)
    SwitchCompat stc_diagnostic;
    @BindView(R.id.stc_comment)
    SwitchCompat stc_comment;
    @BindView(R.id.stc_followup)
    SwitchCompat stc_followup;
    @BindView(R.id.stc_showpreview)
    SwitchCompat stc_showpreview;
    @BindView(R.id.stc_vibration)
    SwitchCompat stc_vibration;
    @BindView(R.id.stc_sound)
    SwitchCompat stc_sound;

    /**
     * Set to true by every switch change that reaches onCheckedChanged. Its only effect is whether
     * the server's message is toasted after a successful update. The switch writes in
     * setNotificationData happen before the listeners are attached, so loading never sets it.
     */
    boolean isSettingChange = false;

    /**
     * Wrapping the base context lets the Calligraphy library apply its configured fonts to the
     * views inflated in this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.NotificationsActivity_Mode;
        // The layout must be inflated before initComponents, because ButterKnife binds the fields
        // by looking up ids in it.
        setContentView(R.layout.activity_notifications);
        initComponents();
    }

    private void initComponents() {
        try {
            // Binding has to come first, because every field used below is null until it runs. Any
            // exception in this block is only logged, which leaves the screen with layout defaults
            // and no load.
            ButterKnife.bind(this);

            //Initialize toolbar color
            fl_toolbar.setBackgroundColor(ContextCompat.getColor(NotificationsActivity.this, R.color.notification_header_color));
            tv_title.setText(getString(R.string.notifications));
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            iv_home_back.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack));

            // Loading starts only after binding, because setNotificationData writes to the bound
            // switches.
            getNotificationSetting();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to init", e);
        }
    }

    private void getNotificationSetting() {
        // When offline, the switches keep their layout defaults. No change listeners are ever
        // attached, because only setNotificationData attaches them, so the master switch does not
        // drive the others.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String authtoken) {
                // A token equal to Constants.updateToken is not used directly. The request waits
                // for updateAccessToken and sends the renewed token instead. The else branch
                // builds the same request with the token as given.
                if (authtoken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String tokenstring) {
                            try {
                                String URL = ODocConfig.SERVICE_URL() + ODocConfig.GetNotificationSetting;
                                JSONObject jsonObjectData = new JSONObject();
                                // The patient id comes from the stored patient detail. Any
                                // exception while building the request, such as a missing user,
                                // lands in the catch below and is only logged.
                                jsonObjectData.put("PatientId", CommonFunctions.getPatientDetail(NotificationsActivity.this).getUser().getId());
                                WebService webService = new WebService(tokenstring, URL, jsonObjectData, true, NotificationsActivity.this);
                                webService.getData(1, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        try {
                                            if (response.getString(Constants.result).equals(Constants.success)) {
                                                // Gson maps the whole response object, so the
                                                // settings are read from the response's top-level
                                                // fields.
                                                NotificationsModel result = new Gson().fromJson(String.valueOf(response), NotificationsModel.class);
                                                setNotificationData(result);
                                            } else {
                                                // A non-success result shows the server's own
                                                // Message. If the result or Message key is missing,
                                                // the JSONException is only printed and the switches
                                                // stay as they are.
                                                Toast.makeText(NotificationsActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnFail(String result) {
                                        Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                Log.debug(TAG, "Failed to get", e);
                            }
                        }
                    });
                } else {
                    try {
                        String URL = ODocConfig.SERVICE_URL() + ODocConfig.GetNotificationSetting;
                        JSONObject jsonObjectData = new JSONObject();
                        jsonObjectData.put("PatientId", CommonFunctions.getPatientDetail(NotificationsActivity.this).getUser().getId());
                        WebService webService = new WebService(authtoken, URL, jsonObjectData, true, NotificationsActivity.this);
                        webService.getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject response) {
                                try {
                                    if (response.getString(Constants.result).equals(Constants.success)) {
                                        NotificationsModel result = new Gson().fromJson(String.valueOf(response), NotificationsModel.class);
                                        setNotificationData(result);
                                    } else {
                                        Toast.makeText(NotificationsActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFail(String result) {
                                Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        Log.debug(TAG, "Failed to get", e);
                    }
                }
            }

            // On the loading path, token failures are only logged; no toast is shown and the
            // switches keep their defaults.
            @Override
            public void onFail(String msg) {
                Log.debug(TAG, msg);
            }

            @Override
            public void onError(Exception ex) {
                Log.debug(TAG, ex.toString());
            }
        });
    }

    /**
     * Only the value 1 turns a switch on; 0 or any other number turns it off. For example,
     * Medication=1 and Sound=2 leave medication on and sound off.
     */
    private void setNotificationData(NotificationsModel data) {

        stc_medication.setChecked((data.Medication == 1) ? true : false);
        stc_diagnostic.setChecked((data.Diagnostictest == 1) ? true : false);
        stc_comment.setChecked((data.Comments == 1) ? true : false);
        stc_followup.setChecked((data.Followup == 1) ? true : false);
        stc_showpreview.setChecked((data.Showpreviews == 1) ? true : false);
        stc_vibration.setChecked((data.Vibration == 1) ? true : false);
        stc_sound.setChecked((data.Sound == 1) ? true : false);

        // The master switch is synced while no listeners are attached yet. So neither this sync
        // nor the seven writes above run onCheckedChanged or set isSettingChange.
        checkAllNotifications();
        // Attaching the listeners last means only later changes reach onCheckedChanged, whether
        // they come from the user or from the cascades inside it.
        stc_allnotification.setOnCheckedChangeListener(this);
        stc_medication.setOnCheckedChangeListener(this);
        stc_diagnostic.setOnCheckedChangeListener(this);
        stc_comment.setOnCheckedChangeListener(this);
        stc_followup.setOnCheckedChangeListener(this);
        stc_sound.setOnCheckedChangeListener(this);
        stc_showpreview.setOnCheckedChangeListener(this);
        stc_vibration.setOnCheckedChangeListener(this);
    }

    /**
     * Sends all seven detail switches with the patient id and closes the screen only when the
     * server reports success. The master switch itself is not sent. On any failure the screen
     * stays open, so pressing back again retries the update.
     */
    private void updateNotificationSetting() {
        // Offline, nothing is saved and the screen closes without an update.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            finish();
            return;
        }

        // Token handling matches getNotificationSetting. Here, however, token failures also show a
        // toast, because they leave the user unable to close the screen.
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String authtoken) {
                if (authtoken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String tokenstring) {
                            try {
                                String URL = ODocConfig.SERVICE_URL() + ODocConfig.UpdateNotificationSetting;
                                JSONObject jsonObjectData = new JSONObject();
                                jsonObjectData.put("PatientId", CommonFunctions.getPatientDetail(NotificationsActivity.this).getUser().getId());
                                // Each switch is sent as 1 when on and 0 when off, the same
                                // encoding that setNotificationData reads.
                                jsonObjectData.put("Medication", (stc_medication.isChecked()) ? 1 : 0);
                                jsonObjectData.put("Diagnostictest", (stc_diagnostic.isChecked()) ? 1 : 0);
                                jsonObjectData.put("Comments", (stc_comment.isChecked()) ? 1 : 0);
                                jsonObjectData.put("Followup", (stc_followup.isChecked()) ? 1 : 0);
                                jsonObjectData.put("Showpreviews", (stc_showpreview.isChecked()) ? 1 : 0);
                                jsonObjectData.put("Vibration", (stc_vibration.isChecked()) ? 1 : 0);
                                jsonObjectData.put("Sound", (stc_sound.isChecked()) ? 1 : 0);

                                WebService webService = new WebService(tokenstring, URL, jsonObjectData, true, NotificationsActivity.this);
                                webService.getData(1, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        try {
                                            if (response.getString(Constants.result).equals(Constants.success)) {
                                                // An unchanged screen closes without a toast. The
                                                // server's message appears only after the user has
                                                // toggled something.
                                                if (isSettingChange) {
                                                    Toast.makeText(NotificationsActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                                                }
                                                finish();
                                            } else {
                                                // A non-success result keeps the screen open and
                                                // shows a generic error in place of the server's
                                                // message.
                                                Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // A response without the result key ends here. It is
                                            // only printed, and the screen stays open.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnFail(String result) {
                                        Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                Log.debug(TAG, "Failed to update", e);
                            }
                        }
                    });
                } else {
                    try {
                        String URL = ODocConfig.SERVICE_URL() + ODocConfig.UpdateNotificationSetting;
                        JSONObject jsonObjectData = new JSONObject();
                        jsonObjectData.put("PatientId", CommonFunctions.getPatientDetail(NotificationsActivity.this).getUser().getId());
                        jsonObjectData.put("Medication", (stc_medication.isChecked()) ? 1 : 0);
                        jsonObjectData.put("Diagnostictest", (stc_diagnostic.isChecked()) ? 1 : 0);
                        jsonObjectData.put("Comments", (stc_comment.isChecked()) ? 1 : 0);
                        jsonObjectData.put("Followup", (stc_followup.isChecked()) ? 1 : 0);
                        jsonObjectData.put("Showpreviews", (stc_showpreview.isChecked()) ? 1 : 0);
                        jsonObjectData.put("Vibration", (stc_vibration.isChecked()) ? 1 : 0);
                        jsonObjectData.put("Sound", (stc_sound.isChecked()) ? 1 : 0);

                        WebService webService = new WebService(authtoken, URL, jsonObjectData, true, NotificationsActivity.this);
                        webService.getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject response) {
                                try {
                                    if (response.getString(Constants.result).equals(Constants.success)) {
                                        if (isSettingChange) {
                                            Toast.makeText(NotificationsActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                        finish();
                                    } else {
                                        Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFail(String result) {
                                Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        Log.debug(TAG, "Failed to update", e);
                    }
                }
            }

            // The toast tells the user why back did nothing; the screen stays open.
            @Override
            public void onFail(String error) {
                Log.debug(TAG, error);
                Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception ex) {
                Log.debug(TAG, ex.toString());
                Toast.makeText(NotificationsActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The toolbar arrow goes through the same path as the system back button, so it also saves
     * before closing.
     */
    @OnClick(R.id.iv_home_back)
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // The default back behaviour is not called; the screen closes from the update's success
        // callback, or at once when offline.
        updateNotificationSetting();

    }

    /**
     * Every switch sets isSettingChange. The master case writes its new state onto all seven
     * detail switches. Each write that actually changes a switch comes back here as a detail case,
     * and every detail case only re-evaluates the master through checkAllNotifications.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.stc_allnotification:
                isSettingChange = true;
                // Example: with all seven on, turning the master off unchecks each detail switch
                // in turn. The first of these, medication, reaches checkAllNotifications' else
                // branch, which finds the master already off.
                if (isChecked) {
                    stc_medication.setChecked(true);
                    stc_diagnostic.setChecked(true);
                    stc_comment.setChecked(true);
                    stc_followup.setChecked(true);
                    stc_sound.setChecked(true);
                    stc_showpreview.setChecked(true);
                    stc_vibration.setChecked(true);
                } else {
                    stc_medication.setChecked(false);
                    stc_diagnostic.setChecked(false);
                    stc_comment.setChecked(false);
                    stc_followup.setChecked(false);
                    stc_sound.setChecked(false);
                    stc_showpreview.setChecked(false);
                    stc_vibration.setChecked(false);
                }
                break;

            case R.id.stc_medication:
                isSettingChange = true;
                checkAllNotifications();
                break;
            case R.id.stc_diagnostic:
                isSettingChange = true;
                checkAllNotifications();
                break;
            case R.id.stc_comment:
                isSettingChange = true;
                checkAllNotifications();
                break;
            case R.id.stc_followup:
                isSettingChange = true;
                checkAllNotifications();
                break;
            case R.id.stc_sound:
                isSettingChange = true;
                checkAllNotifications();
                break;
            case R.id.stc_showpreview:
                isSettingChange = true;
                checkAllNotifications();
                break;
            case R.id.stc_vibration:
                isSettingChange = true;
                checkAllNotifications();
                break;
        }

    }

    /**
     * The master counts as on when medication, follow-up, sound and vibration are all on.
     * Diagnostic, comment and preview are not consulted. The outcome is also stored in the
     * IsAllNotificationCheck preference.
     */
    public void checkAllNotifications() {
        if (stc_medication.isChecked() && stc_followup.isChecked() && stc_sound.isChecked() && stc_vibration.isChecked()) {
            // Once the listeners are attached, this write keeps the master listener. So if the
            // master was off, it runs the master case and turns on all seven switches. For
            // example, turning on vibration while medication, follow-up and sound are on and
            // diagnostic is off also turns diagnostic on.
            stc_allnotification.setChecked(true);
            CommonFunctions.setPreference(NotificationsActivity.this, "IsAllNotificationCheck", true);
        } else {
            // The listener is removed around this write so that unchecking the master here does
            // not run the master case, which would turn every detail switch off. For example,
            // turning sound off leaves the other six as they were.
            stc_allnotification.setOnCheckedChangeListener(null);
            stc_allnotification.setChecked(false);
            // On first load this reattaches the master listener even before setNotificationData's
            // own attach call.
            stc_allnotification.setOnCheckedChangeListener(this);
            CommonFunctions.setPreference(NotificationsActivity.this, "IsAllNotificationCheck", false);
        }
    }
}
