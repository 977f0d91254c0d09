/*
 * Gson fills the nested Data holder from the reply's data object. Data reuses the User and
 * UserInfo types of PatientCreateResponse, so both parts have the same shape as the stored
 * session's copies.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of update_auth_user: the updated account and the patient's settings,
 * {"data":{"user":{...},"user_info":{...}}}.
 */
public class AuthUserUpdateResponse {
    /**
     * Gson leaves this null when the reply has no data key, so check it before calling
     * getData().getUser().
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("user")
        private PatientCreateResponse.User user;
        @SerializedName("user_info")
        private PatientCreateResponse.UserInfo user_info;

        public PatientCreateResponse.User getUser() {
            return user;
        }

        public PatientCreateResponse.UserInfo getUser_info() {
            return user_info;
        }
    }
}
