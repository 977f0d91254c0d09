/*
 * Sends HTTP calls through the app's Volley request queue and keeps a small expiring key-value
 * cache in SnappyDB for subclasses to use. The performRequest overloads fill in defaults (an empty
 * header map, POST, a 240000 ms timeout) and then hand off to one sender per payload type. The
 * JSON object, JSON array and form-parameter senders attach an Authorization header, asking
 * AppController for a token first when the caller supplied none; performGeneralRequest sends the
 * headers exactly as given. The private request subclasses log each outcome and give Volley fixed
 * header and parameter maps. persistValue stores a value with its save time and lifetime, and
 * retrieveFromPersistence reads all three back and returns null once a CacheValidation rejects the
 * entry.
 */
package com.developer.odoc.newflow.repositories;

import android.util.SparseArray;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.google.gson.Gson;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is static, so subclasses share one method-name table, one header map and one
 * Gson instance, and every call reaches the same AppController singleton and SnappyDB store.
 */
public abstract class Repository {
    private static final String TAG = "Repository";



    public static final int GET_FROM_CACHE = 1;
    public static final int GET_FROM_SERVER = 2;

    public @interface RetrievalMode {
    }

    /**
     * Pairs a data value with two flags; all three fields are final, so a change of state means
     * building a new Resource.
     */
    public static class Resource<T> {
        public final T data;
        public final boolean isUpdating;
        public final boolean isError;

        /**
         * Shorthand that always sets isError to false.
         */
        public Resource(T data, boolean isUpdating) {
            this(data, isUpdating, false);
        }

        public Resource(T data, boolean isUpdating, boolean isError) {
            this.data = data;
            this.isUpdating = isUpdating;
            this.isError = isError;
        }

        /**
         * Keeps the data of an earlier Resource with a new isUpdating flag; a null resource gives
         * null data, and isError is always reset to false.
         */
        public Resource(Resource<T> resource, boolean isUpdating) {
            this.data = resource == null ? null : resource.data;
            this.isUpdating = isUpdating;
            this.isError = false;
        }
    }

    /**
     * Decides whether a cached entry may still be returned; retrieveFromPersistence passes the
     * save time and lifetime it stored, both in milliseconds, and discards the value when this
     * returns false.
     */
    public interface CacheValidation {
        boolean checkCacheValidity(long timestamp, long timeout);
    }

    /**
     * Result callback for async work; only onSuccess must be implemented, because the two failure
     * hooks default to logging under this class's tag.
     */
    public interface Callback<T> {
        void onSuccess(T object);

        default void onFail(String message) {
            Log.error(TAG, message);
        }

        default void onError(Exception e) {
            Log.error(TAG, e.getMessage(), e);
        }
    }



    /**
     * Each cached value with full key K has two companion longs, stored under TIMESTAMP_DB + K +
     * POSTFIX_TIMESTAMP and TIMESTAMP_DB + K + POSTFIX_TIMEOUT; for example the full key "user_42"
     * has its save time under "TIMESTAMP_DBuser_42_timestamp".
     */
    private static final String POSTFIX_TIMESTAMP = "_timestamp";
    private static final String POSTFIX_TIMEOUT = "_timeout";
    private static final String TIMESTAMP_DB = "TIMESTAMP_DB";
    /**
     * Shared static headers; the JSON requests send the token in a copy of them.
     */
    protected static final Map<String, String> JSON_REQUEST_HEADERS = new HashMap<>();
    /**
     * Timeout of the first attempt in milliseconds, 240000 ms being four minutes.
     */
    protected static final int DEFAULT_REQUEST_TIMEOUT_MS = 240000;
    /**
     * Maps Volley's integer method codes to names used only in log lines; a method missing from
     * the table, such as PATCH, is logged as "null".
     */
    private static final SparseArray<String> methods = new SparseArray<>();

    /**
     * Keys of the response envelope read by getDataObject and getDataArray: the payload under
     * "data" and a boolean "isArray" telling which shape it has.
     */
    protected static final String KEY_DATA = "data";
    protected static final String KEY_IS_ARRAY = "isArray";



    /**
     * Shared Gson instance taken from CustomGson, so subclasses parse with the same configuration.
     */
    protected static Gson gson = CustomGson.gson;

    static {
        // Runs once when the class loads, before any request can be logged or any caller can copy
        // JSON_REQUEST_HEADERS.
        methods.append(Request.Method.GET, "GET");
        methods.append(Request.Method.PUT, "PUT");
        methods.append(Request.Method.POST, "POST");
        methods.append(Request.Method.DELETE, "DELETE");

        JSON_REQUEST_HEADERS.put("Content-Type", "application/json");
        JSON_REQUEST_HEADERS.put("Accept", "application/json");
    }

    /**
     * Passes a fresh empty map, so no Authorization header is present and the request waits for a
     * token from AppController.
     */
    protected static void performRequest(String url,
                                         JSONObject reqPayload,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        performRequest(url, reqPayload, new HashMap<>(), listener, errorListener);
    }

    /**
     * Defaults the HTTP method to POST.
     */
    protected static void performRequest(String url,
                                         JSONObject reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        performRequest(url,
                reqPayload,
                headers,
                listener,
                errorListener,
                Request.Method.POST);
    }

    /**
     * Defaults the timeout to DEFAULT_REQUEST_TIMEOUT_MS.
     */
    protected static void performRequest(String url,
                                         JSONObject reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener,
                                         int method) {
        performRequest(url, reqPayload, headers, listener, errorListener, method, DEFAULT_REQUEST_TIMEOUT_MS);
    }

    /**
     * A Map payload selects the form-parameter sender, which delivers the response as a plain
     * String.
     */
    protected static void performRequest(String url,
                                         Map<String, String> reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         int method){
        performRequest(url, reqPayload, headers, listener, errorListener, method, DEFAULT_REQUEST_TIMEOUT_MS);
    }

    /**
     * A JSONArray payload selects performRequestForArray, which expects a JSON array in the
     * response too.
     */
    protected static void performRequest(String url,
                                         JSONArray reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<JSONArray> listener,
                                         Response.ErrorListener errorListener,
                                         int method){
        performRequestForArray(url, reqPayload, headers, listener, errorListener, method, DEFAULT_REQUEST_TIMEOUT_MS);
    }


    /**
     * Adding shouldCache selects performGeneralRequest, which skips the token lookup and sends the
     * caller's headers unchanged.
     */
    protected static void performRequest(String url,
                                         Map<String, String> reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         int method,
                                         boolean shouldCache){

        performGeneralRequest(url, reqPayload, headers, listener, errorListener, method, DEFAULT_REQUEST_TIMEOUT_MS, shouldCache);
    }



    /**
     * Sends a JSON object request; the caller's listener gets the parsed response object and
     * errorListener gets every failure, including token and app-initialization failures.
     */
    protected static void performRequest(String url,
                                         JSONObject reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener,
                                         int method,
                                         int timeout) {
        // A caller that already set Authorization gets its own map sent as is, with no token
        // lookup.
        if (headers.containsKey(Constants.AUTHORIZATION)) {
            CustomJsonObjectRequest request = new CustomJsonObjectRequest(method, url, reqPayload, headers, listener, errorListener);
            Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
            // Volley's DefaultRetryPolicy adds timeout times the multiplier to the timeout on each
            // retry, so with 1f and the default single retry a 240000 ms attempt is followed by
            // one of 480000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
            if (AppController.getInstance() != null) {
                // Response caching is turned off for this request, and the whole Volley cache is
                // emptied before queueing, so no earlier cached response can be returned for any
                // URL.
                request.setShouldCache(false);
                AppController.getInstance().getRequestQueue().getCache().remove(url);
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);
            } else {
                // Reports a missing AppController through the same errorListener path as network
                // errors.
                errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
            }
        } else {
            // Without an Authorization header, the request is sent only after the token callback
            // runs, and it is built inside that callback. The token goes into a copy of the
            // caller's map, which may be shared and outlive this session's token.
            Map<String, String> sent = new HashMap<>(headers);
            // Every step after this call runs asynchronously inside the callbacks, so this method
            // returns before the request is queued.
            AppController.getInstance().getAccessToken(new Callback<String>() {
                @Override
                public void onSuccess(String token) {
                    // When AppController hands back the Constants.updateToken value, a fresh token
                    // is requested through updateAccessToken and that one is sent instead.
                    if (token.equals(Constants.updateToken)) {
                        // A failed refresh is logged and reported through errorListener, and the
                        // request is not sent.
                        AppController.getInstance().updateAccessToken(new Callback<String>() {
                            @Override
                            public void onSuccess(String updateToken) {
                                // The refreshed token is written into the copied map, so the
                                // request carries the new value and the caller's map stays
                                // unchanged.
                                sent.put(Constants.AUTHORIZATION, updateToken);
                                CustomJsonObjectRequest request = new CustomJsonObjectRequest(method, url, reqPayload, sent, listener, errorListener);
                                Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
                                request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                                if (AppController.getInstance() != null) {
                                    request.setShouldCache(false);
                                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                                    AppController.getInstance().getRequestQueue().getCache().clear();
                                    AppController.getInstance().addToRequestQueue(request);
                                } else {
                                    errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
                                }
                            }

                            @Override
                            public void onFail(String message) {
                                Log.error(TAG, message);
                                errorListener.onErrorResponse(new VolleyError(message));
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.error(TAG, e.getMessage(), e);
                                errorListener.onErrorResponse(new VolleyError(e));
                            }
                        });
                    } else {
                        // The token is used as the complete Authorization value; this method adds
                        // no scheme prefix.
                        sent.put(Constants.AUTHORIZATION, token);
                        CustomJsonObjectRequest request = new CustomJsonObjectRequest(method, url, reqPayload, sent, listener, errorListener);
                        Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
                        request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                        if (AppController.getInstance() != null) {
                            request.setShouldCache(false);
                            AppController.getInstance().getRequestQueue().getCache().remove(url);
                            AppController.getInstance().getRequestQueue().getCache().clear();
                            AppController.getInstance().addToRequestQueue(request);
                        } else {
                            errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
                        }
                    }
                }

                // A failed token lookup is logged at debug level and reported through
                // errorListener. The request is never queued.
                @Override
                public void onFail(String message) {
                    Log.debug(TAG, message);
                    errorListener.onErrorResponse(new VolleyError(message));
                }

                @Override
                public void onError(Exception e) {
                    Log.debug(TAG, e.toString());
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            });
        }
    }

    /**
     * Sends form parameters and delivers the response as a String; apart from the request type it
     * follows the same token steps as the JSON object sender.
     */
    protected static void performRequest(String url,
                                         Map<String, String> reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         int method,
                                         int timeout) {
        // A caller that already set Authorization gets its own map sent as is, with no token
        // lookup.
        if (headers.containsKey(Constants.AUTHORIZATION)) {
            CustomStringRequest request = new CustomStringRequest(method, url, reqPayload, headers, listener, errorListener);
            Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
            if (AppController.getInstance() != null) {
                request.setShouldCache(false);
                AppController.getInstance().getRequestQueue().getCache().remove(url);
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);
            } else {
                errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
            }
        } else {
            // The request is built only inside this callback, after the token is known.
            AppController.getInstance().getAccessToken(new Callback<String>() {
                @Override
                public void onSuccess(String token) {
                    if (token.equals(Constants.updateToken)) {
                        // When the Constants.updateToken value comes back, the request waits for a
                        // fresh token from updateAccessToken.
                        AppController.getInstance().updateAccessToken(new Callback<String>() {
                            @Override
                            public void onSuccess(String updateToken) {
                                // Each path builds its own copy of the headers, so the token is
                                // never written into the caller's map.
                                Map<String, String> sent = new HashMap<>(headers);
                                sent.put(Constants.AUTHORIZATION, updateToken);
                                CustomStringRequest request = new CustomStringRequest(method, url, reqPayload, sent, listener, errorListener);
                                Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
                                request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                                if (AppController.getInstance() != null) {
                                    request.setShouldCache(false);
                                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                                    AppController.getInstance().getRequestQueue().getCache().clear();
                                    AppController.getInstance().addToRequestQueue(request);
                                } else {
                                    errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
                                }
                            }
                        });
                    } else {
                        // The token goes into a copy, so a shared header map such as
                        // JSON_REQUEST_HEADERS keeps no token.
                        Map<String, String> sent = new HashMap<>(headers);
                        sent.put(Constants.AUTHORIZATION, token);
                        CustomStringRequest request = new CustomStringRequest(method, url, reqPayload, sent, listener, errorListener);
                        Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
                        request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                        if (AppController.getInstance() != null) {
                            request.setShouldCache(false);
                            AppController.getInstance().getRequestQueue().getCache().remove(url);
                            AppController.getInstance().getRequestQueue().getCache().clear();
                            AppController.getInstance().addToRequestQueue(request);
                        } else {
                            errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
                        }
                    }
                }

                @Override
                public void onFail(String message) {
                    Log.debug(TAG, message);
                }

                @Override
                public void onError(Exception e) {
                    Log.debug(TAG, e.toString());
                }
            });
        }
    }

    /**
     * Sends a form-parameter request without any token lookup, using the headers exactly as passed
     * in.
     */
    protected static void performGeneralRequest(String url,
                                         Map<String, String> reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         int method,
                                         int timeout, boolean shouldCache) {
            // This statement is reached even when AppController is missing; only the queueing step
            // checks for it.
            CustomStringRequest request = new CustomStringRequest(method, url, reqPayload, headers, listener, errorListener);
            Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
            if (AppController.getInstance() != null) {
                // Only this sender lets the caller choose whether Volley caches the response,
                // though the cache is still emptied just before queueing.
                request.setShouldCache(shouldCache);
                AppController.getInstance().getRequestQueue().getCache().remove(url);
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);
            } else {
                errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
            }
    }

    /**
     * Sends a JSONArray body and expects a JSON array back; the token steps match the
     * form-parameter sender.
     */
    protected static void performRequestForArray(String url,
                                         JSONArray reqPayload,
                                         Map<String, String> headers,
                                         Response.Listener<JSONArray> listener,
                                         Response.ErrorListener errorListener,
                                         int method,
                                         int timeout){
        // A caller that already set Authorization gets its own map sent as is, with no token
        // lookup.
        if (headers.containsKey(Constants.AUTHORIZATION)) {
            CustomJsonArrayRequest request = new CustomJsonArrayRequest(method, url, reqPayload, headers, listener, errorListener);
            Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
            if (AppController.getInstance() != null) {
                request.setShouldCache(false);
                AppController.getInstance().getRequestQueue().getCache().remove(url);
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(request);
            } else {
                errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
            }
        } else {
            // The request is built and queued only after this callback receives a token.
            AppController.getInstance().getAccessToken(new Callback<String>() {
                @Override
                public void onSuccess(String token) {
                    if (token.equals(Constants.updateToken)) {
                        // When the Constants.updateToken value comes back, the request waits for a
                        // fresh token from updateAccessToken.
                        AppController.getInstance().updateAccessToken(new Callback<String>() {
                            @Override
                            public void onSuccess(String updateToken) {
                                // Copying keeps the token out of the caller's header map.
                                Map<String, String> sent = new HashMap<>(headers);
                                sent.put(Constants.AUTHORIZATION, updateToken);
                                CustomJsonArrayRequest request = new CustomJsonArrayRequest(method, url, reqPayload, sent, listener, errorListener);
                                Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
                                request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                                if (AppController.getInstance() != null) {
                                    request.setShouldCache(false);
                                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                                    AppController.getInstance().getRequestQueue().getCache().clear();
                                    AppController.getInstance().addToRequestQueue(request);
                                } else {
                                    errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
                                }
                            }
                        });
                    } else {
                        // The token is added to a copy, leaving the caller's map untouched.
                        Map<String, String> sent = new HashMap<>(headers);
                        sent.put(Constants.AUTHORIZATION, token);
                        CustomJsonArrayRequest request = new CustomJsonArrayRequest(method, url, reqPayload, sent, listener, errorListener);
                        Log.debug(TAG, methods.get(method) + ":" + url + " -> " + reqPayload);
                        request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                        if (AppController.getInstance() != null) {
                            request.setShouldCache(false);
                            AppController.getInstance().getRequestQueue().getCache().remove(url);
                            AppController.getInstance().getRequestQueue().getCache().clear();
                            AppController.getInstance().addToRequestQueue(request);
                        } else {
                            errorListener.onErrorResponse(new VolleyError(new Exception("App not initialized")));
                        }
                    }
                }

                @Override
                public void onFail(String message) {
                    Log.debug(TAG, message);
                }

                @Override
                public void onError(Exception e) {
                    Log.debug(TAG, e.toString());
                }
            });
        }
    }

    /**
     * JsonObjectRequest that supplies fixed headers and wraps both listeners with logging before
     * passing the result on.
     */
    private static class CustomJsonObjectRequest extends JsonObjectRequest {

        private final Map<String, String> headers;

        public CustomJsonObjectRequest(int method, String url, JSONObject reqPayload, Map<String, String> headers,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // Logs the method, URL and full response body, then passes the response to the
            // caller's listener unchanged.
            super(method, url, reqPayload, response -> {
                Log.debug(TAG, "SUCCESS" + methods.get(method) + ":" + url + " <- " + response.toString());
                listener.onResponse(response);
            }, error -> {
                Log.debug(TAG, "FAILED" + methods.get(method) + ":" + url + " <- ");
                // When the server answered, the HTTP status code and raw body are added to the
                // log, decoded with the platform's default charset; failures without a response,
                // such as a timeout, log the method and URL alone.
                StringBuilder sb = new StringBuilder();
                if (error.networkResponse != null) {
                    sb.append(error.networkResponse.statusCode);
                    sb.append(" ");
                    sb.append(new String(error.networkResponse.data));
                }
                Log.error(TAG, methods.get(method) + ":" + url + " <- " + sb.toString());
                errorListener.onErrorResponse(error);
            });
            // A null header map becomes an empty map, so getHeaders never returns null.
            if (headers != null) {
                this.headers = headers;
            } else {
                this.headers = Collections.emptyMap();
            }
        }

        /**
         * Volley reads this map when it builds the HTTP request, so it decides which headers are
         * sent.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }
    }

    /**
     * JsonArrayRequest that supplies fixed headers and logs each response or error before passing
     * it on.
     */
    private static class CustomJsonArrayRequest extends JsonArrayRequest {

        private final Map<String, String> headers;

        public CustomJsonArrayRequest(int method, String url, JSONArray reqPayload, Map<String, String> headers,
                                       Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            // Logs the method, URL and full response body, then hands the array to the caller's
            // listener.
            super(method, url, reqPayload, response -> {
                Log.debug(TAG, "SUCCESS" + methods.get(method) + ":" + url + " <- " + response.toString());
                listener.onResponse(response);
            }, error -> {
                Log.debug(TAG, "FAILED" + methods.get(method) + ":" + url + " <- ");
                // Adds the status code and raw body to the error log only when a network response
                // exists.
                StringBuilder sb = new StringBuilder();
                if (error.networkResponse != null) {
                    sb.append(error.networkResponse.statusCode);
                    sb.append(" ");
                    sb.append(new String(error.networkResponse.data));
                }
                Log.error(TAG, methods.get(method) + ":" + url + " <- " + sb.toString());
                errorListener.onErrorResponse(error);
            });
            // A null header map becomes an empty map, so getHeaders never returns null.
            if (headers != null) {
                this.headers = headers;
            } else {
                this.headers = Collections.emptyMap();
            }
        }

        /**
         * Volley reads this map when it builds the HTTP request, so it decides which headers are
         * sent.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }
    }

    /**
     * StringRequest whose body comes from a parameter map, which Volley form-encodes for methods
     * that carry a body, such as POST and PUT.
     */
    private static class CustomStringRequest extends StringRequest {

        private final Map<String, String> headers;
        private final Map<String, String> params;

        public CustomStringRequest(int method, String url, Map<String, String> reqPayload, Map<String, String> headers,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Success logging here has no "SUCCESS" prefix, and errors are logged only at error
            // level.
            super(method, url, response -> {
                Log.debug(TAG, methods.get(method) + ":" + url + " <- " + response.toString());
                listener.onResponse(response);
            }, error -> {
                // Adds the status code and raw body to the error log only when a network response
                // exists.
                StringBuilder sb = new StringBuilder();
                if (error.networkResponse != null) {
                    sb.append(error.networkResponse.statusCode);
                    sb.append(" ");
                    sb.append(new String(error.networkResponse.data));
                }
                Log.error(TAG, methods.get(method) + ":" + url + " <- " + sb.toString());
                errorListener.onErrorResponse(error);
            });
            // The parameter map is stored as given, with no copy and no null check.
            this.params = reqPayload;
            // A null header map becomes an empty map, so getHeaders never returns null.
            if (headers != null) {
                this.headers = headers;
            } else {
                this.headers = Collections.emptyMap();
            }
        }

        /**
         * Volley calls this while building the body; when it returns null, the request is sent
         * without a body.
         */
        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        /**
         * Volley reads this map when it builds the HTTP request, so it decides which headers are
         * sent.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }
    }

    /**
     * Default check: an entry stays valid while the current time is before save time plus
     * lifetime, so a value saved at 1000 with a lifetime of 500 is returned up to 1499 and dropped
     * from 1500 on.
     */
    protected static String retrieveFromPersistence(String key, String prefix){
        return retrieveFromPersistence(key, prefix, (timestamp, timeout) -> System.currentTimeMillis() < timestamp + timeout);
    }

    /**
     * Looks up prefix + key and returns the stored string, or null when the key is absent, the
     * entry has expired or SnappyDB throws.
     */
    protected static String retrieveFromPersistence(String key, String prefix, CacheValidation cacheValidation){
        String fullKey = prefix + key;
        String value = null;
        DB snappydb = null;
        try {
            // The database is opened and closed on every call, so each lookup costs one open and
            // one close.
            snappydb = DBFactory.open(AppController.getInstance());
            if (snappydb.exists(fullKey)) {
                value = snappydb.get(fullKey);
            }
            // Timestamps are read only for a value that was found, so a missing key never touches
            // the timestamp entries.
            if (value != null) {
                long timestamp = snappydb.getLong(TIMESTAMP_DB + fullKey + POSTFIX_TIMESTAMP);
                long timeout = snappydb.getLong(TIMESTAMP_DB + fullKey + POSTFIX_TIMEOUT);
                // An expired value is only hidden; it stays stored until persistValue overwrites
                // it or the database is destroyed.
                if (!cacheValidation.checkCacheValidity(timestamp, timeout)) {
                    Log.warning(TAG, "Cached key '" + fullKey + "' has expired");
                    value = null;
                }
            }
        } catch (SnappydbException e) {
            Log.error(TAG, e.getMessage(), e);
        } finally {
            // Closing in finally releases the database even when a read threw; errors from close
            // are logged and do not affect the returned value.
            if (snappydb != null) {
                try {
                    snappydb.close();
                } catch (SnappydbException e) {
                    Log.error(TAG, e.getMessage(), e);
                }
            }
        }
        return value;
    }

    /**
     * Returns the "data" object only when "isArray" is present and false; for example
     * {"data":{"id":1},"isArray":false} gives {"id":1}, while a missing "isArray" gives null.
     */
    protected static JSONObject getDataObject(JSONObject jsonObject) {
        JSONObject object = null;
        try {
            // The has checks keep the result at null for an envelope without the keys, instead of
            // throwing.
            if (jsonObject.has(KEY_DATA) &&
                    jsonObject.has(KEY_IS_ARRAY) &&
                    !jsonObject.getBoolean(KEY_IS_ARRAY)) {
                object = jsonObject.getJSONObject(KEY_DATA);
            }
        }
        catch (JSONException e){
            // A wrongly typed "isArray" or "data" makes get throw; this logs a warning and returns
            // null.
            Log.warning(TAG, "Attempted to get data object from invalid json", e);
        }
        return object;
    }

    /**
     * Mirror of getDataObject that returns "data" only when "isArray" is true; for example
     * {"data":[1,2],"isArray":true} gives [1,2].
     */
    protected static JSONArray getDataArray(JSONObject jsonObject) {
        JSONArray array = null;
        try {
            if (jsonObject.has(KEY_DATA) &&
                    jsonObject.has(KEY_IS_ARRAY) &&
                    jsonObject.getBoolean(KEY_IS_ARRAY)) {
                array = jsonObject.getJSONArray(KEY_DATA);
            }
        }
        catch (JSONException e){
            // A type mismatch is logged as a warning and the method returns null.
            Log.warning(TAG, "Attempted to get data object from invalid json", e);
        }
        return array;
    }

    /**
     * Stores value under prefix + key, records the current time and the given lifetime in
     * milliseconds, and returns true only when all three writes succeed.
     */
    protected static boolean persistValue(String key, String value, String prefix, long timeout){
        String fullKey = prefix + key;
        boolean saved = false;
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(AppController.getInstance());
            // The save time is taken at write time, so the lifetime counts from this call and not
            // from when the data was fetched.
            snappydb.putLong(TIMESTAMP_DB + fullKey + POSTFIX_TIMESTAMP, System.currentTimeMillis());
            snappydb.putLong(TIMESTAMP_DB + fullKey + POSTFIX_TIMEOUT, timeout);
            // The value is written after both timestamps, so any stored value already has its save
            // time and lifetime in place when retrieveFromPersistence reads them.
            snappydb.put(fullKey, value);
            saved = true;
        } catch (SnappydbException e) {
            Log.error(TAG, e.getMessage(), e);
        } finally {
            // Closing in finally releases the database even after a failed write; a close error is
            // logged and does not change the result.
            if (snappydb != null) {
                try {
                    snappydb.close();
                } catch (SnappydbException e) {
                    Log.error(TAG, e.getMessage(), e);
                }
            }
        }
        return saved;
    }

    /**
     * Opens the app's SnappyDB store and destroys it, removing every cached value and timestamp at
     * once; errors are only logged.
     */
    protected static void deleteSnappydbDatabase(){
        try {
            DBFactory.open(AppController.getInstance()).destroy();
        } catch (SnappydbException e) {
            Log.error(TAG, e.getMessage(), e);
        }
    }
}
