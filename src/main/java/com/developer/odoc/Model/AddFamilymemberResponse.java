/*
 * Gson maps the JSON returned for a newly added family member onto these public fields, one per
 * SerializedName key; an absent int key reads as 0 and an absent string as null.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class AddFamilymemberResponse {
    @SerializedName("PatientId")
    public int PatientId;
    @SerializedName("ParentPatientId")
    public int ParentPatientId;
    @SerializedName("FamilyMemberId")
    public int FamilyMemberId;
    @SerializedName("FirstName")
    public String FirstName;
    @SerializedName("LastName")
    public String LastName;
    @SerializedName("DateOfBirth")
    public String DateOfBirth;
    @SerializedName("Gender")
    public String Gender;
    @SerializedName("Status")
    public int Status;

    @SerializedName("oDocIDNumber")
    public String oDocIDNumber;

    /**
     * LoginPin is a String here, while AddPatientResponse and FamilyMemeberListResponse declare it
     * as int.
     */
    @SerializedName("LoginPin")
    public String LoginPin;

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;
}
