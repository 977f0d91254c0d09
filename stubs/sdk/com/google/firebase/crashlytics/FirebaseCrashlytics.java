// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): the served library needs an
// initialised Firebase app and Google's servers. It keeps the user id, the breadcrumb log and the recorded
// exceptions of this process in memory, where a crash report would carry them.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final int MAX_LOG = 64;

    private String userId = "";
    private final List<String> log = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void log(String message) {
        if (log.size() == MAX_LOG) log.remove(0);
        log.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) exceptions.add(throwable);
    }
}
