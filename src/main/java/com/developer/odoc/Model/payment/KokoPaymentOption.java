/*
 * Represents a payment choice that carries a customer's name, email, mobile number and NIC on top
 * of the base class's id, default flag and type. The descriptions are built from the mobile number
 * and the name. The static deserializer fills all four values from OptionData of a JSON entry
 * whose Type is TYPE.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class KokoPaymentOption extends PaymentOption {
    public static final String TYPE = "Koko";
    public static final String NAME = "Name";
    public static final String EMAIL = "Email";
    public static final String MOBILE_NO = "MobileNo";
    public static final String NIC = "NIC";

    /**
     * All four values are plain strings, set either by the setters or by the deserializer below.
     */
    private String  name, email, mobileNo, nic;

    public KokoPaymentOption() {
        super(TYPE);
    }

    @Override
    public String getDescription() {
        // Mobile "0771" with name "N" gives "0771 - N"; an unset field prints as "null".
        return mobileNo + " - " + name;
    }

    @Override
    public String getShortDescription() {
        // Only the mobile number is shown, so two entries with the same number look alike in a
        // short listing.
        return mobileNo;
    }

    @Override
    public String toString() {
        return "KokoPaymentOption{" +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", nic='" + nic + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    /**
     * Throws NullPointerException when PaymentID, IsDefault or Type is missing, because get
     * returns null for absent keys.
     */
    public static JsonDeserializer<KokoPaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        int paymentID = jsonObject.get("PaymentID").getAsInt();
        boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();
        KokoPaymentOption option = null;
        // Returns null when Type is not TYPE or OptionData is absent, so callers must check the
        // result.
        if (KokoPaymentOption.TYPE.equals(jsonObject.get("Type").getAsString())) {
            JsonObject optionData = jsonObject.getAsJsonObject(PaymentOption.OPTION_DATA);
            if (optionData != null) {
                JsonElement name =optionData.get(NAME);
                JsonElement email = optionData.get(EMAIL);
                JsonElement mobileNo = optionData.get(MOBILE_NO);
                JsonElement nic = optionData.get(NIC);
                option = new KokoPaymentOption();
                option.setPaymentID(paymentID);
                option.setDefault(isDefault);
                // Each absent key is stored as an empty string, so after parsing the getters
                // return "" rather than null.
                option.setName(name != null ? name.getAsString() : "");
                option.setEmail(email != null ? email.getAsString() : "");
                option.setMobileNo(mobileNo != null ? mobileNo.getAsString() : "");
                option.setNic(nic != null ? nic.getAsString() : "");
            }
        }
        return option;
    };

    /**
     * Image id for this option, filling the base class's abstract method.
     */
    @Override
    public int getImageResource() {
        return R.drawable.ic_payment_koko;
    }
}
