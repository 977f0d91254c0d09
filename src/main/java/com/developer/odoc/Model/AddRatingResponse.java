/*
 * Gson-mapped reply to a rating submission that echoes patient, doctor and appointment ids, a
 * follow-up value, a prescription flag, and Result and Message.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class AddRatingResponse {
    @SerializedName("PatientId")
    public int PatientId;

    @SerializedName("DoctorId")
    public int DoctorId;

    /**
     * Followupdate is a long here but an int in DoctorDetailResponse.DoctorInfo.
     */
    @SerializedName("Followupdate")
    public long Followupdate;

    @SerializedName("IsPrescribeMedicine")
    public boolean IsPrescribeMedicine;

    @SerializedName("AppointmentId")
    public int AppointmentId;

    @SerializedName("PatientStatusId")
    public int PatientStatusId;

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;
}
