/*
 * Immutable result of an OTP check: whether the code was valid, whether the number belongs to a
 * registered customer, the odocIdNumber string and the login pin.
 */
package com.developer.odoc.newflow.model.register;

public class ValidateOtp {
    private final boolean valid;
    private final boolean isRegisteredCustomer;
    private final String odocIdNumber;
    /**
     * Held as an int, so a pin with leading zeros such as 0042 is kept as 42.
     */
    private final int loginPin;
    public ValidateOtp(boolean valid, boolean isRegisteredCustomer, String odocIdNumber, int loginPin) {
        this.valid = valid;
        this.isRegisteredCustomer = isRegisteredCustomer;
        this.odocIdNumber = odocIdNumber;
        this.loginPin = loginPin;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isRegisteredCustomer() {
        return isRegisteredCustomer;
    }

    public String getOdocIdNumber() {
        return odocIdNumber;
    }

    public int getLoginPin() {
        return loginPin;
    }
}
