/*
 * Gson target for the patient's most recent appointment as one flat object. It holds the doctor's
 * profile, the appointment's times, status and rating, and its total consultation price. Fields
 * whose keys are absent stay null, 0 or false.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class LastVisitModel {

    @SerializedName("AppointmentId")
    public int AppointmentId;
    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;
    @SerializedName("DoctorID")
    public int DoctorID;
    @SerializedName("PatientStatusId")
    public int PatientStatusId;
    @SerializedName("Title")
    public String Title;
    @SerializedName("FirstName")
    public String FirstName;
    @SerializedName("LastName")
    public String LastName;
    @SerializedName("Speciality")
    public String Speciality;
    @SerializedName("Experience")
    public int Experience;
    @SerializedName("Qualification")
    public String Qualification;
    @SerializedName("Language")
    public String Language;
    @SerializedName("TotalReview")
    public int TotalReview;
    @SerializedName("AvgRating")
    public int AvgRating;
    @SerializedName("TestimonialList")
    public String TestimonialList;
    @SerializedName("PRO_PIC")
    public String PRO_PIC;
    @SerializedName("URL")
    public String URL;
    @SerializedName("Username")
    public String Username;
    /**
     * Starttime, Endtime and Followupdate are ints, so a value outside int range fails the parse.
     */
    @SerializedName("Starttime")
    public int Starttime;
    @SerializedName("StatusID")
    public int StatusID;
    @SerializedName("Followupdate")
    public int Followupdate;
    @SerializedName("WaitTime")
    public int WaitTime;
    @SerializedName("Endtime")
    public int Endtime;
    /**
     * An int, so a missing rating and a rating of 0 look the same.
     */
    @SerializedName("AppointmentRating")
    public int AppointmentRating;
    /**
     * Held as a whole int, so a fractional price in the JSON fails to parse instead of being
     * rounded.
     */
    @SerializedName("TotalConlstationPrice")
    public int TotalConlstationPrice;
}
