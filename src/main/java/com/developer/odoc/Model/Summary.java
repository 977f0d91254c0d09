/*
 * Same shape as LineItem: one labelled amount in a price breakdown, with Gson fields, getters and
 * setters, and null-able display flags. Unlike LineItem, the label is read from the lowercase key
 * "label", so a JSON object with "Label" leaves it null. It adds a text form of currency and
 * amount, and a check on whether the amount string parses as a number.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Summary {

    /**
     * Gson matches keys by exact case, so this field is filled only from "label".
     */
    @SerializedName("label")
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
     * Boxed Booleans are null when absent, so test them with Boolean.TRUE.equals rather than
     * unboxing.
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

    /**
     * Joins currency and amount with one space, for example "LKR" and "1500" give "LKR 1500". A
     * null part prints as "null".
     */
    @Override
    public String toString() {
        return currency +" "+amount;
    }
    /**
     * True only when Double.parseDouble accepts the amount. "1500.00" gives true, while "1,500"
     * and "Free" throw NumberFormatException and give false. A null amount throws
     * NullPointerException, which the catch also turns into false.
     */
    public boolean isNumericalAmount(){
        try {
            Double.parseDouble(amount);
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
