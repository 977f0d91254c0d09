/*
 * Gson-mapped app configuration: support contact strings, payment method descriptions, a token, a
 * TPA switch, and string arrays of platforms, hospital areas and payment methods. Unlike the other
 * models, its keys are camelCase.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class ConfigurationResponse {
    @SerializedName("customerCare")
    public String customerCare;

    @SerializedName("healthInsuranceCustomerCare")
    public String healthInsuranceCustomerCare;

    @SerializedName("consultantPlatforms")
    public String[] consultantPlatforms;

    @SerializedName("tpaHospitalAreas")
    public String[] tpaHospitalAreas;

    @SerializedName("bankTransferDescription")
    public String bankTransferDescription;

    @SerializedName("kokoDescription")
    public String kokoDescription;

    @SerializedName("mintPayDescription")
    public String mintPayDescription;

    @SerializedName("gen3AuthToken")
    public String gen3AuthToken;

    /**
     * enableTpa is primitive, so a missing key reads as false.
     */
    @SerializedName("enableTpa")
    public boolean enableTpa;

    @SerializedName("paymentMethods")
    public String[] paymentMethods;

}
