/*
 * Base for the app's background job services. It supplies a receiver that forwards local
 * broadcasts to a callback, and a helper for authorised JSON requests. nonBlockingRequest first
 * obtains an access token and refreshes it when the token source returns the update marker. It
 * then calls blockingRequest, which queues a Volley request and waits on its future. Results and
 * failures all reach the caller through its NetworkResponseCallback.
 */
package com.developer.odoc.services;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.cleanup.Gen3TokenException;
import com.developer.odoc.cleanup.NetworkResponseCallback;
import com.developer.odoc.newflow.repositories.Repository;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class oDocIntentService extends JobIntentService {

    /**
     * Each request gets a single attempt: the retry policy gets 60 000 ms and zero retries.
     */
    private static final int REQUEST_TIMEOUT_SECONDS = 60;
    private static final String TAG = "oDocIntentService";


    public interface oDocIntentServiceReciever {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Forwards broadcasts to the supplied receiver until unRegister runs. Any broadcast delivered
     * after that is ignored because the reference is null.
     */
    public static class BroadcastReceiver extends android.content.BroadcastReceiver {
        private oDocIntentServiceReciever mReceiver;

        public BroadcastReceiver(oDocIntentServiceReciever mReceiver) {
            this.mReceiver = mReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mReceiver != null) {
                mReceiver.onReceive(context, intent);
            }
        }

        /**
         * Clearing mReceiver drops the reference to the listener as well as detaching from
         * LocalBroadcastManager.
         */
        public void unRegister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            mReceiver = null;
        }
    }
    /**
     * The request runs on whichever thread delivers the token callback and blocks that thread for
     * up to the timeout. When the token equals Constants.updateToken, a refresh is requested and
     * its result becomes the Authorization header. Token failures arrive as Gen3TokenException,
     * and a Volley error goes to onError.
     */
    protected static void nonBlockingRequest(int method, String url, JSONObject reqBody, final NetworkResponseCallback<JSONObject, Exception> callback) {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                if (data.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                callback.onComplete(blockingRequest(data, method, url, reqBody));
                            } catch (VolleyError volleyError) {
                                callback.onError(volleyError);
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            callback.onError(new Gen3TokenException(message));
                        }

                        @Override
                        public void onError(Exception error) {
                            callback.onError(error);
                        }
                    });
                } else {
                    try {
                        callback.onComplete(blockingRequest(data, method, url, reqBody));
                    } catch (VolleyError volleyError) {
                        callback.onError(volleyError);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                callback.onError(new Gen3TokenException(message));
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Empties the whole Volley cache before queuing, so the response always comes from the
     * network. The caller's thread then waits on the future.
     */
    private static JSONObject blockingRequest(final String gen3Token, int method, String url, JSONObject reqBodyJsonObject) throws VolleyError {
        Log.info(TAG, "REST request to " + url + " " + reqBodyJsonObject.toString());
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(method, url,
                reqBodyJsonObject, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new ArrayMap<>();
                headers.put(Constants.AUTHORIZATION, gen3Token);
                return headers;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_SECONDS * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().getCache().remove(url);
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(req);
        JSONObject response = null;
        StringBuilder errMsg = new StringBuilder();
        try {
            response = future.get();
            Log.debug(TAG, "response.toString() = " + response.toString());
        } catch (InterruptedException | ExecutionException e) {
            // When the failure carries an HTTP response, its body is parsed as JSON and returned
            // as the result. For example, a 400 with body {"error":"x"} reaches onComplete. With
            // no body or a non-JSON body, errMsg fails to parse and null is returned.
            if (VolleyError.class.isAssignableFrom(e.getCause().getClass())) {
                VolleyError ve = (VolleyError) e.getCause();
                if (ve.networkResponse != null) {
                    //this is HTTP response failure
                    Log.debug(TAG, "ve.networkResponse.data = " + new String(ve.networkResponse.data));
                    errMsg.append(new String(ve.networkResponse.data));
                }
                try {
                    response = new JSONObject(errMsg.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return response;
    }

}
