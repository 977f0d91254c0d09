/*
 * Gson-mapped patient account payload: profile fields, an access token, login and device settings,
 * version data, language and availability lists, active doctors and saved Stripe cards. Gson fills
 * every public field from the JSON key in its SerializedName. When a key is absent, primitives
 * read 0 or false and object and list fields read null. The nested types mirror sub-objects and
 * arrays of the same payload and are reached only through the outer fields.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddPatientResponse {
    @SerializedName("PatientId")
    public int PatientId;

    @SerializedName("FirstName")
    public String FirstName;

    @SerializedName("LastName")
    public String LastName;

    @SerializedName("Age")
    public String Age;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Address")
    public String Address;

    @SerializedName("Gender")
    public String Gender;

    @SerializedName("AccessToken")
    public String AccessToken;

    @SerializedName("IsRegistered")
    public boolean IsRegistered;

    @SerializedName("PhoneNumber")
    public String PhoneNumber;

    @SerializedName("DateOfBirth")
    public String DateOfBirth;

    /**
     * Password starts as an empty string, and Gson builds the object through the default
     * constructor, so it stays empty rather than null when the key is absent; an explicit JSON
     * null still replaces it.
     */
    @SerializedName("Password")
    public String Password = "";

    @SerializedName("ProfilePicture")
    public String ProfilePicture;

    /**
     * The JSON key is spelled IsFirstConsultaion and must match exactly; renaming the Java field
     * is harmless only while the annotation stays.
     */
    @SerializedName("IsFirstConsultaion")
    public boolean IsFirstConsultaion;

    @SerializedName("OdocIdNumber")
    public String OdocIdNumber;

    @SerializedName("IsFacebookLogin")
    public boolean IsFacebookLogin;

    @SerializedName("IsAdmin")
    public boolean IsAdmin;

    @SerializedName("FacebookId")
    public String FacebookId;

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;

    @SerializedName("oCompDetails")
    public OCompDetails oCompDetails;

    @SerializedName("Membersince")
    public int Membersince;

    @SerializedName("LanguageList")
    public List<LanguageList> LanguageList;

    @SerializedName("oDocAvailabilitylist")
    public List<ODocAvailabilitylist> oDocAvailabilitylist;

    @SerializedName("ActiveDoctors")
    public ActiveDoctors ActiveDoctors;

    @SerializedName("IsUserDetailUpdated")
    public boolean IsUserDetailUpdated;

    /**
     * LoginPin is an int here but a String in AddFamilymemberResponse, so the same value arrives
     * in two Java types.
     */
    @SerializedName("LoginPin")
    public int LoginPin;

    /**
     * The key is lowercase mode while the Java field is Mode; only the annotation ties them
     * together.
     */
    @SerializedName("mode")
    public String Mode;

    @SerializedName("NotificationStatus")
    public boolean NotificationStatus;

    @SerializedName("PatientLoginLogId")
    public int PatientLoginLogId;

    /**
     * Version holds the same Iosversion, Versioncode and Androidversion keys as
     * ApplicationVersionResponse, without the store URLs.
     */
    @SerializedName("Version")
    public Version Version;

    @SerializedName("IsDefaultLaunguage")
    public int IsDefaultLaunguage;

    @SerializedName("PaymentMethodType")
    public String PaymentMethodType;

    @SerializedName("SharingCode")
    public String SharingCode;

    @SerializedName("DeviceUniqueID")
    public String DeviceUniqueID;

    @SerializedName("StripeCustomerId")
    public String StripeCustomerId;

    @SerializedName("UploadSpeed")
    public int UploadSpeed;

    @SerializedName("DownloadSpeed")
    public int DownloadSpeed;

    @SerializedName("StripeCustomerCardsList")
    public List<StripeCustomerCardsList> StripeCustomerCardsList;

    public static class OCompDetails {
        @SerializedName("CompanyName")
        public String CompanyName;

        @SerializedName("Duration")
        public String Duration;
    }

    public static class LanguageList {
        @SerializedName("LanguageID")
        public int LanguageID;

        @SerializedName("Language")
        public String Language;
    }

    public static class ODocAvailabilitylist {
        @SerializedName("StartTime")
        public String StartTime;

        @SerializedName("EndTime")
        public String EndTime;

        @SerializedName("WorkHourID")
        public int WorkHourID;

        @SerializedName("DayCode")
        public int DayCode;
    }

    public static class DoctorAvgRatingReview {
        @SerializedName("TotalReview")
        public int TotalReview;
        @SerializedName("AvgRating")
        public int AvgRating;
    }

    /**
     * This DoctorList maps only DoctorID and PRO_PIC and is a separate type from
     * ActiveDoctorListModel.DoctorList, so fee and status keys are ignored when parsing into it.
     */
    public static class DoctorList {
        @SerializedName("DoctorID")
        public int DoctorID;

        @SerializedName("PRO_PIC")
        public String PRO_PIC;
    }

    /**
     * Mirrors ActiveDoctorListModel.ActiveDoctors, but its list uses the slimmer DoctorList above,
     * so the two types are not interchangeable.
     */
    public static class ActiveDoctors {

        @SerializedName("DoctorAvgRatingReview")
        public DoctorAvgRatingReview DoctorAvgRatingReview;
        @SerializedName("DoctorList")
        public List<DoctorList> DoctorList;
        @SerializedName("Result")
        public String Result;
        @SerializedName("Message")
        public String Message;
    }

    public static class Version {

        @SerializedName("Iosversion")
        public String Iosversion;

        @SerializedName("Versioncode")
        public int Versioncode;

        @SerializedName("Androidversion")
        public String Androidversion;
    }

    /**
     * One saved Stripe card; CardNumber and CardType stay strings exactly as received, and
     * Isdefault marks the card the server flags as default.
     */
    public static class StripeCustomerCardsList {
        @SerializedName("Isdefault")
        public boolean Isdefault;

        @SerializedName("StripeCardId")
        public String StripeCardId;

        @SerializedName("CardNumber")
        public String CardNumber;

        @SerializedName("CardType")
        public String CardType;

    }

}
