/*
 * Builds one cached Conversation per doctor from a list of that doctor's visits, reusing the same
 * instance whenever the same doctor id comes back. The first visit supplies the doctor fields. The
 * first visit that carries a chat thread id supplies the thread. Ongoing state is derived on
 * demand from the stored visits.
 */
package com.developer.odoc.newflow.model;

import androidx.lifecycle.MutableLiveData;

import com.developer.odoc.Model.UpcomingRecentDoctorVisitModel;

import java.util.List;
import java.util.Map;
import java.util.HashMap;

public class Conversation {
    /**
     * Keyed by the DoctorID of the first visit in each list passed to getConversation.
     */
    private static final Map<Integer, Conversation> cache = new HashMap<>();

    public interface Listener {
        void onChanged(Conversation conversation);
    }

    private int doctorId;
    private String doctorName;
    private String doctorProfileUrl;
    private String threadId;
    private List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> doctorVisits;
    private Listener listener;
    private MutableLiveData<Conversation> liveData;
    private long lastUpdated;

    /**
     * Returns null for a null or empty list. All visits are assumed to belong to one doctor, since
     * only the first is used for the key and the names.
     */
    public static Conversation getConversation(List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> almostUpcomingRecentDoctorVisit) {
        if (almostUpcomingRecentDoctorVisit != null && almostUpcomingRecentDoctorVisit.size() > 0) {
            UpcomingRecentDoctorVisitModel.RecentDoctorVisit sampleVisit = almostUpcomingRecentDoctorVisit.get(0);
            Conversation conversation = cache.get(sampleVisit.DoctorID);
            if (conversation == null) {
                // A reused instance keeps its previous threadId when the new list has no visit
                // with a thread id, because the loop below only overwrites it on a match.
                conversation = new Conversation();
            }
            conversation.doctorId = sampleVisit.DoctorID;
            conversation.doctorName = sampleVisit.FirstName + " " + sampleVisit.LastName;
            conversation.doctorProfileUrl = sampleVisit.PRO_PIC;
            conversation.lastUpdated = sampleVisit.Endtime;
            for (UpcomingRecentDoctorVisitModel.RecentDoctorVisit visit : almostUpcomingRecentDoctorVisit) {
                if (visit.ChatThreadId != null) {
                    conversation.threadId = visit.ChatThreadId;
                    break;
                }
            }
            // The caller's list is stored by reference, so later changes to it show through
            // getDoctorVisits and isOngoing.
            conversation.doctorVisits = almostUpcomingRecentDoctorVisit;
            cache.put(sampleVisit.DoctorID, conversation);
            return conversation;
        }
        return null;
    }

    private Conversation() {
    }

    public void registerListener(Listener listener) {
        // Holds a single listener; a new registration replaces the previous one.
        this.listener = listener;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getDoctorProfileUrl() {
        return doctorProfileUrl;
    }

    public String getThreadId() {
        return threadId;
    }

    public List<UpcomingRecentDoctorVisitModel.RecentDoctorVisit> getDoctorVisits() {
        return doctorVisits;
    }

    /**
     * Returns the PatientStatusId of the first visit whose Status is exactly "InProgress", or -1
     * when there is none or no visits are stored.
     */
    public int getActivePatientStatusId() {
        if (doctorVisits != null) {
            for (UpcomingRecentDoctorVisitModel.RecentDoctorVisit visit : doctorVisits) {
                if ("InProgress".equals(visit.Status)) {
                    return visit.PatientStatusId;
                }
            }
        }
        return -1;
    }

    public boolean isOngoing() {
        // Uses -1 as the "none" marker, so a visit whose own status id is -1 also reads as not
        // ongoing.
        return getActivePatientStatusId() != -1;
    }
}
