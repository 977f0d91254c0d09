/*
 * Creates, confirms and flags medicine delivery requests against backend endpoints, and reports
 * each outcome through a callback the caller supplies. Each request method first asks
 * AppController for an access token. If the token equals the Constants.updateToken marker, it is
 * refreshed and the request is built with the refreshed value; otherwise the token is used as
 * given. The request building is written out twice per method, once for each branch, so both
 * copies must be kept in step. Responses are either parsed with the inherited Gson instance into
 * MedicineDeliveryRequest or read as a status flag, and a partner package can be stored on the
 * shared instance for callers to read later.
 */
package com.developer.odoc.newflow.repositories;

import android.app.Activity;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;
import com.developer.odoc.newflow.model.PartnerPackage;
import com.developer.odoc.newflow.model.QuotationRequest;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryPartnerRepository extends Repository {
    private static final String TAG = "DeliveryPartnerRepository";
    /**
     * The shared instance; every caller that sets or reads the partner package sees the same
     * value.
     */
    private static final DeliveryPartnerRepository instance = new DeliveryPartnerRepository();

    /**
     * Set and read only through the accessors below; nothing else in this class uses it, and it
     * lives as long as the shared instance.
     */
    private PartnerPackage partnerPackage;

    public static DeliveryPartnerRepository getInstance() {
        return instance;
    }

    /**
     * Asks for the delivery request with the given id to be marked confirmed. onSuccess gets the
     * request parsed from the response's data object. onFail gets the message from a failed token
     * lookup or a failed call. onError covers a token error, a response without a data object, and
     * an exception while building the call.
     */
    public void patchMedicineDeliveryRequest(Activity activity,int requestedPrescriptionId, Callback<MedicineDeliveryRequest> callback) {

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String token) {


                // Constants.updateToken is a marker, not a usable token: it means the stored token
                // must be refreshed before the call.
                if(token.equals(Constants.updateToken))
                {
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            // Inside this callback, token names the refreshed value and shadows
                            // the outer parameter of the same name.
                            try {
                                // The id is appended as a path segment, and the body carries only
                                // the new status.
                                String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS + "/" + requestedPrescriptionId;

                                JSONObject params = new JSONObject();
                                params.put("status", "confirmed");

                                new WebService(token,url, params,activity).getData(7, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject Data) {

                                        Log.debug(TAG,Data.toString());


                                        // Only the data object is mapped by Gson. If it is
                                        // missing, getJSONObject throws and the caller gets
                                        // onError instead of a partial result.
                                        try {
                                            String quotationData = Data.getJSONObject("data").toString();
                                            MedicineDeliveryRequest medicineDeliveryRequest = gson.fromJson(
                                                    quotationData,
                                                    MedicineDeliveryRequest.class
                                            );

                                            callback.onSuccess(medicineDeliveryRequest);

                                        } catch (JSONException e) {
                                            callback.onError(e);
                                        }

                                    }

                                    @Override
                                    public void OnFail(String message) {
                                        callback.onFail(message);
                                    }
                                });
                            }
                            catch (Exception e) {
                                callback.onError(e);
                            }


                        }
                    });
                }
                else {

                    // Same request as the refresh branch, built with the token as returned.
                    try {
                        String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS + "/" + requestedPrescriptionId;

                        JSONObject params = new JSONObject();
                        params.put("status", "confirmed");

                        new WebService(token,url, params,activity).getData(7, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject Data) {

                                Log.debug(TAG,Data.toString());


                                try {
                                    String quotationData = Data.getJSONObject("data").toString();
                                    MedicineDeliveryRequest medicineDeliveryRequest = gson.fromJson(
                                            quotationData,
                                            MedicineDeliveryRequest.class
                                    );

                                    callback.onSuccess(medicineDeliveryRequest);

                                } catch (JSONException e) {
                                    callback.onError(e);
                                }

                            }

                            @Override
                            public void OnFail(String message) {
                                callback.onFail(message);
                            }
                        });
                    }
                    catch (Exception e) {
                        callback.onError(e);
                    }
                }

            }

            // Token lookup failures are logged and passed straight through, so no request is made
            // for them.
            @Override
            public void onFail(String message) {

                Log.debug(TAG,message);
                callback.onFail(message);

            }

            @Override
            public void onError(Exception exception) {

                Log.debug(TAG,exception.toString());
                callback.onError(exception);

            }
        });


    }

    /**
     * Creates a delivery request for a prescription attachment with the chosen partner and
     * address. The created request is parsed from the response's data object, and results follow
     * the same onSuccess, onFail and onError routing as patchMedicineDeliveryRequest.
     */
    public void postMedicineDeliveryRequest(
            Activity activity,
            String prescriptionAttachmentUrl,
            int deliveryPartnerId,
            String address,
            QuotationRequest quotationRequest,
            Callback<MedicineDeliveryRequest> callback
    ) {


        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String token) {


                if(token.equals(Constants.updateToken))
                {
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Here, response is the refreshed access token, which is passed to
                            // WebService as its token below.
                            try {

                                String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS;

                                JSONObject params = new JSONObject();
                                params.put("prescriptionAttachmentUrl", prescriptionAttachmentUrl);
                                params.put("partnerId", deliveryPartnerId);
                                params.put("address", address);

                                // Coordinates are sent only as a pair and as strings; if either is
                                // null, both are left out.
                                if (quotationRequest.getDeliveryLocationLongitude() != null && quotationRequest.getDeliveryLocationLatitude() != null) {
                                    params.put("longitude", String.valueOf(quotationRequest.getDeliveryLocationLongitude()));
                                    params.put("latitude", String.valueOf(quotationRequest.getDeliveryLocationLatitude()));
                                }
                                // Delivery method and gen1Id are sent only when no package is
                                // selected, and an oLab partner gets no delivery method. Example:
                                // no package, integration type oLab and gen1Id 12 give a body with
                                // gen1Id 12 and no deliveryMethod. With a package selected,
                                // neither field is sent.
                                if (!quotationRequest.getPackageSelected()) {
                                    if (!quotationRequest.getDeliveryPartnerIntegrationType().equals("oLab")) {
                                        if (quotationRequest.getStandardDeliverySelected())
                                            params.put("deliveryMethod", "standard");
                                        else
                                            params.put("deliveryMethod", "express");
                                    }

                                    // -1 marks an absent gen1 id, so that value is left out of the
                                    // body.
                                    if (quotationRequest.getGen1Id() != -1)
                                        params.put("gen1Id", quotationRequest.getGen1Id());
                                }

                                new WebService(response,url,params,activity).getData(1,
                                        new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject Data) {
                                        Log.debug("Response",Data.toString());

                                        try {
                                            String quotationData = Data.getJSONObject("data").toString();
                                            MedicineDeliveryRequest medicineDeliveryRequest = gson.fromJson(
                                                    quotationData,
                                                    MedicineDeliveryRequest.class
                                            );

                                            callback.onSuccess(medicineDeliveryRequest);



                                        } catch (JSONException e) {
                                            callback.onError(e);
                                        }

                                    }

                                    @Override
                                    public void OnFail(String message) {
                                        callback.onFail(message);

                                    }
                                });
                            }
                            catch (Exception e) {
                                callback.onError(e);
                            }
                        }
                    });
                }
                else {

                    // Same body rules as the refresh branch; any change to these fields must be
                    // made in both places.
                    try {

                        String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS;

                        JSONObject params = new JSONObject();
                        params.put("prescriptionAttachmentUrl", prescriptionAttachmentUrl);
                        params.put("partnerId", deliveryPartnerId);
                        params.put("address", address);

                        if (quotationRequest.getDeliveryLocationLongitude() != null && quotationRequest.getDeliveryLocationLatitude() != null) {
                            params.put("longitude", String.valueOf(quotationRequest.getDeliveryLocationLongitude()));
                            params.put("latitude", String.valueOf(quotationRequest.getDeliveryLocationLatitude()));
                        }
                        if (!quotationRequest.getPackageSelected()) {
                            if (!quotationRequest.getDeliveryPartnerIntegrationType().equals("oLab")) {
                                if (quotationRequest.getStandardDeliverySelected())
                                    params.put("deliveryMethod", "standard");
                                else
                                    params.put("deliveryMethod", "express");
                            }

                            if (quotationRequest.getGen1Id() != -1)
                                params.put("gen1Id", quotationRequest.getGen1Id());
                        }

                        new WebService(token,url,params,activity).getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject Data) {
                                Log.debug("Response",Data.toString());

                                try {
                                    String quotationData = Data.getJSONObject("data").toString();
                                    MedicineDeliveryRequest medicineDeliveryRequest = gson.fromJson(
                                            quotationData,
                                            MedicineDeliveryRequest.class
                                    );

                                    callback.onSuccess(medicineDeliveryRequest);



                                } catch (JSONException e) {
                                    callback.onError(e);
                                }

                            }

                            @Override
                            public void OnFail(String message) {
                                callback.onFail(message);

                            }
                        });
                    }
                    catch (Exception e) {
                        callback.onError(e);
                    }

                }
            }

            // Token lookup failures are logged and forwarded unchanged, without a request being
            // made.
            @Override
            public void onFail(String message) {

                Log.debug(TAG,message);
                callback.onFail(message);

            }

            @Override
            public void onError(Exception exception) {

                Log.debug(TAG,exception.toString());
                callback.onError(exception);

            }
        });



    }

    /**
     * Flags a chat room, keyed by consultation id, as having a lab or medicine request: exactly
     * one of is_lab_requested or is_med_requested is set to 1. The callback gets true or false
     * from the response's status field. It gets onError when that field can't be read as a boolean
     * or building the call throws, and onFail for a failed call or token lookup.
     */
    public void putMedicineDeliveryRequest(Activity activity, String consultationId, boolean isLabRequested, Callback<Boolean> callback) {


        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String token) {


                if(token.equals(Constants.updateToken))
                {
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            try {

                                // The Authorization header carries the token from RoomRepository,
                                // not the access token; the access token is passed to WebService
                                // separately.
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                headers.put("Accept", "application/json");
                                headers.put(Constants.AUTHORIZATION, RoomRepository.getInstance().getGen3Token());

                                // The consultation id becomes the room path segment exactly as
                                // given.
                                String url = ODocConfig.GEN3_CHAT_URL() + "rooms/" + consultationId;

                                JSONObject params = new JSONObject();
                                if(isLabRequested)
                                    params.put("is_lab_requested", 1);
                                else
                                    params.put("is_med_requested", 1);

                                new WebService(token, url, params, false, headers,activity).getData(2, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject Data) {
                                        Log.debug(TAG, Data.toString());

                                        try {
                                            // The status field alone decides the result; a
                                            // response without it goes to onError instead of
                                            // false.
                                            if (Data.getBoolean("status")) {
                                                callback.onSuccess(true);
                                            } else {
                                                callback.onSuccess(false);
                                            }

                                        } catch (JSONException e) {
                                            callback.onError(e);
                                        }

                                    }

                                    @Override
                                    public void OnFail(String message) {
                                        callback.onFail(message);
                                    }
                                });
                            }
                            catch (Exception e) {
                                callback.onError(e);
                            }


                        }
                    });
                }
                else {

                    // Same request as the refresh branch, using the token as returned.
                    try {

                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        headers.put(Constants.AUTHORIZATION, RoomRepository.getInstance().getGen3Token());

                        String url = ODocConfig.GEN3_CHAT_URL() + "rooms/" + consultationId;

                        JSONObject params = new JSONObject();
                        if(isLabRequested)
                            params.put("is_lab_requested", 1);
                        else
                            params.put("is_med_requested", 1);

                        new WebService(token, url, params, false, headers,activity).getData(2, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject Data) {
                                Log.debug(TAG, Data.toString());

                                try {
                                    if (Data.getBoolean("status")) {
                                        callback.onSuccess(true);
                                    } else {
                                        callback.onSuccess(false);
                                    }

                                } catch (JSONException e) {
                                    callback.onError(e);
                                }

                            }

                            @Override
                            public void OnFail(String message) {
                                callback.onFail(message);
                            }
                        });
                    }
                    catch (Exception e) {
                        callback.onError(e);
                    }
                }

            }

            @Override
            public void onFail(String message) {

                Log.debug(TAG,message);
                callback.onFail(message);

            }

            @Override
            public void onError(Exception exception) {

                Log.debug(TAG,exception.toString());
                callback.onError(exception);

            }
        });



    }

    /**
     * Returns whatever was last set on the shared instance, or null if nothing has been set.
     */
    public PartnerPackage getPartnerPackage() {
        return partnerPackage;
    }

    /**
     * Replaces the value for every caller of the shared instance.
     */
    public void setPartnerPackage(PartnerPackage partnerPackage) {
        this.partnerPackage = partnerPackage;
    }
}
