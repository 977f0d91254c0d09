/*
 * Writes user properties to the Leap SDK through its property builder, either one named property
 * at a time or the user's name and preferred language together. A lazily created single instance
 * carries no state, and each builder chain ends with flush, which applies the collected
 * properties.
 */
package com.developer.odoc.singleton;

import androidx.annotation.StringDef;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.utils.CommonFunctions;
import com.facebook.FacebookSdk;

import is.leap.android.aui.Leap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class LeapSingleton {
    private static LeapSingleton instance;

    public static final String LEAP_PROPERTY_USER_FIRST_NAME = "user_first_name";
    public static final String LEAP_PROPERTY_USER_LAST_NAME = "user_last_name";
    public static final String LEAP_PROPERTY_USER_PREFERRED_LANGUAGE = "user's_preferred_language";
    public static final String LEAP_PROPERTY_VIEW_DOCTOR_PROFILE = "view_doctor_profile";
    public static final String LEAP_PROPERTY_VIEW_REVIEW_PURCHASE = "view_review_purchase_screen";
    public static final String LEAP_PROPERTY_REGISTRATION_DONE = "user_finished_registration_process,_lands_on_homepage_for_the_1st_time";

    /**
     * Source-only, so it limits property names at lint time, not at run time.
     */
    @StringDef({LEAP_PROPERTY_USER_FIRST_NAME, LEAP_PROPERTY_USER_LAST_NAME, LEAP_PROPERTY_REGISTRATION_DONE, LEAP_PROPERTY_USER_PREFERRED_LANGUAGE, LEAP_PROPERTY_VIEW_DOCTOR_PROFILE, LEAP_PROPERTY_VIEW_REVIEW_PURCHASE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LeapProperties {
    }

    /**
     * With no declared constructor the class can also be built with new; getInstance only shares
     * one lazily made object.
     */
    public static LeapSingleton getInstance() {
        if (instance == null) {
            instance = new LeapSingleton();
        }
        return instance;
    }

    /**
     * The value is passed as given, so one call sets exactly one property.
     */
    public void updateCustomProperty(@LeapProperties String customPropertName, String value) {
        Leap.withPropertyBuilder()
                .addProperty(customPropertName, value)
                .flush();
    }

    /**
     * The language is read from the "LanguageName" preference with "" as the default, the same
     * source CleverTapSingleton uses.
     */
    public void updateUserProperties(PatientCreateResponse patientCreateResponse) {
        Leap.withPropertyBuilder()
                .addProperty(LEAP_PROPERTY_USER_FIRST_NAME, patientCreateResponse.getUser().getFirst_name())
                .addProperty(LEAP_PROPERTY_USER_LAST_NAME, patientCreateResponse.getUser().getLast_name())
                .addProperty(LEAP_PROPERTY_USER_PREFERRED_LANGUAGE, CommonFunctions.getPreference(FacebookSdk.getApplicationContext(), "LanguageName", ""))
                .flush();
    }
}
