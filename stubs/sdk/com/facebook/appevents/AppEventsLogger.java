// Stand-in for the Facebook SDK's event logger (com.facebook.android:facebook-core), an ad and analytics
// service: events are kept in memory in the order they are logged instead of being sent to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() { }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.getApplicationContext();
        return new AppEventsLogger();
    }

    public static void clearUserID() {
        // No user id is kept: nothing is sent anywhere.
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(eventName + "=" + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        events.add("fb_mobile_purchase=" + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
