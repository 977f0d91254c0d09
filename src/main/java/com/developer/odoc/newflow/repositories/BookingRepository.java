/*
 * Creates, confirms and reads appointment bookings on the booking service. Each method builds a
 * URL from ODocConfig.BOOKING_URL and sends a JSON body through the inherited performRequest with
 * a 120000 ms (two minute) timeout. It maps the response's data member into Booking objects with
 * the inherited gson field. All four methods share one error path: a server body is read as a
 * Booking and its error message goes to onFail, or else the network error's cause goes to onError.
 * Unlike B2cSubsRepository, the shared headers map itself, not a copy, goes to every request.
 */
package com.developer.odoc.newflow.repositories;

import com.android.volley.Request;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.booking.Booking;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingRepository extends Repository {
    private static final String TAG = "BookingRepository";
    private static final String PATIENT_OVERRIDE = "patientOverride";
    private static final String SESSION = "session";
    private static final String APPOINTMENT = "appointment";
    private static final String CONSULTANT_ID = "consultantId";
    private static final String SUB_PATIENT_ID = "patientId";
    private static final String PLATFORM = "platform";
    private static final String STATUS = "status";
    private static final String BOOKINGS_URL = "bookings";
    /**
     * %s takes the booking id, so id 123 gives bookings/123 and bookings/123?method=changeStatus.
     */
    private static final String BOOKING_GET_URL = "bookings/%s";
    private static final String BOOKING_UPDATE_URL = "bookings/%s?method=changeStatus";
    private static final String JSON_PROP_DATA = "data";
    private static final String JSON_PROP_IS_ARRAY = "isArray";
    protected static final int REQUEST_TIMEOUT_MS = 120000;
    private static final BookingRepository instance = new BookingRepository();

    /**
     * Package-private, so classes in this package can read or change it, and shared by every call
     * of this instance.
     */
    Map<String, String> headers;

    public BookingRepository() {
        headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
    }

    public static BookingRepository getInstance() {
        return instance;
    }

    /**
     * Sends {data:{consultantId, platform, patientId, session, patientOverride, appointment},
     * isArray:false} by POST. patientId must not be null, since equals is called on it. The value
     * Undefined leaves patientId out, and patientOverride, built from overrideMap, is added only
     * when isPatientOverride is true.
     */
    public void createBooking(String patientId, AppointmentInterface appointmentInterface, boolean isPatientOverride, HashMap<String, String> overrideMap,  SessionInterface sessionInterface, Callback<Booking> callback) {
        String url = ODocConfig.BOOKING_URL() + BOOKINGS_URL;
        JSONObject req = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Sets the inherited gson field to CustomGson.gson, so this method's response parse
            // and every later parse through that field use it.
            gson = CustomGson.gson;
            data.put(CONSULTANT_ID, sessionInterface.consultantId);
            data.put(PLATFORM, appointmentInterface.platform);
            if (!patientId.equals("Undefined")) {
                data.put(SUB_PATIENT_ID, patientId);
            }
            // The session and appointment are turned into JSON text with CustomGson and parsed
            // back into JSONObjects, so they nest as objects rather than as quoted strings.
            data.put(SESSION, new JSONObject(CustomGson.gson.toJson(sessionInterface)));
            if (isPatientOverride) {
                data.put(PATIENT_OVERRIDE, new JSONObject(overrideMap));
            }
            data.put(APPOINTMENT, new JSONObject(CustomGson.gson.toJson(appointmentInterface)));
            req.put(JSON_PROP_DATA, data);
            req.put(JSON_PROP_IS_ARRAY, false);
        } catch (JSONException e) {
            Log.debug(TAG, "Failed to create request", e);
            callback.onError(e);
        }
        performRequest(url, req, headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    String data1  = response.getJSONObject(JSON_PROP_DATA).toString();
                    Booking booking = gson.fromJson(data1, Booking.class);
                    callback.onSuccess(booking);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            try {
                // networkResponse is null when no reply arrived, and new String decodes the body
                // with the default charset, UTF-8 on Android. The JSONObject step rejects a body
                // that is not a JSON object before Gson sees it.
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                String json = jsonObject.toString();
                Booking booking = gson.fromJson(json, Booking.class);
                // If getError() returns null, the NullPointerException is caught below as well, so
                // a missing networkResponse, a non-JSON body or a reply without an error all end
                // in onError.
                callback.onFail(booking.getError().getMessage());
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                // An Exception is still passed when the Volley error has no cause; its cause is
                // then null.
                callback.onError(new Exception(error.getCause()));
            }
        }, Request.Method.POST, REQUEST_TIMEOUT_MS);
    }

    public void confirmBooking(Booking booking, Callback<Booking> callback) {
        // Only the booking's id is used from the argument; the body sets status to the toString
        // value of BookingStatus.BOOKING_INIT.
        String url = ODocConfig.BOOKING_URL() + String.format(BOOKING_UPDATE_URL, booking.getId());
        JSONObject data = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            data.put(STATUS, Booking.BookingStatus.BOOKING_INIT.toString());
            req.put(JSON_PROP_DATA, data);
            req.put(JSON_PROP_IS_ARRAY, false);
        } catch (JSONException e) {
            Log.debug(TAG, "Failed to create request", e);
            callback.onError(e);
        }
        performRequest(url, req, headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    String data1 = response.getJSONObject(JSON_PROP_DATA).toString();
                    // Parsed with the inherited gson, which holds CustomGson.gson once
                    // createBooking has run on this instance.
                    Booking book = gson.fromJson(data1, Booking.class);
                    callback.onSuccess(book);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            try {
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                String json = jsonObject.toString();
                Booking bookingError = gson.fromJson(json, Booking.class);
                callback.onFail(bookingError.getError().getMessage());
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                callback.onError(new Exception(error.getCause()));
            }
        }, Request.Method.POST, REQUEST_TIMEOUT_MS);
    }

    public void getBooking(String bookingId, Callback<Booking> callback) {
        // String.format inserts bookingId as it is, so it must already be a valid path segment.
        String url = ODocConfig.BOOKING_URL() + String.format(BOOKING_GET_URL, bookingId);
        performRequest(url, new JSONObject(), headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    String data = response.getJSONObject(JSON_PROP_DATA).toString();
                    Booking booking = gson.fromJson(data, Booking.class);
                    callback.onSuccess(booking);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            try {
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                String json = jsonObject.toString();
                Booking booking = gson.fromJson(json, Booking.class);
                callback.onFail(booking.getError().getMessage());
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                callback.onError(new Exception(error.getCause()));
            }
        }, Request.Method.GET, REQUEST_TIMEOUT_MS);
    }

    public void getAllBooking(Callback<Booking[]> callback) {
        String url = ODocConfig.BOOKING_URL() + BOOKINGS_URL;
        performRequest(url,  new JSONObject(), headers, response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    // Unlike getBooking, data must be a JSON array here; it maps to a Booking[]
                    // that may be empty.
                    String data = response.getJSONArray(JSON_PROP_DATA).toString();
                    Booking[] book = gson.fromJson(data, Booking[].class);
                    callback.onSuccess(book);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            try {
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                String json = jsonObject.toString();
                Booking booking = gson.fromJson(json, Booking.class);
                callback.onFail(booking.getError().getMessage());
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                callback.onError(new Exception(error.getCause()));
            }
        }, Request.Method.GET, REQUEST_TIMEOUT_MS);
    }
}
