/*
 * Sends one "Booking placed" event to the Branch SDK, filled from the doctor, appointment, quote
 * and patient objects. The lazily created single instance holds no state beyond the key names.
 */
package com.developer.odoc.singleton;

import android.content.Context;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.newflow.model.BookingQuote;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.QuoteRenderItem;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.subs.Subscription;

import io.branch.referral.util.BranchEvent;

import java.util.ArrayList;
import java.util.HashMap;

public final class BranchSingleton {
    private static BranchSingleton instance;
    private final static String KEY_PROFILE_IDENTITY = "Identity";
    private final static String KEY_PROFILE_PATIENT_ID = "Patient Id";
    private final static String KEY_DOCTOR_NAME = "Doctor Name";
    private final static String KEY_DOCTOR_SPECIALITY = "Doctor Speciality";
    private final static String KEY_APPOINTMENT_DATE = "Appointment Date";
    private final static String KEY_CHARGED = "Charged";
    private final static String KEY_AMOUNT = "Amount";
    private final static String KEY_CURRENCY = "Currency";
    private final static String KEY_PATIENT_NAME = "Patient Name";
    private final static String KEY_PATIENT_AGE = "Patient Age";
    private final static String KEY_PATIENT_GENDER = "Patient Gender";
    private final static String KEY_BOOKING_FOR_SOMEONE_ELSE = "Booking for someone else";
    private static final String EVENT_BOOKING_PLACED = "Booking placed";

    private BranchSingleton() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static BranchSingleton getInstance() {
        if (instance == null) {
            instance = new BranchSingleton();
        }
        return instance;
    }

    /**
     * Every object argument except subscription is dereferenced, so a null profile, appo,
     * bookingQuote or patientCreateResponse throws before any event is logged.
     */
    public void bookingPlaced(DoctorProfile profile, AppointmentInterface appo, Subscription subscription, BookingQuote bookingQuote, PatientCreateResponse patientCreateResponse, boolean isBooking, Context context) {
        HashMap<String, Object> amountMap = new HashMap<>();
        BookingQuote quote;
        // When both are given, the subscription's quote is used instead of bookingQuote.
        if (subscription != null) {
            quote = subscription.quote;
        } else {
            quote = bookingQuote;
        }
        amountMap.put(KEY_AMOUNT, quote.renderItems.summary.value.getValue());
        amountMap.put(KEY_CURRENCY, quote.renderItems.summary.value.currency);

        HashMap<String, Object> amountPerDoctor = new HashMap<>();
        // Each line item's label maps to its value; if two items share a label, only the later
        // value is kept.
        for (QuoteRenderItem item : quote.renderItems.items)
            amountPerDoctor.put(item.label, item.value.getValue());


        ArrayList<HashMap<String, Object>> listOfAmountPerDoctor = new ArrayList<>();
        // The map is wrapped in a one-element list and turned into text below, so items
        // Consultation 500 and Tax 50 give "[{Consultation=500, Tax=50}]", with entries in HashMap
        // order.
        listOfAmountPerDoctor.add(amountPerDoctor);

        // Identity and Patient Id carry the same prefixed user id. The currency comes from
        // bookingQuote rather than from the chosen quote, and isBooking is sent as the text "true"
        // or "false".
        new BranchEvent(EVENT_BOOKING_PLACED)
                .addCustomDataProperty(KEY_PROFILE_IDENTITY, Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId())
                .addCustomDataProperty(KEY_PROFILE_PATIENT_ID, Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId())
                .addCustomDataProperty(KEY_DOCTOR_NAME, profile.getName())
                .addCustomDataProperty(KEY_DOCTOR_SPECIALITY, profile.speciality)
                .addCustomDataProperty(KEY_APPOINTMENT_DATE, appo.getInitEstimate().toString())
                .addCustomDataProperty(KEY_CURRENCY, bookingQuote.renderItems.summary.value.currency)
                .addCustomDataProperty(KEY_PATIENT_NAME, patientCreateResponse.getUser().getFirst_name() + " " + patientCreateResponse.getUser().getLast_name())
                .addCustomDataProperty(KEY_PATIENT_AGE, patientCreateResponse.getUser().getDob())
                .addCustomDataProperty(KEY_PATIENT_GENDER, patientCreateResponse.getUser().getGender())
                .addCustomDataProperty(KEY_BOOKING_FOR_SOMEONE_ELSE, String.valueOf(isBooking))
                .addCustomDataProperty(KEY_CHARGED, listOfAmountPerDoctor.toString())
                .logEvent(context);
    }
}
