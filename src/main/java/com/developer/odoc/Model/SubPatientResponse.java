/*
 * Gson target for one sub-patient: its ID, its name, and an identity object holding a number and a
 * type.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class SubPatientResponse {

    public static class Identity {
        @SerializedName("number")
        public String identityNumber;

        @SerializedName("type")
        public String identityType;
    }

    @SerializedName("id")
    public String subPatientId;

    @SerializedName("name")
    public String subPatientName;

    /**
     * The JSON key "identityNumber" holds an object, not a string, so its number and type are read
     * from this Identity value.
     */
    @SerializedName("identityNumber")
    public Identity subPatientIndentityNumber;
}
