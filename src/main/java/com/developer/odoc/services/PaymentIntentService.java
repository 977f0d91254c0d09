/*
 * Runs payment-option operations for the current patient as queued background work and reports
 * each outcome as a local broadcast. onHandleWork reads the patient id from preferences, then
 * sends each Intent action to a handler. The handler builds a JSON request for one of the payment
 * endpoints and turns the response into success or fail broadcasts. A successful response carries
 * the patient's full option list in "Data", which processPaymentOptions turns into a static cache
 * and default option that all instances share and the static getters expose. Adding an option
 * routes on the payment type string to a type-specific request builder, and every builder reports
 * through one shared callback.
 */
package com.developer.odoc.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.payment.BankTransferPaymentOption;
import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.Model.payment.DialogPaymentOption;
import com.developer.odoc.Model.payment.KokoPaymentOption;
import com.developer.odoc.Model.payment.MintPayPaymentOption;
import com.developer.odoc.Model.payment.OoredooPaymentOption;
import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.Model.payment.StripePaymentOption;
import com.developer.odoc.cleanup.NetworkResponseCallback;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work enters through enqueueWork and onHandleWork. Responses come back into anonymous
 * NetworkResponseCallback instances, which use this service as the context for every
 * LocalBroadcastManager broadcast.
 */
public class PaymentIntentService extends oDocIntentService {
    private static final String TAG = "PaymentIntentService";

    /**
     * Passed on every enqueue of this service, so all queued intents share this one job id.
     */
    public static final int JOB_ID = 1;

    // actions - operations to be performed by payment service
    public static final String ACTION_LIST_PAYMENT_OPTIONS             = "PaymentIntentService.listPaymentOptions";
    public static final String ACTION_ADD_PAYMENT_OPTION               = "PaymentIntentService.addPaymentOption";
    public static final String ACTION_DELETE_PAYMENT_OPTION            = "PaymentIntentService." + "deletePaymentOption";
    public static final String ACTION_SET_DEFAULT_PAYMENT_OPTION       = "PaymentIntentService." + "setDefaultPayment";

    // action results - outcomes of payment operations
    public static final String ACTION_LIST_PAYMENT_OPTIONS_SUCCESS     = ACTION_LIST_PAYMENT_OPTIONS       + ".success";
    /**
     * Each result action is its request action with ".success" or ".fail" appended. For example,
     * this one is "PaymentIntentService.listPaymentOptions.fail". Receivers must register for
     * these exact strings.
     */
    public static final String ACTION_LIST_PAYMENT_OPTIONS_FAIL        = ACTION_LIST_PAYMENT_OPTIONS       + ".fail";
    public static final String ACTION_ADD_PAYMENT_OPTION_FAIL          = ACTION_ADD_PAYMENT_OPTION         + ".fail";
    public static final String ACTION_ADD_PAYMENT_OPTION_SUCCESS       = ACTION_ADD_PAYMENT_OPTION         + ".success";
    public static final String ACTION_DELETE_PAYMENT_OPTION_FAIL       = ACTION_DELETE_PAYMENT_OPTION          + ".fail";
    public static final String ACTION_DELETE_PAYMENT_OPTION_SUCCESS    = ACTION_DELETE_PAYMENT_OPTION          + ".success";
    public static final String ACTION_SET_DEFAULT_PAYMENT_OPTION_FAIL    = ACTION_SET_DEFAULT_PAYMENT_OPTION          + ".fail";
    public static final String ACTION_SET_DEFAULT_PAYMENT_OPTION_SUCCESS = ACTION_SET_DEFAULT_PAYMENT_OPTION     + ".success";

    // corporate account change types
    public static final String ADDED = "Added";
    /**
     * Sent under the TYPE extra of ACTION_CORPORATE_ACCOUNT_CHANGE. ADDED follows a successful
     * corporate add and DELETED a successful corporate delete. Receivers must compare case
     * exactly, since "Added" and "deleted" differ in capitalisation.
     */
    public static final String DELETED = "deleted";

    // action intent data keys
    public static final String FAILURE_MESSAGE = "PaymentIntentService.failureMessage";
    /**
     * DATA_LIST_PAYMENT_OPTIONS carries the cache list on a list success. DATA_ADD_PAYMENT_OPTION
     * is the extra from which onHandleWork reads the option to add.
     */
    public static final String DATA_LIST_PAYMENT_OPTIONS = ACTION_LIST_PAYMENT_OPTIONS  + ".data";
    public static final String DATA_ADD_PAYMENT_OPTION = ACTION_ADD_PAYMENT_OPTION     + ".data";
    /**
     * onHandleWork reads the option to delete from this extra name.
     */
    public static final String ACTION_DELETE_PAYMENT_OPTION_DATA = "PaymentIntentService.deletePaymentOption.data";
    public static final String ACTION_SET_DEFAULT_PAYMENT_OPTION_DATA = "PaymentIntentService.deletePaymentOption.data";

    //Action update notifiers
    public static final String ACTION_CORPORATE_ACCOUNT_CHANGE = "PaymentIntentService.corporateAccountChange";
    /**
     * Broadcast after the cache is refreshed by set-default, by delete, and by a successful add
     * through the shared callback. A plain list request does not send it.
     */
    public static final String ACTION_PAYMENT_OPTIONS_UPDATED = "PaymentIntentService.paymentOptionsUpdated";
    public static final String DATA_PAYMENT_OPTIONS_UPDATED = ACTION_PAYMENT_OPTIONS_UPDATED + ".data";
    /**
     * On add failure, holds the exception's message. The value can be null when the exception has
     * no text.
     */
    public static final String DATA_ADD_PAYMENT_OPTION_FAIL = ACTION_ADD_PAYMENT_OPTION_FAIL     + ".data";
    /**
     * On add success, holds the added option's payment type string, for example "Koko", so
     * receivers can tell which kind was added.
     */
    public static final String DATA_ADD_PAYMENT_OPTION_SUCCESS_TYPE = ACTION_ADD_PAYMENT_OPTION_SUCCESS + ".type";

    /**
     * Extra name for the ADDED or DELETED value in corporate account change broadcasts.
     */
    public static final String TYPE = "type";

    // service call API links
    public static final String API_LIST_PAYMENT_OPTIONS   					= "Payment/ListPaymentOptions";
    /**
     * Relative paths, each appended to ODocConfig.SERVICE_URL() to form the full request address.
     */
    public static final String API_ADD_PAYMENT_OPTION     					= "Payment/AddPaymentOption";
    public static final String API_DELETE_PAYMENT_OPTION  					= "Payment/DeletePaymentOption";
    public static final String API_SET_DEFAULT_PAYMENT_OPTION  					= "Payment/SetDefaultPaymentOption";


    // Local payment options cache
    private static final List <PaymentOption> paymentOptionsCache = new ArrayList<>();
    /**
     * Static, like the cache list, so both outlive a single work item and are visible to any
     * caller of the static getters. processPaymentOptions always resets the two together.
     */
    private static PaymentOption defaultPaymentOption = null;

    /**
     * Returns null until a successful response has been processed, or when the latest list has no
     * option marked default.
     */
    public static PaymentOption getDefaultPaymentOption(){
        return defaultPaymentOption;
    }


    /**
     * Built when the service instance is constructed, with this service as the context and the
     * configured publishable key. Only the Stripe add path uses it, to turn card details into a
     * token.
     */
    private final Stripe stripeService = new Stripe(this, ODocConfig.STRIPEPUBLICKEY());
    /**
     * Set at the start of every onHandleWork call and read by every request builder, so handlers
     * must only run after that assignment.
     */
    private int patientId;

    public static void enqueueWork(Context context, Intent intent)
    {
        // Delegates to the inherited enqueueWork with this class and JOB_ID. Callers supply an
        // intent whose action is one of the ACTION_ constants, with any option under the matching
        // data key.
        enqueueWork(context, PaymentIntentService.class, JOB_ID, intent);
    }




    /**
     * Set the default card for payment, then push to Server
     * @param paymentOption The payment option to become the default
     */
    private void setDefaultPaymentOption(PaymentOption paymentOption) {
        // Identifies the option by patient, type and payment id. A null option throws
        // NullPointerException at getPaymentType; the outer catch turns that into a FAIL
        // broadcast, and no request is sent.
        JSONObject request = new JSONObject();
        try {
            request.put("PatientId", patientId);
            request.put("Type", paymentOption.getPaymentType());
            request.put("PaymentId", paymentOption.getPaymentID());

            // The outcome arrives in the callback below, not as a return value, so every result is
            // reported as a broadcast.
            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_SET_DEFAULT_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // Only the exact string "Success" counts as success. Any other
                                // Result, or a missing Result or Data key (which throws
                                // JSONException), ends in the catch and a FAIL broadcast.
                                if("Success".equals(response.getString("Result"))){
                                    // The cache is rebuilt from the returned list before any
                                    // broadcast, so listeners that read the cache or the default
                                    // getter see the new default.
                                    processPaymentOptions(response.getJSONArray("Data"));
                                    broadcastPaymentOptionsUpdated();

                                    // notify UI of success
                                    Intent intent = new Intent(ACTION_SET_DEFAULT_PAYMENT_OPTION_SUCCESS);
                                    LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                                    broadcastPaymentOptionsUpdated();
                                } else {
                                    // Thrown so the non-success path shares the catch block's
                                    // failure broadcast and logging.
                                    throw new Exception("Server failed to process request");
                                }
                            } catch (Exception e) {
                                Intent intent = new Intent(ACTION_SET_DEFAULT_PAYMENT_OPTION_FAIL);
                                LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                                Log.error(TAG, "Failed to set default payment method", e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            // Transport-level failure reported by the request layer. It broadcasts
                            // FAIL with no message extra, the same as a server rejection.
                            Intent intent = new Intent(ACTION_SET_DEFAULT_PAYMENT_OPTION_FAIL);
                            LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                            Log.error(TAG, "Failed to set default payment method",error);
                        }
                    }
            );

        } catch (Exception e) {
            // Reached when building the JSON or starting the request throws. UI listeners get the
            // same FAIL action as for a server-side failure.
            Intent intent = new Intent(ACTION_SET_DEFAULT_PAYMENT_OPTION_FAIL);
            LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
            Log.error(TAG, "Failed to set default payment method", e);
        }
    }

    public static List<PaymentOption> getPaymentOptionsCache() {
        // Returns the static list object itself, not a copy. processPaymentOptions clears and
        // refills it in place, so anyone holding it sees each refresh.
        return paymentOptionsCache;
    }

    /**
     * Asynchronous listener for service requests
     *
     * @param intent Intent object containing action name, plus any required dataset
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // A null or unrecognised action falls through the switch with no request and no broadcast.
        String action = intent.getAction();
        // Reloads the patient id for each work item, falling back to 0 when the preference is
        // unset. All handlers below depend on this value.
        patientId = CommonFunctions.getPreference(this, "CurrentPatientId", 0);

        if (null != action) {
            switch (action) {
                case ACTION_LIST_PAYMENT_OPTIONS:
                    listPaymentOptions();
                    break;

                case ACTION_ADD_PAYMENT_OPTION:
                    // A missing extra yields null, which addPaymentOption ignores without sending
                    // any broadcast.
                    addPaymentOption((PaymentOption) intent.getSerializableExtra(DATA_ADD_PAYMENT_OPTION));
                    break;

                case ACTION_DELETE_PAYMENT_OPTION:
                    // A missing extra yields null, which makes deletePaymentOption broadcast
                    // DELETE FAIL from its outer catch.
                    deletePaymentOption((PaymentOption) intent.getSerializableExtra(ACTION_DELETE_PAYMENT_OPTION_DATA));
                    break;

                case ACTION_SET_DEFAULT_PAYMENT_OPTION:
                    // A missing extra yields null, which makes setDefaultPaymentOption broadcast
                    // SET DEFAULT FAIL from its outer catch.
                    setDefaultPaymentOption((PaymentOption) intent.getSerializableExtra(ACTION_SET_DEFAULT_PAYMENT_OPTION_DATA));
                    break;
            }
        }
    }

    /***
     * Pull list available payment options from remote server,
     * cache them and broadcast the result
     */
    private void listPaymentOptions() {
        try {
            JSONObject request = new JSONObject();
            // The list request carries only the patient id. The server returns every option for
            // that patient.
            request.put("PatientId", patientId);

            // Send request to remote server asynchronously
            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_LIST_PAYMENT_OPTIONS, request,
                new NetworkResponseCallback<JSONObject, Exception>() {
                    @Override
                    public void onComplete(JSONObject response) {
                        try {
                            if("Success".equals(response.getString("Result"))) {
                                // getJSONArray throws if "Data" is absent or not an array, which
                                // sends this path to the failure broadcast.
                                JSONArray jsonArray = response.getJSONArray("Data");

                                // Cache payment options
                                processPaymentOptions(jsonArray);

                                // Sent after processPaymentOptions has refilled the cache. The
                                // extra is the shared static list cast to Serializable, which
                                // works because the field holds an ArrayList.
                                Intent intent = new Intent(ACTION_LIST_PAYMENT_OPTIONS_SUCCESS);
                                intent.putExtra(DATA_LIST_PAYMENT_OPTIONS, (Serializable) paymentOptionsCache);
                                LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                            } else {
                                throw new Exception("Server failed to process request");
                            }
                        } catch (Exception e) {
                            Intent intent = new Intent(ACTION_LIST_PAYMENT_OPTIONS_FAIL);
                            // Carries the exception text. For example, a Result other than
                            // "Success" yields "Server failed to process request".
                            intent.putExtra(FAILURE_MESSAGE, e.getMessage());
                            LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                            Log.error(TAG, FAILURE_MESSAGE, e);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // Request-layer error. The failure broadcast carries its message, which
                        // may be null.
                        Intent intent = new Intent(ACTION_LIST_PAYMENT_OPTIONS_FAIL);
                        intent.putExtra(FAILURE_MESSAGE, error.getMessage());
                        LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                        Log.error(TAG, FAILURE_MESSAGE, error);
                    }
                }
            );

        } catch (Exception e) {
            // Covers failures while building the request or starting it; the same FAIL action and
            // message extra are used.
            Intent intent = new Intent(ACTION_LIST_PAYMENT_OPTIONS_FAIL);
            intent.putExtra(FAILURE_MESSAGE, e.getMessage());
            LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
            Log.error(TAG, FAILURE_MESSAGE, e);
        }
    }

    /**
     * Main authority for dispatching payment info to correct sub-method
     * based on payment type.
     * Broadcasts a status value (ACTION_ADD_PAYMENT_OPTION_SUCCESS or -FAIL)
     * once complete.
     *
     * @param paymentOption Collection of payment data to be sent to the remote server for processing
     */
    private void addPaymentOption(final PaymentOption paymentOption) {
        // A null option returns silently, so the caller receives neither a success nor a fail
        // broadcast.
        if(null == paymentOption)
            return;

        // Shared by all type-specific builders, which report their result only through this
        // callback. It turns the outcome into the ADD broadcasts.
        NetworkResponseCallback<Void, Exception> callback = new NetworkResponseCallback<Void, Exception>() {
            @Override
            public void onComplete(Void result) {
                // Success carries the payment type, then ACTION_PAYMENT_OPTIONS_UPDATED follows
                // with the cache the builder has just refreshed.
                Intent intent = new Intent(ACTION_ADD_PAYMENT_OPTION_SUCCESS);
                intent.putExtra(DATA_ADD_PAYMENT_OPTION_SUCCESS_TYPE, paymentOption.getPaymentType());
                LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                broadcastPaymentOptionsUpdated();
            }

            @Override
            public void onError(Exception e) {
                // Failure carries the exception message under DATA_ADD_PAYMENT_OPTION_FAIL and is
                // logged. No options-updated broadcast is sent.
                Intent intent = new Intent(ACTION_ADD_PAYMENT_OPTION_FAIL);
                intent.putExtra(DATA_ADD_PAYMENT_OPTION_FAIL, e.getMessage());
                LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                Log.error(TAG, FAILURE_MESSAGE, e);
            }
        };

        // Routes on the type string, and each case casts to the matching subclass. If the runtime
        // class does not match the string, a ClassCastException escapes this method. If
        // getPaymentType returns null, the switch throws NullPointerException.
        switch (paymentOption.getPaymentType()) {
            case "Stripe":
                addPaymentOption((StripePaymentOption) paymentOption, callback);
                break;

            case "Ooredoo":
                addPaymentOption((OoredooPaymentOption) paymentOption, callback);
                break;

            case "Corporate":
                addPaymentOption((CorporatePaymentOption) paymentOption, callback);
                break;

            case "BankTransfer":
                addPaymentOption((BankTransferPaymentOption) paymentOption, callback);
                break;

            case "Koko":
                addPaymentOption((KokoPaymentOption) paymentOption, callback);
                break;

            case "MintPay":
                addPaymentOption((MintPayPaymentOption) paymentOption, callback);
                break;

            case "Dialog":
                addPaymentOption((DialogPaymentOption) paymentOption, callback);
                break;

            default:
                // Types not listed above send no request. The exception is created only to carry
                // the message "Unrecognized payment type" into the FAIL broadcast and the log.
                ClassNotFoundException e = new ClassNotFoundException("Unrecognized payment type");
                Intent intent = new Intent(ACTION_ADD_PAYMENT_OPTION_FAIL);
                intent.putExtra(DATA_ADD_PAYMENT_OPTION_FAIL, e.getMessage());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Log.error(TAG, FAILURE_MESSAGE, e);
        }
    }


    /**
     * Communicates with Stripe API to create remote card token
     * and sends it to the server for association with patient account.
     * Reports the outcome through the given callback.
     *
     * @param paymentOption Collection of payment data to be sent to the remote server for completion
     */
    private void addPaymentOption(final StripePaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            // A null card or one that fails validateCard skips tokenisation and reports "Invalid
            // Card" through the callback.
            Card card = paymentOption.toCard();
            if(null != card && card.validateCard()) {
                // createTokenSynchronous blocks this worker thread until a token is returned or an
                // exception is thrown. A thrown error reaches the outer catch and the callback's
                // onError.
                Token token = stripeService.createTokenSynchronous(card);

                JSONObject request = new JSONObject();
                request.put("PatientId", patientId);
                request.put("Type", "Stripe");
                JSONObject optionData = new JSONObject();
                // The request carries only the token id, not the card number or other card fields.
                optionData.put("StripetokenId", token.getId());
                request.put("optionData", optionData);

                nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                        new NetworkResponseCallback<JSONObject, Exception>() {
                            @Override
                            public void onComplete(JSONObject response) {
                                try {
                                    // Same response rule as the other builders: "Success"
                                    // refreshes the cache from "Data". Otherwise a server
                                    // "Message" becomes the error text, with "Failed to add card"
                                    // as the fallback.
                                    if("Success".equals(response.getString("Result")))
                                        processPaymentOptions(response.getJSONArray("Data"));
                                    else if(response.has("Message"))
                                        throw new Exception(response.getString("Message"));
                                    else
                                        throw new Exception("Failed to add card");

                                    // Reached only when Result was "Success" and the cache refresh
                                    // did not throw.
                                    callback.onComplete(null);

                                } catch (Exception e) {
                                    callback.onError(e);
                                }
                            }

                            @Override
                            public void onError(Exception error) {
                                callback.onError(error);
                            }
                        }
                );
            } else {
                // No request is sent here, so the UI receives ADD FAIL with the message "Invalid
                // Card".
                callback.onError(new Exception("Invalid Card"));
            }
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
            // Logged at debug level, then forwarded so the shared callback broadcasts ADD FAIL.
            callback.onError(e);
        }
    }

    private void addPaymentOption(final DialogPaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("PatientId", patientId);
            request.put("Type", "Dialog");

            JSONObject optionData = new JSONObject();
            // The phone number is sent as the getter returns it; no format check happens here.
            optionData.put("PhoneNumber", paymentOption.getPhoneNumber());

            // HasPin is false for a null or empty PIN, and the Pin key is then left out. For
            // example, "" gives HasPin false and no Pin, while "1234" gives HasPin true and Pin
            // "1234".
            boolean hasPin = null != paymentOption.getPin() && !paymentOption.getPin().isEmpty();
            optionData.put("HasPin", hasPin);
            if(hasPin)
                optionData.put("Pin", paymentOption.getPin());

            request.put("optionData", optionData);

            // keep the PIN out of the log
            JSONObject loggedRequest = new JSONObject(request.toString());
            // The copy is made by serialising and reparsing the request, so removing Pin affects
            // only the logged copy. The request actually sent still contains the PIN.
            loggedRequest.getJSONObject("optionData").remove("Pin");
            Log.debug(TAG, "Add Payment Option Request: " + loggedRequest);

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // A failure without a server Message reports the fixed
                                // mobile-billing text instead.
                                if("Success".equals(response.getString("Result")))
                                    processPaymentOptions(response.getJSONArray("Data"));
                                else if(response.has("Message"))
                                    throw new Exception(response.getString("Message"));
                                else
                                    throw new Exception("Your mobile provider failed to add mobile billing method");

                                // Runs after the cache refresh, so the shared callback's
                                // options-updated broadcast carries the new list.
                                callback.onComplete(null);

                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    }
            );

        } catch (Exception e) {
            Log.debug(TAG, e.toString());
            callback.onError(e);
        }
    }

    private void addPaymentOption(CorporatePaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("PatientId", patientId);
            request.put("Type", "Corporate");

            JSONObject optionData = new JSONObject();
            // Only the email identifies the corporate account in this request.
            optionData.put("Email", paymentOption.getEmail());

            request.put("optionData", optionData);

            Log.debug(TAG, "Add Payment Option Request: " + request);

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // On success the cache is refreshed first. Then the corporate
                                // change broadcast goes out, and only after that the callback's
                                // ADD SUCCESS and options-updated broadcasts.
                                if("Success".equals(response.getString("Result"))) {
                                    processPaymentOptions(response.getJSONArray("Data"));

                                    //post notifications
                                    Intent intent = new Intent(ACTION_CORPORATE_ACCOUNT_CHANGE);
                                    // Tells listeners a corporate account was linked, with the
                                    // TYPE extra set to ADDED.
                                    intent.putExtra(TYPE, ADDED);
                                    LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                                }
                                else if(response.has("Message"))
                                    throw new Exception(response.getString("Message"));
                                else
                                    throw new Exception("Your insurance provider failed to add insurance method");

                                // Also reached after the corporate broadcast above. An exception
                                // from processPaymentOptions skips both the corporate broadcast
                                // and this call.
                                callback.onComplete(null);

                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    }
            );

        } catch (Exception e) {
            Log.debug(TAG, e.toString());
            callback.onError(e);
        }
    }

    private void addPaymentOption(OoredooPaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            JSONObject request = new JSONObject();
            // Ooredoo requests carry no optionData, only the patient id and the type.
            request.put("PatientId", patientId);
            request.put("Type", "Ooredoo");

            Log.debug(TAG, "Add Payment Option Request: " + request);

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // Same success and Message rules as the other builders, with a
                                // mobile-billing fallback message.
                                if("Success".equals(response.getString("Result")))
                                    processPaymentOptions(response.getJSONArray("Data"));
                                else if(response.has("Message"))
                                    throw new Exception(response.getString("Message"));
                                else
                                    throw new Exception("Your mobile provider failed to add mobile billing method");

                                callback.onComplete(null);

                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    }
            );

        } catch (Exception e) {
            Log.debug(TAG, e.toString());
            callback.onError(e);
        }
    }


    private void addPaymentOption(final BankTransferPaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("PatientId", patientId);
            request.put("Type", "BankTransfer");

            JSONObject optionData = new JSONObject();
            // NIC and date of birth are passed as the getters return them; no formatting or checks
            // happen here.
            optionData.put("NIC", paymentOption.getNic());
            optionData.put("DateOfBirth", paymentOption.getDateOfBirth());
            request.put("optionData", optionData);

            Log.debug(TAG, "Add Payment Option Request: " + request);

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // Success refreshes the cache. Otherwise the server Message or a
                                // bank-transfer fallback text becomes the error.
                                if("Success".equals(response.getString("Result")))
                                    processPaymentOptions(response.getJSONArray("Data"));
                                else if(response.has("Message"))
                                    throw new Exception(response.getString("Message"));
                                else
                                    throw new Exception("Bank Transfer payment option couldn't be added");

                                callback.onComplete(null);

                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    }
            );

        } catch (Exception e) {
            // Unlike most other builders, this catch forwards the error without a debug log.
            callback.onError(e);
        }
    }

    private void addPaymentOption(final KokoPaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("PatientId", patientId);
            request.put("Type", "Koko");

            JSONObject optionData = new JSONObject();
            // Koko and MintPay send the same four fields: name, email, mobile number and NIC.
            optionData.put("Name", paymentOption.getName());
            optionData.put("Email", paymentOption.getEmail());
            optionData.put("MobileNo", paymentOption.getMobileNo());
            optionData.put("NIC", paymentOption.getNic());
            request.put("optionData", optionData);

            Log.debug(TAG, "Add Payment Option Request: " + request);

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // Success refreshes the cache. Otherwise the server Message or a
                                // Koko fallback text becomes the error.
                                if("Success".equals(response.getString("Result")))
                                    processPaymentOptions(response.getJSONArray("Data"));
                                else if(response.has("Message"))
                                    throw new Exception(response.getString("Message"));
                                else
                                    throw new Exception("KOKO payment option couldn't be added");

                                callback.onComplete(null);

                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    }
            );
        } catch (Exception e) {
            // Request-building errors are forwarded to the shared callback without logging.
            callback.onError(e);
        }
    }

    private void addPaymentOption(final MintPayPaymentOption paymentOption, final NetworkResponseCallback<Void, Exception> callback) {
        try {
            JSONObject request = new JSONObject();
            request.put("PatientId", patientId);
            request.put("Type", "MintPay");

            JSONObject optionData = new JSONObject();
            // Same field set as the Koko request; only the Type value differs.
            optionData.put("Name", paymentOption.getName());
            optionData.put("Email", paymentOption.getEmail());
            optionData.put("MobileNo", paymentOption.getMobileNo());
            optionData.put("NIC", paymentOption.getNic());
            request.put("optionData", optionData);

            Log.debug(TAG, "Add Payment Option Request: " + request);

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_ADD_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // Success refreshes the cache. Otherwise the server Message or a
                                // MintPay fallback text becomes the error.
                                if ("Success".equals(response.getString("Result")))
                                    processPaymentOptions(response.getJSONArray("Data"));
                                else if (response.has("Message"))
                                    throw new Exception(response.getString("Message"));
                                else
                                    throw new Exception("MintPay payment option couldn't be added");

                                callback.onComplete(null);

                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    }
            );
        } catch (Exception e) {
            // Request-building errors are forwarded to the shared callback without logging.
            callback.onError(e);
        }
    }

    /**
     * Removes specified payment option from database on remote server
     *
     * @param paymentOption The digital payment method to be deleted
     */
    private void deletePaymentOption(final PaymentOption paymentOption) {
        JSONObject request = new JSONObject();
        try {
            request.put("PatientId", patientId);
            request.put("Type", paymentOption.getPaymentType());
            // The option is identified the same way as in set-default. A null option throws here
            // and ends in the outer catch with DELETE FAIL.
            request.put("PaymentId", paymentOption.getPaymentID());

            nonBlockingRequest(1, ODocConfig.SERVICE_URL() + API_DELETE_PAYMENT_OPTION, request,
                    new NetworkResponseCallback<JSONObject, Exception>() {
                        @Override
                        public void onComplete(JSONObject response) {
                            try {
                                // Only an exact "Success" Result continues. Anything else throws
                                // into the catch and broadcasts DELETE FAIL.
                                if("Success".equals(response.getString("Result"))){

                                // The check uses the runtime class, not the type string. The
                                // corporate change broadcast with DELETED is sent before the cache
                                // is refreshed.
                                if(paymentOption instanceof CorporatePaymentOption){
                                    //post notifications
                                    Intent intent = new Intent(ACTION_CORPORATE_ACCOUNT_CHANGE);
                                    intent.putExtra(TYPE, DELETED);
                                    LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                                }

                                    // Replaces the cache with the server's list after deletion. A
                                    // missing "Data" array throws and turns the path into DELETE
                                    // FAIL.
                                    processPaymentOptions(response.getJSONArray("Data"));
                                    broadcastPaymentOptionsUpdated();

                                    // notify UI of success
                                    Intent intent = new Intent(ACTION_DELETE_PAYMENT_OPTION_SUCCESS);
                                    LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                                    broadcastPaymentOptionsUpdated();
                                } else {
                                    throw new Exception("Server failed to process delete request");
                                }
                            } catch (Exception e) {
                                // Failure broadcasts for delete carry no message extra. The reason
                                // appears only in the log.
                                Intent intent = new Intent(ACTION_DELETE_PAYMENT_OPTION_FAIL);
                                LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                                Log.error(TAG, FAILURE_MESSAGE, e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            Intent intent = new Intent(ACTION_DELETE_PAYMENT_OPTION_FAIL);
                            LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
                            Log.error(TAG, FAILURE_MESSAGE, error);
                        }
                    }
            );

        } catch (Exception e) {
            // Covers request-building failures, including a null option. No request is sent.
            Intent intent = new Intent(ACTION_DELETE_PAYMENT_OPTION_FAIL);
            LocalBroadcastManager.getInstance(PaymentIntentService.this).sendBroadcast(intent);
            Log.error(TAG, FAILURE_MESSAGE, e);
        }
    }

    private void broadcastPaymentOptionsUpdated(){
        // pass payment information back to UI
        Intent intent = new Intent(ACTION_PAYMENT_OPTIONS_UPDATED);
        // Attaches the shared static list itself. The Serializable cast holds because the field is
        // an ArrayList.
        intent.putExtra(DATA_PAYMENT_OPTIONS_UPDATED, (Serializable) paymentOptionsCache);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void processPaymentOptions(JSONArray jsonArray) throws JSONException {
        // A null array leaves both the cache and the default option unchanged.
        if(null != jsonArray){
            // Cleared and reset before refilling, so options the server no longer returns
            // disappear. An empty array leaves an empty cache and a null default.
            paymentOptionsCache.clear();
            defaultPaymentOption = null;
            Gson gson =  CustomGson.gson;
            PaymentOption paymentOption;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is converted to text and parsed with CustomGson.gson as a
                // PaymentOption. If an element is not a JSON object, JSONException propagates
                // mid-loop and leaves the cache holding only the entries parsed so far.
                paymentOption = gson.fromJson(jsonArray.getJSONObject(i).toString(), PaymentOption.class);
                paymentOptionsCache.add(paymentOption);
                // The last entry marked default wins. For example, if entries two and three both
                // report isDefault, the default becomes entry three. A null result is still added
                // to the cache but can never become the default.
                if(null != paymentOption && paymentOption.isDefault())
                    defaultPaymentOption = paymentOption;
            }
        }
    }
}
