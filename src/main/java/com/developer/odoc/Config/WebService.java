package com.developer.odoc.Config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.developer.odoc.AppController;
import com.developer.odoc.R;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONObject;

/**
 * One JSON request through the app's Volley queue. The token goes in the Authorization header
 * exactly as given; headers passed by the caller are added after it, so an explicit Authorization
 * wins. The method is a Volley code (0 GET, 1 POST, 2 PUT, 7 PATCH); GET and DELETE send no body.
 */
public class WebService {
    private static final String TAG = "WebService";
    private static final int TIMEOUT_MS = 60000;

    private final String token;
    private final String url;
    private final JSONObject body;
    private final boolean showProgress;
    private final Map<String, String> headers;
    private final Context context;

    /**
     * OnSuccess gets a 2xx reply whose body is a JSON object; OnFail gets the error body, or the
     * error itself when there is no reply.
     */
    public interface OnResult {
        void OnSuccess(JSONObject response);

        void OnFail(String message);
    }

    public WebService(String token, String url, JSONObject body, Context context) {
        this(token, url, body, false, null, context);
    }

    /**
     * showProgress: a "please wait" dialog is shown over the calling activity until the reply.
     */
    public WebService(String token, String url, JSONObject body, boolean showProgress, Context context) {
        this(token, url, body, showProgress, null, context);
    }

    public WebService(String token, String url, JSONObject body, boolean showProgress, Map<String, String> headers, Context context) {
        this.token = token;
        this.url = url;
        this.body = body;
        this.showProgress = showProgress;
        this.headers = headers;
        this.context = context;
    }

    public void getData(int method, OnResult onResult) {
        Map<String, String> requestHeaders = new HashMap<>();
        if (token != null && !token.isEmpty()) {
            requestHeaders.put(Constants.AUTHORIZATION, token);
        }
        if (headers != null) {
            requestHeaders.putAll(headers);
        }

        ProgressDialog progress = null;
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progress = new ProgressDialog(context);
            progress.setMessage(context.getString(R.string.msg_please_wait));
            progress.setCancelable(false);
            progress.show();
        }
        final ProgressDialog dialog = progress;

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(method, url, body, response -> {
            dismiss(dialog);
            Log.debug(TAG, url + " <- " + response);
            onResult.OnSuccess((JSONObject) response);
        }, error -> {
            dismiss(dialog);
            String message = error.networkResponse != null && error.networkResponse.data != null
                    ? new String(error.networkResponse.data)
                    : String.valueOf(error);
            Log.error(TAG, url + " <- " + message);
            onResult.OnFail(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders;
            }
        };
        // No retry: most of these calls change data on the server.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    private static void dismiss(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.debug(TAG, "Progress dialog already gone", e);
        }
    }
}
