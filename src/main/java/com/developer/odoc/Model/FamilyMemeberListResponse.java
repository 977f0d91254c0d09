/*
 * Gson-mapped family member list with a Limit count; each entry holds a patient id, name, admin
 * flag, picture, oDocIDNumber and an int LoginPin.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FamilyMemeberListResponse {
    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;

    @SerializedName("FamilymemberLists")
    public List<FamilymemberLists> FamilymemberLists;

    /**
     * Limit is primitive, so it reads 0 when the key is absent; this class never compares it with
     * the list size.
     */
    @SerializedName("Limit")
    public int Limit;

    public static class FamilymemberLists {
        @SerializedName("PatientId")
        public int PatientId;

        @SerializedName("Name")
        public String Name;

        @SerializedName("IsAdmin")
        public boolean IsAdmin;

        @SerializedName("ProfilePicture")
        public String ProfilePicture;

        @SerializedName("oDocIDNumber")
        public String oDocIDNumber;

        @SerializedName("LoginPin")
        public int LoginPin;
    }
}
