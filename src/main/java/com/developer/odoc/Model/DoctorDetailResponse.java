/*
 * Gson-mapped doctor profile response holding Result, Message and a list of DoctorInfo entries.
 * Each DoctorInfo gathers identity, speciality, languages, queue and wait figures, fees, ratings,
 * testimonials, profile rows and practice locations. TestimonialList, RowTitle and PracticeList
 * are element types reached only through its lists. Gson fills each field from its SerializedName
 * key; when a key is absent, primitives stay 0 or false and references stay null, except the two
 * lists initialized below.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailResponse {

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;

    /**
     * Null when the key is absent; nothing here guarantees at least one entry.
     */
    @SerializedName("DoctorInfo")
    public List<DoctorInfo> DoctorInfo;

    public static class DoctorInfo {

        @SerializedName("DoctorID")
        public int DoctorID;

        @SerializedName("Title")
        public String Title;

        @SerializedName("FirstName")
        public String FirstName;

        @SerializedName("LastName")
        public String LastName;

        @SerializedName("IsODOCOnline")
        public boolean IsODOCOnline;

        @SerializedName("Speciality")
        public String Speciality;

        @SerializedName("SpecialityDescription")
        public String SpecialityDescription;

        /**
         * CanSinhala, CanEnglish and CanTamil are ints rather than booleans; the model keeps
         * whatever number arrives.
         */
        @SerializedName("CanSinhala")
        public int CanSinhala;

        @SerializedName("CanEnglish")
        public int CanEnglish;

        @SerializedName("CanTamil")
        public int CanTamil;

        @SerializedName("Qualification")
        public String Qualification;

        /**
         * Boxed Boolean, so it is null when the key is missing, unlike the primitive CanConsult
         * and IsDoctorOnline flags.
         */
        @SerializedName("IsCorporate")
        public Boolean isCorporate;

        @SerializedName("SLMCNumber")
        public String SLMCNumber;

        @SerializedName("Experience")
        public int Experience;

        @SerializedName("CanConsult")
        public boolean CanConsult;

        @SerializedName("PRO_PIC")
        public String PRO_PIC;

        @SerializedName("IsDoctorOnline")
        public boolean IsDoctorOnline;

        @SerializedName("URL")
        public String URL;

        /**
         * The annotation binds the JSON key Quote to the lowercase Java field quote.
         */
        @SerializedName("Quote")
        public Quote quote;

        /**
         * Starts as an empty ArrayList, so a response without this key leaves an empty list rather
         * than null; an explicit JSON null still overwrites it.
         */
        @SerializedName("TestimonialList")
        public List<TestimonialList> TestimonialList = new ArrayList<TestimonialList>();

        @SerializedName("AverageWaitTime")
        public int AverageWaitTime;

        @SerializedName("Language")
        public String Language;

        @SerializedName("ConsultationLanguage")
        public int ConsultationLanguage;

        @SerializedName("ConsultantType")
        public String ConsultantType;

        @SerializedName("AppointmentRating")
        public int AppointmentRating;

        @SerializedName("Username")
        public String Username;

        /**
         * Rating is the only fractional score; AvgRating and AppointmentRating are ints.
         */
        @SerializedName("Rating")
        public double Rating;

        @SerializedName("PatientsInQueue")
        public int PatientsInQueue;

        @SerializedName("CurrentPatient")
        public int CurrentPatient;

        @SerializedName("PatientStatusId")
        public int PatientStatusId;

        @SerializedName("AppointmentId")
        public int AppointmentId;

        @SerializedName("Followupdate")
        public int Followupdate;

        @SerializedName("TotalWaitTime")
        public int TotalWaitTime;

        /**
         * Starttime and Endtime are ints, unlike the string StartTime and EndTime of the
         * availability models.
         */
        @SerializedName("Starttime")
        public int Starttime;

        @SerializedName("Endtime")
        public int Endtime;

        @SerializedName("AvgRating")
        public int AvgRating;

        @SerializedName("TotalReview")
        public int TotalReview;

        @SerializedName("oDocDisplayFee")
        public int oDocDisplayFee;

        @SerializedName("SearchTag")
        public String SearchTag;

        /**
         * The key keeps the spelling TotalConlstationPrice, and the annotation must match it
         * exactly.
         */
        @SerializedName("TotalConlstationPrice")
        public int TotalConlstationPrice;

        @SerializedName("ProfileLine")
        public List<String> profileLine;

        /**
         * Each RowTitle keeps its sortOrder as received; this class does not sort the list.
         */
        @SerializedName("rowTitles")
        public List<RowTitle> rowTitles;

        /**
         * The Java name is the singular PracticeLocation while the key is PracticeLocations; like
         * TestimonialList, it starts as an empty list.
         */
        @SerializedName("PracticeLocations")
        public List<PracticeList> PracticeLocation = new ArrayList<>();

        /**
         * These camelCase Java fields map to capitalized keys such as CityOfResidence through
         * their annotations.
         */
        @SerializedName("CityOfResidence")
        public String cityOfResidence;

        @SerializedName("CountryOfResidence")
        public String countryOfResidence;

        @SerializedName("ThoughtsOnOdoc")
        public String thoughtsOnOdoc;

        @SerializedName("ProfessionalStatement")
        public String professionalStatement;

        @SerializedName("RegistrationBody")
        public String registrationBody;

        @SerializedName("RegistrationNo")
        public String registrationNo;
    }

    public static class TestimonialList {
        @SerializedName("TestimonialId")
        public int TestimonialId;

        @SerializedName("Name")
        public String Name;

        @SerializedName("Review")
        public String Review;

        @SerializedName("PRO_PIC")
        public String PRO_PIC;
    }


    public static class RowTitle {
        @SerializedName("title")
        public String title;

        @SerializedName("subtitle")
        public String subtitle;

        @SerializedName("sortOrder")
        public int sortOrder;
    }


    /**
     * One practice location with two address lines, an icon URL and a DisplayType string, linked
     * back to its doctor by DoctorID.
     */
    public static class PracticeList {

        @SerializedName("PracticeLocationid")
        public int PracticeLocationid;

        @SerializedName("DoctorID")
        public int DoctorID;

        @SerializedName("Title")
        public String Title;

        @SerializedName("LocationLine1")
        public String LocationLine1;

        @SerializedName("LocationLine2")
        public String LocationLine2;

        @SerializedName("IconURL")
        public String IconURL;

        @SerializedName("DisplayType")
        public String DisplayType;

    }
}
