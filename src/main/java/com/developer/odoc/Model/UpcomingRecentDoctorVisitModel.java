/*
 * Holds the parsed reply of a visits request: a result text, a message, and two lists of doctor
 * visits, one upcoming and one recent. Gson fills each public field from the JSON key named in its
 * @SerializedName annotation, so a Java field can be renamed freely but changing an annotation
 * string breaks the mapping. The two nested entry classes share most keys; the recent one adds
 * ChatThreadId, IsAnonymous and Status. A key absent from the JSON leaves its field at the Java
 * default of 0, false or null, so even the lists may be null rather than empty.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpcomingRecentDoctorVisitModel {

    /**
     * One upcoming visit entry; each int field reads 0 when its key is missing and each String or
     * Quote field reads null.
     */
    public static class UpcomingDoctorVisit {
        @SerializedName("AppointmentId")
        public int AppointmentId;

        @SerializedName("AppointmentRating")
        public int AppointmentRating;

        @SerializedName("AvgRating")
        public int AvgRating;

        @SerializedName("DoctorID")
        public int DoctorID;

        @SerializedName("Endtime")
        public int Endtime;

        @SerializedName("Experience")
        public int Experience;

        @SerializedName("FirstName")
        public String FirstName;

        @SerializedName("Followupdate")
        public int Followupdate;

        @SerializedName("Language")
        public String Language;

        @SerializedName("LastName")
        public String LastName;

        @SerializedName("PRO_PIC")
        public String PRO_PIC;

        @SerializedName("PatientStatusId")
        public int PatientStatusId;

        /**
         * PaymentStatus arrives as a JSON boolean, while IsAnonymous in the recent entry is kept
         * as text.
         */
        @SerializedName("PaymentStatus")
        public boolean PaymentStatus;

        @SerializedName("Qualification")
        public String Qualification;

        @SerializedName("Speciality")
        public String Speciality;

        @SerializedName("Starttime")
        public int Starttime;

        @SerializedName("StatusID")
        public int StatusID;

        @SerializedName("TestimonialList")
        public String TestimonialList;

        @SerializedName("Title")
        public String Title;

        @SerializedName("TotalReview")
        public int TotalReview;

        @SerializedName("URL")
        public String URL;

        @SerializedName("Username")
        public String Username;

        /**
         * Nested JSON object mapped by Gson onto Quote; the annotation bridges the capitalised key
         * and the lower-case field name.
         */
        @SerializedName("Quote")
        public Quote quote;

    }

    /**
     * One recent visit entry with the same keys as the upcoming one plus ChatThreadId, IsAnonymous
     * and Status, all three held as strings.
     */
    public static class RecentDoctorVisit {
        @SerializedName("AppointmentId")
        public int AppointmentId;

        @SerializedName("AppointmentRating")
        public int AppointmentRating;

        @SerializedName("AvgRating")
        public int AvgRating;

        @SerializedName("ChatThreadId")
        public String ChatThreadId;

        @SerializedName("DoctorID")
        public int DoctorID;

        @SerializedName("Endtime")
        public int Endtime;

        @SerializedName("Experience")
        public int Experience;

        @SerializedName("FirstName")
        public String FirstName;

        @SerializedName("Followupdate")
        public int Followupdate;

        @SerializedName("IsAnonymous")
        public String IsAnonymous;

        @SerializedName("Language")
        public String Language;

        @SerializedName("LastName")
        public String LastName;

        @SerializedName("PRO_PIC")
        public String PRO_PIC;

        @SerializedName("PatientStatusId")
        public int PatientStatusId;

        @SerializedName("PaymentStatus")
        public boolean PaymentStatus;

        @SerializedName("Qualification")
        public String Qualification;

        @SerializedName("Speciality")
        public String Speciality;

        @SerializedName("Starttime")
        public int Starttime;

        @SerializedName("Status")
        public String Status;

        @SerializedName("StatusID")
        public int StatusID;

        @SerializedName("TestimonialList")
        public String TestimonialList;

        @SerializedName("Title")
        public String Title;

        @SerializedName("TotalReview")
        public int TotalReview;

        @SerializedName("URL")
        public String URL;

        @SerializedName("Username")
        public String Username;

        @SerializedName("Quote")
        public Quote quote;
    }

    /**
     * Fixed status strings; nothing in this class compares against them, so callers match them
     * with equals on a text field.
     */
    public static final String CANCELLED = "Cancelled";
    public static final String COMPLETED = "Completed";
    public static final String INPROGRESS = "InProgress";

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;

    /**
     * Both lists stay null, not empty, when their key is missing, so check for null before
     * iterating.
     */
    @SerializedName("UpcomingDoctorVisit")
    public List<UpcomingDoctorVisit> UpcomingDoctorVisit;

    @SerializedName("RecentDoctorVisit")
    public List<RecentDoctorVisit> RecentDoctorVisit;



}
