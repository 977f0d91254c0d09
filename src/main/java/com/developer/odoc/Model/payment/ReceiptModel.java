/*
 * Represents one payment receipt as a Gson-mapped bean holding a receipt timestamp, the related
 * Invoice, a payment-type string and a PaymentOption, each reached through a plain getter and
 * setter pair.
 */
package com.developer.odoc.Model.payment;

import com.developer.odoc.Model.Invoice;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class ReceiptModel  {
    public static JsonDeserializer<ReceiptModel> deserializer = new JsonDeserializer<ReceiptModel>() {
        @Override
        public ReceiptModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return null;
        }
    };

    @SerializedName("ReceiptTime")
    @Expose
    private Long receiptTime;
    @SerializedName("Invoice")
    @Expose
    private Invoice invoice;
    @SerializedName("paymentType")
    @Expose
    private String paymentType;
    @SerializedName("paymentOption")
    @Expose
    private PaymentOption paymentOption;
    public Long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(Long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }
}
