// Stand-in for Stripe's client and its tokenization service (com.stripe:stripe-android 8.x, not served; Stripe's
// servers cannot be reached). It refuses a missing or secret key, as the vendor library does, and tokenizes a
// card as the service would: a card that fails the card checks (see Card) is refused, a valid one gets a fresh
// token id. cardOf answers as Stripe's API does to a server that retrieves a token (stubs/server reads it).
package com.stripe.android;

import android.content.Context;

import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Stripe {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Card> tokens = new ConcurrentHashMap<>();

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: a publishable key is required");
        }
        if (publishableKey.startsWith("sk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: a secret key must not be used in the app");
        }
    }

    public Token createTokenSynchronous(Card card) throws CardException {
        if (card == null || !card.validateNumber()) throw new CardException("Your card number is incorrect.");
        if (!card.validateExpiryDate()) throw new CardException("Your card's expiration date is invalid.");
        if (card.getCVC() != null && !card.validateCVC()) throw new CardException("Your card's security code is invalid.");
        StringBuilder id = new StringBuilder("tok_");
        for (int i = 0; i < 24; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        tokens.put(id.toString(), card);
        return new Token(id.toString());
    }

    /** The card a token was made for; null for a token this service never issued. */
    public static Card cardOf(String tokenId) {
        return tokens.get(tokenId);
    }
}
