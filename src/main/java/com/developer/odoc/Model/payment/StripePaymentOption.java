/*
 * Models a saved Stripe card as a PaymentOption and converts it between JSON, a Stripe Card and
 * display values. Server JSON comes in through either the Gson deserializer or fromJSON, which
 * apply the same rules: read PaymentID and IsDefault, and build an option only when Type is
 * Stripe, taking the number, brand and expiry flag from OptionData. A Stripe Card can be wrapped
 * through the Card constructor and rebuilt with toCard. The brand string drives the icon choice,
 * and the number drives both descriptions.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.stripe.android.model.Card;

import org.json.JSONException;
import org.json.JSONObject;

public class StripePaymentOption extends PaymentOption {
    /**
     * Handed to the superclass by every constructor, since they all chain to the no-argument one,
     * and compared with the Type key in fromJSON.
     */
    public static final String TYPE= "Stripe";
    public static JsonDeserializer<StripePaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        StripePaymentOption paymentOption = null;

        try {
            // A missing key makes get return null, so the chained call throws
            // NullPointerException, which the catch below turns into a null result.
            int paymentID = jsonObject.get("PaymentID").getAsInt();
            boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();

            String type = jsonObject.get("Type").getAsString();

            if("Stripe".equals(type)) {
                JsonObject optionData = jsonObject.getAsJsonObject("OptionData");
                String cardnumber = optionData.get("CardNumber").getAsString();
                String cardType = optionData.get("CardType").getAsString();
                boolean isExpired = optionData.get("IsExpired").getAsBoolean();

                // The JSON carries only the card number, so expiry month and year are set to 0 and
                // cvc to a fixed value; toCard on such an option passes those values on.
                paymentOption = new StripePaymentOption(cardnumber, 0, 0, "");
                paymentOption.setPaymentID(paymentID);
                paymentOption.setDefault(isDefault);
                paymentOption.setExpired(isExpired);
                paymentOption.setCardType(cardType);
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        // Null when Type is not Stripe or a required key is missing.
        return paymentOption;
    };

    private String cardType, cardNumber;
    private Integer expiryMonth, expiryYear;
    private String cvc;
    private boolean isExpired = false;
    private String cardholderName;

    public StripePaymentOption() {
        super(TYPE);
    }

    public StripePaymentOption(String n, Integer expMonth, Integer expYear,String cvc) {
        this();
        this.cardNumber = n;
        this.expiryMonth = expMonth;
        this.expiryYear = expYear;
        this.cvc = cvc;

    }

    public StripePaymentOption(Card card) {
        this(card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());
        // validateExpiryDate reports a valid date, so its negation marks the card expired; brand
        // and holder name also come from the Card, and the JSON paths never set the holder name.
        isExpired = !card.validateExpiryDate();
        cardType = card.getBrand();
        cardholderName = card.getName();
    }

    /**
     * Same mapping as the Gson deserializer but over org.json; a missing or mistyped key throws
     * JSONException, which is logged and yields null, as does any Type other than TYPE.
     */
    public static StripePaymentOption fromJSON(JSONObject json) {
        StripePaymentOption paymentOption = null;
        try {
            int paymentID = json.getInt("PaymentID");
            boolean isDefault = json.getBoolean("IsDefault");

            String type = json.getString("Type");
            if(TYPE.equals(type)) {
                JSONObject optionData = json.getJSONObject("OptionData");
                String cardNumber = optionData.getString("CardNumber");
                String cardType = optionData.getString("CardType");
                boolean isExpired = optionData.getBoolean("IsExpired");

                paymentOption = new StripePaymentOption(cardNumber, 0, 0, "");
                paymentOption.setPaymentID(paymentID);
                paymentOption.setDefault(isDefault);
                paymentOption.setExpired(isExpired);
                paymentOption.setCardType(cardType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paymentOption;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(Integer expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(Integer expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    @Override
    public int getImageResource() {
        // cardType must be non-null, because a switch on a null String throws
        // NullPointerException; matching is exact and case-sensitive, so a brand spelled
        // differently, such as Mastercard, falls through to the unknown icon.
        String cardType = getCardType();
        switch(cardType) {
            case "Diners Club":
                return R.drawable.ic_diners_new;
            case "American Express":
                return R.drawable.ic_amex_new;
            case "MasterCard":
                return R.drawable.ic_mastercard_new;
            case "JCB":
                return R.drawable.ic_jcb_new;
            case "Visa":
                return R.drawable.ic_visa_new;
            case "Discover":
                return R.drawable.ic_discover_new;
        }

        return R.drawable.ic_unknown;
    }

    public Card toCard() {
        // Rebuilds a Stripe Card from the stored fields and reattaches the holder name, which the
        // four-argument Card constructor does not take.
        Card c = new Card(this.cardNumber, this.expiryMonth, this.expiryYear, this.cvc);
        c.setName(this.cardholderName);

        return c;
    }

    @Override
    public String getDescription() {
        return cardNumber;
    }

    @Override
    public String getShortDescription() {
        StringBuilder str = new StringBuilder("•••• ");
        // Keeps the last four characters, e.g. 4242424242424242 gives •••• 4242, while a shorter
        // number such as 12 is appended whole as •••• 12; cardNumber must be non-null.
        String lastNumbers = (this.cardNumber.length() >= 4)
                ? this.cardNumber.substring(this.cardNumber.length() - 4,
                this.cardNumber.length())
                : this.cardNumber;
        str.append(lastNumbers);
        return str.toString();
    }

    @Override
    public String toString() {
        return "StripePaymentOption{" +
                "cardType='" + cardType + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", expiryMonth=" + expiryMonth +
                ", expiryYear=" + expiryYear +
                ", cvc='" + cvc + '\'' +
                ", isExpired=" + isExpired +
                ", cardholderName='" + cardholderName + '\'' +
                '}';
    }
}
