// Stand-in for Stripe's CardException (com.stripe:stripe-android 8.x, not served): Stripe's service refused the
// card.
package com.stripe.android.exception;

public class CardException extends Exception {
    public CardException(String message) {
        super(message);
    }
}
