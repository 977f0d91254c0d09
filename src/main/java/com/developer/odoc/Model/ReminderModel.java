/*
 * Gson target for a patient's reminder settings: follow-up and medication on/off flags, their
 * duration strings and the follow-up date.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class ReminderModel {
    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;
    @SerializedName("PatientId")
    public int PatientId;
    @SerializedName("FollowupdateStatus")
    public boolean FollowupdateStatus;
    /**
     * A boxed Long, so it is null when the key is absent, unlike the primitive fields, which
     * default to 0 or false. Unboxing it without a check throws.
     */
    @SerializedName("FollowUpDate")
    public Long FollowUpDate;
    @SerializedName("Followupduration")
    public String Followupduration;
    @SerializedName("MedicationStatus")
    public boolean MedicationStatus;
    @SerializedName("MedicationDuration")
    public String MedicationDuration;
    @SerializedName("PatientStatusId")
    public int PatientStatusId;
}
