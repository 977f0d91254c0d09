// Stand-in for CleverTap (com.clevertap.android:clevertap-android-sdk, 3.x API): no served version has the nested
// NotificationInfo the app uses, and the vendor's servers cannot be reached. It keeps this install's user profile
// and pushed events in memory, where the vendor's servers would record them, tells CleverTap pushes from others
// by their "wzrk_pn" mark and shows those that carry a message ("nm", title "nt") as a notification.
package com.clevertap.android.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CleverTapAPI {
    private static final String KEY_IDENTITY = "Identity";
    private static final AtomicInteger notificationIds = new AtomicInteger();
    private static CleverTapAPI defaultInstance;

    private final Map<String, Object> profile = new HashMap<>();
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) defaultInstance = new CleverTapAPI();
        return defaultInstance;
    }

    /** A profile with another identity starts a new user; the same identity updates the current one. */
    public synchronized void onUserLogin(Map<String, Object> profileUpdate) {
        Object identity = profileUpdate.get(KEY_IDENTITY);
        if (identity != null && !identity.equals(profile.get(KEY_IDENTITY))) profile.clear();
        profile.putAll(profileUpdate);
    }

    public void pushEvent(String eventName) {
        pushEvent(eventName, new HashMap<>());
    }

    public synchronized void pushEvent(String eventName, Map<String, Object> eventActions) {
        if (eventName == null || eventName.trim().isEmpty()) return;
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, new HashMap<>(eventActions)));
    }

    public void pushChargedEvent(HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items) {
        HashMap<String, Object> charged = new HashMap<>(chargeDetails);
        charged.put("Items", new ArrayList<>(items));
        pushEvent("Charged", charged);
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        boolean fromCleverTap = extras != null && extras.containsKey("wzrk_pn");
        return new NotificationInfo(fromCleverTap, fromCleverTap && extras.containsKey("nm"));
    }

    /** Shows the push on the channel it names ("wzrk_cid"); a tap opens the app with the push's extras. */
    public static void createNotification(Context context, Bundle extras) {
        if (!getNotificationInfo(extras).shouldRender) return;
        String title = extras.getString("nt", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) launch = new Intent();
        launch.putExtras(extras);
        int id = notificationIds.incrementAndGet();
        PendingIntent tap = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, extras.getString("wzrk_cid", ""))
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(extras.getString("nm"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("nm")))
                .setContentIntent(tap)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    public static final class NotificationInfo {
        public final boolean fromCleverTap;
        public final boolean shouldRender;

        NotificationInfo(boolean fromCleverTap, boolean shouldRender) {
            this.fromCleverTap = fromCleverTap;
            this.shouldRender = shouldRender;
        }
    }
}
