/*
 * Wraps the list of payment options sent back by the server with its Result and Message. It
 * exposes them through getters and setters, and the JSON key "Data" maps to paymentOptions.
 */
package com.developer.odoc.Model;

import com.developer.odoc.Model.payment.PaymentOption;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentOptionResponse {

    @SerializedName("Result")
    private String Result;
    @SerializedName("Message")
    private String Message;
    /**
     * Starts as null, and Gson leaves it null when "Data" is missing, so getPaymentOptions can
     * return null.
     */
    @SerializedName("Data")
    private List<PaymentOption> paymentOptions = null;


    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(List<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

}
