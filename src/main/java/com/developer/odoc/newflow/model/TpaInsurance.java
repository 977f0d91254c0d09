package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

/**
 * One insurance policy of the TPA user, as listed on the service provider screen. drawable is the
 * provider logo the list picks for it; it does not come from the server.
 */
public class TpaInsurance {
    @SerializedName("enrollmentID")
    private String enrollmentID;
    @SerializedName("enrollNumber")
    private String enrollNumber;
    @SerializedName("policyGroupSeqID")
    private String policyGroupSeqID;
    @SerializedName("policyNo")
    private String policyNo;
    @SerializedName("policySeqID")
    private String policySeqID;
    @SerializedName("insuranceCompany")
    private String insuranceCompany;
    @SerializedName("memberSeqId")
    private String memberSeqId;
    private transient int drawable;

    public String getEnrollmentID() {
        return enrollmentID;
    }

    public String getEnrollNumber() {
        return enrollNumber;
    }

    public String getPolicyGroupSeqID() {
        return policyGroupSeqID;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getPolicySeqID() {
        return policySeqID;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public String getMemberSeqId() {
        return memberSeqId;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
