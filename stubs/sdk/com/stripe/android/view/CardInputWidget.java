// Stand-in for Stripe's CardInputWidget (com.stripe:stripe-android 8.x, not served): one row with the fields a
// card is typed into, number, expiry (MM/YY) and CVC. getCard gives null until the number and CVC pass the card
// checks and the expiry names a month; whether that month has passed is left to Card.validateExpiryDate.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardInputWidget extends LinearLayout {
    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})");

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = addField(context, "Card number", 3, InputType.TYPE_CLASS_NUMBER);
        expiryField = addField(context, "MM/YY", 1, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcField = addField(context, "CVC", 1, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addField(Context context, String hint, float weight, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public Card getCard() {
        Matcher expiry = EXPIRY.matcher(expiryField.getText().toString().trim());
        if (!expiry.matches()) return null;
        int month = Integer.parseInt(expiry.group(1));
        if (month < 1 || month > 12) return null;
        Card card = new Card(numberField.getText().toString(), month, Integer.parseInt(expiry.group(2)),
                cvcField.getText().toString());
        return card.validateNumber() && card.validateCVC() ? card : null;
    }
}
