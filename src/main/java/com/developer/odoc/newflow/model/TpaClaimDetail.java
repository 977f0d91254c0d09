/*
 * Gson maps one claim object of a TPA reply onto seventeen String fields by their SerializedName
 * keys, and the class offers only getters to read them back. Nothing is parsed, checked or
 * converted, so every value, including the patient, decision and payout details, keeps the
 * server's own wording and format. Any key missing from the JSON leaves its field null, so each
 * getter can return null.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

/**
 * Details of one claim, shown as sent: amounts and dates are text.
 */
public class TpaClaimDetail {
    @SerializedName("patientName")
    private String patientName;
    @SerializedName("dateOfBirth")
    private String dateOfBirth;
    @SerializedName("gender")
    private String gender;
    @SerializedName("claimStatus")
    private String claimStatus;
    /**
     * Being text, these amounts carry whatever formatting the server applied; any arithmetic on
     * them needs parsing first.
     */
    @SerializedName("requestedAmount")
    private String requestedAmount;
    @SerializedName("approvedAmount")
    private String approvedAmount;
    @SerializedName("copayAmount")
    private String copayAmount;
    /**
     * The SerializedName value must match the key the server sends letter for letter; changing its
     * spelling would leave this field null after parsing.
     */
    @SerializedName("dateOfTreatement")
    private String dateOfTreatement;
    @SerializedName("decisionDate")
    private String decisionDate;
    @SerializedName("description")
    private String description;
    @SerializedName("remarks")
    private String remarks;
    @SerializedName("denialReason")
    private String denialReason;
    @SerializedName("bank")
    private String bank;
    @SerializedName("accountNumber")
    private String accountNumber;
    @SerializedName("name")
    private String name;
    @SerializedName("bankStatus")
    private String bankStatus;
    @SerializedName("paymentDate")
    private String paymentDate;

    public String getPatientName() {
        return patientName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getClaimStatus() {
        return claimStatus;
    }

    public String getRequestedAmount() {
        return requestedAmount;
    }

    public String getApprovedAmount() {
        return approvedAmount;
    }

    public String getCopayAmount() {
        return copayAmount;
    }

    public String getDateOfTreatement() {
        return dateOfTreatement;
    }

    public String getDecisionDate() {
        return decisionDate;
    }

    public String getDescription() {
        return description;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDenialReason() {
        return denialReason;
    }

    public String getBank() {
        return bank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * This reads the "name" key, which is a separate field from patientName above; the two are not
     * interchangeable.
     */
    public String getName() {
        return name;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public String getPaymentDate() {
        return paymentDate;
    }
}
