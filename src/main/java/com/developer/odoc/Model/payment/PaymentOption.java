/*
 * Base type for stored payment choices: it keeps an id, a default flag and a type string fixed at
 * construction, and leaves the long and short text and an image id to each subclass. Two entry
 * points turn server data into instances: fromJSON takes an org.json object, and the Gson
 * deserializer reads Type and passes the same element back to Gson as the matching subclass.
 * Equality uses only the id and the type, so two entries with equal id and type are equal even
 * when their details or default flags differ.
 */
package com.developer.odoc.Model.payment;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentOption implements Serializable {
    public static final String IS_PAYMENT_ENABLED = "IsPaymentEnabled";
    /**
     * Name of the sub-object that every subclass deserializer reads its extra fields from.
     */
    public static final String OPTION_DATA = "OptionData";
    public static final String MINT_PAY_DESCRIPTION = "mintPayDescription";
    public static final String KOKO_DESCRIPTION = "kokoDescription";
    public static final String BANK_TRANSFER_DESCRIPTION = "bankTransferDescription";

    private int paymentID;
    private boolean isDefault;
    /**
     * Final and set only in the constructor, where each subclass passes its own TYPE.
     */
    private final String paymentType;

    public PaymentOption(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(int paymentID) {
        this.paymentID = paymentID;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public abstract String getDescription();
    public abstract String getShortDescription();
    public abstract int getImageResource();

    /**
     * For example, two options with id 5 and type "Koko" are equal even if only one of them is
     * default; any difference in id or type makes them unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PaymentOption) {
            PaymentOption option = (PaymentOption) obj;
            if (option == null) {
                return false;
            } else if (option == this) {
                return true;
            } else if (option.paymentID == this.paymentID && (this.paymentType == null ? option.paymentType == null : this.paymentType.equals(option.paymentType))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "PaymentOption{" +
                "paymentID=" + paymentID +
                ", isDefault=" + isDefault +
                ", paymentType='" + paymentType + '\'' +
                '}';
    }

    /**
     * getString throws JSONException when Type is missing; the exception is printed and null is
     * returned. Only "Stripe" is dispatched here, so any other type also yields null.
     */
    public static PaymentOption fromJSON(JSONObject jsonObject) {
        try {
            String paymentType = jsonObject.getString("Type");
            switch (paymentType) {
                case "Stripe":
                    return StripePaymentOption.fromJSON(jsonObject);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final JsonDeserializer<PaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing Type leaves the empty string, which matches no case and falls through to the
        // null default.
        String paymentType = "";
        if (jsonObject.has("Type")) {
            paymentType = jsonObject.get("Type").getAsString();
        }
        switch (paymentType) {
            // context.deserialize passes the same element to whatever adapter the Gson instance
            // has for the named class, such as that class's static deserializer if one was
            // registered.
            case "Stripe":
                return context.deserialize(json, StripePaymentOption.class);
            case BankTransferPaymentOption.TYPE:
                return context.deserialize(json, BankTransferPaymentOption.class);
            case CorporatePaymentOption.TYPE:
                return context.deserialize(json, CorporatePaymentOption.class);
            case DialogPaymentOption.TYPE:
                return context.deserialize(json, DialogPaymentOption.class);
            case KokoPaymentOption.TYPE:
                return context.deserialize(json, KokoPaymentOption.class);
            case MintPayPaymentOption.TYPE:
                return context.deserialize(json, MintPayPaymentOption.class);
            case OoredooPaymentOption.TYPE:
                return context.deserialize(json, OoredooPaymentOption.class);
            // Unknown types give null instead of an exception, so a list parsed this way may
            // contain null entries.
            default:
                return null;
        }
    };

}
