/*
 * Pairs a display title and a check-mark flag with one TpaInsuredData record. The only constructor
 * needs all three values, and the setters let each one be replaced later.
 */
package com.developer.odoc.newflow.model;

public class TpaBenefit {
    private String title;
    private boolean isCheckMarkVisible;
    private TpaInsuredData tpaInsuredData;

    public TpaBenefit(String title, boolean isCheckMarkVisible, TpaInsuredData tpaInsuredData) {
        this.title = title;
        this.isCheckMarkVisible = isCheckMarkVisible;
        this.tpaInsuredData = tpaInsuredData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheckMarkVisible() {
        return isCheckMarkVisible;
    }

    public void setCheckMarkVisible(boolean checkMarkVisible) {
        isCheckMarkVisible = checkMarkVisible;
    }

    /**
     * Returns the stored reference itself, so changes made through it also show up in this
     * benefit.
     */
    public TpaInsuredData getTpaInsuredData() {
        return tpaInsuredData;
    }

    public void setTpaInsuredData(TpaInsuredData tpaInsuredData) {
        this.tpaInsuredData = tpaInsuredData;
    }
}
