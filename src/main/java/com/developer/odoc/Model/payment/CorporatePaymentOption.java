/*
 * Represents a corporate account payment choice, adding an email, a domain name and a status to
 * the id, default flag and type kept by the base class. The display methods build their text from
 * these fields, and the static deserializer fills them from the OptionData object of a JSON entry
 * whose Type is TYPE.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.R;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CorporatePaymentOption extends PaymentOption {
    public static final String TYPE = "Corporate";
    /**
     * Key names looked up inside OptionData; these are private, so only this class reads them.
     */
    private static final String EMAIL = "Email";
    private static final String DOMAIN_NAME = "DomainName";
    private static final String STATUS = "Status";


    private String email, domainName, status;

    public CorporatePaymentOption() {
        super(TYPE);
    }

    @Override
    public String getDescription() {
        // With domain "d" this gives "d Account"; an unset domain prints as "null Account" because
        // string concatenation turns null into "null".
        return domainName + " Account";
    }

    @Override
    public int getImageResource() {
        return R.drawable.ic_credit_card;
    }

    @Override
    public String getShortDescription() {
        // Domain d, email e and status s give "d: e(s)", with no space before the parenthesis.
        return domainName + ": " + email + "(" + status + ")";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CorporatePaymentOption{" +
                "email='" + email + '\'' +
                ", domainName='" + domainName + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * A missing PaymentID, IsDefault or Type key throws NullPointerException, since get returns
     * null for absent keys.
     */
    public static JsonDeserializer<CorporatePaymentOption> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        int paymentID = jsonObject.get("PaymentID").getAsInt();
        boolean isDefault = jsonObject.get("IsDefault").getAsBoolean();
        CorporatePaymentOption option = null;
        // Null is returned when Type differs or OptionData is absent; inside OptionData each
        // absent key becomes an empty string, so a parsed instance never holds null in these three
        // fields.
        if (CorporatePaymentOption.TYPE.equals(jsonObject.get("Type").getAsString())) {
            JsonObject optionData = jsonObject.getAsJsonObject(PaymentOption.OPTION_DATA);
            if (optionData != null) {
                JsonElement email =optionData.get(EMAIL);
                JsonElement domainName = optionData.get(DOMAIN_NAME);
                JsonElement status = optionData.get(STATUS);
                option = new CorporatePaymentOption();
                option.setPaymentID(paymentID);
                option.setDefault(isDefault);
                option.setEmail(email != null ? email.getAsString() : "");
                option.setDomainName(domainName != null ? domainName.getAsString() : "");
                option.setStatus(status != null ? status.getAsString() : "");
            }
        }
        return option;
    };
}
