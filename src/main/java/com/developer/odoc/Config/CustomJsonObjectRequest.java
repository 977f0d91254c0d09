/*
 * Wraps Volley's JsonObjectRequest so that each request built through it writes its URL and JSON
 * payload to the debug log when it is constructed; a null payload is logged as "null".
 */
package com.developer.odoc.Config;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import life.odoc.logger.Log;

import org.json.JSONObject;

public class CustomJsonObjectRequest extends JsonObjectRequest {
    private static final String TAG = "CustomJsonObjectRequest";

    public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        Log.debug(TAG, "Making request to " + url + " with payload " + jsonRequest);
    }
}
