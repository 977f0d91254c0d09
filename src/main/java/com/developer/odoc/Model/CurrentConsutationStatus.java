/*
 * Gson-mapped snapshot of whether a consultation is active, with its chat identifiers;
 * PatientStatusId and DoctorId are boxed Integers and stay null when absent.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class CurrentConsutationStatus {
    @SerializedName("IsInConsultation")
    public boolean IsInConsultation;

    @SerializedName("ChatSession")
    public String ChatSession;

    @SerializedName("ChatThreadId")
    public String ChatThreadId;

    @SerializedName("PatientStatusId")
    public Integer PatientStatusId;

    @SerializedName("DoctorId")
    public Integer DoctorId;
}
