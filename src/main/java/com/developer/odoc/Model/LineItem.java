/*
 * One labelled amount in a price breakdown, parsed by Gson and read or changed through plain
 * getters and setters. Amount stays a String, so it may hold text rather than a number. The three
 * display flags are boxed Booleans that are null when their keys are absent.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineItem {
    @SerializedName("Label")
    @Expose
    private String label;
    @SerializedName("Amount")
    @Expose
    private String amount;
    @SerializedName("Currency")
    @Expose
    private String currency;
    @SerializedName("StrikethroughText")
    @Expose
    private String strikethroughText;
    /**
     * Boxed so it has three states, true, false or null, and a missing key gives null rather than
     * false.
     */
    @SerializedName("IsCorporate")
    @Expose
    private Boolean isCorporate;
    @SerializedName("IsPromo")
    @Expose
    private Boolean isPromo;
    @SerializedName("IsBold")
    @Expose
    private Boolean isBold;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStrikethroughText() {
        return strikethroughText;
    }

    public void setStrikethroughText(String strikethroughText) {
        this.strikethroughText = strikethroughText;
    }

    /**
     * May return null, and unboxing it directly in an if statement throws a NullPointerException,
     * so compare with Boolean.TRUE.equals instead.
     */
    public Boolean getIsCorporate() {
        return isCorporate;
    }

    public void setIsCorporate(Boolean isCorporate) {
        this.isCorporate = isCorporate;
    }

    public Boolean getIsPromo() {
        return isPromo;
    }

    public void setIsPromo(Boolean isPromo) {
        this.isPromo = isPromo;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }
}
