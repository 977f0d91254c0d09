// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): the served library needs an
// initialised Firebase app, Play services and Google's servers. It keeps the user id and the logged events of
// this process in memory, where the vendor's servers would record them, and drops events whose names the
// vendor refuses (1 to 40 letters, digits or underscores, starting with a letter, no reserved prefix).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final int MAX_EVENTS = 500;
    private static FirebaseAnalytics instance;

    private String userId;
    private final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}") || name.matches("(firebase_|google_|ga_).*")) {
            return;
        }
        if (events.size() == MAX_EVENTS) events.remove(0);
        events.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public static class Event {
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String VIEW_ITEM = "view_item";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String SEARCH = "search";
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String METHOD = "method";
        public static final String SEARCH_TERM = "search_term";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String QUANTITY = "quantity";
    }
}
