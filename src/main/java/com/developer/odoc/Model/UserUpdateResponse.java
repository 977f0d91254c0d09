package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the profile update: {"user":{...}}, the account as now stored.
 */
public class UserUpdateResponse {
    @SerializedName("user")
    private PatientCreateResponse.User user;

    public PatientCreateResponse.User getUser() {
        return user;
    }
}
