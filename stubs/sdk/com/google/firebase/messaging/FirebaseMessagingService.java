// Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging): the
// served library needs Play services and Google's servers. Here a push is delivered as Android delivers one to
// the service: an intent with the action the manifest declares (MESSAGING_EVENT) and the push's data as string
// extras; a new registration token comes as ACTION_NEW_TOKEN with the extra "token". Both are handled on the
// main thread, one start at a time, and the service then stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each push; subclasses handle it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the registration token changes; subclasses send it to their server. */
    public void onNewToken(String token) {
    }
}
