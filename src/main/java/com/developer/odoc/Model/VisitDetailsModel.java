/*
 * Maps the details of one visit from a flat JSON reply into public fields, with Gson matching each
 * field to the key in its annotation. The reply's own Result and Message sit beside the visit data
 * in the same object, and any absent key leaves 0, false or null.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class VisitDetailsModel {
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
    @SerializedName("Message")
    public String Message;
    @SerializedName("PRO_PIC")
    public String PRO_PIC;
    @SerializedName("PatientId")
    public int PatientId;
    @SerializedName("PatientStatusId")
    public int PatientStatusId;
    @SerializedName("PaymentStatus")
    public boolean PaymentStatus;
    @SerializedName("Qualification")
    public String Qualification;
    @SerializedName("Result")
    public String Result;
    @SerializedName("Speciality")
    public String Speciality;
    @SerializedName("Starttime")
    public int Starttime;
    @SerializedName("StatusID")
    public int StatusID;
    @SerializedName("TestimonialList")
    public String TestimonialList;
    /**
     * The annotation must keep the key's spelling exactly as it arrives; any change to it stops
     * the price being read and leaves 0.
     */
    @SerializedName("TotalConlstationPrice")
    public int TotalConlstationPrice;
    @SerializedName("TotalReview")
    public int TotalReview;
    @SerializedName("URL")
    public String URL;
    @SerializedName("Username")
    public String Username;
    /**
     * Plain int filled from WaitTime; this class fixes no unit for it.
     */
    @SerializedName("WaitTime")
    public int WaitTime;
}
