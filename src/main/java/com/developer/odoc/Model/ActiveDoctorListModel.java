/*
 * Gson-mapped response that carries a list of doctors with a rating summary, localized display
 * texts and an online flag. Gson fills the outer object and its nested ActiveDoctors,
 * DoctorAvgRatingReview and DoctorList types by matching each JSON key in SerializedName to a
 * public field, and it ignores keys that have no field.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveDoctorListModel {

    /**
     * The nested ActiveDoctors has its own Result and Message, separate from the top-level pair
     * below.
     */
    @SerializedName("ActiveDoctors")
    public ActiveDoctors ActiveDoctors;
    @SerializedName("DisplayText_en")
    public String DisplayText_en;
    @SerializedName("DisplayText_ta")
    public String DisplayText_ta;
    @SerializedName("DisplayText_si")
    public String DisplayText_si;
    @SerializedName("IsODOCOnline")
    public boolean IsODOCOnline;

    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;

    public static class DoctorAvgRatingReview {
        @SerializedName("TotalReview")
        public int TotalReview;
        @SerializedName("AvgRating")
        public int AvgRating;
    }

    public static class DoctorList {
        @SerializedName("DoctorID")
        public int DoctorID;

        @SerializedName("oDocFee")
        public int oDocFee;

        @SerializedName("oDocDisplayFee")
        public int oDocDisplayFee;
        @SerializedName("CanConsult")
        public boolean CanConsult;
        @SerializedName("PRO_PIC")
        public String PRO_PIC;

        /**
         * Boxed Boolean, unlike the primitive flags: it stays null when the key is absent, so
         * readers must check for null before unboxing.
         */
        @SerializedName("IsCorporate")
        public Boolean isCorporate;

        @SerializedName("IsDoctorOnline")
        public boolean IsDoctorOnline;
    }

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

}
