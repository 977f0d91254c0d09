// Stand-in for Firebase Performance's FirebasePerfUrlConnection (com.google.firebase:firebase-perf): the served
// library needs an initialised Firebase app and Google's servers, and only wraps the connection to measure it.
// The connection is returned as given.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
