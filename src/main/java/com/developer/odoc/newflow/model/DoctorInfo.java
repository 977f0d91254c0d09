/*
 * Gson model of a doctor entry as listed by the backend. It also defines bit-flag constants for
 * the platforms a doctor serves. getGen2Id turns the numeric DoctorID into the prefixed string id
 * that the repositories and caches use as a key.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.Model.DoctorDetailResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoctorInfo {

    public static final int PLATFORM_VIDEO = 1;
    /**
     * The flags are distinct powers of two: 1, 2, 4 and 8, so they can be combined and tested with
     * bitwise operations.
     */
    public static final int PLATFORM_ECL = 1 << 1;
    public static final int PLATFORM_MOH = 1 << 2;
    public static final int PLATFORM_HEART_AID = 1 << 3;
    /**
     * The sum of two distinct bits equals their bitwise OR: 8 + 2 = 10, meaning both ECL and
     * heart-aid.
     */
    public static final int PLATFORM_ECL_HEART_AID = PLATFORM_HEART_AID + PLATFORM_ECL;
    public static int[] DOCTOR_PLATFORMS = {PLATFORM_VIDEO, PLATFORM_ECL, PLATFORM_MOH, PLATFORM_HEART_AID, PLATFORM_ECL_HEART_AID};

    /**
     * Bit flags for doctor platforms.
     */
    public @interface DoctorPlatform {
    }

    @SerializedName("DoctorID")
    @Expose
    public Integer DoctorID;

    @SerializedName("PrimaryId")
    @Expose
    public Integer PrimaryId;

    @SerializedName("FirstName")
    @Expose
    public String FirstName;

    @SerializedName("LastName")
    @Expose
    public String LastName;

    @SerializedName("Platform")
    @Expose
    public String Platform;

    @SerializedName("Platforms")
    @Expose
    public List<String> Platforms;

    @SerializedName("PRO_PIC")
    @Expose
    public String PRO_PIC;

    @SerializedName("Speciality")
    @Expose
    public String Speciality;

    @SerializedName("SpecialityDescription")
    @Expose
    public String SpecialityDescription;

    @SerializedName("rowTitles")
    @Expose
    public List<DoctorDetailResponse.RowTitle> rowTitles = null;

    @SerializedName("Title")
    @Expose
    public String Title;

    @SerializedName("Rating")
    @Expose
    public float Rating;

    @SerializedName("TotalReview")
    @Expose
    public Integer TotalReview;

    @SerializedName("SearchTag")
    @Expose
    public String SearchTag;

    @SerializedName("ConsultantType")
    @Expose
    public String ConsultantType;

    @SerializedName("noOfConsultations")
    @Expose
    public Integer noOfConsultations;

    /**
     * Carries no Gson annotations, unlike the fields above.
     */
    public Availability availability;

    public String getGen2Id() {
        // DoctorID 42 gives "dr_42"; a null DoctorID concatenates as "dr_null".
        return DoctorProfile.DOCTOR_PREFIX + DoctorID;
    }
}
