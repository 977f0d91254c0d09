/*
 * Represents a bank transfer payment choice: the base class keeps the id, default flag and type,
 * and this class adds an NIC and a date-of-birth string. Its static deserializer builds an
 * instance from a JSON object whose Type equals TYPE, reading the two extra values from the
 * OptionData sub-object.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BankTransferPaymentOption extends PaymentOption {
    public static final String SHORT_DESCRIPTION = "Bank Transfer";
    public static final String TYPE = "BankTransfer";
    public static final String NIC = "NIC";
    public static final String DATE_OF_BIRTH = "DateOfBirth";
    /**
     * Declared beside the other key names; the deserializer reads only NIC and DATE_OF_BIRTH.
     */
    public static final String SEX = "Sex";

    private String nic, dateOfBirth;

    public BankTransferPaymentOption() {
        super(TYPE);
    }

    @Override
    public String getDescription() {
        // No long description exists for this option, so callers that display it must handle null.
        return null;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }

    @Override
    public int getImageResource() {
        return R.drawable.bank_transfer_label;
    }

    @Override
    public String toString() {
        return "BankTransferPaymentOption{" +
                ", nic='" + nic + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                '}';
    }

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }


    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * PaymentID, IsDefault and Type are read first; get returns null for an absent key, so any of
     * the three missing throws NullPointerException before the type check runs.
     */
    public static JsonDeserializer<BankTransferPaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        int paymentID = jsonObject.get("PaymentID").getAsInt();
        boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();
        BankTransferPaymentOption option = null;
        // A Type other than TYPE, or a missing OptionData object, makes the method return null
        // instead of throwing.
        if (BankTransferPaymentOption.TYPE.equals(jsonObject.get("Type").getAsString())) {
            JsonObject optionData = jsonObject.getAsJsonObject(PaymentOption.OPTION_DATA);
            if (optionData != null) {
                JsonElement nic = optionData.get(NIC);
                JsonElement dateOfBirth = optionData.get(DATE_OF_BIRTH);
                option = new BankTransferPaymentOption();
                option.setPaymentID(paymentID);
                option.setDefault(isDefault);
                // A missing NIC or DateOfBirth key is stored as an empty string, so after parsing
                // the getters return "" rather than null.
                option.setNic(nic != null ? nic.getAsString() : "");
                option.setDateOfBirth(dateOfBirth != null ? dateOfBirth.getAsString() : "");
            }
        }
        return option;
    };

}
