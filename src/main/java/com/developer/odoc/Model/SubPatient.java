/*
 * Plain holder for a sub-patient's name, sub-patient ID and employee ID. It is built through its
 * constructor and changed through setters, and it has no JSON annotations.
 */
package com.developer.odoc.Model;

public class SubPatient {
    private String subPatientName;
    private String subPatientId;
    private String employeeId;

    /**
     * Stores the three strings as given, without checks, so any of them may be null or empty.
     */
    public SubPatient(String subPatientName, String subPatientId, String employeeId) {
        this.subPatientName = subPatientName;
        this.subPatientId = subPatientId;
        this.employeeId = employeeId;
    }

    public String getSubPatientName() {
        return subPatientName;
    }

    public void setSubPatientName(String subPatientName) {
        this.subPatientName = subPatientName;
    }

    public String getSubPatientId() {
        return subPatientId;
    }

    public void setSubPatientId(String subPatientId) {
        this.subPatientId = subPatientId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
}
