/*
 * Sends app analytics to both Facebook App Events and Firebase Analytics through one process-wide
 * instance. initialize must run once with a Context, and until then getInstance returns null.
 * Commerce-style events for a doctor share one path: getPrice and getCurrency read the maximum of
 * the profile's availability price range, falling back to 0 and LKR. getBasicFacebookParams and
 * getBasicFirebaseParams then build each service's parameter bundle from those same values. Call,
 * category, search, login and payment events go to Firebase only, while general and sign-up events
 * go to both services.
 */
package com.developer.odoc.newflow.utility;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.newflow.model.Availability;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.Currency;

public class AnalyticsSingleton {

    /**
     * Fallback currency code, used when a profile has no price currency or when its code is not a
     * valid ISO 4217 currency.
     */
    private static final String LK_CURRENCY = "LKR";

    public static final String SIGN_UP_METHOD_FACEBOOK = "facebook";
    public static final String SIGN_UP_METHOD_NORMAL = "normal";

    private static final String BUNDLE_PARAMS_CALL_TYPE = "call_type";
    private static final String BUNDLE_PARAMS_CONSULTATION_ID = "consultation_id";
    private static final String BUNDLE_PARAMS_CALL_ID = "call_id";

    public static final String EVENT_CALL_RECEIVED = "call_received";
    public static final String EVENT_CALL_ANSWERED = "call_answered";
    public static final String EVENT_CALL_REJECTED = "call_rejected";
    public static final String EVENT_CALL_RECONNECTING = "call_reconnecting";
    public static final String EVENT_CALL_RECONNECTED = "call_reconnected";
    public static final String EVENT_CALL_INITIATED = "call_initiated";
    public static final String EVENT_CALL_PREVIOUS_CALL = "call_already_in_call";
    public static final String EVENT_CALL_OTHER_CALL = "call_other_call";
    public static final String EVENT_CALL_FAILED = "call_failed";
    public static final String EVENT_CALL_ENDED = "call_ended";
    public static final String EVENT_CALL_AUDIO_STREAM_CONNECTED = "call_stream_connected_audio";
    public static final String EVENT_CALL_VIDEO_STREAM_CONNECTED = "call_stream_connected_video";

    /**
     * Source-only annotation that lets lint flag call event names outside this list; it has no
     * effect at run time.
     */
    @StringDef({EVENT_CALL_AUDIO_STREAM_CONNECTED, EVENT_CALL_VIDEO_STREAM_CONNECTED, EVENT_CALL_ANSWERED, EVENT_CALL_ENDED,
            EVENT_CALL_FAILED, EVENT_CALL_INITIATED, EVENT_CALL_OTHER_CALL, EVENT_CALL_PREVIOUS_CALL, EVENT_CALL_RECEIVED,
            EVENT_CALL_REJECTED, EVENT_CALL_RECONNECTED, EVENT_CALL_RECONNECTING})
    @Retention(RetentionPolicy.SOURCE)
    @interface CallEvent {
    }

    @StringDef({SIGN_UP_METHOD_FACEBOOK, SIGN_UP_METHOD_NORMAL})
    @Retention(RetentionPolicy.SOURCE)
    @interface SignUpParams {
    }

    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Set once by initialize; nothing in this class resets it.
     */
    private static AnalyticsSingleton _instance;

    //region Singleton

    private AnalyticsSingleton(Context context) {
        logger = AppEventsLogger.newLogger(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Returns null until initialize has run.
     */
    public static AnalyticsSingleton getInstance() {
        return _instance;
    }

    /**
     * Must be called once, before any getInstance use; a second call throws instead of replacing
     * the instance.
     */
    public static void initialize(Context context) {
        if (AnalyticsSingleton._instance != null) {
            throw new RuntimeException("Trying to init replace an already existing instance");
        }

        _instance = new AnalyticsSingleton(context);
    }

    //endregion

    public void setUserId(String userID) {
        // Firebase receives the id, while the Facebook logger's stored user id is cleared rather
        // than set.
        mFirebaseAnalytics.setUserId(userID);
        AppEventsLogger.clearUserID();
    }

    /**
     * Sends the bare event name to both services with no parameters.
     */
    public void logGeneralEvent(String eventName) {
        logger.logEvent(eventName);
        Bundle bundle = null;
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Firebase only; the three ids are added as string parameters, and null values are stored as
     * null.
     */
    public void logCallEvent(@CallEvent String eventName, String callType, String consultationId, String callId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PARAMS_CALL_TYPE, callType);
        bundle.putString(BUNDLE_PARAMS_CONSULTATION_ID, consultationId);
        bundle.putString(BUNDLE_PARAMS_CALL_ID, callId);

        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void logViewCategory(String speciality) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", speciality);
        // Uses Firebase's standard list-view event, with the speciality as the item category.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    public void logDoctorProfileViewed(@NonNull DoctorProfile doctorProfile) {
        String currency = getCurrency(doctorProfile);
        double price = getPrice(doctorProfile);
        Bundle bundle = getBasicFacebookParams(currency, price);
        // price is passed as the Facebook value to sum, and both services receive the same price
        // and currency.
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, getBasicFirebaseParams(doctorProfile, currency, price));
    }

    public void logReadyToConfirm(@NonNull DoctorProfile doctorProfile) {
        double price = getPrice(doctorProfile);
        String currency = getCurrency(doctorProfile);

        Bundle bundle = getBasicFacebookParams(currency, price);

        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, getBasicFirebaseParams(doctorProfile, currency, price));
    }

    public void logInitiatedConfirm(@NonNull DoctorProfile doctorProfile, boolean paymentInfoAvailable) {
        double price = getPrice(doctorProfile);
        String currency = getCurrency(doctorProfile);
        Bundle bundle = getBasicFacebookParams(currency, price);
        // Facebook takes this flag as an integer, so true becomes 1 and false becomes 0.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);

        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, getBasicFirebaseParams(doctorProfile, currency, price));
    }

    public void logConfirmed(@NonNull DoctorProfile doctorProfile) {
        double price = getPrice(doctorProfile);
        String currency = getCurrency(doctorProfile);
        Bundle bundle = getBasicFacebookParams(currency, price);

        // Currency.getInstance rejects codes that are not ISO 4217, so an invalid code is replaced
        // by LKR for Facebook; Firebase still receives the original string.
        Currency currencyParam;
        try {
            currencyParam = Currency.getInstance(currency);
        } catch (Exception e) {
            currencyParam = Currency.getInstance(LK_CURRENCY);
        }

        // new BigDecimal(double) keeps the exact binary value of price.
        logger.logPurchase(new BigDecimal(price), currencyParam, bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, getBasicFirebaseParams(doctorProfile, currency, price));
    }

    public void logRating(@NonNull DoctorProfile doctorProfile, double rating) {
        double price = getPrice(doctorProfile);
        String currency = getCurrency(doctorProfile);
        Bundle bundle = getBasicFacebookParams(currency, price);
        // Declares the rating scale as out of 5.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, 5);

        // Here the value to sum is the rating, not the price.
        logger.logEvent(AppEventsConstants.EVENT_NAME_RATED, rating, bundle);

        Bundle bundleFirebase = getBasicFirebaseParams(doctorProfile, currency, price);
        // Overwrites the VALUE entry, which getBasicFirebaseParams set to the price, with the
        // rating.
        bundleFirebase.putDouble(FirebaseAnalytics.Param.VALUE, rating);

        // Same string as Event.RATE_CONSULTANT.
        mFirebaseAnalytics.logEvent("rate_consultant", bundleFirebase);
    }

    public void logSignUp(@SignUpParams String method) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        // method is one of the SignUpParams values and goes to both services, each under its own
        // parameter key.
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);


        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString(FirebaseAnalytics.Param.METHOD, method);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, firebaseBundle);
    }

    public void logLogin() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
    }

    public void logSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    public void logPaymentEvent(String eventName, PaymentOption paymentOption) {
        Bundle bundle = new Bundle();
        // A null payment option still logs the event, with an empty bundle.
        if (paymentOption != null)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, paymentOption.getPaymentType());

        // PAYMENT_ADDED is renamed to Firebase's standard add_payment_info event, and other names
        // pass through unchanged; eventName must not be null.
        if (eventName.equals(Event.PAYMENT_ADDED)) {
            eventName = FirebaseAnalytics.Event.ADD_PAYMENT_INFO;
        }

        mFirebaseAnalytics.logEvent(eventName, bundle);

    }

    /**
     * Reads the maximum of the availability price range, or returns 0 when availability or its
     * price range is null; max and its value must be set whenever the range is.
     */
    private double getPrice(@NonNull DoctorProfile doctorProfile) {
        double price = 0;
        Availability availability = doctorProfile.getAvailability();

        if (availability != null && availability.priceRange != null)
            price = availability.priceRange.max.value.getValue();

        return price;
    }

    private String getCurrency(@NonNull DoctorProfile doctorProfile) {

        String currency = null;
        Availability availability = doctorProfile.getAvailability();
        if (availability != null && availability.priceRange != null)
            currency = availability.priceRange.max.value.currency;

        // A missing currency falls back to LKR, and trimming turns a value such as " LKR" into
        // "LKR" so it matches ISO codes.
        if (currency == null) currency = LK_CURRENCY;
        currency = currency.trim();
        return currency;

    }

    /**
     * Builds Facebook's content parameter as JSON text by string concatenation, so a price of
     * 2500.0 gives [{"quantity": 1, "item_price": 2500.0}]; the currency and an item count of 1
     * are added alongside.
     */
    private Bundle getBasicFacebookParams(String currency, Double price) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "[{\"quantity\": 1, \"item_price\": " + price + "}]");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        return bundle;
    }

    /**
     * Describes the doctor as a single item: id, name, type and speciality come from the profile,
     * the price is also stored as the event value, and the quantity is fixed at 1.
     */
    private Bundle getBasicFirebaseParams(@NonNull DoctorProfile doctorProfile, String currency, Double price) {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, doctorProfile.primaryConsultantId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, doctorProfile.getName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, doctorProfile.type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, doctorProfile.speciality);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);

        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);

        return bundle;
    }

    /**
     * Event names shared with callers; in this class only PAYMENT_ADDED is checked, in
     * logPaymentEvent.
     */
    public static class Event {
        public static final String REGISTRATION_LANDING = "register_landing";
        public static final String REGISTRATION_MOBILE = "register_mobile";
        public static final String REGISTRATION_OTP = "register_otp";
        public static final String TPA_LANDING = "tpa_landing";
        public static final String TPA_REGISTRATION_OTP = "tpa_register_otp";
        public static final String REGISTRATION_NAME = "register_name";
        public static final String CONFIRM_QUOTATION = "confirm_quotation";
        public static final String CONFIRMED_QUOTATION = "confirmed_quotation";
        public static final String APP_AUTO_LOGOUT = "app_logout";
        public static final String HOME_ME = "home_me";
        public static final String GET_MEDICINE_DELIVERED_LANDING = "get_medicine_delivered_landing";
        public static final String HOME_VISITS = "home_visits";
        public static final String PAYMENT_ADDED = "payment_added";
        public static final String PAYMENT_OVERVIEW = "payment_overview";
        public static final String PAYMENT_REMOVED = "payment_removed";
        public static final String PAYMENT_DEFAULT = "payment_default";
        /**
         * Package-private, unlike the other names.
         */
        static final String RATE_CONSULTANT = "rate_consultant";

        protected Event() {
        }
    }
}
