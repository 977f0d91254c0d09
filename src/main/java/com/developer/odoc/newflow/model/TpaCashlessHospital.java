/*
 * Gson fills the three text fields of one cashless hospital from the keys named in SerializedName.
 * The class has getters only, so each value stays as parsed, and a key absent from the reply
 * leaves its getter returning null.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

/**
 * A hospital that accepts the policy without payment up front.
 */
public class TpaCashlessHospital {
    @SerializedName("hospitalName")
    private String hospitalName;
    @SerializedName("hospitalAddress")
    private String hospitalAddress;
    @SerializedName("contactNumber")
    private String contactNumber;

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
