/*
 * Represents a payment choice holding a customer's name, email, mobile number and NIC, alongside
 * the id, default flag and type stored in the base class. The long description joins the mobile
 * number and the name, while the short one is the number alone. The static deserializer reads the
 * four values from OptionData when the JSON entry's Type is TYPE.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MintPayPaymentOption extends PaymentOption {
    public static final String TYPE = "MintPay";
    public static final String NAME = "Name";
    public static final String EMAIL = "Email";
    public static final String MOBILE_NO = "MobileNo";
    public static final String NIC = "NIC";

    /**
     * Plain strings filled by the setters or by the deserializer below; none is checked for
     * format.
     */
    private String  name, email, mobileNo, nic;

    public MintPayPaymentOption() {
        super(TYPE);
    }

    @Override
    public String getDescription() {
        // For mobile "0771" and name "N" the result is "0771 - N"; a field never set shows as
        // "null".
        return mobileNo + " - " + name;
    }

    @Override
    public String getShortDescription() {
        // Just the mobile number, with no name attached.
        return mobileNo;
    }

    @Override
    public String toString() {
        return "MintPayPaymentOption{" +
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
     * The three top-level keys PaymentID, IsDefault and Type are required: get returns null for a
     * missing key, and the following getter call then throws NullPointerException.
     */
    public static JsonDeserializer<MintPayPaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        int paymentID = jsonObject.get("PaymentID").getAsInt();
        boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();
        MintPayPaymentOption option = null;
        // A Type that is not TYPE, or an absent OptionData object, gives a null result rather than
        // an exception.
        if (MintPayPaymentOption.TYPE.equals(jsonObject.get("Type").getAsString())) {
            JsonObject optionData = jsonObject.getAsJsonObject(PaymentOption.OPTION_DATA);
            if (optionData != null) {
                JsonElement name =optionData.get(NAME);
                JsonElement email = optionData.get(EMAIL);
                JsonElement mobileNo = optionData.get(MOBILE_NO);
                JsonElement nic = optionData.get(NIC);
                option = new MintPayPaymentOption();
                option.setPaymentID(paymentID);
                option.setDefault(isDefault);
                // Keys missing from OptionData are stored as empty strings, so a parsed instance
                // has "" and never null in these fields.
                option.setName(name != null ? name.getAsString() : "");
                option.setEmail(email != null ? email.getAsString() : "");
                option.setMobileNo(mobileNo != null ? mobileNo.getAsString() : "");
                option.setNic(nic != null ? nic.getAsString() : "");
            }
        }
        return option;
    };

    /**
     * Image id for this option, answering the abstract method of the base class.
     */
    @Override
    public int getImageResource() {
        return R.drawable.ic_payment_mintpay_icon;
    }
}
