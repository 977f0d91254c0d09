// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (com.google.firebase:firebase-perf): the served
// library needs an initialised Firebase app and Google's servers, and only measures the call. The call is made
// as given.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
