// Stand-in for Stripe's Card (com.stripe:stripe-android 8.x, not served): a card as entered, with the checks a
// card network makes on it: the number's brand by its leading digits, its length for that brand and its Luhn
// check digit; an expiry month from 1 to 12 not before the current month (two-digit years are this century's);
// a CVC of 3 digits, 4 for American Express.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private static final String AMERICAN_EXPRESS = "American Express";
    private static final String DINERS_CLUB = "Diners Club";
    private static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String name;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /** A card given without a CVC is checked on its number and expiry only. */
    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && (cvc == null || validateCVC());
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d+")) return false;
        int length = getBrand().equals(AMERICAN_EXPRESS) ? 15 : getBrand().equals(DINERS_CLUB) ? 14 : 16;
        if (number.length() != length) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) return false;
        if (getBrand().equals(AMERICAN_EXPRESS)) return cvc.length() == 4;
        return cvc.length() == 3 || (getBrand().equals(UNKNOWN) && cvc.length() == 4);
    }

    public String getBrand() {
        String n = number == null ? "" : number;
        if (n.matches("3[47].*")) return AMERICAN_EXPRESS;
        if (n.matches("(6011|64[4-9]|65).*")) return "Discover";
        if (n.matches("35.*")) return "JCB";
        if (n.matches("(30[0-59]|3[689]).*")) return DINERS_CLUB;
        if (n.matches("4.*")) return "Visa";
        if (n.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) return "MasterCard";
        if (n.matches("62.*")) return "UnionPay";
        return UNKNOWN;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
