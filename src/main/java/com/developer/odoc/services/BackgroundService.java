/*
 * A started Android service that, when the network is up, fetches several sets of startup data at
 * the same time. It hands the results to listeners that other code registers through static
 * setters. Each start launches five threads: an app version check, customer configuration, region
 * strings, ratings and user info. The version, region and configuration requests first get an
 * access token from AppController, refresh it when it equals Constants.updateToken, and then call
 * WebService. Results go to the shared preferences file oDocTemporyData, to the matching static
 * callback, or into ODocConfig. Most failures are logged and reported as a server-error message.
 */
package com.developer.odoc.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatDelegate;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.ApplicationVersionResponse;
import com.developer.odoc.Model.ConfigurationResponse;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONObject;

public class BackgroundService extends Service {

    /**
     * Static, so all instances and threads share it, and there is one listener per kind: each
     * setter replaces whatever was registered before. Only onFail is called on this listener in
     * this class, for no-internet and for region and configuration failures.
     */
    private static Repository.Callback<JSONObject> callback;
    /**
     * Receives the parsed configuration on success. Configuration failures go to callback instead.
     */
    private static Repository.Callback<ConfigurationResponse> configurationCallback;
    /**
     * Receives the user record fetched by getTermsAndConditions, or a server-error message.
     */
    private static Repository.Callback<GetUserInfoResponse> stateCallback;
    /**
     * Receives the version response only when its Versioncode is above 31825. It gets a
     * server-error message on most failures of the check.
     */
    private static Repository.Callback<ApplicationVersionResponse> versionCheckCallback;

    static {
        // Runs once, when the class loads, and enables AppCompat vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the runtime class's simple name and is used as the log tag.
     */
    String TAG = getClass().getSimpleName();
    private UserRepository userRepository = UserRepository.getInstance();

    /**
     * Does nothing. All work starts in onStartCommand.
     */
    @Override
    public void onCreate() {
    }

    /**
     * Passing null silences this listener. Most call sites check for null, and the one in
     * onStartCommand catches the resulting exception instead.
     */
    public static void attachListener(Repository.Callback<JSONObject> callback) {
        BackgroundService.callback = callback;
    }

    public static void configurationsListener(Repository.Callback<ConfigurationResponse> configurationCallback) {
        BackgroundService.configurationCallback = configurationCallback;
    }

    public static void versionCheckListener(Repository.Callback<ApplicationVersionResponse> versionCheckCallback) {
        BackgroundService.versionCheckCallback = versionCheckCallback;
    }

    public static void stateListener(Repository.Callback<GetUserInfoResponse> stateCallback) {
        BackgroundService.stateCallback = stateCallback;
    }

    /**
     * Runs on every startService call, so repeated starts launch all five threads again. The
     * threads are neither joined nor ordered, so their results can arrive in any order.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("status", "service_started");

        if (CommonFunctions.isNetworkAvailable(this)) {
            // onStartCommand runs on the main thread, so each network task gets its own thread to
            // keep the calls off it.
            Thread thread = new Thread(this::initComponents);
            Thread thread1 = new Thread(this::getCustomerConfigurations);
            Thread thread2 = new Thread(this::getRegionSpecificInformation);
            Thread thread3 = new Thread(this::getRatings);
            Thread thread4 = new Thread(this::getTermsAndConditions);
            thread.start();
            thread1.start();
            thread2.start();
            thread3.start();
            thread4.start();
        } else {
            try {
                // callback may not be registered yet. The exception from a null listener is caught
                // below and logged, so the service keeps running.
                callback.onFail(getString(R.string.msg_NO_INTERNET_MSG));
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.debug("status", "service_destroyed");
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initComponents() {
        try {
            // Checks again because connectivity can drop between onStartCommand and this thread
            // running. Without a network, the failure goes to callback, not versionCheckCallback.
            if (CommonFunctions.isNetworkAvailable(this)) {
                checkAppVersion();
            } else {
                if (callback != null) {
                    callback.onFail(getString(R.string.msg_NO_INTERNET_MSG));
                }
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to init", e);
        }
    }

    private void checkAppVersion() {
        // Both branches send the same request for ODocConfig.GetApplicationVersion. When the
        // stored token equals Constants.updateToken, a fresh token is fetched first and used in
        // its place.
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                if (accessToken.equals(Constants.updateToken)) {
                    // Only onSuccess is overridden in this refresh callback. A failed refresh is
                    // handled by whatever Repository.Callback does by default.
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String accessToken) {
                            try {
                                String url =
                                        ODocConfig.SERVICE_URL() + ODocConfig.GetApplicationVersion;
                                @SuppressLint("CheckResult")
                                WebService getReasonsList = new WebService(accessToken, url,
                                        new JSONObject(), false, BackgroundService.this);
                                getReasonsList.getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject result) {
                                        try {
                                            ApplicationVersionResponse response =
                                                    new Gson().fromJson(result.toString(),
                                                            ApplicationVersionResponse.class);
                                            // Result is compared with Constants.success ignoring
                                            // case. A response without Result throws here and
                                            // versionCheckCallback gets a server error.
                                            if (response.Result.equalsIgnoreCase(Constants.success)) {
                                                SharedPreferences pref =
                                                        getSharedPreferences(
                                                                "oDocTemporyData", 0);
                                                SharedPreferences.Editor editor =
                                                        pref.edit();
                                                // Example: Versioncode 31826 notifies
                                                // versionCheckCallback and stores true along with
                                                // the full response as JSON. 31825 or lower stores
                                                // only false and leaves any earlier
                                                // applicationVersionResponse entry in place.
                                                if (response.Versioncode > 31825){
                                                    if (versionCheckCallback != null) {
                                                        versionCheckCallback.onSuccess(response);
                                                    }
                                                    editor.putBoolean("isUpdateAvailable", true);
                                                    editor.putString("applicationVersionResponse", new Gson().toJson(response));
                                                }else{
                                                    // Received version is not newer than the current one, so no update is available.
                                                    editor.putBoolean("isUpdateAvailable", false);
                                                }
                                                // The listener has already been called before these
                                                // edits are applied, so code run from its onSuccess
                                                // can still read the previous flag.
                                                editor.apply();
                                            } else {
                                                if (versionCheckCallback != null) {
                                                    versionCheckCallback.onFail(getString(R.string.msg_server_error));
                                                }
                                            }
                                        } catch (Exception wx) {
                                            Log.debug(TAG, "Failed to check force update", wx);
                                            if (versionCheckCallback != null) {
                                                versionCheckCallback.onFail(getString(R.string.msg_server_error));
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnFail(String result) {
                                        // A failed request is reported with the same server-error
                                        // message as a non-success Result.
                                        if (versionCheckCallback != null) {
                                            versionCheckCallback.onFail(getString(R.string.msg_server_error));
                                        }
                                    }
                                });
                            } catch (Exception x) {
                                // Exceptions while building the request are only logged, and
                                // versionCheckCallback is not told.
                                Log.debug(TAG, "Failed to check force update", x);
                            }
                        }
                    });
                } else {
                    try {
                        // Same request as in the refresh branch, but using the stored token
                        // directly.
                        String url = ODocConfig.SERVICE_URL() + ODocConfig.GetApplicationVersion;
                        @SuppressLint("CheckResult")
                        WebService getReasonsList = new WebService(accessToken, url, new JSONObject(), false, BackgroundService.this);
                        getReasonsList.getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject result) {
                                try {
                                    ApplicationVersionResponse response =
                                            new Gson().fromJson(result.toString(), ApplicationVersionResponse.class);
                                    if (response.Result.equalsIgnoreCase(Constants.success)) {
                                        SharedPreferences pref =
                                                getSharedPreferences("oDocTemporyData", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        // Same 31825 threshold and stored keys as in the refresh
                                        // branch.
                                        if (response.Versioncode > 31825){
                                            if (versionCheckCallback != null) {
                                                versionCheckCallback.onSuccess(response);
                                            }
                                            editor.putBoolean("isUpdateAvailable", true);
                                            editor.putString("applicationVersionResponse", new Gson().toJson(response));
                                        }else{
                                            // Received version is not newer than the current one, so no update is available.
                                            editor.putBoolean("isUpdateAvailable", false);
                                        }
                                        editor.apply();
                                    } else {
                                        if (versionCheckCallback != null) {
                                            versionCheckCallback.onFail(getString(R.string.msg_server_error));
                                        }
                                    }
                                } catch (Exception wx) {
                                    Log.debug(TAG, "Failed to check force update", wx);
                                    if (versionCheckCallback != null) {
                                        versionCheckCallback.onFail(getString(R.string.msg_server_error));
                                    }
                                }
                            }

                            @Override
                            public void OnFail(String result) {
                                if (versionCheckCallback != null) {
                                    versionCheckCallback.onFail(getString(R.string.msg_server_error));
                                }
                            }
                        });
                    } catch (Exception x) {
                        // Only logged here as well, so no listener hears of a failed request
                        // setup.
                        Log.debug(TAG, "Failed to check force update", x);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // A failed token lookup is reported to versionCheckCallback. onError below is only
                // logged.
                Log.debug(TAG, message);
                if (versionCheckCallback != null) {
                    versionCheckCallback.onFail(getString(R.string.msg_server_error));
                }
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
            }
        });
    }

    /**
     * Fetches the customer's region strings for the stored patient's phone number and caches seven
     * of them in oDocTemporyData. Token handling follows the same two branches as checkAppVersion.
     */
    @SuppressLint("LongLogTag")
    private void getRegionSpecificInformation() {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                if (accessToken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String accessToken) {
                            try {
                                // The mobile number has its plus signs removed before it is
                                // appended, e.g. +123 becomes 123. Any exception while reading the
                                // stored patient detail is caught below and reported to callback.
                                String url =
                                        ODocConfig.STRING_URL() + "v1/regionStrings?user=customer&phoneNumber=" + CommonFunctions.getPatientDetail(BackgroundService.this).getUser().getMobile().replace("+", "");
                                // Sends JSON Content-Type and Accept headers along with the token.
                                // The version check uses the constructor without headers.
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                headers.put("Accept", "application/json");
                                @SuppressLint("CheckResult")
                                WebService getRegionSpecificString = new WebService(accessToken, url, new JSONObject(), false, headers, BackgroundService.this);
                                getRegionSpecificString.getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject result) {
                                        try {
                                            // data is read as text and then parsed as a separate
                                            // JSON object.
                                            String data = result.getString("data");
                                            JSONObject regionString = new JSONObject(data);

                                            // All seven keys are read before anything is written,
                                            // so a single missing key throws and nothing is
                                            // stored.
                                            String customerCare = regionString.getString("customerCare");
                                            String deliveryAbout = regionString.getString("deliveryAbout");
                                            String deliveryInfo = regionString.getString("deliveryInfo");
                                            String deliveryConfirmation = regionString.getString("deliveryConfirmation");
                                            String labAbout = regionString.getString("labAbout");
                                            String labInfo = regionString.getString("labInfo");
                                            String labConfirmation = regionString.getString("labConfirmation");

                                            SharedPreferences pref =
                                                    getSharedPreferences("oDocTemporyData", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString("customerCare", customerCare);
                                            editor.putString("deliveryAbout", deliveryAbout);
                                            editor.putString("deliveryInfo", deliveryInfo);
                                            editor.putString("deliveryConfirmation", deliveryConfirmation);
                                            editor.putString("labAbout", labAbout);
                                            editor.putString("labInfo", labInfo);
                                            editor.putString("labConfirmation", labConfirmation);
                                            // apply saves in the background, but the values are
                                            // visible to later reads in this process at once.
                                            editor.apply();
                                            // Sets the support number in memory for this process.
                                            // The customerCare preference keeps it across
                                            // restarts.
                                            ODocConfig.ODOC_SUPPORT_PHONE_NUMBER = customerCare;
                                        } catch (Exception x) {
                                            Log.debug("Exception", x.toString());
                                            // Parse failures are reported through the shared
                                            // callback, because region strings have no listener of
                                            // their own.
                                            if (callback != null) {
                                                callback.onFail(getString(R.string.msg_server_error));
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnFail(String result) {
                                        if (callback != null) {
                                            callback.onFail(getString(R.string.msg_server_error));
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                                if (callback != null) {
                                    callback.onFail(getString(R.string.msg_server_error));
                                }
                            }
                        }
                    });
                } else {
                    try {
                        String url =
                                ODocConfig.STRING_URL() + "v1/regionStrings?user=customer&phoneNumber=" + CommonFunctions.getPatientDetail(BackgroundService.this).getUser().getMobile().replace("+", "");
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        @SuppressLint("CheckResult")
                        WebService getRegionSpecificString = new WebService(accessToken, url, new JSONObject(), false, headers, BackgroundService.this);
                        getRegionSpecificString.getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject result) {
                                try {
                                    String data = result.getString("data");
                                    JSONObject regionString = new JSONObject(data);

                                    String customerCare = regionString.getString("customerCare");
                                    String deliveryAbout = regionString.getString("deliveryAbout");
                                    String deliveryInfo = regionString.getString("deliveryInfo");
                                    String deliveryConfirmation = regionString.getString("deliveryConfirmation");
                                    String labAbout = regionString.getString("labAbout");
                                    String labInfo = regionString.getString("labInfo");
                                    String labConfirmation = regionString.getString("labConfirmation");

                                    SharedPreferences pref =
                                            getSharedPreferences("oDocTemporyData", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("customerCare", customerCare);
                                    editor.putString("deliveryAbout", deliveryAbout);
                                    editor.putString("deliveryInfo", deliveryInfo);
                                    editor.putString("deliveryConfirmation", deliveryConfirmation);
                                    editor.putString("labAbout", labAbout);
                                    editor.putString("labInfo", labInfo);
                                    editor.putString("labConfirmation", labConfirmation);
                                    // Written only after all seven keys were read, as in the
                                    // refresh branch.
                                    editor.apply();
                                    ODocConfig.ODOC_SUPPORT_PHONE_NUMBER = customerCare;
                                } catch (Exception x) {
                                    Log.debug("Exception", x.toString());
                                    if (callback != null) {
                                        callback.onFail(getString(R.string.msg_server_error));
                                    }
                                }
                            }

                            @Override
                            public void OnFail(String result) {
                                if (callback != null) {
                                    callback.onFail(getString(R.string.msg_server_error));
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                        if (callback != null) {
                            callback.onFail(getString(R.string.msg_server_error));
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // Token failures are only logged here, and no listener is notified.
                Log.debug(TAG, message);
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
            }
        });
    }

    /**
     * Fetches the customer configuration from CUSTOMER_URL() followed by "configuration" and
     * passes the parsed data object to configurationCallback. Token handling follows
     * checkAppVersion's two branches.
     */
    private void getCustomerConfigurations() {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                if (accessToken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String accessToken) {
                            try {
                                String url =
                                        ODocConfig.CUSTOMER_URL() + "configuration";
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                headers.put("Accept", "application/json");
                                @SuppressLint("CheckResult")
                                WebService getRegionSpecificString = new WebService(accessToken, url, new JSONObject(), false, headers, BackgroundService.this);
                                getRegionSpecificString.getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject result) {
                                        try {
                                            String data = result.getString("data");
                                            // Parsed with the shared CustomGson instance, while
                                            // the version check builds a new Gson for each
                                            // response.
                                            ConfigurationResponse config = CustomGson.gson.fromJson(data, ConfigurationResponse.class);
                                            // If no configuration listener is registered, the
                                            // parsed result is dropped.
                                            if (configurationCallback != null) {
                                                configurationCallback.onSuccess(config);
                                            }
                                        } catch (Exception x) {
                                            Log.debug("Exception", x.toString());
                                            // Parse and request failures go to callback, not
                                            // configurationCallback, so a configuration listener
                                            // hears only of success.
                                            if (callback != null) {
                                                callback.onFail(getString(R.string.msg_server_error));
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnFail(String result) {
                                        if (callback != null) {
                                            callback.onFail(getString(R.string.msg_server_error));
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                                if (callback != null) {
                                    callback.onFail(getString(R.string.msg_server_error));
                                }
                            }
                        }
                    });
                } else {
                    try {
                        String url = ODocConfig.CUSTOMER_URL() + "configuration";
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        @SuppressLint("CheckResult")
                        WebService getRegionSpecificString = new WebService(accessToken, url, new JSONObject(), false, headers, BackgroundService.this);
                        getRegionSpecificString.getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject result) {
                                try {
                                    String data = result.getString("data");
                                    // Same parsing as in the refresh branch, with the stored
                                    // token's response.
                                    ConfigurationResponse config = CustomGson.gson.fromJson(data, ConfigurationResponse.class);
                                    if (configurationCallback != null) {
                                        configurationCallback.onSuccess(config);
                                    }
                                } catch (Exception x) {
                                    Log.debug("Exception", x.toString());
                                    if (callback != null) {
                                        callback.onFail(getString(R.string.msg_server_error));
                                    }
                                }
                            }

                            @Override
                            public void OnFail(String result) {
                                if (callback != null) {
                                    callback.onFail(getString(R.string.msg_server_error));
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                        if (callback != null) {
                            callback.onFail(getString(R.string.msg_server_error));
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // As in getRegionSpecificInformation, token failures are only logged.
                Log.debug(TAG, message);
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
            }
        });
    }

    /**
     * Fetches the stored user's record by id through UserRepository and forwards the result or
     * failure to stateCallback. This method has no token step of its own.
     */
    private void getTermsAndConditions() {
        try {
            userRepository.getUserById(CommonFunctions.getPatientDetail(this).getUser().getId(), new Repository.Callback<GetUserInfoResponse>() {
                @Override
                public void onSuccess(GetUserInfoResponse result) {
                    if(stateCallback != null){
                        // If stateCallback is null, the fetched record is dropped.
                        stateCallback.onSuccess(result);
                    }
                }

                @Override
                public void onFail(String message) {
                    if (stateCallback != null) {
                        stateCallback.onFail(getString(R.string.msg_server_error));
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.debug(TAG, e.toString());
                    if (stateCallback != null) {
                        stateCallback.onFail(getString(R.string.msg_server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while reading the stored user's id, or while starting the request,
            // reaches stateCallback as a server error.
            Log.debug(TAG, e.toString());
            if (stateCallback != null) {
                stateCallback.onFail(getString(R.string.msg_server_error));
            }
        }
    }

    /**
     * Asks AppController to load ratings only when the user's role id list exists and does not
     * contain "7". For example, ["3"] triggers it, while ["7"] or a null list skips it.
     */
    private void getRatings() {
        try {
            PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(this);
            if (patientDetail.getUser().getRole_ids() != null && !patientDetail.getUser().getRole_ids().contains("7")) {
                AppController.getInstance().getRatings();
            }
        } catch (Exception e) {
            // Failures are only logged, and no listener is told.
            Log.debug(TAG, e.toString());
        }
    }
}
