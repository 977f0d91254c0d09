/*
 * Holds one claim's identifying and summary fields as strings. It is built with the default
 * constructor and filled through setters, every field is null until set, and nothing is parsed or
 * checked.
 */
package com.developer.odoc.newflow.model;

public class TpaClaimedItem {
    private String claimNumber;
    private String status;
    private String claimseqId;
    /**
     * Kept as a separate value alongside claimNumber and claimseqId, and the class does not tie
     * the three together.
     */
    private String settlementNo;
    private String member;
    private String hospital;
    private String submitted;
    private String icdDescription;

    public String getIcdDescription() {
        return icdDescription;
    }

    public void setIcdDescription(String icdDescription) {
        this.icdDescription = icdDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClaimseqId() {
        return claimseqId;
    }

    public void setClaimseqId(String claimseqId) {
        this.claimseqId = claimseqId;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    /**
     * Returned exactly as stored, so unlike the date getters in TpaAccount, this text is not cut
     * to ten characters.
     */
    public String getSubmitted() {
        return submitted;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getSettlementNo() {
        return settlementNo;
    }

    public void setSettlementNo(String settlementNo) {
        this.settlementNo = settlementNo;
    }
}
