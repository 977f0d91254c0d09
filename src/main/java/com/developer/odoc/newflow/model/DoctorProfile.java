/*
 * Holds a doctor's profile as read by Gson, or as built from a listing DoctorInfo. Its
 * primaryConsultantId, in prefixed form, is the key it uses for availability and similar-doctor
 * lookups in DoctorRepository. DOCTOR_PREFIX is the shared prefix that turns numeric doctor ids
 * into the string ids used as cache and repository keys across these models. The nested types hold
 * parts of the profile. MannerItem is a Parcelable whose read order must match its write order.
 */
package com.developer.odoc.newflow.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.FileManager;

public class DoctorProfile {

    private static final String CLOUD_FRONT_URL = "https://static.example/";
    private static final String GEN3_STATIC_BUCKET = "example-static-bucket";

    /**
     * Numeric id 42 becomes "dr_42"; getGen1Id reverses this.
     */
    public static final String DOCTOR_PREFIX = "dr_";

    public static final String PLATFORM_ODOC = "odoc";
    public static final String PLATFORM_ECL = "ecl";
    public static final String PLATFORM_MOH = "moh";
    public static final String PLATFORM_HEART_AID = "heartaid";

    public static class Registration {

        @SerializedName("body")
        @Expose
        public String body;

        @SerializedName("number")
        @Expose
        public String number;

        @Override
        public String toString() {
            // A null part prints as "null", since string concatenation does not skip nulls.
            return body+" "+number;
        }
    }

    public static class Residence {

        @SerializedName("country")
        @Expose
        public String country;

        @SerializedName("city")
        @Expose
        public String city;

        @Override
        public String toString() {
            return country+" "+city;
        }
    }

    public static class PracticeLocation {

        @SerializedName("iconUrl")
        @Expose
        public String iconUrl;

        @SerializedName("title")
        @Expose
        public String title;

        @SerializedName("address")
        @Expose
        public List<String> address = null;
    }

    @SerializedName("primaryConsultantId")
    @Expose
    public String primaryConsultantId;

    @SerializedName("secondaryConsultantIds")
    @Expose
    public List<String> secondaryConsultantIds = null;

    @SerializedName("pictureUrl")
    @Expose
    public String pictureUrl;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("firstName")
    @Expose
    public String firstName;

    @SerializedName("lastName")
    @Expose
    public String lastName;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("speciality")
    @Expose
    public String speciality;

    @SerializedName("rating")
    @Expose
    public Float rating;

    @SerializedName("noOfReviews")
    @Expose
    public Integer noOfReviews;

    @SerializedName("noOfConsultations")
    @Expose
    public Integer noOfConsultations;

    @SerializedName("practiceLocations")
    @Expose
    public List<PracticeLocation> practiceLocations = null;

    @SerializedName("dateOfBirth")
    @Expose
    public String dateOfBirth;

    @SerializedName("qualification")
    @Expose
    public String qualification;

    @SerializedName("registration")
    @Expose
    public Registration registration;

    @SerializedName("residence")
    @Expose
    public Residence residence;

    @SerializedName("phoneNumber")
    @Expose
    public String phoneNumber;

    @SerializedName("platforms")
    @Expose
    public List<String> platforms = new ArrayList<>();

    @SerializedName("searchTags")
    @Expose
    public List<String> searchTags = new ArrayList<>();

    @SerializedName("languages")
    @Expose
    public List<String> languages = new ArrayList<>();

    @SerializedName("certifications")
    @Expose
    public List<String> certifications = new ArrayList<>();

    @SerializedName("education")
    @Expose
    public String education;


    public DoctorProfile() {
    }

    public DoctorProfile(DoctorInfo doctorInfo) {
        // A null PRO_PIC gives a null picture. A value that already matches a web URL is kept as
        // is, and anything else is treated as a stored image key and resolved through FileManager
        // against the static bucket and base URL.
        String profileUrl = doctorInfo.PRO_PIC != null ? Patterns.WEB_URL.matcher(doctorInfo.PRO_PIC).matches() ? doctorInfo.PRO_PIC : FileManager.decodeImageUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, doctorInfo.PRO_PIC) : null;
        // Built from PrimaryId rather than DoctorID, so it may differ from DoctorInfo.getGen2Id.
        primaryConsultantId = DOCTOR_PREFIX+doctorInfo.PrimaryId;
        pictureUrl = profileUrl;
        title = doctorInfo.Title;
        firstName = doctorInfo.FirstName;
        lastName = doctorInfo.LastName;
        type = doctorInfo.ConsultantType;
        speciality = doctorInfo.Speciality;
        rating = doctorInfo.Rating;
        noOfReviews = doctorInfo.TotalReview;
        noOfConsultations = doctorInfo.noOfConsultations;
        // Replaces the default empty list with the info's list reference, which may be null.
        platforms = doctorInfo.Platforms;

    }

    public int getGen1Id() {
        // "dr_42" parses to 42; replace strips every occurrence of the prefix, and an id whose
        // remainder is not numeric throws NumberFormatException.
        return Integer.parseInt(primaryConsultantId.replace(DOCTOR_PREFIX, ""));
    }

    public int getAvailabilityText() {
        // Returns a string resource id: offline whenever the repository holds no availability for
        // this doctor, available otherwise.
        return DoctorRepository.getInstance().getAvailability(primaryConsultantId) == null ? R.string.doctorProfile_offline : R.string.doctorProfile_available;
    }

    public Availability getAvailability() {
        return DoctorRepository.getInstance().getAvailability(primaryConsultantId);
    }

    public List<DoctorCard> getSimilar() {
        List<DoctorCard> similarCards = DoctorRepository.getInstance().getSimilarCards(Integer.parseInt(primaryConsultantId.replace(DOCTOR_PREFIX, "")));
        // Never returns null, so callers can iterate directly.
        return similarCards == null ? new ArrayList<>() : similarCards;
    }

    public String getName() {
        final StringBuilder nameBuilder = new StringBuilder();
        // Null parts are skipped. With a null lastName the result ends in a trailing space, and
        // with all parts null it is empty.
        if (title != null)
            nameBuilder.append(title).append(" ");
        if (firstName != null)
            nameBuilder.append(firstName).append(" ");
        if (lastName != null)
            nameBuilder.append(lastName);
        return nameBuilder.toString();
    }

    public static class MannerItem implements Parcelable {
        private String name;
        private Date date;
        private String image;
        private String text;

        public MannerItem(String name, Date date, String image, String text) {
            this.name = name;
            this.date = date;
            this.image = image;
            this.text = text;
        }

        public MannerItem() {
        }

        /**
         * Reads must follow writeToParcel's order: name, date as epoch millis, image, text.
         */
        public MannerItem(Parcel in) {
            name = in.readString();
            setDate(in.readLong());
            image = in.readString();
            text = in.readString();
        }

        public static final Parcelable.Creator<MannerItem> CREATOR = new Parcelable.Creator<MannerItem>() {
            @Override
            public MannerItem createFromParcel(Parcel in) {
                return new MannerItem(in);
            }

            @Override
            public MannerItem[] newArray(int size) {
                return new MannerItem[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(long date) {
            // Wraps epoch milliseconds; used when reading a parcel.
            this.date = new Date(date);
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            Date nonNullDate = date;
            // A null date is written as epoch 0, so it comes back from the parcel as Date(0), not
            // null.
            if (nonNullDate == null)
                nonNullDate = new Date(0);
            parcel.writeLong(nonNullDate.getTime());
            parcel.writeString(image);
            parcel.writeString(text);
        }
    }
}
