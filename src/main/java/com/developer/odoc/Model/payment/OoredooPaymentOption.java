/*
 * Represents a payment choice tied to a phone number, adding a number and a status to the base
 * class's id, default flag and type. Both descriptions return the phone number alone. The static
 * deserializer fills the two values from OptionData of a JSON entry whose Type is TYPE.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OoredooPaymentOption extends PaymentOption {
    public static final String TYPE = "Ooredoo";
    public static final String PHONE_NUMBER = "PhoneNumber";
    public static final String STATUS = "Status";

    private String phoneNumber, status;

    public OoredooPaymentOption() {
        super(TYPE);
    }

    @Override
    public String getDescription() {
        // The long and short descriptions are identical here: both are the phone number.
        return phoneNumber;
    }

    @Override
    public String getShortDescription() {
        return phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "OoredooPaymentOption{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * A missing PaymentID, IsDefault or Type throws NullPointerException, since get returns null
     * for an absent key.
     */
    public static JsonDeserializer<OoredooPaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        int paymentID = jsonObject.get("PaymentID").getAsInt();
        boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();
        OoredooPaymentOption option = null;
        // Null is returned when Type does not equal TYPE or when OptionData is missing.
        if (OoredooPaymentOption.TYPE.equals(jsonObject.get("Type").getAsString())) {
            JsonObject optionData = jsonObject.getAsJsonObject(PaymentOption.OPTION_DATA);
            if (optionData != null) {
                JsonElement phoneNumber =optionData.get(PHONE_NUMBER);
                JsonElement status = optionData.get(STATUS);
                option = new OoredooPaymentOption();
                option.setPaymentID(paymentID);
                option.setDefault(isDefault);
                // Absent keys become empty strings, so a parsed instance never holds null for the
                // number or the status.
                option.setPhoneNumber(phoneNumber != null ? phoneNumber.getAsString() : "");
                option.setStatus(status != null ? status.getAsString() : "");
            }
        }
        return option;
    };

    /**
     * Image id for this option, filling the abstract method of the base class.
     */
    @Override
    public int getImageResource() {
        return R.drawable.ic_payment_ooredoo;
    }
}
