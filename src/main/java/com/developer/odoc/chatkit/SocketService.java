/*
 * Keeps a patient's chat socket connected as an Android service that reacts to network changes.
 * Starting the service stores the auth token from the intent and registers one network callback.
 * Each network gain runs initSockets on a new thread, which loads the stored patient, fetches a
 * push token, then opens a fresh socket and sends that token to the repository. The patient id,
 * auth token and push token are instance fields shared by these steps, so connectToSocket does
 * nothing until initSockets has set the patient id.
 */
package com.developer.odoc.chatkit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.developer.odoc.AppController;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.gen3calls.model.Token;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.utils.CommonFunctions;

import io.socket.client.IO;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import services.AbstractSocketService;

public class SocketService extends AbstractSocketService {
    /**
     * Base address passed through ODocConfig.server to build the socket URL.
     */
    public static final String GEN_3_HOME = "https://chat.example/";
    private final int RECONNECTION_ATTEMPT = 50;
    /**
     * Socket.IO timeouts are in milliseconds, so 3,000,000 is 3,000 seconds, or 50 minutes.
     */
    private final long CONNECTION_TIMEOUT = 3000000L;
    private String patientId;
    /**
     * Read from the "Gen3Token" extra and sent as the "token" auth entry; it stays null if no
     * start intent carried extras.
     */
    private String gen3Token;
    private String pushToken;

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("status", "service_started");
        // A null intent leaves the token as already set on this instance.
        if (intent != null && intent.getExtras() != null) {
            gen3Token = intent.getStringExtra("Gen3Token");
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 24 the default-network callback is used; older versions register a request that
        // needs internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The flag makes repeated start commands register the callback only once.
            if (connectivityManager != null && !networkCallbackRegistered) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                networkCallbackRegistered = true;
            }
        } else {
            NetworkRequest request =
                    new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();

            if (connectivityManager != null && !networkCallbackRegistered) {
                connectivityManager.registerNetworkCallback(request, networkCallback);
                networkCallbackRegistered = true;
            }
        }

        // Redeliver: the system recreates the service after it is killed and re-sends the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override public void onDestroy() {
        // Unregistering a callback that was never registered throws IllegalArgumentException, so
        // the flag guards this call.
        if (networkCallbackRegistered) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallbackRegistered = false;
        }
        super.onDestroy();
    }

    private boolean networkCallbackRegistered = false;

    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override public void onAvailable(Network network) {
            Log.debug("Socket Service", "Network Available!");
            // Fires on every network gain.
            new Thread(SocketService.this::initSockets).start();
        }

        @Override public void onLost(Network network) {
            Log.debug("Socket Service", "Network Unavailable");
        }
    };

    /**
     * With no stored patient detail, nothing connects and the push token is not fetched.
     */
    @Override protected void initSockets() {
        PatientCreateResponse response = CommonFunctions.getPatientDetail(this);
        if (response != null) {
            patientId = String.valueOf(response.getUser().getId());
            // Connecting and the token update run only once the push token arrives, so both see
            // the same pushToken value.
            AppController.getInstance().fetchPushToken(token -> {
                pushToken = token;
                connectToSocket();
                updatePushToken();
            });
        }
    }

    @Override protected void updatePushToken() {
        // patientId came from a numeric user id, so parsing it back to int matches that id.
        RoomRepository.getInstance().updateVoiceToken(Integer.parseInt(patientId), pushToken, 2,
                2, new Repository.Callback<Token>() {
                    @Override public void onSuccess(Token data) {
                        Log.debug("Socket Service", data.toString());
                    }

                    @Override public void onFail(String message) {
                        Log.debug("Socket Service", message);
                    }

                    @Override public void onError(Exception e) {
                        Log.debug("Socket Service", e.toString());
                    }
                });
    }

    @Override public void connectToSocket() {
        // This method is public and may run before initSockets has set the patient id; it then
        // returns without connecting.
        if (patientId == null) return;

        try {
            Map<String, String> auth = new HashMap<>();
            auth.put("user_type", "2");
            auth.put("user_id", patientId);
            auth.put("token", gen3Token);

            IO.Options options = new IO.Options();
            options.timeout = CONNECTION_TIMEOUT;
            options.reconnection = true;
            options.reconnectionAttempts = RECONNECTION_ATTEMPT;
            options.reconnectionDelay = 500;
            // forceNew gives each call its own connection instead of reusing a cached manager.
            options.forceNew = true;

            options.auth = auth;

            // Each network gain reaches this point again, so the previous socket is closed before
            // mSocket is replaced.
            disconnectFromSocket();
            mSocket = IO.socket(com.developer.odoc.Config.ODocConfig.server(GEN_3_HOME), options);
            makeConnection();
        } catch (Exception e) {
            // Failures are only printed; the next network gain is what tries again.
            e.printStackTrace();
        }
    }
}
