/*
 * Singleton client for the scheduler service that lists a consultant's sessions, creates and
 * deletes appointments, and fetches consultants. Each method builds a URL from
 * ODocConfig.SCHEDULER_URL() and sends it through the inherited performRequest with one shared
 * header map. It then unwraps the "data" property of the reply before calling the Callback.
 * Replies without "data" go to onFail, parse failures mostly to onError, and transport errors to
 * onError or onFail depending on the method; deleteAppointment instead reports a boolean through
 * onSuccess.
 */
package com.developer.odoc.newflow.repositories;

import com.android.volley.Request;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.newflow.model.Consultant;
import com.developer.odoc.newflow.model.scheduler.Appointment;
import com.developer.odoc.newflow.model.scheduler.Session;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerRepository extends Repository {

    private static final String TAG = "SessionsRepository";

    /**
     * Path segments and JSON keys shared by the request builders and the response parsers.
     */
    private static final String SESSIONS_URL = "sessions";
    private static final String SESSION_ID = "sessionId";
    private static final String JSON_PROP_DATA = "data";
    private static final String JSON_PROP_IS_ARRAY = "isArray";
    private static final String APPOINTMENTS_URL = "appointments";
    private static final String CONSULTANTS_URL = "consultants";
    private static final String CONSULTANT_ID = "consultantId";

    /**
     * Built eagerly in the static block; the constructor is public, so other instances with their
     * own header maps can still be made.
     */
    private static final SchedulerRepository instance;

    static {
        instance = new SchedulerRepository();
    }

    /**
     * Holds only content-type headers, with no authorization entry, and the same map object is
     * passed to every request of this instance.
     */
    private Map<String, String> headers;

    public SchedulerRepository() {
        headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
    }

    public static SchedulerRepository getInstance() {
        return instance;
    }

    public void getSessions(String consultantId, Callback<List<Session>> callback) {
        // consultantId is trimmed, so " 7 " becomes sessions?consultantId=7; a null id throws here
        // before any request is made.
        String url = ODocConfig.SCHEDULER_URL() + SESSIONS_URL + "?" + CONSULTANT_ID + "=" + consultantId.trim();
        performRequest(url, new JSONObject(), headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    String dataString = response.getJSONArray(JSON_PROP_DATA).toString();
                    // Any exception while reading the array or mapping it to Session objects goes
                    // to onError, not onFail.
                    Session[] data = gson.fromJson(dataString, Session[].class);
                    callback.onSuccess(Arrays.asList(data));
                } catch (Exception e) {
                    callback.onError(e);
                    Log.debug(TAG, "Failed to parse the response");
                }
            } else {
                Log.error(TAG, "Malformed data for response from " + url);
                callback.onFail("Malformed data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            callback.onError(error);
        }, Request.Method.GET);
    }

    public void createAppointment(String sessionId, Callback<Appointment> callback) {
        String url = ODocConfig.SCHEDULER_URL() + APPOINTMENTS_URL;
        // Body shape: {"data":{"sessionId":...},"isArray":false}.
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put(SESSION_ID, sessionId);
            jsonObject.put(JSON_PROP_DATA, dataObject);
            jsonObject.put(JSON_PROP_IS_ARRAY, false);
        } catch (JSONException e) {
            Log.debug(TAG, "Failed to create request", e);
            callback.onError(e);
        }
        // Uses the performRequest overload that takes no HTTP method argument.
        performRequest(url, jsonObject, headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    // Here "data" must be an object; an array under "data" makes getJSONObject
                    // throw and leads to onError.
                    String dataString = response.getJSONObject(JSON_PROP_DATA).toString();
                    Appointment data = gson.fromJson(dataString, Appointment.class);
                    callback.onSuccess(data);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            // Only the cause of the Volley error is wrapped, so the passed exception can carry a
            // null cause.
            callback.onError(new Exception(error.getCause()));
        });
    }

    /**
     * Success ignores the body, and a failed request is reported as onSuccess(false), so onFail
     * and onError are never called here.
     */
    public void deleteAppointment(String appointmentId, Callback<Boolean> callback) {
        String url = ODocConfig.SCHEDULER_URL() + APPOINTMENTS_URL + "/" + appointmentId.trim();
        performRequest(url, new JSONObject(), headers, response -> {
            callback.onSuccess(true);
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            callback.onSuccess(false);
        }, Request.Method.DELETE);
    }

    /**
     * Passes the raw "data" array to the callback without converting it to Consultant objects.
     */
    public void getConsultants(Callback<JSONArray> callback) {
        String url = ODocConfig.SCHEDULER_URL() + CONSULTANTS_URL;
        performRequest(url, new JSONObject(), headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    JSONArray dataArray = response.getJSONArray(JSON_PROP_DATA);
                    new TypeToken<List<Consultant>>() {
                    }.getType();
                    callback.onSuccess(dataArray);
                } catch (JSONException e) {
                    Log.error(TAG, "Failed to parse response data", e);
                    callback.onFail("Malformed data");
                }
            } else {
                Log.error(TAG, "Malformed data response for " + url);
                callback.onFail("Malformed data");
            }
        }, error -> {
            Log.error(TAG, "Failed request to " + url, error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

}
