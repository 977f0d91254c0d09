/*
 * Singleton client for the Gen3 chat, general and call-events endpoints. Each public method builds
 * a URL or JSON body and sends it through the inherited performRequest, with JSON headers plus an
 * authorization header. It then turns the reply into models with CustomGson and hands them to a
 * Callback. The room, chat-history and pending-booking getters also replace a matching in-memory
 * list with each successful result. The authorization value comes from gen3Token, which is loaded
 * lazily from stored preferences or set directly, and is read through getHeaders at each call.
 * Request errors are logged and, where a callback exists, reported through onFail; the call-event
 * and voice-token posts also show a server-error toast.
 */
package com.developer.odoc.newflow.repositories;

import android.widget.Toast;

import com.android.volley.Request;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.ChatConsultation;
import com.developer.odoc.chatkit.models.RoomConsultation;
import com.developer.odoc.gen3calls.model.DocCancelled;
import com.developer.odoc.gen3calls.model.Token;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomRepository extends Repository {
    public static final String TAG = "RoomRepository";
    /**
     * Gson needs these captured generic types because a plain List.class would lose the element
     * type and give back untyped maps instead of model objects.
     */
    private static final Type ROOM_CONSULTATIONS_LIST_TYPE = new TypeToken<List<RoomConsultation>>() {
    }.getType();
    private static final Type CHAT_HISTORY_LIST_TYPE = new TypeToken<List<ChatConsultation>>() {
    }.getType();
    /**
     * Created on the first getInstance call and kept in a static field, so the cached lists and
     * token are shared by every caller afterwards.
     */
    private static RoomRepository instance = null;
    private static final Type TOKEN_DATA_TYPE = new TypeToken<Token>() {
    }.getType();
    private static final Type DOC_CANCELLED_DATA_TYPE = new TypeToken<DocCancelled>() {
    }.getType();

    /**
     * Holds the full header value with the bearer prefix already applied; null or empty means
     * getGen3Token reloads it from preferences.
     */
    private String gen3Token;

    /**
     * These three lists hold the last successful results of getPendingBookings, getConsultations
     * and getChatHistory; this class only writes them, clearing each before refilling it.
     */
    private List<RoomConsultation> pendingConsultationsArrayList = new ArrayList<>();

    private List<RoomConsultation> consultationArrayList = new ArrayList<>();

    private List<ChatConsultation> chatHistoryArrayList = new ArrayList<>();

    public static RoomRepository getInstance() {
        if (instance == null) {
            instance = new RoomRepository();
        }
        return instance;
    }

    /**
     * Fetches the non-doctor room list (is_doctor=0) for userId as a GET with an empty JSON array
     * payload; for example userId 42 gives rooms?is_doctor=0&id=42.
     */
    public void getConsultations(int userId, Callback<List<RoomConsultation>> callback) {
        String getRoomUrl = ODocConfig.GEN3_CHAT_URL() + "rooms?is_doctor=0&id=" + userId;
        JSONArray payload = new JSONArray();
        Map<String, String> headers = getHeaders();
        performRequest(getRoomUrl, payload, headers, response -> {
            Log.debug(TAG, response.toString());
            List<RoomConsultation> model = CustomGson.gson.fromJson(response.toString(), ROOM_CONSULTATIONS_LIST_TYPE);
            consultationArrayList.clear();
            // Replaces the cached consultations with the latest response, so repeated calls do not
            // accumulate entries.
            consultationArrayList.addAll(model);
            callback.onSuccess(model);
        }, error -> {
            Log.error(TAG, "Request failed", error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

    /**
     * userType is sent as the id query parameter next to room_id; for example roomId 5 and
     * userType 1 give history?room_id=5&id=1.
     */
    public void getChatHistory(Callback<List<ChatConsultation>> callback, int roomId, int userType) {
        String getChatHistoryUrl = ODocConfig.GEN3_CHAT_URL() + "history?room_id=" + roomId + "&id=" + userType;
        JSONArray payload = new JSONArray();
        Map<String, String> headers = getHeaders();
        performRequest(getChatHistoryUrl, payload, headers, response -> {
            Log.debug(TAG, response.toString());
            List<ChatConsultation> model = CustomGson.gson.fromJson(response.toString(), CHAT_HISTORY_LIST_TYPE);
            chatHistoryArrayList.clear();
            chatHistoryArrayList.addAll(model);
            callback.onSuccess(model);
        }, error -> {
            Log.error(TAG, "Request failed", error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

    /**
     * Pending bookings for userId, parsed with the same room type as getConsultations and cached
     * in pendingConsultationsArrayList on success.
     */
    public void getPendingBookings(Callback<List<RoomConsultation>> callback, int userId) {
        String getPendingBookingsUrl = ODocConfig.GEN3_CHAT_URL() + "pending_bookings?id=" + userId;
        JSONArray payload = new JSONArray();
        Map<String, String> headers = getHeaders();
        performRequest(getPendingBookingsUrl, payload, headers, response -> {
            Log.debug(TAG, response.toString());
            List<RoomConsultation> model = CustomGson.gson.fromJson(response.toString(), ROOM_CONSULTATIONS_LIST_TYPE);
            pendingConsultationsArrayList.clear();
            pendingConsultationsArrayList.addAll(model);
            callback.onSuccess(model);
        }, error -> {
            Log.error(TAG, "Request failed", error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

    /**
     * Uses the factory chat base URL and appends memberId as given; unlike getConsultations the
     * result is passed on but not cached.
     */
    public void getConsultationsByMemberId(String memberId, int userId, Callback<List<RoomConsultation>> callback) {
        String getRoomUrl = ODocConfig.GEN3_FACTORY_CHAT_URL() + "rooms?member_id=" + memberId + "&id=" + userId;
        JSONArray payload = new JSONArray();
        Map<String, String> headers = getHeaders();
        performRequest(getRoomUrl, payload, headers, response -> {
            Log.debug(TAG, response.toString());
            List<RoomConsultation> model = CustomGson.gson.fromJson(response.toString(), ROOM_CONSULTATIONS_LIST_TYPE);
            callback.onSuccess(model);
        }, error -> {
            Log.error(TAG, "Request failed", error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

    /**
     * Posts the VoIP push token as {user_id, token, user_type, device_type} to the general
     * voiptoken endpoint and passes the parsed Token to the callback.
     */
    public void updateVoiceToken(int user_id, String token, int user_type, int device_type, Callback<Token> callback) {

        try {
            JSONObject request = new JSONObject();
            request.put("user_id", user_id);
            request.put("token", token);
            request.put("user_type", user_type);
            request.put("device_type", device_type);
            String updateDocVoipToken = ODocConfig.GEN3_GENERAL_URL() + "voiptoken";
            performRequest(updateDocVoipToken, request, getHeaders(), response -> {
                Log.debug(TAG, response.toString());
                Token model = CustomGson.gson.fromJson(response.toString(), TOKEN_DATA_TYPE);
                callback.onSuccess(model);
            }, error -> {
                Log.error(TAG, "Request failed", error);
                // The error path closes any progress bar before the toast, while the catch path
                // below only toasts and fails.
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                callback.onFail("Request failed");
            }, Request.Method.POST);
        } catch (Exception e) {
            // Reached if building the body or starting the request throws synchronously; the
            // callback still gets onFail once.
            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            callback.onFail("Request failed");
        }

    }

    public void checkDoctorCancelled(String call_history_id, Callback<DocCancelled> callback) {

        // The call history id is appended as given after /doc_canceled/, and the reply is parsed
        // as a DocCancelled model.
        String checkVidcallserviceUrl = ODocConfig.GEN3_CALL_EVENTS_URL() + "/doc_canceled/" + call_history_id;
        performRequest(checkVidcallserviceUrl, new JSONObject(), getHeaders(), response -> {
            Log.debug(TAG, response.toString());
            DocCancelled model = CustomGson.gson.fromJson(response.toString(), DOC_CANCELLED_DATA_TYPE);
            callback.onSuccess(model);
        }, error -> {
            // On failure this logs and reports onFail to the callback.
            Log.error(TAG, "Request failed", error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

    // Video call lifecycle callback url
    public void updateCallEvent(String callHistoryId, String event, String roomId, Callback<Boolean> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("uuid", callHistoryId);
            // event must be a decimal integer string: "3" becomes event_id 3, while "start" makes
            // parseInt throw and lands in the catch, giving a toast and onFail with no request
            // sent.
            request.put("event_id", Integer.parseInt(event));
            request.put("room_id", roomId);
            performRequest(ODocConfig.GEN3_CALL_EVENTS_URL(), request, getHeaders(), response -> {
                Log.debug(TAG, response.toString());
                // Success reports true without reading the response body.
                callback.onSuccess(true);
            }, error -> {
                Log.error(TAG, "Request failed", error);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                callback.onFail("Request failed");
            }, Request.Method.POST);
        } catch (Exception e) {
            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            callback.onFail("Request failed");
        }
    }

    // Video call lifecycle callback url
    public void updateCallEventWithDuration(String callHistoryId, String event, String roomId, int callDuration, Callback<Boolean> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("uuid", callHistoryId);
            request.put("event_id", Integer.parseInt(event));
            request.put("room_id", roomId);
            // The duration travels as the msg string, for example 125 becomes "125"; the rest of
            // the body matches updateCallEvent.
            request.put("msg", String.valueOf(callDuration));
            performRequest(ODocConfig.GEN3_CALL_EVENTS_URL(), request, getHeaders(), response -> {
                Log.debug(TAG, response.toString());
                callback.onSuccess(true);
            }, error -> {
                Log.error(TAG, "Request failed", error);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                callback.onFail("Request failed");
            }, Request.Method.POST);
        } catch (Exception e) {
            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            callback.onFail("Request failed");
        }
    }

    /**
     * Posts a caller-built JSON body to deliver_status; results are only logged, since there is no
     * callback to notify.
     */
    public void updateDeliveredMessages(JSONObject deliveredMessages) {
        try {
            String url = ODocConfig.GEN3_CHAT_URL() + "deliver_status";
            performRequest(url, deliveredMessages, getHeaders(), response -> {
                Log.debug(TAG, response.toString());
            }, error -> {
                Log.error(TAG, "Request failed", error);
            }, Request.Method.POST);
        } catch (Exception e) {
            Log.error(TAG, "Request failed");
        }
    }

    /**
     * Built on each call, so a token changed through setGen3Token applies to the next request.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put(Constants.AUTHORIZATION, getGen3Token());
        return headers;
    }

    public String getGen3Token() {
        // Falls back to the literal "Undefined" when no Gen3Token preference exists; because that
        // result is non-empty it stays cached until setGen3Token replaces it.
        if (gen3Token == null || gen3Token.isEmpty()) {
            gen3Token = Constants.bearer_lc + CommonFunctions.getPreference(AppController.getInstance(), "Gen3Token", "Undefined");
        }
        return gen3Token;
    }

    public void setGen3Token(String token) {
        // Callers pass the raw token because the prefix is added here; passing an already prefixed
        // value would prefix it twice.
        this.gen3Token = Constants.bearer_lc + token;
    }
}
