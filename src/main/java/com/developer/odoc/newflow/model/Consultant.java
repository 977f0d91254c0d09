/*
 * Keeps one shared LiveData holder per consultant, keyed by the id with the doctor prefix added to
 * numeric ids, so every caller observes the same Consultant. loadAll fills or refreshes these
 * holders from the consultants list, and each instance then fetches its own sessions through
 * reload. reload derives the next appointment and a rounded waiting time from the sessions and
 * publishes the instance through its cache holder. startAutoRefresh and stopAutoRefresh drive
 * reload on a Handler once a minute. reload reads its holder from the cache, so loadAll must have
 * stored it first.
 */
package com.developer.odoc.newflow.model;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.newflow.model.scheduler.Appointment;
import com.developer.odoc.newflow.model.scheduler.Session;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.SchedulerRepository;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consultant {
    /**
     * Keys follow cacheKey's rule, so "42" and "dr_42" reach the same entry; get returns null for
     * a consultant that loadAll has not stored yet.
     */
    private static final Map<String, MutableLiveData<Consultant>> cache = new HashMap<>();
    /**
     * 60,000 ms; both the reload throttle and the auto-refresh period.
     */
    public static final long REFRESH_INTERVAL_MS = 1 * 60 * 1000; // 1 minute

    public static final String doctor = "doctor";
    private final String id;
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String NEXTAPPOINTMENT = "nextAppointment";
    private final String type;
    private final List<Session> sessions;
    private Integer waitingTimeInMinutes;
    private Session.SessionAppointment nextAppointment;

    private static final Type SESSION_ARR_TYPE = new TypeToken<List<Session>>() {
    }.getType();
    private long lastUpdatedTime;
    /**
     * Set while a sessions request is in flight so overlapping reload calls do not start a second
     * request; cleared on success, fail and error alike.
     */
    private boolean reloading;
    private boolean autoRefresh;
    private Handler timerHandler;

    private final Handler refreshHandler = new Handler();
    /**
     * Calls reload(false), so a tick within the interval of the last update fetches nothing; it
     * reposts itself only while autoRefresh is still true.
     */
    private final Runnable refreshJob = new Runnable() {
        @Override
        public void run() {
            reload(false);
            if (autoRefresh) {
                refreshHandler.postDelayed(refreshJob, REFRESH_INTERVAL_MS);
            }
        }
    };

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsultantType {
    }


    public static LiveData<com.developer.odoc.newflow.model.Consultant> get(String id) {
        return Consultant.cache.get(id);
    }

    public static LiveData<com.developer.odoc.newflow.model.Consultant> getByGen1Id(int gen1Id) {
        // For example, gen1Id 42 looks up "dr_42", the same key loadAll builds for a numeric id
        // "42".
        return Consultant.cache.get(DoctorProfile.DOCTOR_PREFIX + gen1Id);
    }

    public static void loadAll(Repository.Callback<Boolean> onComplete) {
        SchedulerRepository.getInstance().getConsultants(new Repository.Callback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject consultantJson = (JSONObject) result.get(i);
                        String consultantId = consultantJson.getString(ID);
                        // Only all-digit ids get the prefix: "42" becomes "dr_42" and "abc" stays
                        // "abc", matching cacheKey.
                        if (consultantId.matches("\\d+")) {
                            consultantId = DoctorProfile.DOCTOR_PREFIX + consultantId;
                        }
                        MutableLiveData<com.developer.odoc.newflow.model.Consultant> liveData = cache.get(consultantId);
                        if (liveData == null) {
                            liveData = new MutableLiveData<>();
                        }
                        // An existing Consultant is changed in place, so holders that observers
                        // already hold keep the same object, and no new setValue is issued for it.
                        if (liveData.getValue() == null) {
                            liveData.setValue(new com.developer.odoc.newflow.model.Consultant(consultantJson));
                        } else {
                            liveData.getValue().updateFromJSON(consultantJson);
                        }
                        cache.put(consultantId, liveData);
                    } catch (JSONException | ClassCastException je) {
                        // A malformed element or a non-object entry aborts the whole loop, so
                        // onComplete is not called for that load.
                        throw new RuntimeException(je);
                    }
                }
                onComplete.onSuccess(true);
            }
        });
    }

    /**
     * Initialize a new {@link com.developer.odoc.newflow.model.Consultant} instance from its JSON.
     * Values will be extracted from the JSON object.
     *
     * @param json consultant JSON
     * @throws JSONException
     */
    public Consultant(JSONObject json) throws JSONException {
        id = json.getString(ID);
        sessions = new ArrayList<>();
        reloading = false;
        type = json.getString(TYPE);
        // Zero makes the first reload(false) pass the interval check, since the elapsed time is
        // then the whole epoch time.
        lastUpdatedTime = 0;
        updateNextAppointmentFromJSON(json);
    }

    private void updateNextAppointmentFromJSON(JSONObject json) throws JSONException {
        Session.SessionAppointment appointment = null;
        // A missing key passes null on, which clears both the next appointment and the waiting
        // time.
        if (json.has(NEXTAPPOINTMENT)) {
            appointment = CustomGson.gson.fromJson(json.get(NEXTAPPOINTMENT).toString(), Session.SessionAppointment.class);
        }
        updateFromNextAppointment(appointment);
    }

    public Integer getWaitingTimeInMinutes() {
        return waitingTimeInMinutes;
    }

    /**
     * Delete an appointment from this consultant's schedule.
     *
     * @param appointmentToDiscard the appointment to discard
     */
    @SuppressWarnings("ConstantConditions")
    public LiveData<com.developer.odoc.newflow.model.Consultant> discardAppointment(Appointment appointmentToDiscard) {
        // Reload is forced only after a successful delete; the returned holder is handed back at
        // once and updates when that reload lands.
        SchedulerRepository.getInstance().deleteAppointment(appointmentToDiscard.getId(), success -> {
            if (success) {
                reload(true);
            }
        });
        return cache.get(cacheKey());
    }

    private String cacheKey() {
        return id.matches("\\d+") ? DoctorProfile.DOCTOR_PREFIX + id : id;
    }

    /**
     * Reload the consultant
     *
     * @param force whether to enforce a reload even if not enough time has passed
     */
    public LiveData<com.developer.odoc.newflow.model.Consultant> reload(boolean force) {
        // Runs only when no request is pending and either force is set or at least
        // REFRESH_INTERVAL_MS has passed since the last success; otherwise just the cached holder
        // is returned.
        if (!reloading && (force || (System.currentTimeMillis() - lastUpdatedTime) >= REFRESH_INTERVAL_MS)) {
            reloading = true;
            SchedulerRepository.getInstance().getSessions(id, new Repository.Callback<List<Session>>() {
                @Override
                public void onSuccess(List<Session> sessions) {
                    Consultant.this.sessions.clear();
                    Consultant.this.sessions.addAll(sessions);
                    // Cleared first, so when no session has a next appointment the waiting time
                    // ends up null rather than stale.
                    updateFromNextAppointment(null);
                    // Update the next appointment & waiting time
                    for (Session session : sessions) {
                        Session.SessionAppointment sessionNextAppointment = session.getNextAppointment();
                        if (sessionNextAppointment != null) {
                            updateFromNextAppointment(sessionNextAppointment);
                            break;
                        }
                    }
                    lastUpdatedTime = System.currentTimeMillis();
                    reloading = false;
                    // Needs the cache entry that loadAll created; publishing happens after the
                    // reloading flag is reset.
                    cache.get(cacheKey()).setValue(Consultant.this);
                }

                @Override
                public void onFail(String message) {
                    reloading = false;
                }

                @Override
                public void onError(Exception e) {
                    reloading = false;
                }
            });
        }
        return cache.get(cacheKey());
    }

    private void updateFromNextAppointment(Session.SessionAppointment nextAppointment) {
        this.nextAppointment = nextAppointment;
        if (nextAppointment != null) {
            // The waiting time is rounded up to whole minutes with a floor of 1. For example,
            // 90,000 ms gives 1 plus 1 for the remainder, so 2; 120,000 ms gives exactly 2. An
            // estimate already 30,000 ms past gives 0 plus 1, and one 120,000 ms past gives -2;
            // both clamp to 1.
            long waitMs = nextAppointment.getEstimate().getTime() - System.currentTimeMillis();
            waitingTimeInMinutes = (int) (waitMs / (60 * 1000));
            waitingTimeInMinutes += (waitMs % (60 * 1000)) == 0 ? 0 : 1;
            waitingTimeInMinutes = Math.max(waitingTimeInMinutes, 1); // minimum is 1 min
        } else {
            waitingTimeInMinutes = null;
        }
    }

    /**
     * Begin auto-refresh of consultant details (availability/waiting time/etc).
     * Active only after this method is called for the first time; paused if
     * {@link #stopAutoRefresh()} is called and resumed after another call to this method;
     * following calls have no effect until {@link #stopAutoRefresh()} is called.
     */
    public void startAutoRefresh() {
        if (!autoRefresh) {
            autoRefresh = true;
            // Posted at once, so the first refresh attempt runs on the next Handler turn, still
            // subject to reload's interval check.
            refreshHandler.post(refreshJob);
        }
    }

    /**
     * Stop auto-refresh of consultant details (availability/waiting time/etc)
     */
    public void stopAutoRefresh() {
        if (autoRefresh) {
            autoRefresh = false;
            // A null token removes every pending post on this Handler, including the queued
            // refreshJob.
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the next appointment is refreshed from list JSON; sessions change only through reload.
     */
    private void updateFromJSON(JSONObject consultantJson) throws JSONException {
        updateNextAppointmentFromJSON(consultantJson);
    }

    public List<Session> getSessions() {
        // A copy, so callers cannot change the list that reload clears and refills.
        return new ArrayList<>(sessions);
    }
}
