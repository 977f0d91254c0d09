/*
 * Passes sub-patient requests for a patient to SubPatientRepository and returns each repository
 * LiveData unchanged. Each method overwrites the field it stores, so only the latest LiveData per
 * request kind is kept.
 */
package com.developer.odoc.newflow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.developer.odoc.Model.SubPatientResponse;
import com.developer.odoc.newflow.repositories.SubPatientRepository;

public class SubPatientViewModel extends ViewModel {

    private SubPatientRepository subPatientRepository;
    private MutableLiveData<SubPatientResponse[]> subPatientsResponse;
    private MutableLiveData<SubPatientResponse> initializeObjectResponse;
    private MutableLiveData<SubPatientResponse> updateSubPatientResponse;

    public void init() {
        // After any request has been made, later calls return early and keep the existing
        // repository; it must still run before the first request, or the repository is null.
        if (subPatientsResponse != null || initializeObjectResponse != null || updateSubPatientResponse != null)
            return;
        // Repositories
        subPatientRepository = SubPatientRepository.getInstance();
    }

    public LiveData<SubPatientResponse[]> getAllPatients(String patientId) {
        subPatientsResponse = subPatientRepository.getPatients(patientId);
        return subPatientsResponse;
    }

    public LiveData<SubPatientResponse> initializeEmptyObject(String patientId, String name) {
        initializeObjectResponse = subPatientRepository.initializeEmptyObject(patientId, name);
        return initializeObjectResponse;
    }

    public LiveData<SubPatientResponse> updateSubPatientInfo(
            String patientId,
            String subPatientId,
            String name,
            String dob
    ) {
        updateSubPatientResponse =
                subPatientRepository.updateSubPatientInfo(patientId, subPatientId, name, dob);
        return updateSubPatientResponse;
    }

}
