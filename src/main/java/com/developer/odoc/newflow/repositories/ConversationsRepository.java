/*
 * Fetches conversation, consultation-status, visit-detail and delivery data for a patient from
 * backend endpoints, and passes results either to LiveData holders or to callbacks the caller
 * supplies. One eagerly built instance owns all the state: the conversation list cache, one
 * consultation-status holder shared by every patient id, and a map of visit-detail holders keyed
 * by patient status id. getConversations marks the cache as loading and fires the request.
 * processResponse then groups the returned visits by doctor into conversations, and
 * getConversationWith reads whatever list the cache holds at that moment. A returned LiveData may
 * still carry its old value when the method returns, because the result is set later by the
 * response handler.
 */
package com.developer.odoc.newflow.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.CurrentConsutationStatus;
import com.developer.odoc.Model.GetVisitDetailsModel;
import com.developer.odoc.Model.UpcomingRecentDoctorVisitModel;
import com.developer.odoc.newflow.model.Conversation;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationsRepository extends Repository {
    private static final String TAG = "ConversationsRepository";
    private static final String JSON_PROP_ACCESS_TOKEN = "access_token";
    private static final String JSON_PROP_DATA = "data";
    /**
     * Created when the class loads, and the private constructor keeps it the only instance, so
     * every caller shares the holders below.
     */
    private static final ConversationsRepository instance = new ConversationsRepository();

    /**
     * Holds the latest conversation list wrapped with a loading flag; a failed or aborted refresh
     * keeps the previous list instead of clearing it.
     */
    private MutableLiveData<Resource<List<Conversation>>> cache = new MutableLiveData<>();
    /**
     * Shared by all patient ids: a request for one patient overwrites the value seen by observers
     * of a call made for another patient.
     */
    private MutableLiveData<CurrentConsutationStatus> currentConsultationStatus = new MutableLiveData<>();

    /**
     * One holder per patient status id, so repeated getVisitDetails calls for the same id return
     * the same LiveData and existing observers receive the refreshed value.
     */
    private Map<Integer, MutableLiveData<GetVisitDetailsModel>> visitDetailsCache = new HashMap<>();

    private ConversationsRepository() {

    }

    public static ConversationsRepository getInstance() {
        return instance;
    }

    /**
     * Exposes the cache read-only without sending a request; it holds no value until
     * getConversations has set one.
     */
    public LiveData<Resource<List<Conversation>>> getCache() {
        return cache;
    }

    /**
     * Returns the authentication token used when authenticating to chat server
     * @param callback the result callback of the request
     */
    public void getChatAuthenticationToken(Callback<String> callback) {
        String url = ODocConfig.AUTH_URL() + "v1/firebaseTokens";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // Posts an empty JSON body and expects the token at data.access_token. A null response, a
        // missing data object or a missing access_token reports onFail, a JSON read error reports
        // onError, and a request failure reports onError wrapping the error's cause.
        performRequest(url, new JSONObject(), headers, response -> {
            if (response == null || !response.has(JSON_PROP_DATA)) {
                callback.onFail("Malformed data");
            }
            else {
                try {
                    JSONObject dataResponse = response.getJSONObject(JSON_PROP_DATA);

                    // Only returns token if token exists.
                    if (dataResponse.has(JSON_PROP_ACCESS_TOKEN)) {
                        callback.onSuccess(dataResponse.getString(JSON_PROP_ACCESS_TOKEN));
                    }
                    else {
                        callback.onFail("Malformed data");
                    }
                }
                catch (JSONException e) {
                    callback.onError(e);
                }
            }
        }, error -> callback.onError(new Exception(error.getCause())));
    }

    /**
     * Retrieves the status of whether user is currently in consultation with a doc or not.
     * @param patientId the id of the patient
     * @return a live data of the current consultation status
     */
    public LiveData<CurrentConsutationStatus> getCurrentStatus(int patientId) {
        String url = ODocConfig.SERVICE_URL() + ODocConfig.IsInConsultation;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PatientId", patientId);

            // The request is sent only if the PatientId put succeeds, and the holder is returned
            // at once, to be filled when Gson parses the response. On a request failure only a log
            // line is written, so the holder keeps its prior value.
            performRequest(url, jsonObject,
                    response -> {
                        CurrentConsutationStatus c = gson.fromJson(response.toString(), CurrentConsutationStatus.class);
                        currentConsultationStatus.setValue(c);
                    },
                    error -> Log.error(TAG, "Failed call to " + patientId + ODocConfig.IsInConsultation, error)
            );
        } catch (JSONException e) {
            Log.error(TAG, "Failed to create request ", e);
        }

        return currentConsultationStatus;
    }


    /**
     * Retrieves all historical conversation and current ongoing conversations of a given patient.
     * @param patientId the id of the logged in patient
     * @return a live data array of conversations
     */
    public LiveData<Resource<List<Conversation>>> getConversations(int patientId) {
        String url = ODocConfig.SERVICE_URL() + ODocConfig.GetUpcomingRecentDoctorVisit;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PatientId", patientId);
        }
        catch (JSONException e) {
            // If the body can't be built, no request is sent and the cache is returned untouched,
            // without a loading flag.
            return cache;
        }

        // Set the current value of the request to be a loading state
        cache.setValue(new Resource<>(cache.getValue(), true));

        // On success processResponse replaces the list. On failure the old list is kept and only
        // the loading flag is cleared.
        performRequest(url, jsonObject,
                this::processResponse,
                error -> {
                    Log.error(TAG, "Failed to retrieve data", error);
                    cache.setValue(new Resource<>(cache.getValue(), false));
                }
        );

        return cache;
    }

    /**
     * Requests delivery medrep for prescriptionId
     * @param prescriptionId The Id of the prescription to deliver
     * @param callback The result of the request
     */
    public void requestPrescriptionDelivery(int prescriptionId, Callback<Boolean> callback) {
        // The callback is tri-state. It gets true when the response's result field equals
        // Constants.success and false for any other result value. It gets null when the body can't
        // be built, the result field can't be read, or the request fails; onFail and onError are
        // never called.
        final String url = ODocConfig.SERVICE_URL() + ODocConfig.UpdateStatusMobilePharmacy;

        JSONObject params = new JSONObject();
        try {
            params.put(Constants.PatientPrescriptionID, prescriptionId);
            params.put(Constants.MobilePharmacy, true);

            performRequest(url, params, response -> {

                        try {
                            if (Constants.success.equals(response.getString(Constants.result))) {
                                callback.onSuccess(true);
                            } else {
                                callback.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            callback.onSuccess(null);
                            Log.error(TAG, "Failed to process response", e);
                        }
                    },
                    error -> {
                        Log.error(TAG, "Request failed ", error.getCause());
                        callback.onSuccess(null);

                    });
        } catch (JSONException e) {
            Log.error(TAG, "Request failed ", e);
            callback.onSuccess(null);
        }
    }

    /**
     * Retrieves the medicine delivery request details for gen1Id
     * @param gen1Id The gen1 id to look up the delivery requests for
     * @param callback The result of the request
     */
    public void getDeliveryDetails(int gen1Id, Callback<JSONObject> callback) {

        // The delivery request is only built inside this token callback, so the caller's result
        // always arrives through the callback, never as a return value.
        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String response) {

                // Constants.updateToken is a marker meaning the stored token must be refreshed; in
                // that case the request uses the token updateAccessToken returns, otherwise the
                // token as given. Both branches build the same request, so a change to one must be
                // repeated in the other.
                if(response.equals(Constants.updateToken))
                {
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String response) {

                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Accept", "application/json");
                            headers.put(Constants.AUTHORIZATION, response);

                            // gen1Id travels in the query string, while the body is an empty JSON
                            // object.
                            final String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS + "?gen1Id=" + gen1Id ;

                            try {
                                // A response containing a data key is passed on whole, not just
                                // its data part. A response without it, a request error or a
                                // thrown exception yields null instead. Every one of these paths
                                // also dismisses the shared progress bar.
                                performRequest(url, new JSONObject(), headers, response1 -> {
                                    if (response1.has("data")) {
                                        callback.onSuccess(response1);
                                        CommonFunctions.destroyProgressBar();
                                    } else {
                                        Log.error(TAG, response1.toString());
                                        CommonFunctions.destroyProgressBar();
                                        callback.onSuccess(null);
                                    }
                                }, error -> {
                                    Log.error(TAG, "Request failed", error);
                                    CommonFunctions.destroyProgressBar();
                                    callback.onSuccess(null);
                                }, 0);
                            } catch (Exception e) {
                                Log.error(TAG, "Request failed ", e);
                                CommonFunctions.destroyProgressBar();
                                callback.onSuccess(null);
                            }
                        }

                    });
                }
                else {

                    // Same headers, URL and handling as the refresh branch, but with the token
                    // exactly as getAccessToken returned it.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put(Constants.AUTHORIZATION, response);

                    final String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS + "?gen1Id=" + gen1Id ;

                    try {
                        performRequest(url, new JSONObject(), headers, response1 -> {
                            if (response1.has("data")) {
                                callback.onSuccess(response1);
                                CommonFunctions.destroyProgressBar();
                            } else {
                                Log.error(TAG, response1.toString());
                                CommonFunctions.destroyProgressBar();
                                callback.onSuccess(null);
                            }
                        }, error -> {
                            Log.error(TAG, "Request failed", error);
                            CommonFunctions.destroyProgressBar();
                            callback.onSuccess(null);
                        }, 0);
                    } catch (Exception e) {
                        Log.error(TAG, "Request failed ", e);
                        CommonFunctions.destroyProgressBar();
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // A token lookup failure also ends in onSuccess(null), so callers get the same
                // null as for a failed request and must treat null as failure.
                Log.debug(TAG,message);
                CommonFunctions.destroyProgressBar();
                callback.onSuccess(null);

            }

            @Override
            public void onError(Exception exception) {

                Log.debug(TAG,exception.toString());
                CommonFunctions.destroyProgressBar();
                callback.onSuccess(null);

            }
        });



    }

    /**
     * Requests investigation medrep for prescriptionId
     * @param prescriptionId The Id of the prescription to deliver
     * @param callback The result of the request
     */
    public void requestInvestigationVisit(int prescriptionId, Callback<Boolean> callback) {
        // Same tri-state true, false or null contract as requestPrescriptionDelivery, but against
        // the mobile lab status endpoint; the body uses the same two parameter keys.
        final String url = ODocConfig.SERVICE_URL() + ODocConfig.UpdateStatusMobileLab ;

        JSONObject params = new JSONObject();
        try {
            params.put(Constants.PatientPrescriptionID, prescriptionId);
            params.put(Constants.MobilePharmacy, true);

            performRequest(url, params, response -> {
                        try {
                            if (Constants.success.equals(response.getString(Constants.result))) {
                                callback.onSuccess(true);
                            } else {
                                callback.onSuccess(false);
                            }
                        } catch (JSONException e) {
                            callback.onSuccess(null);
                            Log.error(TAG, "Failed to process response", e);
                        }
                    },
                    error -> {
                        Log.error(TAG, "Request failed ", error.getCause());
                        callback.onSuccess(null);

                    });
        } catch (JSONException e) {
            Log.error(TAG, "Request failed ", e);
            callback.onSuccess(null);
        }
    }

    /**
     * Find the conversation with the doctor of doctorId
     */
    public Conversation getConversationWith(int doctorId) {
        // Reads only the list the cache currently holds and sends no request, so it returns null
        // until a conversation list has been set. The scan returns the first conversation whose
        // doctor id matches, and processResponse builds one conversation per doctor id.
        Resource<List<Conversation>> resource = cache.getValue();
        if (resource == null || resource.data == null) {
            return null;
        }
        if(cache.getValue() == null) return null;

        for (Conversation c : resource.data ) {
            if (c.getDoctorId() == doctorId)
                return c;
        }

        return null;
    }

    /**
     * Each call sends a new request even when a holder for the id already exists; reusing the
     * holder lets earlier observers see the new result. Request errors are ignored, so the holder
     * keeps whatever value it had, possibly none.
     */
    public LiveData<GetVisitDetailsModel> getVisitDetails(int patientStatusId) {
        String url = ODocConfig.SERVICE_URL() + ODocConfig.GetVisitDetails;
        JSONObject jsonObject = new JSONObject();
        MutableLiveData<GetVisitDetailsModel> mutableLiveData = visitDetailsCache.get(patientStatusId);
        if (mutableLiveData == null)
            mutableLiveData = new MutableLiveData<>();

        try {
            jsonObject.put("PatientStatusId", patientStatusId);
        }
        catch (JSONException e) {
            // When the body can't be built, no request is sent. If no holder existed, a new one is
            // returned without being stored in the map.
            return mutableLiveData;
        }

        // A lambda may only capture effectively final locals, and mutableLiveData is reassigned
        // above, so this copy is what the success handler writes to.
        MutableLiveData<GetVisitDetailsModel> liveData = mutableLiveData;
        performRequest(url, jsonObject,
                response -> liveData.setValue(gson.fromJson(response.toString(), GetVisitDetailsModel.class)),
                error -> {}
        );

        // For an id already in the map, this puts the same instance back.
        visitDetailsCache.put(patientStatusId, mutableLiveData);
        return mutableLiveData;
    }

    /**
     * Process response of getUpcomingRecentDoctorVisit into a list of conversations
     * @param response the JSON response received from the endpoint
     */
    private void processResponse(JSONObject response) {
        // Parse String response into object model
        String jsonString = String.valueOf(response);
        // Gson maps the whole response onto the model. If the model or its RecentDoctorVisit list
        // comes back null, no value is set at all, so the loading flag raised by getConversations
        // stays on.
        UpcomingRecentDoctorVisitModel upcomingRecentDoctorVisitModel = gson.fromJson(
                jsonString,
                UpcomingRecentDoctorVisitModel.class
        );

        // Visits are grouped per doctor while the queue records each doctor id in the order it
        // first appears, because HashMap iteration order is undefined. Example: visits for doctors
        // 7, 3, 7 give groups 7: [first, third] and 3: [second], and conversations are built in
        // the order 7, then 3.
        Map<Integer, List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit>> visitsPerDoctor = new HashMap<>();
        Queue<Integer> doctorIds = new LinkedList<>();

        if (upcomingRecentDoctorVisitModel != null && upcomingRecentDoctorVisitModel.RecentDoctorVisit != null) {
            // Parse doctor visits and process it into a set of conversations
            for (UpcomingRecentDoctorVisitModel.RecentDoctorVisit doctorVisit : upcomingRecentDoctorVisitModel.RecentDoctorVisit) {
                List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> visits =  visitsPerDoctor.get(doctorVisit.DoctorID);
                preCache(doctorVisit);
                if (visits == null) {
                    visits = new ArrayList<>();
                    visitsPerDoctor.put(doctorVisit.DoctorID, visits);
                    // Make sure that order is left intact
                    doctorIds.offer(doctorVisit.DoctorID);
                }
                visits.add(doctorVisit);
            }

            List<Conversation> conversationList = new ArrayList<>();
            while (!doctorIds.isEmpty()) {
                final int id = doctorIds.remove();
                // Each group holds that doctor's visits in response order, and getConversation
                // turns the group into one conversation or returns null.
                Conversation c = Conversation.getConversation(visitsPerDoctor.get(id));

                // A single group that can't be turned into a conversation aborts the whole update.
                // The cache keeps its previous list in that case and only its loading flag is cleared.
                if (c == null) {
                    Log.error(TAG, "Failed to parse visit set to conversation");
                    cache.setValue(new Resource<>(cache.getValue(), false));
                    return;
                }
                else
                    conversationList.add(c);
            }

            // The new list replaces the old one entirely and clears the loading flag; an empty
            // visit list yields an empty conversation list here.
            cache.setValue(new Resource<>(conversationList, false));
        }
    }

    private void preCache(UpcomingRecentDoctorVisitModel.RecentDoctorVisit visit) {
    }
}
