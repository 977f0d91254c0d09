/*
 * Holds one delivery order's state (partner, price, address, schedule and three separate status
 * strings) through plain getters and setters. Two source-retained @StringDef annotations list the
 * string values lint accepts for a partner status and a payment status. Neither annotation is
 * applied to any field or setter in this class, so nothing here checks the strings at runtime.
 */
package com.developer.odoc.newflow.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MedicineDeliveryRequest {

    private int id;
    private String prescriptionAttachmentUrl;

    private String status;
    private String orderId;
    /**
     * Reference to the partner object; it stays null until setPartner is called.
     */
    private MedicineDeliveryPartner partner;
    private String deliveryMethod;
    private String invoiceUrl;
    private long price;
    private String address;
    private long confirmedOn;
    private String notes;
    private String partnerStatus;
    private String paymentStatus;
    /**
     * scheduledTime and scheduledDate are separate strings with no parsing here, so their format
     * is whatever the setter was given.
     */
    private String scheduledTime;
    private String scheduledDate;

    /**
     * Nine accepted partner statuses: eight reuse PAYMENT_STATUS_ constants and one is
     * STATUS_CUSTOMER_UNREACHABLE. SOURCE retention means the compiler discards the annotation
     * after checking.
     */
    @StringDef(value = {
            PAYMENT_STATUS_SCHEDULE,
            PAYMENT_STATUS_CALLED,
            PAYMENT_STATUS_TESTING,
            PAYMENT_STATUS_SAMPLES_COLLECTED,
            PAYMENT_STATUS_REVIEW,
            PAYMENT_STATUS_RECEIVED,
            PAYMENT_STATUS_REPORT_READY,
            PAYMENT_STATUS_DELIVERED,
            STATUS_CUSTOMER_UNREACHABLE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PartnerStatus {}

    /**
     * Accepted only by PartnerStatus; PaymentStatus does not list it.
     */
    public final static String PAYMENT_STATUS_CALLED = "called";

    public final static String STATUS_CUSTOMER_UNREACHABLE = "unreachable";
    public final static String STATUS_CUSTOMER_UNREACHABLE_CALL_BACK_AGAIN = "attempted";

    /**
     * Thirteen accepted payment statuses. CALLED and the two customer-unreachable values are not
     * among them.
     */
    @StringDef(value = {
            PAYMENT_STATUS_NEW,
            PAYMENT_STATUS_CREATED,
            PAYMENT_STATUS_PLACED,
            PAYMENT_STATUS_RECEIVED,
            PAYMENT_STATUS_REVIEW,
            PAYMENT_STATUS_REJECTED,
            PAYMENT_STATUS_DELIVERED,
            PAYMENT_STATUS_REPORT_READY,
            PAYMENT_STATUS_SAMPLES_COLLECTED,
            PAYMENT_STATUS_SCHEDULE,
            PAYMENT_STATUS_TESTING,
            PAYMENT_STATUS_DISPATCHED,
            PAYMENT_STATUS_NOT_RECEIVED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentStatus {}

    public final static String PAYMENT_STATUS_NEW = "new";
    public final static String PAYMENT_STATUS_CREATED = "created";
    /**
     * Several constant names differ from their wire strings: PLACED is "submitted", REVIEW is
     * "processing" and REJECTED is "cancelled". Compare against the constant, never against a
     * string derived from its name.
     */
    public final static String PAYMENT_STATUS_PLACED = "submitted";
    public final static String PAYMENT_STATUS_RECEIVED = "received";
    public final static String PAYMENT_STATUS_DISPATCHED = "dispatched";
    public final static String PAYMENT_STATUS_REVIEW = "processing";
    public final static String PAYMENT_STATUS_REJECTED = "cancelled";
    public final static String PAYMENT_STATUS_DELIVERED = "delivered";
    public final static String PAYMENT_STATUS_TESTING = "testing";
    public final static String PAYMENT_STATUS_SCHEDULE = "schedule";
    /**
     * Values are case-sensitive camelCase, so an equals check against "samplescollected" would not
     * match.
     */
    public final static String PAYMENT_STATUS_SAMPLES_COLLECTED = "samplesCollected";
    public final static String PAYMENT_STATUS_REPORT_READY = "reportReady";
    public final static String PAYMENT_STATUS_NOT_RECEIVED = "notReceived";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrescriptionAttachmentUrl() {
        return prescriptionAttachmentUrl;
    }

    public void setPrescriptionAttachmentUrl(String prescriptionAttachmentUrl) {
        this.prescriptionAttachmentUrl = prescriptionAttachmentUrl;
    }

    /**
     * status, partnerStatus and paymentStatus are independent fields; setting one leaves the
     * others unchanged.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public MedicineDeliveryPartner getPartner() {
        return partner;
    }

    public void setPartner(MedicineDeliveryPartner partner) {
        this.partner = partner;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getInvoiceUrl() {
        return invoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }

    public long getPrice() {
        return price;
    }

    /**
     * price and confirmedOn are primitives, so an order that never set them reads 0 rather than
     * null.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getConfirmedOn() {
        return confirmedOn;
    }

    public void setConfirmedOn(long confirmedOn) {
        this.confirmedOn = confirmedOn;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPartnerStatus() {
        return partnerStatus;
    }

    public void setPartnerStatus(String partnerStatus) {
        this.partnerStatus = partnerStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }
}
