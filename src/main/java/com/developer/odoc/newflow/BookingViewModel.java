package com.developer.odoc.newflow;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one booking: the doctor's profile, the sessions of each platform and the session the
 * user picked. Scoped to BookingFlowActivity it is shared by the session screens; the profile
 * screen keeps its own.
 */
public class BookingViewModel extends ViewModel {

    private final DoctorRepository doctorRepository = DoctorRepository.getInstance();
    private final MutableLiveData<DoctorProfile> doctorProfile = new MutableLiveData<>();
    private final MutableLiveData<SessionInterface> selectedSession = new MutableLiveData<>();
    private final Map<String, MutableLiveData<Repository.Resource<List<SessionInterface>>>> sessions = new HashMap<>();
    private LiveData<DoctorProfile> profileSource;
    private String consultantId;

    /**
     * Loads the doctor's profile: the one built from the home card at once, the server's when it
     * arrives. The callback runs once, on the first profile, while the owner is started. Sessions
     * and the selection of an earlier doctor are dropped.
     */
    public void setDoctorProfile(LifecycleOwner owner, int doctorId, Repository.Callback<DoctorProfile> callback) {
        consultantId = DoctorProfile.DOCTOR_PREFIX + doctorId;
        sessions.clear();
        selectedSession.setValue(null);
        if (profileSource != null) {
            profileSource.removeObservers(owner);
        }
        profileSource = doctorRepository.getDoctorProfile(doctorId);
        final boolean[] delivered = {false};
        profileSource.observe(owner, profile -> {
            if (profile == null) {
                return;
            }
            doctorProfile.setValue(profile);
            if (!delivered[0]) {
                delivered[0] = true;
                callback.onSuccess(profile);
            }
        });
    }

    public LiveData<DoctorProfile> getDoctorProfile() {
        return doctorProfile;
    }

    /**
     * The sessions of one platform as last loaded; no value until loadSessions runs.
     */
    public MutableLiveData<Repository.Resource<List<SessionInterface>>> getSessions(String platform) {
        MutableLiveData<Repository.Resource<List<SessionInterface>>> data = sessions.get(platform);
        if (data == null) {
            data = new MutableLiveData<>();
            sessions.put(platform, data);
        }
        return data;
    }

    /**
     * Fetches the sessions of one platform. The list shown keeps its data while updating, and a
     * failure leaves it as it was, marked as an error.
     */
    public LiveData<Repository.Resource<List<SessionInterface>>> loadSessions(String platform) {
        MutableLiveData<Repository.Resource<List<SessionInterface>>> data = getSessions(platform);
        Repository.Resource<List<SessionInterface>> current = data.getValue();
        if (current != null && current.isUpdating) {
            return data;
        }
        List<SessionInterface> shown = current != null && current.data != null ? current.data : new ArrayList<>();
        data.setValue(new Repository.Resource<>(shown, true));
        doctorRepository.getSessions(consultantId, platform, new Repository.Callback<List<SessionInterface>>() {
            @Override
            public void onSuccess(List<SessionInterface> result) {
                data.setValue(new Repository.Resource<>(result, false));
            }

            @Override
            public void onFail(String message) {
                data.setValue(new Repository.Resource<>(shown, false, true));
            }

            @Override
            public void onError(Exception e) {
                data.setValue(new Repository.Resource<>(shown, false, true));
            }
        });
        return data;
    }

    public LiveData<SessionInterface> getSelectedSession() {
        return selectedSession;
    }

    public void setSelectedSession(SessionInterface session) {
        selectedSession.setValue(session);
    }
}
