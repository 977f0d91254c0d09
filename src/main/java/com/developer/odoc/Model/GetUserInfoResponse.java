/*
 * Gson maps the reply's data object straight onto PatientCreateResponse.UserInfo, the settings
 * type the stored session also holds.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the user_info calls: {"data":{"language":{...},"has_accepted_latest_terms":1}}.
 */
public class GetUserInfoResponse {
    @SerializedName("data")
    private PatientCreateResponse.UserInfo data;

    public PatientCreateResponse.UserInfo getData() {
        return data;
    }
}
