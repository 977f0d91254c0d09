/*
 * Wraps one doctor's DoctorInfo as a searchable, sortable card. The card takes its price and wait
 * time from the repository's current availability for the doctor's prefixed id. Search strings are
 * built once on first request and cached. compareTo orders cards by live wait time when a rank is
 * missing, and otherwise by the base ranking with the wait time captured at construction as
 * tiebreak. Several getters overwrite the availability field with the repository's latest value as
 * a side effect.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.newflow.enums.CardType;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.utility.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public class DoctorCard extends Card {

    private List<String> primarySearchStrings;
    private List<String> secondarySearchStrings;
    private String title;
    private DoctorInfo doctorInfo;
    private int doctorId;
    private Availability availability;
    private float rating;
    private int reviewsCount;
    private int consultationCount;

    public DoctorCard(DoctorInfo doctorInfo) {
        super(StringUtilities.mergeStrings(new String[]{doctorInfo.FirstName, doctorInfo.LastName}, " "), doctorInfo.PRO_PIC);
        this.title = doctorInfo.Title;
        this.setName(doctorInfo.FirstName + " " + doctorInfo.LastName);
        this.doctorInfo = doctorInfo;
        doctorId = doctorInfo.DoctorID;
        // Cards with no future estimate get Long.MAX_VALUE, so they sort after every card that has
        // one when sortIndex decides.
        sortIndex = getWaitTimeSeconds() == null ? Long.MAX_VALUE : getWaitTimeSeconds();
        // Replaces the repository availability that the getWaitTimeSeconds calls just stored with
        // the one carried in doctorInfo.
        availability = doctorInfo.availability;
        rating = doctorInfo.Rating;
        reviewsCount = doctorInfo.TotalReview;
        if(doctorInfo.noOfConsultations!=null){
            consultationCount = doctorInfo.noOfConsultations;
        }
        else{
            consultationCount = 0;
        }
    }

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }


    public String getTitle() {
        return title;
    }

    public String getPrice() {
        // Refreshes the availability field from the repository on every call and returns the
        // minimum price as text, or null when there is no price range.
        availability = DoctorRepository.getInstance().getAvailability(DoctorProfile.DOCTOR_PREFIX + doctorInfo.DoctorID);
        if (availability != null && availability.priceRange != null) {
            return availability.priceRange.min.value.toString();
        } else {
            return null;
        }
    }

    public float getRating() {
        return rating;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    @Override
    public CardType getType() {
        return CardType.DOCTOR;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public Availability getAvailability() {
        return availability;
    }

    public Long getWaitTimeSeconds() {
        // Computes the whole seconds until the next appointment estimate from the latest
        // availability, or null when none is known or the estimate is more than a second past.
        // Example: an estimate 90,500 ms ahead gives 90. Because the division truncates toward
        // zero, an estimate up to 999 ms past gives 0 rather than null.
        availability = DoctorRepository.getInstance().getAvailability(DoctorProfile.DOCTOR_PREFIX + doctorId);
        long seconds = -1;
        if (availability != null && availability.nextAppointment != null)
            seconds = (availability.nextAppointment.estimate - System.currentTimeMillis()) / 1000;
        return seconds < 0 ? null : seconds;
    }

    @Override
    public List<String> getPrimaryStrings() {
        // Built once; later changes to the title, name or speciality are not reflected in the
        // cached list.
        if (primarySearchStrings != null)
            return primarySearchStrings;
        primarySearchStrings = new ArrayList<>();
        primarySearchStrings.add(title.toLowerCase() + " " + name.toLowerCase());
        primarySearchStrings.add(doctorInfo.Speciality);
        primarySearchStrings.add(doctorInfo.SpecialityDescription);
        return primarySearchStrings;
    }

    @Override
    public List<String> getSecondaryStrings() {
        if (secondarySearchStrings != null)
            return secondarySearchStrings;
        else secondarySearchStrings = new ArrayList<>();

        // Uses whatever availability the field holds at first call, either from the constructor or
        // from the last refresh, before getWaitTimeSeconds below replaces it.
        if (availability != null && availability.priceRange != null) {
            secondarySearchStrings.add(availability.priceRange.max.value.toString().toLowerCase());
            secondarySearchStrings.add(availability.priceRange.min.value.toString().toLowerCase());
        }

        secondarySearchStrings.add(Float.toString(rating));
        secondarySearchStrings.add(Integer.toString(reviewsCount));
        if (doctorInfo.SearchTag != null && !doctorInfo.SearchTag.isEmpty()) {
            secondarySearchStrings.add(doctorInfo.SearchTag.toLowerCase());
        }
        if (doctorInfo.ConsultantType != null && !doctorInfo.ConsultantType.isEmpty()) {
            secondarySearchStrings.add(doctorInfo.ConsultantType.toLowerCase());
        }
        Long waitTimeSeconds = getWaitTimeSeconds();
        if (waitTimeSeconds != null) {
            // Example for 5,400 s: "90m", "1h" (floor), "2h" (ceil of 1.5) and "0d" (1.5 h rounds
            // to 0 days).
            secondarySearchStrings.add(Long.toString(waitTimeSeconds / 60) + "m");
            secondarySearchStrings.add(Long.toString(waitTimeSeconds / 3600) + "h");
            secondarySearchStrings.add(Long.toString((int) Math.ceil(waitTimeSeconds / 3600.0)) + "h");
            secondarySearchStrings.add(Long.toString((int) Math.round(waitTimeSeconds / (24.0 * 60 * 60))) + "d");
        }
        return secondarySearchStrings;
    }

    public boolean isSimilar(DoctorCard reference) {
        // Requires this card's Speciality to be non-null; the reference's may be null and simply
        // compares unequal.
        return this.getDoctorInfo().Speciality.equals(reference.getDoctorInfo().Speciality);
    }

    @Override
    public String toString() {
        return "DoctorCard{" +
                "doctorId=" + doctorId +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int compareTo(Card another) {
        // Any other Card subtype passed here throws ClassCastException.
        DoctorCard anotherDoctorCard = (DoctorCard) another;
        if (rank == -1 || another.rank == -1) {
            // Shorter live wait time sorts first, and a card with a wait time precedes one
            // without. Equal wait times, or none on either card, fall back to more reviews first.
            Long waitTimeSeconds = getWaitTimeSeconds();
            Long anotherWaitTimeSeconds = anotherDoctorCard.getWaitTimeSeconds();
            if (waitTimeSeconds != null && anotherWaitTimeSeconds != null && !waitTimeSeconds.equals(anotherWaitTimeSeconds))
                return Long.compare(waitTimeSeconds, anotherWaitTimeSeconds);
            else if (waitTimeSeconds != null && anotherWaitTimeSeconds == null)
                return -1;
            else if (anotherWaitTimeSeconds != null && waitTimeSeconds == null)
                return 1;
            else return anotherDoctorCard.reviewsCount - reviewsCount;
        } else {
            int comparison = super.compareTo(another);
            // Ties in the base ordering are broken by the wait time captured at construction, not
            // the current one.
            return comparison == 0 ? Long.compare(sortIndex, ((DoctorCard) another).sortIndex) : comparison;
        }
    }

    public int getConsultationCount() {
        return consultationCount;
    }

    public void setConsultationCount(int consultationCount) {
        this.consultationCount = consultationCount;
    }
}
