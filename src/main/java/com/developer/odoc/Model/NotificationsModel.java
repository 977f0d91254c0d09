package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a patient's notification settings. Each preference, from Sound through Followup,
 * is an int, and an absent key reads as 0.
 */
public class NotificationsModel {
    @SerializedName("PatientId")
    public int PatientId;
    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;
    @SerializedName("Sound")
    public int Sound;
    @SerializedName("Vibration")
    public int Vibration;
    @SerializedName("Showpreviews")
    public int Showpreviews;
    @SerializedName("Medication")
    public int Medication;
    @SerializedName("Diagnostictest")
    public int Diagnostictest;
    @SerializedName("Comments")
    public int Comments;
    @SerializedName("Followup")
    public int Followup;
}
