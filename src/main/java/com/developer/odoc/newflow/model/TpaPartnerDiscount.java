/*
 * Holds one discount description string, set once in the constructor and returned unchanged by its
 * getter.
 */
package com.developer.odoc.newflow.model;

/**
 * One line of the partner discounts dialog.
 */
public class TpaPartnerDiscount {
    private final String discountDescription;

    public TpaPartnerDiscount(String discountDescription) {
        this.discountDescription = discountDescription;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }
}
