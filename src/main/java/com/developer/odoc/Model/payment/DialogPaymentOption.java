/*
 * Represents a payment choice tied to a phone number, adding a number, a status and a pin to the
 * base class's id, default flag and type. Both descriptions show just the phone number. The static
 * deserializer reads the number and the status from OptionData of a JSON entry whose Type is TYPE,
 * while the pin is set only through its setter.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DialogPaymentOption extends PaymentOption {
    public static final String TYPE = "Dialog";
    public static final String PHONE_NUMBER = "PhoneNumber";
    public static final String STATUS = "Status";
    /**
     * Key constants for the pin; the deserializer reads neither of them.
     */
    public static final String HAS_PIN = "HasPin";
    public static final String PIN = "Pin";

    private String phoneNumber, status, pin;

    public DialogPaymentOption() {
        super(TYPE);
    }

    @Override
    public String getDescription() {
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

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Prints the number and status only; the pin is left out of the text.
     */
    @Override
    public String toString() {
        return "DialogPaymentOption{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * PaymentID, IsDefault and Type must all be present, or calling a getter on the null that get
     * returns throws NullPointerException; a Type other than TYPE or a missing OptionData yields
     * null.
     */
    public static JsonDeserializer<DialogPaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        int paymentID = jsonObject.get("PaymentID").getAsInt();
        boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();
        DialogPaymentOption option = null;
        if (DialogPaymentOption.TYPE.equals(jsonObject.get("Type").getAsString())) {
            JsonObject optionData = jsonObject.getAsJsonObject(PaymentOption.OPTION_DATA);
            if (optionData != null) {
                JsonElement phoneNumber =optionData.get(PHONE_NUMBER);
                JsonElement status = optionData.get(STATUS);
                option = new DialogPaymentOption();
                option.setPaymentID(paymentID);
                option.setDefault(isDefault);
                // Absent keys are stored as empty strings, so a parsed instance holds "" rather
                // than null for the number and the status.
                option.setPhoneNumber(phoneNumber != null ? phoneNumber.getAsString() : "");
                option.setStatus(status != null ? status.getAsString() : "");
            }
        }
        return option;
    };

    /**
     * Image id for this option, supplying the abstract method of the base class.
     */
    @Override
    public int getImageResource() {
        return R.drawable.ic_payment_dialog;
    }
}
