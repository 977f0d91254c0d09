/*
 * Wraps the TPA server's REST endpoints in asynchronous methods that report back through a
 * Callback. One Retrofit instance, built with a lenient Gson and long timeouts, delivers every
 * response on the main thread. Most methods first ask AppController for a TPA access token, write
 * it into the caller's parameter map under the authorization key, and only then enqueue the
 * request. If no token can be had, the user is moved to NavigationActivity and the caller's
 * callback is never called. Replies are judged by a status field compared with the TPA success
 * constant, and on a mismatch the server's status message goes to onFail.
 */
package com.developer.odoc.newflow.repositories;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.chatkit.utils.ApiInterface;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.model.TpaAccount;
import com.developer.odoc.newflow.model.TpaCashlessHospital;
import com.developer.odoc.newflow.model.TpaClaimDetail;
import com.developer.odoc.newflow.model.TpaClaimedItem;
import com.developer.odoc.newflow.model.TpaGeneralStatus;
import com.developer.odoc.newflow.model.TpaInsurance;
import com.developer.odoc.newflow.model.TpaInsuredData;
import com.developer.odoc.newflow.model.TpaPolicies;
import com.developer.odoc.newflow.model.TpaPreApprovalDetail;
import com.developer.odoc.newflow.model.TpaPreApprovedItem;
import com.developer.odoc.newflow.model.TpaResponse;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TpaRepository extends Repository {
    public static final String TAG = "TpaRepository";
    /**
     * Shared instance, replaced rather than updated when the configured TPA URL changes, so a
     * caller still holding an older reference keeps sending to the older base URL.
     */
    private static TpaRepository instance;

    /**
     * Creates the repository on first use and returns the same instance afterwards, made again
     * when the server-URL setting has moved the TPA base.
     */
    public static TpaRepository getInstance() {
        // Any difference between the string form of the built base URL and the current setting
        // builds a whole new repository, with its own OkHttp client and Retrofit.
        if(instance == null || !instance.retrofit.baseUrl().toString().equals(ODocConfig.TPA_GENERAL_URL())) {
            instance = new TpaRepository();
        }
        return instance;
    }

    /**
     * Retrofit-generated implementation of the endpoint interface. Every request in this class
     * goes through it, and its calls do nothing until enqueue is called.
     */
    private ApiInterface apiInterface;
    /**
     * Used only by the Retrofit converter. submitAClaim and getSettlementLetter create their own
     * plain Gson to turn untyped bodies back into JSON text.
     */
    private final Gson gson;
    private Retrofit retrofit;
    /**
     * Field initializers run before the constructor body, so this client already exists when
     * Retrofit is built below. Connect and read each wait up to 600 seconds, which is ten minutes,
     * and the write timeout keeps OkHttp's default.
     */
    private OkHttpClient client = new OkHttpClient.Builder().
            connectTimeout(600, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS).build();

    private TpaRepository() {
        GsonBuilder builder = new GsonBuilder();
        // Lenient mode lets the converter accept JSON that strict parsing rejects, such as
        // unquoted names or single-quoted strings.
        builder.setLenient();
        gson = builder.create();

        // Retrofit's baseUrl(String) throws IllegalArgumentException unless the URL's path ends in
        // "/". Relative paths in ApiInterface resolve against this URL.
        // The main thread, named rather than left to Retrofit's guess of the platform (a JVM host gets its own threads).
        retrofit = new Retrofit.Builder().baseUrl(ODocConfig.TPA_GENERAL_URL()).client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        // The proxy built here turns each interface method into a Call. enqueue runs that call on
        // OkHttp's dispatcher threads, and the callback executor set above then hands the result
        // to the main looper.
        apiInterface = retrofit.create(ApiInterface.class);
    }

    /**
     * Sends params exactly as given, with no access token added, and takes no Activity because
     * nothing navigates on failure. onSuccess gets the result list when the body's status equals
     * the success constant. Any other status gives onFail with the server's statusMessage. A
     * missing body, which is what Retrofit leaves for a non-2xx HTTP reply, gives onFail with an
     * empty string.
     */
    public void getTpaUserDetails(HashMap<String, String> params, Callback<List<TpaInsurance>> callback) {
        apiInterface.getEmpUserDetails(params).enqueue(new retrofit2.Callback<TpaResponse<TpaInsurance>>() {
            @Override
            public void onResponse(Call<TpaResponse<TpaInsurance>> call, Response<TpaResponse<TpaInsurance>> response) {
                if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                    List<TpaInsurance> results = response.body().getResult();
                    callback.onSuccess(results);
                }
                else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
            }

            @Override
            public void onFailure(Call<TpaResponse<TpaInsurance>> call, Throwable t) {
                // Reached on network or I/O errors and on a body the converter cannot parse.
                // getMessage() may return null, so callers can receive a null message here.
                callback.onFail(t.getMessage());
            }
        });
    }

    /**
     * Fetches the dependents for the query in params, but only once the access token has arrived.
     * The request waits inside the token callback, so no network call for dependents starts until
     * AppController answers.
     */
    public void getTpaEmployeeDependentDetails(Activity activity, HashMap<String, String> params, Callback<List<TpaInsuredData>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The token is written into the caller's own map, so after this call the map still
                // holds the authorization entry. A map reused for a later call has that entry
                // overwritten with the newer token.
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getEmpDependentDetails(params).enqueue(new retrofit2.Callback<TpaResponse<TpaInsuredData>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaInsuredData>> call, Response<TpaResponse<TpaInsuredData>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaInsuredData> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaInsuredData>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            // A failed token fetch sends the user to NavigationActivity instead of reporting to
            // callback, so the caller's onFail is not reached on this path.
            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            // An exception while getting the token ends the same way as onFail: navigation to
            // NavigationActivity, with no call to the caller's callback.
            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });

    }

    /**
     * Posts the emergency contact fields in params once the token has arrived. The reply carries
     * only a status, so success is reported as true. No path ever passes false; every other
     * outcome goes to onFail.
     */
    public void updateEmergencyContactDetails(Activity activity, HashMap<String, String> params, Callback<Boolean> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.postEmergencyContactDetails(params).enqueue(new retrofit2.Callback<TpaGeneralStatus>() {
                    @Override
                    public void onResponse(Call<TpaGeneralStatus> call, Response<TpaGeneralStatus> response) {
                        // Here the status check is the whole result: TpaGeneralStatus has no
                        // result list to pass on.
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            callback.onSuccess(true);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaGeneralStatus> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Same token, request and status handling as getTpaEmployeeDependentDetails, yielding the list
     * of policies from the result field.
     */
    public void getTpaPolicyDetails(Activity activity, HashMap<String, String> params, Callback<List<TpaPolicies>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getTpaPolicyDetails(params).enqueue(new retrofit2.Callback<TpaResponse<TpaPolicies>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaPolicies>> call, Response<TpaResponse<TpaPolicies>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaPolicies> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaPolicies>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * No token is fetched here, so params go out exactly as the caller built them, and the method
     * takes no Activity. A non-success status or missing body reaches onFail exactly as in
     * getTpaUserDetails.
     */
    public void getTpaAccountDetails(HashMap<String, String> params, Callback<List<TpaAccount>> callback) {
                apiInterface.getAccountDetails(params).enqueue(new retrofit2.Callback<TpaResponse<TpaAccount>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaAccount>> call, Response<TpaResponse<TpaAccount>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaAccount> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaAccount>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
    }

    /**
     * Lists pre-approval requests once the token has been put into params. Status handling matches
     * the other list methods: success passes the result list and anything else passes the
     * statusMessage, or an empty string when there is no body.
     */
    public void getTpaPreApprovalsList(Activity activity, HashMap<String, String> params, Callback<List<TpaPreApprovedItem>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getPreApprovalsList(params).enqueue(new retrofit2.Callback<TpaResponse<TpaPreApprovedItem>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaPreApprovedItem>> call, Response<TpaResponse<TpaPreApprovedItem>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaPreApprovedItem> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaPreApprovedItem>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Fetches one pre-approval's details. The reply is still read through the list-shaped result
     * field, so callers receive a List even when it describes a single request.
     */
    public void getPreApprovalDetails(Activity activity, HashMap<String, String> params, Callback<List<TpaPreApprovalDetail>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getPreApprovalDetails(params).enqueue(new retrofit2.Callback<TpaResponse<TpaPreApprovalDetail>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaPreApprovalDetail>> call, Response<TpaResponse<TpaPreApprovalDetail>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaPreApprovalDetail> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaPreApprovalDetail>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Lists claims after the token step, with the same success and failure routing as
     * getTpaPreApprovalsList.
     */
    public void getTpaClaimsList(Activity activity, HashMap<String, String> params, Callback<List<TpaClaimedItem>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getClaimsList(params).enqueue(new retrofit2.Callback<TpaResponse<TpaClaimedItem>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaClaimedItem>> call, Response<TpaResponse<TpaClaimedItem>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaClaimedItem> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaClaimedItem>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Fetches a claim's details, which arrive as a list in the result field like the other
     * endpoints.
     */
    public void getClaimDetails(Activity activity, HashMap<String, String> params, Callback<List<TpaClaimDetail>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getClaimDetails(params).enqueue(new retrofit2.Callback<TpaResponse<TpaClaimDetail>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaClaimDetail>> call, Response<TpaResponse<TpaClaimDetail>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaClaimDetail> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaClaimDetail>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Uploads a claim as a multipart request: the text fields in mapObj together with one part per
     * file. The files are read only after the token arrives. The reply is untyped and is handed to
     * callback as a JSONObject.
     */
    public void submitAClaim(Activity activity, HashMap<String, String> mapObj, ArrayList<File> chosenFiles, Callback<JSONObject> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                        mapObj.put(Constants.AUTHORIZATION, data);
                        // The array has one slot per entry in chosenFiles, so a null File leaves
                        // its slot null instead of shrinking the array. An empty list builds an
                        // empty array and sends no file parts.
                        MultipartBody.Part[] mParts = new MultipartBody.Part[chosenFiles.size()];
                        MultipartBody.Part filePart = null;
                        for(int i=0;i<chosenFiles.size();i++) {
                            if (chosenFiles.get(i) != null) {
                                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), chosenFiles.get(i));
                                // Every part uses the same form field name, uploadFile, so the
                                // server receives the files as repeated values of one field, each
                                // carrying the file's own name.
                                filePart = MultipartBody.Part.createFormData("uploadFile", chosenFiles.get(i).getName(), requestFile);
                                mParts[i] = filePart;
                            }
                        }
                        apiInterface.submitAClaim(mapObj, mParts).enqueue(new retrofit2.Callback<Object>() {

                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // The body was converted into generic Java objects (maps, lists,
                                // strings and doubles), so it is written back to JSON text with a
                                // fresh Gson. Numbers come back as doubles; for example, a field
                                // sent as 42 reads as 42.0 in the JSONObject. A null body becomes
                                // the text null, which JSONObject rejects, so that case ends in
                                // onFail through the catch.
                                String responseJson = new Gson().toJson(response.body());
                                try {
                                    JSONObject apiResponse = new JSONObject(responseJson);
                                    // A reply with no status field counts as success. Only a
                                    // status that is present and differs from the success constant
                                    // leads to onFail. If statusMessage is then missing, getString
                                    // throws, and the catch reports that exception's message
                                    // instead.
                                    if(!apiResponse.has("status") || apiResponse.getString("status").equals(Constants.ODOC_TPA_SUCCESS_STATUS)) callback.onSuccess(apiResponse);
                                    else callback.onFail(apiResponse.getString("statusMessage"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onFail(e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                // Transport failures, including a file that cannot be read while
                                // the body is written, arrive here with the throwable's message.
                                callback.onFail(t.getMessage());
                            }
                        });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Fetches cashless hospitals after the token step. Unlike the other list methods, a missing
     * body or a non-success status is reported as an empty list through onSuccess, so a refusal
     * and an empty result look the same to the caller. Only a transport failure reaches onFail.
     */
    public void getTpaCashlessHospitals(Activity activity, HashMap<String, String> params, Callback<List<TpaCashlessHospital>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getCashLessHospital(params).enqueue(new retrofit2.Callback<TpaResponse<TpaCashlessHospital>>() {
                    @Override
                    public void onResponse(Call<TpaResponse<TpaCashlessHospital>> call, Response<TpaResponse<TpaCashlessHospital>> response) {
                        if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                            List<TpaCashlessHospital> results = response.body().getResult();
                            callback.onSuccess(results);
                        }
                        else callback.onSuccess(new ArrayList<>());
                    }

                    @Override
                    public void onFailure(Call<TpaResponse<TpaCashlessHospital>> call, Throwable t) {
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Fetches e-card data for the fields in map, with the token written into map first. The result
     * type is Object, so Gson fills the list with its generic forms: LinkedTreeMap for JSON
     * objects, Double for numbers, String and List otherwise. Callers must read the fields by key.
     */
    public void getTpaECard(Activity activity, HashMap<String, String> map, Callback<List<Object>> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                        map.put(Constants.AUTHORIZATION, data);
                        apiInterface.getECard(map).enqueue(new retrofit2.Callback<TpaResponse<Object>>() {
                            @Override
                            public void onResponse(Call<TpaResponse<Object>> call, Response<TpaResponse<Object>> response) {
                                // Same status rule as the typed list methods. A missing body gives
                                // onFail with an empty string, and a wrong status gives onFail
                                // with the statusMessage.
                                if(response.body() != null && response.body().getStatus().equals(Constants.ODOC_TPA_SUCCESS_STATUS)) {
                                    List<Object> results = response.body().getResult();
                                    callback.onSuccess(results);
                                }
                                else callback.onFail(response.body()!=null?response.body().getStatusMessage():"");
                            }

                            @Override
                            public void onFailure(Call<TpaResponse<Object>> call, Throwable t) {
                                callback.onFail(t.getMessage());
                            }
                        });
            }

            @Override
            public void onFail(String errorMsg) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }

    /**
     * Uses the same JSON conversion as submitAClaim, but here status is required. A reply without
     * it throws from getString and ends in onFail with the exception's message rather than
     * counting as success.
     */
    public void getSettlementLetter(Activity activity, HashMap<String, String> params, Callback<JSONObject> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                params.put(Constants.AUTHORIZATION, data);
                apiInterface.getSettlementLetter(params).enqueue(new retrofit2.Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        try {
                            // The conversion sits inside the try, so a null or non-object body
                            // also ends in onFail through the JSONException catch.
                            String responseJson = new Gson().toJson(response.body());
                            JSONObject apiResponse = new JSONObject(responseJson);
                            if(apiResponse.getString("status").equals(Constants.ODOC_TPA_SUCCESS_STATUS)) callback.onSuccess(apiResponse);
                            else callback.onFail(apiResponse.getString("statusMessage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // As elsewhere, a network or conversion failure passes the throwable's
                        // message, which may be null.
                        callback.onFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                // Token failure here also navigates to NavigationActivity, so the
                // settlement-letter callback is not reached.
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.changeactivity(activity, NavigationActivity.class);
            }
        });
    }
}
