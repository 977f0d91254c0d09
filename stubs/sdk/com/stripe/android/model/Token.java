// Stand-in for Stripe's Token (com.stripe:stripe-android 8.x, not served): the id Stripe's service gives a card,
// which the app's server charges by.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
