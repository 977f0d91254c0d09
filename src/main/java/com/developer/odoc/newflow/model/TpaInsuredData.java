/*
 * Holds one insured member's coverage figures and personal details, all as strings set one by one
 * after the default constructor. No arithmetic or validation happens here, so callers get the
 * amounts in exactly the text form they were given.
 */
package com.developer.odoc.newflow.model;

public class TpaInsuredData {
    /**
     * The fields totalInsured, claimed, remainingBal and pendingAmt are independent, so setting
     * claimed does not change remainingBal and a caller that updates one must update the others
     * itself. For example, with totalInsured set to "1000" and claimed set to "300", remainingBal
     * stays whatever was last set instead of becoming "700".
     */
    private String totalInsured;
    private String claimed;
    private String remainingBal;
    private String pendingAmt;
    private String memName;
    private String relationShip;
    private String policyGeneralSeqId;
    private String memAge;
    /**
     * Kept separate from totalInsured, and the class holds no rule linking a member's total to
     * this family-level figure.
     */
    private String familyTotalSuminsured;
    private String claimIntimation;
    /**
     * The fields gender and policySeqID share names with fields in TpaAccount, but nothing here
     * copies or links them.
     */
    private String gender;
    private String policySeqID;

    public String getTotalInsured() {
        return totalInsured;
    }

    public void setTotalInsured(String totalInsured) {
        this.totalInsured = totalInsured;
    }

    public String getClaimed() {
        return claimed;
    }

    public void setClaimed(String claimed) {
        this.claimed = claimed;
    }

    public String getRemainingBal() {
        return remainingBal;
    }

    public void setRemainingBal(String remainingBal) {
        this.remainingBal = remainingBal;
    }

    public String getPendingAmt() {
        return pendingAmt;
    }

    public void setPendingAmt(String pendingAmt) {
        this.pendingAmt = pendingAmt;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getPolicyGeneralSeqId() {
        return policyGeneralSeqId;
    }

    public void setPolicyGeneralSeqId(String policyGeneralSeqId) {
        this.policyGeneralSeqId = policyGeneralSeqId;
    }

    public String getMemAge() {
        return memAge;
    }

    public void setMemAge(String memAge) {
        this.memAge = memAge;
    }

    public String getFamilyTotalSuminsured() {
        return familyTotalSuminsured;
    }

    public void setFamilyTotalSuminsured(String familyTotalSuminsured) {
        this.familyTotalSuminsured = familyTotalSuminsured;
    }

    public String getClaimIntimation() {
        return claimIntimation;
    }

    public void setClaimIntimation(String claimIntimation) {
        this.claimIntimation = claimIntimation;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPolicySeqID() {
        return policySeqID;
    }

    public void setPolicySeqID(String policySeqID) {
        this.policySeqID = policySeqID;
    }
}
