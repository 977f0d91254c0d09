/*
 * Holds the decision details of one pre-approval as strings, filled through setters after the
 * default constructor and returned unchanged by the getters.
 */
package com.developer.odoc.newflow.model;

public class TpaPreApprovalDetail {
    private String description;
    private String remarks;
    /**
     * Date fields here are returned as stored, without the ten-character cut that TpaAccount
     * applies.
     */
    private String dateOfTreatment;
    /**
     * The fields copayAmount, aprovedAmt and requestedAmt are kept as text and are never compared
     * or summed here. An approved figure larger than the requested one, or a missing copay,
     * therefore passes without any check.
     */
    private String copayAmount;
    private String aprovedAmt;
    private String requestedAmt;
    private String decisionDate;
    /**
     * Set independently of decisionDate and aprovedAmt, and the class does not require a reason to
     * be present only when nothing is approved.
     */
    private String denailReason;
    private String provContactNumber;

    public String getProvContactNumber() {
        return provContactNumber;
    }

    public void setProvContactNumber(String provContactNumber) {
        this.provContactNumber = provContactNumber;
    }

    public String getRequestedAmt() {
        return requestedAmt;
    }

    public void setRequestedAmt(String requestedAmt) {
        this.requestedAmt = requestedAmt;
    }

    public String getAprovedAmt() {
        return aprovedAmt;
    }

    public void setAprovedAmt(String aprovedAmt) {
        this.aprovedAmt = aprovedAmt;
    }

    public String getCopayAmount() {
        return copayAmount;
    }

    public void setCopayAmount(String copayAmount) {
        this.copayAmount = copayAmount;
    }

    public String getDateOfTreatment() {
        return dateOfTreatment;
    }

    public void setDateOfTreatment(String dateOfTreatment) {
        this.dateOfTreatment = dateOfTreatment;
    }

    public String getDecisionDate() {
        return decisionDate;
    }

    public void setDecisionDate(String decisionDate) {
        this.decisionDate = decisionDate;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDenailReason() {
        return denailReason;
    }

    public void setDenailReason(String denailReason) {
        this.denailReason = denailReason;
    }
}
