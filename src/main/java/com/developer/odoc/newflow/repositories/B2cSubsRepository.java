/*
 * Talks to the subscription service: lists the packages a consultant offers, creates a
 * subscription to a package, confirms or cancels one, and lists subscriptions. Each call builds a
 * URL from ODocConfig.B2C_SUBS_URL and sends a JSON body with a fresh copy of the base headers
 * through the inherited performRequest. It then turns the response's data member into
 * SubscriptionPackage or Subscription objects with Gson. Results go to onSuccess, a reply without
 * the expected shape goes to onFail, and request, parse and network errors go to onError.
 */
package com.developer.odoc.newflow.repositories;

import com.android.volley.Request;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.model.subs.SubscriptionPackage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class B2cSubsRepository extends Repository {
    private static final String TAG = "B2cSubsRepository";
    private static final String TYPE = "type";
    private static final String PAYMENT = "payment";
    private static final String EMAIL = "email";
    private static final String SHOULD_RENEW = "shouldRenew";
    private static final String CUSTOMER_DEFAULT = "customerDefault";
    private static final String JSON_PROP_DATA = "data";
    private static final String JSON_PROP_IS_ARRAY = "isArray";
    private static final String ACTION = "action";
    private static final String CONFIRMED = "confirmed";
    private static final String CANCELLED = "canceled";
    private static final String CONSULTANT_ID = "consultantId";
    private static final String PACKAGES_URL = "b2cPackages";
    public static final String SUBSCRIPTION_URL = "subscriptions";
    /**
     * Created when the class loads, and getInstance always returns it; the public constructor can
     * still make other instances with their own headers.
     */
    private static final B2cSubsRepository instance = new B2cSubsRepository();

    // Each call sends a copy: performRequest puts the current user's token into the map it gets.
    private Map<String, String> headers;

    public B2cSubsRepository() {
        headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
    }

    public static B2cSubsRepository getInstance() {
        return instance;
    }

    public void getPackages(int consultantId, Callback<List<SubscriptionPackage>> callback) {
        // The id gets a dr_ prefix, so consultant 42 gives b2cPackages?consultantId=dr_42 after
        // the base URL.
        String url = ODocConfig.B2C_SUBS_URL() + PACKAGES_URL + "?" + CONSULTANT_ID + "=" + "dr_" + consultantId;
        performRequest(url, new JSONObject(), new HashMap<>(headers), response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                // Any exception while reading or mapping the array, Gson's own parse errors
                // included, goes to onError.
                try {
                    String data = response.getJSONArray(JSON_PROP_DATA).toString();
                    SubscriptionPackage[] packages = gson.fromJson(data, SubscriptionPackage[].class);
                    // Arrays.asList gives a fixed-size list backed by the array, so callers can
                    // replace entries but not add or remove them.
                    List<SubscriptionPackage> packageList = Arrays.asList(packages);
                    callback.onSuccess(packageList);
                } catch (Exception e) {
                    callback.onError(e);
                    Log.debug(TAG, "Failed to parse the response");
                }
            } else {
                String msg = "Malformed data for response from " + url;
                Log.error(TAG, msg);
                callback.onFail("Malformed data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            callback.onError(error);
        }, Request.Method.GET);
    }

    public void createSubscription(int b2cPackageId, String email, Callback<Subscription> callback) {
        // Package 7 gives b2cPackages/7/subscriptions after the base URL.
        String url = ODocConfig.B2C_SUBS_URL() + PACKAGES_URL + "/" + b2cPackageId + "/" + SUBSCRIPTION_URL;
        JSONObject payment = new JSONObject();
        JSONObject request = new JSONObject();
        // The body is {payment:{type:customerDefault}, email, shouldRenew:true}.
        try {
            payment.put(TYPE, CUSTOMER_DEFAULT);
            request.put(PAYMENT, payment);
            request.put(EMAIL, email);
            request.put(SHOULD_RENEW, true);
        } catch (JSONException e) {
            Log.debug(TAG, "Failed to create request", e);
            callback.onError(e);
        }
        // No method argument is given, so this call takes performRequest's default method.
        performRequest(url, request, new HashMap<>(headers), response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    // data must be a JSON object; for create, confirm and cancel, a getJSONObject
                    // failure is reported through onError.
                    String data = response.getJSONObject(JSON_PROP_DATA).toString();
                    Subscription subscription = gson.fromJson(data, Subscription.class);
                    callback.onSuccess(subscription);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            // Only the cause of the Volley error is passed on, wrapped in a new Exception; a null
            // cause gives an Exception with no cause.
            callback.onError(new Exception(error.getCause()));
        });
    }

    public void confirmSubscription(int subscriptionId, Callback<Subscription> callback) {
        String url = ODocConfig.B2C_SUBS_URL() + SUBSCRIPTION_URL + "/" + subscriptionId;
        JSONObject request = new JSONObject();
        try {
            // The whole PATCH body is {action: confirmed}.
            request.put(ACTION, CONFIRMED);
        } catch (JSONException e) {
            Log.debug(TAG, "Failed to create request", e);
            callback.onError(e);
        }
        performRequest(url, request, new HashMap<>(headers), response -> {
            // Any non-empty object passes, since one holding data is never empty. A body without
            // data is read as the Subscription itself, so {id:5,...} parses directly while {} goes
            // to onFail.
            if (response != null && (response.has(JSON_PROP_DATA) || response.length() != 0)) {
                try {
                    String data = response.has(JSON_PROP_DATA) ? response.getJSONObject(JSON_PROP_DATA).toString() : response.toString();
                    Subscription subscription = gson.fromJson(data, Subscription.class);
                    callback.onSuccess(subscription);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            callback.onError(new Exception(error.getCause()));
        }, Request.Method.PATCH);
    }

    public void getSubscriptionsStatus(Callback<List<Subscription>> callback) {
        // No id or filter goes into the URL, unlike the confirm and cancel calls.
        String url = ODocConfig.B2C_SUBS_URL() + SUBSCRIPTION_URL;
        performRequest(url, new JSONObject(), new HashMap<>(headers), response -> {
            if (response != null && response.has(JSON_PROP_DATA)) {
                try {
                    // The data member must be an array here; an object there makes getJSONArray
                    // throw, which lands in onError.
                    String data = response.getJSONArray(JSON_PROP_DATA).toString();
                    Subscription[] status = gson.fromJson(data, Subscription[].class);
                    List<Subscription> subscriptions = Arrays.asList(status);
                    callback.onSuccess(subscriptions);
                } catch (Exception e) {
                    callback.onError(e);
                    Log.debug(TAG, "Failed to parse the response");
                }
            } else {
                String msg = "Malformed data for response from " + url;
                Log.error(TAG, msg);
                callback.onFail("Malformed data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            // Unlike the create, confirm and cancel calls, the Volley error is passed on as it is.
            callback.onError(error);
        }, Request.Method.GET);
    }

    public void cancelSubscription(int subscriptionId, Callback<Subscription> callback) {
        String url = ODocConfig.B2C_SUBS_URL() + SUBSCRIPTION_URL + "/" + subscriptionId;
        JSONObject request = new JSONObject();
        try {
            // Same PATCH route as confirmSubscription, and the reply is handled the same way; only
            // the action value, canceled, differs.
            request.put(ACTION, CANCELLED);
        } catch (JSONException e) {
            Log.debug(TAG, "Failed to create request", e);
            callback.onError(e);
        }
        performRequest(url, request, new HashMap<>(headers), response -> {
            if (response != null && (response.has(JSON_PROP_DATA) || response.length() != 0)) {
                try {
                    String data = response.has(JSON_PROP_DATA) ? response.getJSONObject(JSON_PROP_DATA).toString() : response.toString();
                    Subscription subscription = gson.fromJson(data, Subscription.class);
                    callback.onSuccess(subscription);
                } catch (JSONException e) {
                    Log.debug(TAG, "Failed to parse the response");
                    callback.onError(e);
                }
            } else {
                callback.onFail("Malformed Data");
            }
        }, error -> {
            Log.debug(TAG, "Failed to call " + url);
            callback.onError(new Exception(error.getCause()));
        }, Request.Method.PATCH);
    }
}
