package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PaymentOptionResponse {

    @SerializedName("Result")
    private String Result;
    @SerializedName("Message")
    private String Message;
    /**
     * This field stays null when the response has no "Data" key, so callers must check it before
     * use.
     */
    @SerializedName("Data")
    private List<JSONObject> paymentOptions = null;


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

    public List<JSONObject> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(List<JSONObject> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

}
