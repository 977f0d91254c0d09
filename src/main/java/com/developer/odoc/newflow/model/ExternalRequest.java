/*
 * Assembles the body that Gson writes under the "patient" and "session" keys, built in one step by
 * fromPatient from a session holder and a newly created patient.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.newflow.model.scheduler.ExternalSession;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExternalRequest {

    @Expose
    @SerializedName("patient")
    public ExternalPatient patient;

    @Expose
    @SerializedName("session")
    public ExternalSession session;

    /**
     * Throws NullPointerException if si, newPatient or its user is null; the session object is
     * shared by reference, not copied.
     */
    public static ExternalRequest fromPatient(SessionInterface si, PatientCreateResponse newPatient) {
        ExternalRequest externalRequest = new ExternalRequest();
        externalRequest.session = si.externalSession;
        externalRequest.patient = new ExternalPatient();
        // For example, user id 42 gives "pa_42".
        externalRequest.patient.customerId = "pa_" + newPatient.getUser().getId();
        externalRequest.patient.telNo = newPatient.getUser().getMobile();
        externalRequest.patient.name = newPatient.getUser().getFirst_name() + " " + newPatient.getUser().getLast_name();

        return externalRequest;
    }
}
