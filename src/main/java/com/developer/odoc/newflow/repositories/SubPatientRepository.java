/*
 * Loads, creates and renames sub-patient records for a given patient through a remote API and
 * hands each result back as LiveData. Each public method first asks AppController for an access
 * token, and if the answer equals Constants.updateToken it asks for a refreshed token before
 * building the request. It then calls the inherited performRequest with JSON headers, the token as
 * the authorization header and a URL under ODocConfig.SUB_PATIENT_URL(). It parses the response's
 * "data" field with Gson into the returned LiveData. Every failure path logs, dismisses the shared
 * progress bar and shows a generic server-error toast instead of setting a value.
 */
package com.developer.odoc.newflow.repositories;

import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.SubPatientResponse;
import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPatientRepository extends Repository {
    public static final String TAG = "SubPatientRepository";

    /**
     * The one shared instance returned by getInstance; the repository keeps no other fields, so
     * all request state lives in locals and callbacks of each call.
     */
    private static SubPatientRepository newsRepository;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SubPatientRepository getInstance() {
        if (newsRepository == null) {
            newsRepository = new SubPatientRepository();
        }
        return newsRepository;
    }

    /**
     * Fetches all sub-patients of patient_id with a GET and returns a LiveData that later receives
     * the parsed array, or stays empty if the token, the request or the parsing fails.
     */
    public MutableLiveData<SubPatientResponse[]> getPatients(String patient_id) {
        // A new LiveData is made on every call, so an observer of an earlier call's object is not
        // notified by later calls.
        MutableLiveData<SubPatientResponse[]> subPatientsData = new MutableLiveData<>();

        // If getting the token fails, onFail and onError below dismiss the progress bar and show
        // a message. The LiveData then never gets a value.
        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // Constants.updateToken is a marker result rather than a usable token, so this
                // branch fetches a fresh token and sends the request with that one instead.
                if (result.equals(Constants.updateToken)) {
                    // The refresh callback here overrides only onSuccess, so any refresh outcome
                    // it does not override gets none of the outer onFail or onError handling.
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The refreshed token from this inner callback, not the outer marker
                            // result, is what goes into the authorization header.
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Accept", "application/json");
                            headers.put(Constants.AUTHORIZATION, result);

                            // With patient_id "42" this becomes SUB_PATIENT_URL() +
                            // "patients/42/subpatients/"; the trailing slash is part of the path
                            // sent.
                            String url = ODocConfig.SUB_PATIENT_URL() + "patients/" + patient_id + "/subpatients/";

                            // A GET with an empty JSONObject body; the listener order is URL,
                            // body, headers, success listener, error listener, then the HTTP
                            // method.
                            performRequest(url, new JSONObject(),
                                    headers, response -> {
                                        // A response without a "data" key is treated as a server
                                        // error even when the HTTP call itself succeeded.
                                        if (response.has("data")) {
                                            try {
                                                // getString returns the "data" value as JSON text,
                                                // which Gson then maps onto a SubPatientResponse
                                                // array; only this setValue delivers a result, and
                                                // on success the progress bar is left for the
                                                // observer to dismiss.
                                                subPatientsData.setValue(new Gson().fromJson(response.getString("data"), SubPatientResponse[].class));
                                            } catch (JSONException e) {
                                                // Only org.json's JSONException from getString is
                                                // caught here, and this branch leaves the LiveData
                                                // without a value.
                                                Log.error(TAG, e.getMessage(), e);
                                                CommonFunctions.destroyProgressBar();
                                                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // The whole response is logged so the missing "data"
                                            // field can be diagnosed from the logs.
                                            Log.error(TAG, response.toString());
                                            CommonFunctions.destroyProgressBar();
                                            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                    error -> {
                                        // Volley-level failures such as timeouts or HTTP error
                                        // codes arrive here, and the LiveData stays empty.
                                        Log.error(TAG, "Request failed", error);
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    },
                                    Request.Method.GET);
                        }
                    });
                } else {
                    // The normal path: the result is already a usable token, so the same GET is
                    // sent directly with it, without a refresh.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put(Constants.AUTHORIZATION, result);

                    String url = ODocConfig.SUB_PATIENT_URL() + "patients/" + patient_id + "/subpatients/";

                    // Same request and handlers as the refresh branch above; a change to one
                    // branch must be copied to the other to keep both token paths alike.
                    performRequest(url, new JSONObject(),
                            headers, response -> {
                                if (response.has("data")) {
                                    try {
                                        subPatientsData.setValue(new Gson().fromJson(response.getString("data"), SubPatientResponse[].class));
                                    } catch (JSONException e) {
                                        Log.error(TAG, e.getMessage(), e);
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Log.error(TAG, response.toString());
                                    CommonFunctions.destroyProgressBar();
                                    Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                }
                            },
                            error -> {
                                Log.error(TAG, "Request failed", error);
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            },
                            Request.Method.GET);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // Token retrieval failed before any request was sent, so the message is only
                // logged at debug level.
                Log.debug(TAG, errorMessage);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                // The exception is logged as text only, without its stack trace.
                Log.debug(TAG, exception.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

        // Returned right away while the token lookup and request are still pending, so callers
        // must observe it rather than read its value.
        return subPatientsData;
    }

    /**
     * Asks the server to create a new sub-patient with no fields under patient_id by POSTing an
     * empty "data" object, and returns a LiveData that later holds the single created record as
     * parsed from the response.
     */
    public MutableLiveData<SubPatientResponse> initializeEmptyObject(String emp_Id, String patient_id) {
        MutableLiveData<SubPatientResponse> initializeObjectResponse = new MutableLiveData<>();

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // JSONObject.put declares the checked JSONException, so building the
                            // body needs this try; it also catches runtime failures thrown while
                            // starting the request.
                            try {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                headers.put("Accept", "application/json");
                                headers.put(Constants.AUTHORIZATION, result);

                                JSONObject jsonObject = new JSONObject();
                                // The request body is an envelope whose "isArray" flag is false,
                                // marking "data" as a single object rather than a list.
                                jsonObject.put("isArray", false);
                                // The empty inner object gives a body of
                                // {"isArray":false,"data":{}}, so the new record starts with no
                                // fields filled in.
                                jsonObject.put("data", new JSONObject());

                                String url = ODocConfig.SUB_PATIENT_URL() + "patients/" + patient_id + "/subpatients/";

                                // The POST goes to the same collection URL that getPatients reads
                                // with GET; the HTTP method alone separates create from list.
                                performRequest(url, jsonObject,
                                        headers, response -> {
                                            if (response.has("data")) {
                                                try {
                                                    // Here "data" is parsed as one SubPatientResponse,
                                                    // not an array as in getPatients.
                                                    initializeObjectResponse.setValue(new Gson().fromJson(response.getString("data"), SubPatientResponse.class));
                                                } catch (JSONException e) {
                                                    Log.error(TAG, e.getMessage(), e);
                                                    CommonFunctions.destroyProgressBar();
                                                    Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Log.error(TAG, response.toString());
                                                CommonFunctions.destroyProgressBar();
                                                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        },
                                        error -> {
                                            Log.error(TAG, "Request failed", error);
                                            CommonFunctions.destroyProgressBar();
                                            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        },
                                        Request.Method.POST);
                            } catch (Exception ex) {
                                // A failure while building or sending the request is reported like
                                // a server error, but it is not logged.
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Direct-token path with the same body, URL and handlers as the refresh branch
                    // above.
                    try {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put(Constants.AUTHORIZATION, result);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isArray", false);
                        jsonObject.put("data", new JSONObject());

                        String url = ODocConfig.SUB_PATIENT_URL() + "patients/" + patient_id + "/subpatients/";

                        // The POST body and collection URL match the refresh branch, so both token
                        // paths create the record in the same way.
                        performRequest(url, jsonObject,
                                headers, response -> {
                                    if (response.has("data")) {
                                        try {
                                            initializeObjectResponse.setValue(new Gson().fromJson(response.getString("data"), SubPatientResponse.class));
                                        } catch (JSONException e) {
                                            Log.error(TAG, e.getMessage(), e);
                                            CommonFunctions.destroyProgressBar();
                                            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Log.error(TAG, response.toString());
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                },
                                error -> {
                                    Log.error(TAG, "Request failed", error);
                                    CommonFunctions.destroyProgressBar();
                                    Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                },
                                Request.Method.POST);
                    } catch (Exception ex) {
                        // As in the refresh branch, a local failure dismisses the progress bar and
                        // shows the error toast without logging.
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // If no token can be obtained, no POST is sent and the returned LiveData never
                // gets a value.
                Log.debug(TAG, errorMessage);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                Log.debug(TAG, exception.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

        // Callers get this before the create request has finished; its value arrives only on a
        // successful response.
        return initializeObjectResponse;
    }

    /**
     * Renames sub-patient sub_patient_id of patient_id, tagging the change with empId, and returns
     * a LiveData that later holds the updated record as the server returns it.
     */
    public MutableLiveData<SubPatientResponse> updateSubPatientInfo(String empId, String patient_id, String sub_patient_id, String sub_patient_name) {
        MutableLiveData<SubPatientResponse> updateSubPatientResponse = new MutableLiveData<>();

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // Same token check as the other methods; the refresh branch below builds exactly
                // the same update request with the refreshed token.
                if (result.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                headers.put("Accept", "application/json");
                                headers.put(Constants.AUTHORIZATION, result);

                                // With empId "E1" and a new name "Child", the body becomes
                                // {"isArray":false,"data":{"employeeId":"E1","name":"Child"}}.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("isArray", false);
                                JSONObject dataObject = new JSONObject();
                                dataObject.put("employeeId", empId);
                                dataObject.put("name", sub_patient_name);
                                jsonObject.put("data", dataObject);

                                // For patient "42" and sub-patient "7" this yields
                                // SUB_PATIENT_URL() + "patients/42/subpatients/7?method=update";
                                // the update is chosen by this query parameter on a POST rather
                                // than by the HTTP method.
                                String url = ODocConfig.SUB_PATIENT_URL() + "patients/" + patient_id + "/subpatients/" + sub_patient_id + "?method=update";

                                // POST is required here, since the "?method=update" query on the
                                // item URL is what makes this an update.
                                performRequest(url, jsonObject,
                                        headers, response -> {
                                            if (response.has("data")) {
                                                try {
                                                    // The server's copy of the record after the update
                                                    // is what the observer receives, not the values
                                                    // sent.
                                                    updateSubPatientResponse.setValue(new Gson().fromJson(response.getString("data"), SubPatientResponse.class));
                                                } catch (JSONException e) {
                                                    Log.error(TAG, e.getMessage(), e);
                                                    CommonFunctions.destroyProgressBar();
                                                    Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Log.error(TAG, response.toString());
                                                CommonFunctions.destroyProgressBar();
                                                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        },
                                        error -> {
                                            Log.error(TAG, "Request failed", error);
                                            CommonFunctions.destroyProgressBar();
                                            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        },
                                        Request.Method.POST);
                            } catch (Exception ex) {
                                // Reports a failure in building the body or starting the request,
                                // without logging it.
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Direct-token path: the same body and item URL as the refresh branch, sent
                    // with the token as returned.
                    try {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put(Constants.AUTHORIZATION, result);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isArray", false);
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("employeeId", empId);
                        dataObject.put("name", sub_patient_name);
                        jsonObject.put("data", dataObject);

                        // The URL must be built here as well as in the refresh branch; any change
                        // to it must be made in both places.
                        String url = ODocConfig.SUB_PATIENT_URL() + "patients/" + patient_id + "/subpatients/" + sub_patient_id + "?method=update";

                        // The success and error handling is identical to the refresh branch, so
                        // both token paths behave alike.
                        performRequest(url, jsonObject,
                                headers, response -> {
                                    if (response.has("data")) {
                                        try {
                                            updateSubPatientResponse.setValue(new Gson().fromJson(response.getString("data"), SubPatientResponse.class));
                                        } catch (JSONException e) {
                                            Log.error(TAG, e.getMessage(), e);
                                            CommonFunctions.destroyProgressBar();
                                            Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Log.error(TAG, response.toString());
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                },
                                error -> {
                                    Log.error(TAG, "Request failed", error);
                                    CommonFunctions.destroyProgressBar();
                                    Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                },
                                Request.Method.POST);
                    } catch (Exception ex) {
                        // A local failure leaves the LiveData empty and the user sees the generic
                        // server-error message.
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // Token failure: no update request is sent, and the shared progress bar is
                // dismissed here because no later callback will do it.
                Log.debug(TAG, errorMessage);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                Log.debug(TAG, exception.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(AppController.getInstance(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

        // Returned before the update completes; a value appears only if the response carries a
        // parseable "data" field.
        return updateSubPatientResponse;
    }

}
