package com.developer.odoc;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.RatingResponse;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.singleton.LeapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.facebook.FacebookSdk;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.odoc.callkit.CallKit;
import life.odoc.logger.Log;
import life.odoc.messaging.MessageTransport;
import life.odoc.messaging.Notifier;
import life.odoc.patientsdk.OdocPatientSdk;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import util.PicassoInit;

/**
 * The application: starts the libraries, owns the network stack (Volley queue and OkHttp client,
 * both sending every request to the server-URL setting) and the session of the signed-in patient
 * (tokens, refresh, logout).
 */
public class AppController extends Application {
    public static final String TAG = "AppController";
    /**
     * Written by NavigationActivity's server dialog into that activity's preferences.
     */
    public static final String SERVER_URL_PREFERENCE = "life.odoc.server.url";
    /**
     * Activity.getPreferences names the file after the activity's class less the app's package.
     */
    private static final String SERVER_URL_PREFERENCES = "drawer.NavigationActivity";
    /**
     * Kept in "backendFlags", which logout leaves alone: the push token belongs to the device.
     */
    private static final String PUSH_TOKEN = "PushToken";
    private static final String DEVICE_PREFERENCES = "backendFlags";

    private static AppController mInstance;
    /**
     * Gets {"isLoginMsg": true, "responseStatus": false} when the session is ended by force.
     */
    private static Repository.Callback<JSONObject> loginListener;

    private RequestQueue mRequestQueue;
    private OkHttpClient httpClient;
    private RecaptchaTasksClient recaptchaTasksClient;
    private Notifier notifier;
    /**
     * The stored session (JSON) since setup: the user's logout still has its token after the
     * caller has cleared the stored one.
     */
    private String session;
    /**
     * Callbacks waiting for the token refresh in progress; null when none runs.
     */
    private List<Repository.Callback<String>> pendingRefresh;

    /**
     * Kept here: SharedPreferences holds its listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener serverUrlListener = (preferences, key) -> {
        if (SERVER_URL_PREFERENCE.equals(key)) {
            loadServerUrl();
        }
    };

    private final BroadcastReceiver forcePollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (notifier != null && !notifier.isDestroyed()) {
                notifier.forcePoll();
            }
        }
    };

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static void attachListener(Repository.Callback<JSONObject> callback) {
        loginListener = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        loadServerUrl();
        getSharedPreferences(SERVER_URL_PREFERENCES, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(serverUrlListener);

        // Facebook first: CleverTap, Leap and the analytics read the context through FacebookSdk.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.setClientToken(getString(R.string.facebook_client_token));
        FacebookSdk.sdkInitialize(this);
        // Once per process: a second Application (as under tests) keeps the first.
        if (AnalyticsSingleton.getInstance() == null) {
            AnalyticsSingleton.initialize(this);
        }
        CleverTapSingleton.getInstance();
        LeapSingleton.getInstance();
        // Leap's own SDK is not started: Leap.start needs the vendor's project key and service.
        // Firebase (analytics, crashlytics, perf, messaging) is not started: there is no Firebase
        // project configuration.

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("SFUIText-Regular.otf")
                .build());
        try {
            PicassoInit.setup(this, getHttpClient());
        } catch (IllegalStateException e) {
            // Picasso's singleton is set once per process; a second Application keeps it.
            Log.debug(TAG, "Picasso already set up", e);
        }
        OdocPatientSdk.init(this);
        // Branch is not started: it needs the vendor's key and reports to the vendor's servers.
        CallKit.init(this, false, ODocConfig.server("https://chat.example/"));
        Recaptcha.fetchTaskClient(this, getString(R.string.recaptcha_site_key))
                .addOnSuccessListener(client -> recaptchaTasksClient = client)
                .addOnFailureListener(e -> Log.error(TAG, "reCAPTCHA client unavailable", e));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(forcePollReceiver, new IntentFilter(Notifier.FORCE_POLL_REQUEST_ACTION));
        PatientCreateResponse patient = getPatient();
        if (patient != null && patient.getUser() != null) {
            setup(patient);
        }
    }

    /**
     * The server URL stored by the server dialog becomes the override of ODocConfig, at start and
     * whenever it is stored again.
     */
    private void loadServerUrl() {
        String url = getSharedPreferences(SERVER_URL_PREFERENCES, MODE_PRIVATE).getString(SERVER_URL_PREFERENCE, null);
        if (!TextUtils.isEmpty(url)) {
            ODocConfig.devServiceUrlOverride = url;
        }
        if (CallKit.getInstance() != null) {
            CallKit.getInstance().serverEndpoint = ODocConfig.server("https://chat.example/");
        }
    }

    // network

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new PatchStack());
        }
        return mRequestQueue;
    }

    /**
     * Volley's HttpURLConnection stack, sending each URL to the server setting. A connection that refuses PATCH
     * (the JVM's, unlike Android's) sends it as a POST naming PATCH in X-HTTP-Method-Override.
     */
    private static final class PatchStack extends HurlStack {
        PatchStack() {
            super(ODocConfig::server);
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
            try {
                return super.executeRequest(request, additionalHeaders);
            } catch (ProtocolException e) {
                if (request.getMethod() != Request.Method.PATCH) {
                    throw e;
                }
                Map<String, String> headers = new HashMap<>(additionalHeaders);
                headers.put("X-HTTP-Method-Override", "PATCH");
                Request<Object> post = new Request<Object>(Request.Method.POST, request.getUrl(), null) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return request.getHeaders();
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return request.getBody();
                    }

                    @Override
                    public String getBodyContentType() {
                        return request.getBodyContentType();
                    }

                    @Override
                    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                        return null;
                    }

                    @Override
                    protected void deliverResponse(Object response) {
                    }
                };
                post.setRetryPolicy(request.getRetryPolicy());
                return super.executeRequest(post, headers);
            }
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * The app's OkHttp client: every request goes to the server-URL setting. Clients with other
     * settings derive from it with newBuilder().
     */
    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            Interceptor toServer = chain -> chain.proceed(chain.request().newBuilder()
                    .url(ODocConfig.server(chain.request().url().toString())).build());
            httpClient = new OkHttpClient.Builder().addInterceptor(toServer).build();
        }
        return httpClient;
    }

    public RecaptchaTasksClient getRecaptchaTasksClient() {
        return recaptchaTasksClient;
    }

    // session

    /**
     * The signed-in patient as stored, or null.
     */
    public PatientCreateResponse getPatient() {
        return CommonFunctions.getPatientDetail(this);
    }

    /**
     * After login (and at start with a stored session): the user id goes to the logs and the
     * analytics, and the messaging notifier starts for this user.
     */
    public void setup(PatientCreateResponse patient) {
        session = new Gson().toJson(patient);
        String userId = String.valueOf(patient.getUser().getId());
        Log.setUserId(userId);
        AnalyticsSingleton.getInstance().setUserId(userId);
        startNotifier(userId);
    }

    /**
     * Hands back the access token as stored ("Bearer ..."). Before login it is "" (the public
     * calls need none); once it has expired, Constants.updateToken asks the caller for
     * updateAccessToken; once the refresh token has expired too, the session is over: onFail.
     */
    public void getAccessToken(Repository.Callback<String> callback) {
        PatientCreateResponse patient = getPatient();
        if (patient == null || patient.getAuth() == null) {
            callback.onSuccess("");
            return;
        }
        PatientCreateResponse.Auth auth = patient.getAuth();
        if (!expired(auth.getAuthTokenExpireAt())) {
            callback.onSuccess(auth.getAuthToken());
        } else if (!expired(auth.getRefreshTokenExpireAt())) {
            callback.onSuccess(Constants.updateToken);
        } else {
            callback.onFail("Session expired");
        }
    }

    /**
     * Exchanges the refresh token for new tokens, stores them and hands back the new access token.
     * A refresh the server refuses ends the session (logoutUser). Calls made while a refresh runs
     * wait for it.
     */
    public void updateAccessToken(Repository.Callback<String> callback) {
        PatientCreateResponse patient = getPatient();
        if (patient == null || patient.getAuth() == null) {
            callback.onFail("Not signed in");
            return;
        }
        synchronized (this) {
            if (pendingRefresh != null) {
                pendingRefresh.add(callback);
                return;
            }
            pendingRefresh = new ArrayList<>();
            pendingRefresh.add(callback);
        }
        UserRepository.getInstance().refreshToken(patient.getAuth().getRefreshToken(), new Repository.Callback<PatientCreateResponse>() {
            @Override
            public void onSuccess(PatientCreateResponse response) {
                if (response == null || !response.isSuccess() || response.getAuth() == null) {
                    refreshDone(null, "Refresh refused");
                    logoutUser();
                    return;
                }
                PatientCreateResponse stored = getPatient();
                if (stored != null) {
                    stored.setAuth(response.getAuth());
                    session = new Gson().toJson(stored);
                    CommonFunctions.setPreference(AppController.this, Constants.patientDetail, session);
                }
                refreshDone(response.getAuth().getAuthToken(), null);
            }

            @Override
            public void onFail(String message) {
                refreshDone(null, message);
            }

            @Override
            public void onError(Exception e) {
                refreshDone(null, String.valueOf(e));
                // An answer from the server (not a network failure) means the refresh token was
                // refused.
                if (e instanceof VolleyError && ((VolleyError) e).networkResponse != null) {
                    logoutUser();
                }
            }
        });
    }

    private void refreshDone(String token, String failure) {
        List<Repository.Callback<String>> waiting;
        synchronized (this) {
            waiting = pendingRefresh;
            pendingRefresh = null;
        }
        for (Repository.Callback<String> callback : waiting) {
            if (token != null) {
                callback.onSuccess(token);
            } else {
                callback.onFail(failure);
            }
        }
    }

    /**
     * Expiry times are stored as epoch milliseconds in text; no time means no expiry.
     */
    private static boolean expired(String expireAt) {
        if (TextUtils.isEmpty(expireAt)) {
            return false;
        }
        try {
            return Long.parseLong(expireAt.trim()) <= System.currentTimeMillis();
        } catch (NumberFormatException e) {
            Log.warning(TAG, "Unreadable token expiry " + expireAt);
            return false;
        }
    }

    /**
     * The token of the health insurance (TPA) session; onFail when there is none or it expired.
     */
    public void getTpaAccessToken(Repository.Callback<String> callback) {
        PatientCreateResponse tpa = CommonFunctions.getTpaPatientDetail(this);
        if (tpa == null || tpa.getAuth() == null || TextUtils.isEmpty(tpa.getAuth().getAuthToken())) {
            callback.onFail("No health insurance session");
        } else if (expired(tpa.getAuth().getAuthTokenExpireAt())) {
            callback.onFail("Health insurance session expired");
        } else {
            callback.onSuccess(tpa.getAuth().getAuthToken());
        }
    }

    /**
     * The user's logout (the caller has already stopped the services and cleared the app's data):
     * the server is told, the session ends here and the app starts again at its launcher, which
     * opens the sign-up.
     */
    public void logout(Activity activity) {
        String ended = session;
        endSession();
        if (ended != null) {
            // UserRepository.logoutUser reads the token from the stored session when it is called,
            // so the session is stored for that call only.
            CommonFunctions.setPreference(this, Constants.patientDetail, ended);
            UserRepository.getInstance().logoutUser(response -> Log.debug(TAG, "Logged out"));
            getSharedPreferences(CommonFunctions.PREFERENCES, MODE_PRIVATE).edit().clear().commit();
        }
        startAgain(activity);
        activity.finish();
    }

    /**
     * Forced logout, when no valid token can be had: the server is told, then the listener
     * (NavigationActivity) gets the failed-login message and clears the data; with no listener
     * the data is cleared here and the app starts again.
     */
    public void logoutUser() {
        PatientCreateResponse patient = getPatient();
        if (patient == null || patient.getAuth() == null) {
            sessionEnded();
            return;
        }
        UserRepository.getInstance().logoutUser(new Repository.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                sessionEnded();
            }

            @Override
            public void onFail(String message) {
                Log.warning(TAG, "Server logout failed: " + message);
                sessionEnded();
            }
        });
    }

    private void sessionEnded() {
        endSession();
        Repository.Callback<JSONObject> listener = loginListener;
        if (listener != null) {
            try {
                JSONObject message = new JSONObject();
                message.put("isLoginMsg", true);
                message.put("responseStatus", false);
                listener.onSuccess(message);
                return;
            } catch (JSONException e) {
                Log.error(TAG, "Login message", e);
            }
        }
        getSharedPreferences(CommonFunctions.PREFERENCES, MODE_PRIVATE).edit().clear().commit();
        startAgain(this);
    }

    /**
     * Opens the launcher (which routes a signed-out user to the sign-up) in place of every screen.
     */
    private void startAgain(Context from) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            from.startActivity(intent);
        }
    }

    private void endSession() {
        session = null;
        Log.setUserId(null);
        AnalyticsSingleton.getInstance().setUserId(null);
        if (notifier != null) {
            notifier.destroy();
            notifier = null;
        }
    }

    // push token

    /**
     * A new FCM token (FCMMessagingService.onNewToken): kept for the socket and the notifier, and
     * registered again with the chat backend (voiptoken) when a user is signed in.
     */
    public void setPushToken(String token) {
        getSharedPreferences(DEVICE_PREFERENCES, MODE_PRIVATE).edit().putString(PUSH_TOKEN, token).apply();
        PatientCreateResponse patient = getPatient();
        if (patient != null && patient.getUser() != null) {
            RoomRepository.getInstance().updateVoiceToken(patient.getUser().getId(), token, 2, 2,
                    data -> Log.debug(TAG, "Push token registered"));
            if (notifier != null) {
                startNotifier(String.valueOf(patient.getUser().getId()));
            }
        }
    }

    /**
     * Hands back the FCM token last received, or null when none has arrived yet.
     */
    public void fetchPushToken(Repository.Callback<String> callback) {
        callback.onSuccess(getSharedPreferences(DEVICE_PREFERENCES, MODE_PRIVATE).getString(PUSH_TOKEN, null));
    }

    /**
     * The long-poll messaging of this user, on the gen3 general API; FCM's force-poll broadcasts
     * make it poll at once.
     */
    private void startNotifier(String userId) {
        if (notifier != null) {
            notifier.destroy();
        }
        String url = ODocConfig.GEN3_GENERAL_URL();
        notifier = new Notifier.Builder(this)
                .messageTransport(new MessageTransport(getHttpClient()))
                .url(url.substring(0, url.length() - 1))
                .senderId(userId)
                .deviceId(getSharedPreferences(DEVICE_PREFERENCES, MODE_PRIVATE).getString(PUSH_TOKEN, null))
                .build();
        notifier.startListening(succeeded -> Log.debug(TAG, "Notifier registered: " + succeeded));
    }

    // ratings

    /**
     * Asks the booking service for the patient's consultations still to be rated and opens the
     * rating screen for the first one.
     */
    public void getRatings() {
        getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                if (token.equals(Constants.updateToken)) {
                    updateAccessToken(AppController.this::requestRatings);
                } else {
                    requestRatings(token);
                }
            }
        });
    }

    private void requestRatings(String token) {
        PatientCreateResponse patient = getPatient();
        if (patient == null) {
            return;
        }
        String url = ODocConfig.BOOKING_URL() + "ratings?customerId=" + Constants.PATIENT_ID_PREFIX
                + patient.getUser().getId() + "&state=" + RatingResponse.RATING_STATE_UNRATED;
        new WebService(token, url, new JSONObject(), this).getData(Request.Method.GET, new WebService.OnResult() {
            @Override
            public void OnSuccess(JSONObject response) {
                JSONArray ratings = response.optJSONArray("data");
                JSONObject rating = ratings == null ? null : ratings.optJSONObject(0);
                if (rating == null) {
                    return;
                }
                // By name: the application does not depend on the screens it opens.
                Intent intent = new Intent().setClassName(AppController.this, "com.developer.odoc.home.DoctorRatingActivity");
                for (String key : new String[]{"id", "bookingId", "consultantId", "customerId", "state"}) {
                    intent.putExtra(key, rating.optString(key));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void OnFail(String message) {
                Log.warning(TAG, "Ratings not loaded: " + message);
            }
        });
    }
}
