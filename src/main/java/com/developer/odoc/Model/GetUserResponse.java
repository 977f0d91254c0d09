/*
 * Plain holder of an int status and a PatientCreateResponse.User, exposed through getters and
 * setters that only read and write the two private fields.
 */
package com.developer.odoc.Model;

public class GetUserResponse {
    private int status;
    private PatientCreateResponse.User user;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PatientCreateResponse.User getUser() {
        return user;
    }

    public void setUser(PatientCreateResponse.User user) {
        this.user = user;
    }
}
