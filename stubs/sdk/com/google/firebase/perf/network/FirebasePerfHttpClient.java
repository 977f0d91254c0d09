// Stand-in for Firebase Performance's FirebasePerfHttpClient (com.google.firebase:firebase-perf): the served
// library needs an initialised Firebase app and Google's servers, and only measures the request. The request is
// executed as given.
package com.google.firebase.perf.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class FirebasePerfHttpClient {
    private FirebasePerfHttpClient() {
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
