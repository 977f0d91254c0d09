/*
 * Sends CleverTap profile updates, plain events and charged events for sign-up, booking, purchase,
 * consultation and pharmacy actions. A lazily created single instance holds the CleverTap default
 * instance, built from the Facebook SDK's application context. Each method builds a HashMap from
 * model objects under fixed key names and hands it to that instance. Purchase methods use a
 * subscription's quote instead of a booking quote when one is given and spread its line items into
 * the payload. Two source-only string annotations limit which event names the generic send methods
 * accept.
 */
package com.developer.odoc.singleton;

import androidx.annotation.StringDef;

import com.clevertap.android.sdk.CleverTapAPI;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.newflow.model.BookingQuote;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.QuoteRenderItem;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.utils.CommonFunctions;
import com.facebook.FacebookSdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class CleverTapSingleton {
    /**
     * These public names are the ones oPharamaEvent allows callers to pass to sendOpharmaEvents.
     */
    public static final String EVENT_OPENED_OPHARMA = "Opened oPharma";
    public static final String EVENT_ORDERS_THROUGH_HOME_PAGE = "Orders through the home page";
    public static final String EVENT_ORDERS_THROUGH_CHAT_SCREEN = "Orders through the chat screen";
    public static final String EVENT_ORDER_PLACED = "Order placed";
    public static final String EVENT_VISIT_HOME_SCREEN = "Landed the home page";

    /**
     * These public names are the ones RegFlowEvent allows for sendRegFlowEvent.
     */
    public static final String EVENT_REG_TNC = "Registration Agreed to TnC";
    public static final String EVENT_REG_NAME = "Registration Entered name";
    public static final String EVENT_REG_MOBILE_NO = "Registration Entered number";
    public static final String EVENT_REG_RECEIVED_OTP = "Registration Received OTP";
    public static final String EVENT_CLICKED_TO_UPLOAD = "Clicked to upload";
    public static final String EVENT_CLICKED_TO_TYPE = "Clicked to type";

    /**
     * These private names are sent only by this class's own methods; KEY_PACKAGE_PURCHASED is used
     * as a property key, not as an event name.
     */
    private static final String EVENT_ADDED_PAYMENT_OPTION = "User added the payment option";
    private static final String EVENT_REG_ENTERED_OTP = "Registration Entered OTP";
    private static final String EVENT_REG_LANGUAGE = "Registration Choose language";
    private static final String EVENT_PICKED_SESSION = "User picked the session";
    private static final String EVENT_CLICKED_BTN_BOOK = "User clicked book button";
    private static final String EVENT_CORPORATE_ACCOUNT_ADDED = "Corporate account added";
    private static final String EVENT_CLICKED_BTN_SEE_A_DOCTOR_NOW = "User clicked See a Doctor";
    private static final String EVENT_COMPLETED_CONSULTATION = "Completed consultation";
    private static final String EVENT_REGISTERED = "Registered";
    private static final String EVENT_CLICKED_BTN_CONFIRM_PURCHASE = "Clicked on Confirmed purchase";
    private static final String EVENT_REVIEWED_PURCHASE = "Reviewed Purchase";
    private static final String KEY_PACKAGE_PURCHASED = "Package purchased";

    /**
     * Identity, Name, Email, Phone, Gender and DOB are CleverTap's standard profile keys; the rest
     * are custom property names.
     */
    private final static String KEY_PROFILE_NAME = "Name";
    private final static String KEY_FIRST_NAME = "First Name";
    private final static String KEY_LAST_NAME = "Last Name";
    private final static String KEY_PROFILE_IDENTITY = "Identity";
    private final static String KEY_PROFILE_EMAIL = "Email";
    private final static String KEY_PROFILE_PATIENT_ID = "Patient Id";
    private final static String KEY_PROFILE_PHONE = "Phone";
    private final static String KEY_PROFILE_GENDER = "Gender";
    private final static String KEY_PROFILE_DOB = "DOB";
    private final static String KEY_PREFERRED_LANGUAGE = "Preferred Language";
    private final static String KEY_PHONE_NUMBER = "Phone Number";
    private final static String KEY_DATE_OF_REGISTRATION = "Date of Registration";
    private final static String KEY_OTP_AUTO_FILL = "OTP Added automatically";
    private final static String KEY_PAYMENT_OPTION_TYPE = "Payment option type";
    private final static String KEY_DOCTOR_NAME = "Doctor Name";
    private final static String KEY_DOCTOR_SPECIALITY = "Doctor Speciality";
    private final static String KEY_NUM_OF_RATINGS = "Num of Ratings";
    private final static String KEY_BOOKING_FOR_SOMEONE_ELSE = "Booking for someone else";
    private final static String KEY_APPOINTMENT_DATE = "Appointment Date";
    private final static String KEY_AMOUNT = "Amount";
    private final static String KEY_CURRENCY = "Currency";
    private final static String KEY_PATIENT_NAME = "Patient Name";
    private final static String KEY_PATIENT_AGE = "Patient Age";
    private final static String KEY_PATIENT_GENDER = "Patient Gender";
    private final static String KEY_CORPORATE_ID = "Corporate Id";
    private final static String KEY_DOMAIN_NAME = "Domain Name";
    private final static String KEY_TYPE_OF_SUBSCRIPTION = "Type of subscription/Domain";
    private final static String KEY_PACKAGE_DURATION = "Duration of Package";

    private static CleverTapSingleton instance;
    /**
     * Public, so callers may also push to CleverTap directly.
     */
    public final CleverTapAPI clevertapDefaultInstance;

    /**
     * Prepended to stored mobile numbers, so a mobile of "1234567" is sent as "+1234567".
     */
    private final static String PREFIX_PLUS = "+";

    private CleverTapSingleton() {
        // The Facebook SDK must already be initialized, since its application context is read here
        // on the first getInstance.
        clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(FacebookSdk.getApplicationContext());
    }

    /**
     * The first call creates the instance and, with it, the CleverTap handle; later calls return
     * the same object.
     */
    public static CleverTapSingleton getInstance() {
        if (instance == null) {
            instance = new CleverTapSingleton();
        }
        return instance;
    }

    public void pushProfile(PatientCreateResponse patientCreateResponse) {
        HashMap<String, Object> profileUpdate = new HashMap<>();
        // Identity and Patient Id both hold the same prefixed id, and onUserLogin ties the profile
        // to this Identity value.
        profileUpdate.put(KEY_PROFILE_IDENTITY, Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId());
        profileUpdate.put(KEY_PROFILE_NAME, patientCreateResponse.getUser().getFirst_name() + " " + patientCreateResponse.getUser().getLast_name());
        profileUpdate.put(KEY_FIRST_NAME, patientCreateResponse.getUser().getFirst_name());
        profileUpdate.put(KEY_LAST_NAME, patientCreateResponse.getUser().getLast_name());
        profileUpdate.put(KEY_PROFILE_EMAIL, patientCreateResponse.getUser().getEmail());
        profileUpdate.put(KEY_PROFILE_PATIENT_ID, Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId());
        profileUpdate.put(KEY_PROFILE_PHONE, PREFIX_PLUS + patientCreateResponse.getUser().getMobile());
        profileUpdate.put(KEY_PROFILE_GENDER, patientCreateResponse.getUser().getGender());
        profileUpdate.put(KEY_PROFILE_DOB, patientCreateResponse.getUser().getDob());
        // The language comes from the "LanguageName" preference, or "" if it was never saved.
        profileUpdate.put(KEY_PREFERRED_LANGUAGE, CommonFunctions.getPreference(FacebookSdk.getApplicationContext(), "LanguageName", ""));
        clevertapDefaultInstance.onUserLogin(profileUpdate);
    }

    /**
     * Records a "Registered" event without touching the profile, sending the names, the prefixed
     * phone under Phone Number, the language and the date.
     */
    public void registeredUser(PatientCreateResponse patientCreateResponse) {
        HashMap<String, Object> registration = new HashMap<>();
        registration.put(KEY_PROFILE_PATIENT_ID, Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId());
        registration.put(KEY_FIRST_NAME, patientCreateResponse.getUser().getFirst_name());
        registration.put(KEY_LAST_NAME, patientCreateResponse.getUser().getLast_name());
        registration.put(KEY_PHONE_NUMBER, PREFIX_PLUS + patientCreateResponse.getUser().getMobile());
        registration.put(KEY_PREFERRED_LANGUAGE, CommonFunctions.getPreference(FacebookSdk.getApplicationContext(), "LanguageName", ""));
        // The registration date is the device clock at the moment of the call.
        registration.put(KEY_DATE_OF_REGISTRATION, new Date());
        clevertapDefaultInstance.pushEvent(EVENT_REGISTERED, registration);
    }

    /**
     * profile and appo must be non-null; the appointment date is passed as the object
     * getInitEstimate returns, not as text.
     */
    public void reviewedPurchase(DoctorProfile profile, AppointmentInterface appo, Subscription subscription) {
        HashMap<String, Object> reviewPurchase = new HashMap<>();
        reviewPurchase.put(KEY_DOCTOR_NAME, profile.getName());
        reviewPurchase.put(KEY_DOCTOR_SPECIALITY, profile.speciality);
        reviewPurchase.put(KEY_APPOINTMENT_DATE, appo.getInitEstimate());
        // Without a subscription the package name is sent as an empty string; with one, its
        // b2cPackage must be non-null.
        reviewPurchase.put(KEY_PACKAGE_PURCHASED, subscription != null ? subscription.b2cPackage.name : "");
        clevertapDefaultInstance.pushEvent(EVENT_REVIEWED_PURCHASE, reviewPurchase);
    }

    /**
     * A null subscription is allowed, but bookingQuote is still read for the currency, and
     * profile, appo and patientCreateResponse are dereferenced, so those must be non-null.
     */
    public void confirmedPurchase(DoctorProfile profile, AppointmentInterface appo, Subscription subscription, BookingQuote bookingQuote, PatientCreateResponse patientCreateResponse, boolean isBooking) {
        HashMap<String, Object> confirmedPurchase = new HashMap<>();
        BookingQuote quote;
        if (subscription != null) {
            quote = subscription.quote;
        } else {
            quote = bookingQuote;
        }
        // Line-item labels become top-level keys first, so a label equal to a fixed key below is
        // overwritten by that key's value.
        for (QuoteRenderItem item : quote.renderItems.items)
            confirmedPurchase.put(item.label, item.value.getValue());

        confirmedPurchase.put(KEY_DOCTOR_NAME, profile.getName());
        confirmedPurchase.put(KEY_DOCTOR_SPECIALITY, profile.speciality);
        confirmedPurchase.put(KEY_APPOINTMENT_DATE, appo.getInitEstimate());
        // The currency comes from bookingQuote even when the subscription's quote supplied the
        // items.
        confirmedPurchase.put(KEY_CURRENCY, bookingQuote.renderItems.summary.value.currency);
        confirmedPurchase.put(KEY_PATIENT_NAME, patientCreateResponse.getUser().getFirst_name() + " " + patientCreateResponse.getUser().getLast_name());
        confirmedPurchase.put(KEY_PATIENT_AGE, patientCreateResponse.getUser().getDob());
        confirmedPurchase.put(KEY_PATIENT_GENDER, patientCreateResponse.getUser().getGender());
        // Sent as a boolean, whereas BranchSingleton sends the same flag as text.
        confirmedPurchase.put(KEY_BOOKING_FOR_SOMEONE_ELSE, isBooking);
        clevertapDefaultInstance.pushEvent(EVENT_CLICKED_BTN_CONFIRM_PURCHASE, confirmedPurchase);
    }

    /**
     * A null subscription is allowed; the chosen quote, its summary and its items must be present.
     */
    public void chargedConsultation(Subscription subscription, BookingQuote bookingQuote) {
        HashMap<String, Object> chargeDetails = new HashMap<>();
        BookingQuote quote;
        if (subscription != null) {
            quote = subscription.quote;
        } else {
            quote = bookingQuote;
        }
        // The total and currency come from the quote's summary line.
        chargeDetails.put(KEY_AMOUNT, quote.renderItems.summary.value.getValue());
        chargeDetails.put(KEY_CURRENCY, quote.renderItems.summary.value.currency);
        HashMap<String, Object> listOfCharges = new HashMap<>();
        for (QuoteRenderItem item : quote.renderItems.items)
            listOfCharges.put(item.label, item.value.getValue());

        ArrayList<HashMap<String, Object>> aListOfCharges = new ArrayList<>();
        // pushChargedEvent takes a list of item maps, and here all line items share one map. Items
        // Consultation 500 and Tax 50 give a list with the single entry {Consultation=500,
        // Tax=50}, and duplicate labels keep the later value.
        aListOfCharges.add(listOfCharges);
        clevertapDefaultInstance.pushChargedEvent(chargeDetails, aListOfCharges);
    }

    /**
     * Takes no booking quote: package name, duration, total and items all come from the
     * subscription, which must be non-null and have a b2cPackage and a quote.
     */
    public void chargedSubscription(Subscription mSubscription) {
        HashMap<String, Object> chargeDetails = new HashMap<>();
        chargeDetails.put(KEY_TYPE_OF_SUBSCRIPTION, mSubscription.getB2cPackage().name);
        chargeDetails.put(KEY_PACKAGE_DURATION, mSubscription.getB2cPackage().durationInDays);
        chargeDetails.put(KEY_AMOUNT, mSubscription.quote.renderItems.summary.value.getValue());
        chargeDetails.put(KEY_CURRENCY, mSubscription.quote.renderItems.summary.value.currency);
        HashMap<String, Object> listOfCharges = new HashMap<>();
        for (QuoteRenderItem item : mSubscription.quote.renderItems.items)
            listOfCharges.put(item.label, item.value.getValue());

        ArrayList<HashMap<String, Object>> aListOfCharges = new ArrayList<>();
        aListOfCharges.add(listOfCharges);
        clevertapDefaultInstance.pushChargedEvent(chargeDetails, aListOfCharges);
    }

    public void completedConsultation(DoctorProfile profile, float rating) {
        HashMap<String, Object> consultation = new HashMap<>();
        consultation.put(KEY_DOCTOR_NAME, profile.getName());
        consultation.put(KEY_DOCTOR_SPECIALITY, profile.speciality);
        // The single rating value is stored under the "Num of Ratings" key.
        consultation.put(KEY_NUM_OF_RATINGS, rating);
        clevertapDefaultInstance.pushEvent(EVENT_COMPLETED_CONSULTATION, consultation);
    }

    /**
     * Sends a bare event with no properties; only lint limits the name to oPharamaEvent values.
     */
    public void sendOpharmaEvents(@oPharamaEvent String oPharmaEvent) {
        clevertapDefaultInstance.pushEvent(oPharmaEvent);
    }

    public void corporateAccountAddedEvent(CorporatePaymentOption corporatePaymentOption) {
        HashMap<String, Object> corporateAccount = new HashMap<>();
        // The corporate email is sent under the Corporate Id key.
        corporateAccount.put(KEY_CORPORATE_ID, corporatePaymentOption.getEmail());
        corporateAccount.put(KEY_DOMAIN_NAME, corporatePaymentOption.getDomainName());
        clevertapDefaultInstance.pushEvent(EVENT_CORPORATE_ACCOUNT_ADDED, corporateAccount);

    }

    public void clickedOnSeeADoctorNowBtn() {
        clevertapDefaultInstance.pushEvent(EVENT_CLICKED_BTN_SEE_A_DOCTOR_NOW);
    }

    /**
     * The button and session events send only the doctor's name and speciality.
     */
    public void clickedOnBookBtn(DoctorProfile profile) {
        HashMap<String, Object> clickedBookButton = new HashMap<>();
        clickedBookButton.put(KEY_DOCTOR_NAME, profile.getName());
        clickedBookButton.put(KEY_DOCTOR_SPECIALITY, profile.speciality);
        clevertapDefaultInstance.pushEvent(EVENT_CLICKED_BTN_BOOK, clickedBookButton);
    }

    public void pickedUpSession(DoctorProfile profile) {
        HashMap<String, Object> pickedSession = new HashMap<>();
        pickedSession.put(KEY_DOCTOR_NAME, profile.getName());
        pickedSession.put(KEY_DOCTOR_SPECIALITY, profile.speciality);
        clevertapDefaultInstance.pushEvent(EVENT_PICKED_SESSION, pickedSession);
    }

    /**
     * The payment option type is passed through unchanged as the only property.
     */
    public void addedPaymentOption(String paymentOptionType) {
        HashMap<String, Object> addedPaymentOption = new HashMap<>();
        addedPaymentOption.put(KEY_PAYMENT_OPTION_TYPE, paymentOptionType);
        clevertapDefaultInstance.pushEvent(EVENT_ADDED_PAYMENT_OPTION, addedPaymentOption);
    }

    /**
     * Records the language picked during registration; the preference read by pushProfile is not
     * updated here.
     */
    public void selectedLanguage(String langName) {
        HashMap<String, Object> selectedLanguage = new HashMap<>();
        selectedLanguage.put(KEY_PREFERRED_LANGUAGE, langName);
        clevertapDefaultInstance.pushEvent(EVENT_REG_LANGUAGE, selectedLanguage);
    }

    public void filledOtp(boolean otpAutoFill) {
        HashMap<String, Object> otpFilled = new HashMap<>();
        otpFilled.put(KEY_OTP_AUTO_FILL, otpAutoFill);
        // The flag is sent as given under "OTP Added automatically".
        clevertapDefaultInstance.pushEvent(EVENT_REG_ENTERED_OTP, otpFilled);
    }

    /**
     * Works like sendOpharmaEvents, but is checked against RegFlowEvent.
     */
    public void sendRegFlowEvent(@RegFlowEvent String registrationEvent) {
        clevertapDefaultInstance.pushEvent(registrationEvent);
    }

    /**
     * Source retention means lint and the IDE are the only checks on these sets; any string still
     * compiles and is sent.
     */
    @StringDef({EVENT_REG_TNC, EVENT_REG_NAME, EVENT_REG_MOBILE_NO, EVENT_REG_RECEIVED_OTP, EVENT_CLICKED_TO_TYPE, EVENT_CLICKED_TO_UPLOAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RegFlowEvent {
    }

    /**
     * Applies the same source-only check to pharmacy events.
     */
    @StringDef({EVENT_OPENED_OPHARMA, EVENT_ORDERS_THROUGH_HOME_PAGE, EVENT_ORDERS_THROUGH_CHAT_SCREEN, EVENT_ORDER_PLACED, EVENT_VISIT_HOME_SCREEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface oPharamaEvent {
    }
}
