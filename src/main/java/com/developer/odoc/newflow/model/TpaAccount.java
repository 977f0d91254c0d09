/*
 * Holds one member's policy and personal details as plain strings, filled through setters after
 * the default no-argument constructor and read back through getters. Five date fields are stored
 * exactly as set, but their getters return only the first ten characters, so callers see a
 * shortened form while the full value stays in the field. All other getters return the stored
 * value unchanged, or null if it was never set.
 */
package com.developer.odoc.newflow.model;

public class TpaAccount {
    private String name;
    private String policyNumber;
    private String gender;
    /**
     * The field keeps the whole string passed to setDateOfBirth, and the shortening happens on
     * each read.
     */
    private String dateOfBirth;
    private String policyStartDate;
    private String policyEndDate;
    private String memberAddedDate;
    private String memberExpiryDate;
    private String enrollmentID;
    private String policyGroupSeqID;
    private String relationDesc;
    private String memberSeqId;
    private String memberTypeId;
    private String policySeqID;
    private String emergencyContactName;
    private String emergencyContactNo;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        // Cuts the value to characters 0 through 9, so a stored "2021-03-05T00:00:00" comes back
        // as "2021-03-05". A null value throws NullPointerException, and a value shorter than ten
        // characters throws StringIndexOutOfBoundsException, so the setter must have received at
        // least ten characters before this is called.
        return dateOfBirth.substring(0,10);
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPolicyStartDate() {
        // Applies the same ten-character cut as getDateOfBirth and fails in the same way on null
        // or short input.
        return policyStartDate.substring(0,10);
    }

    public void setPolicyStartDate(String policyStartDate) {
        this.policyStartDate = policyStartDate;
    }

    public String getPolicyEndDate() {
        // Also cut to ten characters, so the stored value must be at least that long before this
        // is read.
        return policyEndDate.substring(0,10);
    }

    public void setPolicyEndDate(String policyEndDate) {
        this.policyEndDate = policyEndDate;
    }

    public String getMemberAddedDate() {
        return memberAddedDate.substring(0,10);
    }

    public void setMemberAddedDate(String memberAddedDate) {
        this.memberAddedDate = memberAddedDate;
    }

    public String getMemberExpiryDate() {
        // Like the other date getters, this trims on every call and does not keep the shortened
        // string.
        return memberExpiryDate.substring(0,10);
    }

    public void setMemberExpiryDate(String memberExpiryDate) {
        this.memberExpiryDate = memberExpiryDate;
    }

    public String getEnrollmentID() {
        return enrollmentID;
    }

    public void setEnrollmentID(String enrollmentID) {
        this.enrollmentID = enrollmentID;
    }

    public String getPolicyGroupSeqID() {
        return policyGroupSeqID;
    }

    public void setPolicyGroupSeqID(String policyGroupSeqID) {
        this.policyGroupSeqID = policyGroupSeqID;
    }

    public String getRelationDesc() {
        return relationDesc;
    }

    public void setRelationDesc(String relationDesc) {
        this.relationDesc = relationDesc;
    }

    public String getMemberSeqId() {
        return memberSeqId;
    }

    public void setMemberSeqId(String memberSeqId) {
        this.memberSeqId = memberSeqId;
    }

    public String getMemberTypeId() {
        return memberTypeId;
    }

    public void setMemberTypeId(String memberTypeId) {
        this.memberTypeId = memberTypeId;
    }

    public String getPolicySeqID() {
        return policySeqID;
    }

    public void setPolicySeqID(String policySeqID) {
        this.policySeqID = policySeqID;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactNo() {
        return emergencyContactNo;
    }

    public void setEmergencyContactNo(String emergencyContactNo) {
        this.emergencyContactNo = emergencyContactNo;
    }
}
