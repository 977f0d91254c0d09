/*
 * Holds one sub-limit row, made of a title and three amounts as strings, all set by the
 * four-argument constructor.
 */
package com.developer.odoc.newflow.model;

public class TpaSubLimit {
    private String subLimitTitle;
    private String subLimitAmount;
    private String claimedAmount;
    private String remainingAmount;

    /**
     * All four parameters are Strings, so their order is the only guard against mixing them up.
     * The amounts are stored as given and remainingAmount is not derived, so new TpaSubLimit(t,
     * "1000", "400", "500") keeps "500" rather than the 600 that 1000 minus 400 would give.
     */
    public TpaSubLimit(String subLimitTitle, String subLimitAmount, String claimedAmount, String remainingAmount) {
        this.subLimitTitle = subLimitTitle;
        this.subLimitAmount = subLimitAmount;
        this.claimedAmount = claimedAmount;
        this.remainingAmount = remainingAmount;
    }

    public String getSubLimitTitle() {
        return subLimitTitle;
    }

    public void setSubLimitTitle(String subLimitTitle) {
        this.subLimitTitle = subLimitTitle;
    }

    public String getSubLimitAmount() {
        return subLimitAmount;
    }

    public void setSubLimitAmount(String subLimitAmount) {
        this.subLimitAmount = subLimitAmount;
    }

    public String getClaimedAmount() {
        return claimedAmount;
    }

    public void setClaimedAmount(String claimedAmount) {
        this.claimedAmount = claimedAmount;
    }

    public String getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(String remainingAmount) {
        this.remainingAmount = remainingAmount;
    }
}
