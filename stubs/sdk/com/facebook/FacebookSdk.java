// Stand-in for the Facebook SDK's core (com.facebook.android:facebook-core), an ad and analytics service:
// the served SDK reports to Facebook's servers as soon as it is initialised. It keeps the app's id, client
// token and context; AppEventsLogger keeps the events in memory.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile String clientToken;

    private FacebookSdk() { }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    /** As the SDK does, refuses to start without an application id and a client token. */
    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty() || clientToken == null || clientToken.isEmpty()) {
            throw new IllegalStateException("A Facebook application id and client token must be set");
        }
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
