/*
 * Holds one pre-approval row's summary fields as strings. It has the same shape as TpaClaimedItem,
 * except that preauthSeqId and preauthNumber take the place of the claim identifiers.
 */
package com.developer.odoc.newflow.model;

public class TpaPreApprovedItem {
    /**
     * Kept as a string, so a numeric identifier arrives in text form and is not parsed or
     * range-checked here.
     */
    private String preauthSeqId;
    private String preauthNumber;
    /**
     * Held independently of preauthNumber, and nothing in the class links the two.
     */
    private String settlementNo;
    private String member;
    private String hospital;
    private String submitted;
    /**
     * Stored and returned as given, and no fixed set of status values is enforced.
     */
    private String status;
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

    public String getPreauthSeqId() {
        return preauthSeqId;
    }

    public void setPreauthSeqId(String preauthSeqId) {
        this.preauthSeqId = preauthSeqId;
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

    public String getSubmitted() {
        return submitted;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    public String getPreauthNumber() {
        return preauthNumber;
    }

    public void setPreauthNumber(String preauthNumber) {
        this.preauthNumber = preauthNumber;
    }

    public String getSettlementNo() {
        return settlementNo;
    }

    public void setSettlementNo(String settlementNo) {
        this.settlementNo = settlementNo;
    }
}
