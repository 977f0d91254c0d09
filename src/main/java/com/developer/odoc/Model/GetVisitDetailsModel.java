/*
 * Holds the visit details response that Gson builds from JSON. Each @SerializedName gives the
 * exact JSON key, matched by case, and a key that is absent leaves its field at the Java default:
 * null, 0 or false. The top level carries Result and Message plus note and report data, one
 * appointment's data, the prescription with its medicine lines, a receipt and a list of
 * pharmacies. Only MobilePharmacyDatailsDTO has logic. It maps PharmacyID to a display name and to
 * Android string resource IDs, and it falls back to the MYMED branch for any ID other than
 * HEALTHNET.
 */
package com.developer.odoc.Model;

import com.developer.odoc.Model.payment.ReceiptModel;
import com.developer.odoc.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Only the nested types implement Serializable, so they can be passed on as Serializable values
 * but this wrapper cannot. Any of the object fields below may be null when the server leaves its
 * key out, so callers check before reading into them.
 */
public class GetVisitDetailsModel {


    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;
    @SerializedName("ResponseNote")
    public ResponseNote ResponseNote;
    @SerializedName("AppointmentWiseData")
    public AppointmentWiseData AppointmentWiseData;
    @SerializedName("PatientPrescriptionData")
    public PatientPrescriptionData PatientPrescriptionData;
    @SerializedName("Receipt")
    public ReceiptModel Receipt;
    @SerializedName("MobilePharmacyDatailsDTO")
    public List<MobilePharmacyDatailsDTO> MobilePharmacyDatailsDTO;


    /**
     * Groups a patient's clinical notes and report attachments for the visit. It uses the same
     * keys as NotesAttachmentModel but is a separate Serializable type.
     */
    public static class ResponseNote implements Serializable {
        @SerializedName("Result")
        public String Result;
        @SerializedName("Message")
        public String Message;
        @SerializedName("PatientId")
        public int PatientId;
        /**
         * Null, not empty, when the key is missing, so iterate only after a null check.
         */
        @SerializedName("AppointmentReports")
        public List<AppointmentReports> AppointmentReports;
        @SerializedName("PatientStatusId")
        public int PatientStatusId;
        /**
         * Like AppointmentReports, this list is null rather than empty when the key is absent.
         */
        @SerializedName("NoteLists")
        public List<NoteLists> NoteLists;
    }


    public static class NoteLists implements Serializable {

        @SerializedName("Note")
        public String Note;
        @SerializedName("FileName")
        public String FileName;
        @SerializedName("Attachment")
        public String Attachment;


    }

    public static class AppointmentReports implements Serializable {

        @SerializedName("Name")
        public String Name;
        /**
         * Parsed as an int, so a JSON number beyond int range makes Gson fail the whole response
         * rather than just this field.
         */
        @SerializedName("Date")
        public int Date;
        @SerializedName("Attachments")
        public String Attachments;
        @SerializedName("Type")
        public int Type;
    }

    /**
     * One appointment's doctor profile, timing and status. Most of its keys also appear in
     * LastVisitModel, but the two types are unrelated, so a change to one is not seen in the
     * other.
     */
    public static class AppointmentWiseData implements Serializable {


        @SerializedName("Result")
        public String Result;
        @SerializedName("Message")
        public String Message;
        @SerializedName("PatientStatusId")
        public int PatientStatusId;
        @SerializedName("PatientId")
        public int PatientId;
        @SerializedName("AppointmentId")
        public int AppointmentId;
        @SerializedName("Title")
        public String Title;
        @SerializedName("FirstName")
        public String FirstName;
        @SerializedName("LastName")
        public String LastName;
        @SerializedName("Speciality")
        public String Speciality;
        @SerializedName("Experience")
        public int Experience;
        @SerializedName("Qualification")
        public String Qualification;
        @SerializedName("Language")
        public String Language;
        @SerializedName("TotalReview")
        public int TotalReview;
        @SerializedName("AvgRating")
        public int AvgRating;
        @SerializedName("TestimonialList")
        public String TestimonialList;
        @SerializedName("PRO_PIC")
        public String PRO_PIC;
        @SerializedName("URL")
        public String URL;
        /**
         * False both when the server reports unpaid and when the key is missing, and the two cases
         * cannot be told apart here.
         */
        @SerializedName("PaymentStatus")
        public boolean PaymentStatus;
        @SerializedName("SLMCNo")
        public String SLMCNo;
        @SerializedName("Username")
        public String Username;
        /**
         * Starttime, Endtime and Followupdate are ints, so any value the server sends must fit in
         * 32 bits or parsing fails.
         */
        @SerializedName("Starttime")
        public int Starttime;
        @SerializedName("StatusID")
        public int StatusID;
        @SerializedName("Followupdate")
        public int Followupdate;
        @SerializedName("DoctorID")
        public int DoctorID;
        @SerializedName("WaitTime")
        public int WaitTime;
        @SerializedName("Sign")
        public String Sign;
        @SerializedName("Endtime")
        public int Endtime;
        @SerializedName("RegisteredAddress")
        public String RegisteredAddress;
        @SerializedName("Phone")
        public String Phone;
        @SerializedName("AppointmentRating")
        public int AppointmentRating;
        @SerializedName("Status")
        public String Status;
    }

    /**
     * Header for the visit's prescription. Its medicine lines are in SummaryPrescriptionDTO, and
     * the flag MobilePharmacy sits beside the delivery and prescription reference strings.
     */
    public static class PatientPrescriptionData implements Serializable {

        @SerializedName("PatientPrescriptionId")
        public int PatientPrescriptionId;
        @SerializedName("SummaryPrescriptionDTO")
        public List<SummaryPrescriptionDTO> SummaryPrescriptionDTO;
        @SerializedName("DeliveryRefNo")
        public String DeliveryRefNo;
        @SerializedName("PatientPrescriptionRefNo")
        public String PatientPrescriptionRefNo;
        @SerializedName("MobilePharmacy")
        public boolean MobilePharmacy;
    }

    /**
     * One medicine line of the prescription. The boolean flags for time of day (IsMorning,
     * IsAfternoon, IsEvening, IsNight) and for meals read false when their keys are absent, just
     * as if the server had sent false.
     */
    public static class SummaryPrescriptionDTO implements Serializable {

        @SerializedName("GeneralComment")
        public String GeneralComment;
        @SerializedName("GenericName")
        public String GenericName;
        @SerializedName("GenericID")
        public int GenericID;
        @SerializedName("NumberOfRefills")
        public int NumberOfRefills;
        @SerializedName("DT")
        public String DT;
        @SerializedName("Route")
        public String Route;
        @SerializedName("UseMethod3")
        public boolean UseMethod3;
        @SerializedName("UseMethod2")
        public boolean UseMethod2;
        @SerializedName("Frequency")
        public int Frequency;
        @SerializedName("CustomeFrequencyID")
        public int CustomeFrequencyID;
        @SerializedName("IsNight")
        public boolean IsNight;
        @SerializedName("IsEvening")
        public boolean IsEvening;
        @SerializedName("UseMethod1")
        public boolean UseMethod1;
        @SerializedName("IsAfterMeals")
        public boolean IsAfterMeals;
        @SerializedName("MethodID")
        public int MethodID;
        @SerializedName("IsSoS")
        public boolean IsSoS;
        @SerializedName("DurationMagnitude")
        public int DurationMagnitude;
        @SerializedName("Dosage")
        public String Dosage;
        @SerializedName("Comment")
        public String Comment;
        @SerializedName("BrandID")
        public int BrandID;
        @SerializedName("SessionID")
        public int SessionID;
        @SerializedName("PrescriptionID")
        public int PrescriptionID;
        @SerializedName("BrandName")
        public String BrandName;
        @SerializedName("FormDosID")
        public int FormDosID;
        @SerializedName("MedicationFrequencyDescription")
        public String MedicationFrequencyDescription;
        @SerializedName("MedicationMethodDescription")
        public String MedicationMethodDescription;
        @SerializedName("IsMorning")
        public boolean IsMorning;
        @SerializedName("AppointmentID")
        public int AppointmentID;
        @SerializedName("DurationDescription")
        public String DurationDescription;
        @SerializedName("BrandShortName")
        public String BrandShortName;
        @SerializedName("PatientID")
        public int PatientID;
        @SerializedName("FormDescription")
        public String FormDescription;
        @SerializedName("DurationID")
        public int DurationID;
        @SerializedName("IsAfternoon")
        public boolean IsAfternoon;
        @SerializedName("IsWithMeals")
        public boolean IsWithMeals;
        @SerializedName("CustomeFrequency")
        public String CustomeFrequency;
        @SerializedName("MedicineID")
        public int MedicineID;
        /**
         * A double, so a fractional total such as 7.5 survives parsing where an int field would
         * fail.
         */
        @SerializedName("TotalNumberOfPills")
        public double TotalNumberOfPills;
        @SerializedName("IsBeforeMeals")
        public boolean IsBeforeMeals;
        @SerializedName("PatientPrescriptionID")
        public int PatientPrescriptionID;
    }


    /**
     * One pharmacy offered for delivery. PharmacyID is compared with the constants below to choose
     * text and resources.
     */
    public static class MobilePharmacyDatailsDTO implements Serializable {
        /**
         * Only HEALTHNET is tested by the methods below, so MYMED, 0 or any unknown ID all take
         * the MYMED branch.
         */
        public static final int MYMED = 1;
        public static final int HEALTHNET = 2;

        @SerializedName("PharmacyContactNo")
        public String PharmacyContactNo;
        @SerializedName("PharmacyID")
        public int PharmacyID;
        @SerializedName("EmailAddress")
        public String EmailAddress;
        @SerializedName("PharmacyName")
        public String PharmacyName;


        /**
         * A PharmacyName with at least one non-space character is returned unchanged. A null or
         * blank name such as "  " falls back by ID: ID 2 gives the HEALTHNET name and any other ID
         * gives the MYMED name.
         */
        public String getPharmacyName() {
            if (PharmacyName != null && PharmacyName.trim().length() > 0)
                return PharmacyName;
            else if (PharmacyID == HEALTHNET)
                return "HealthNetBuy.com";
            else
                return "MYMED.LK";
        }

        /**
         * Returns an Android string resource ID, not text, so resolve it with a Context's
         * getString. ID 2 picks the HEALTHNET estimate and every other ID the default one.
         */
        public int getETA() {
            if (PharmacyID == HEALTHNET)
                return R.string.delivery_estimate_text_hnb;
            else
                return R.string.delivery_estimate_text_default;
        }

        /**
         * Returns a string resource ID for the pharmacy's terms text, again HEALTHNET for ID 2 and
         * the MYMED text otherwise.
         */
        public int getPharmacyTOC() {
            if (PharmacyID == HEALTHNET)
                return R.string.label_prescripotion_healthnet_toc;
            else
                return R.string.label_prescripotion_mymed_toc;
        }
    }

}
