package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OTP code step and of the token refresh: the session of the signed-in user. It is
 * stored as JSON under the patientDetail preference, so user and user_info are replaced in place
 * when the server sends newer copies.
 */
public class PatientCreateResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * 0 on success; any other code is turned into a message by StatusCode.
     */
    @SerializedName("error_code")
    private int error_code;
    @SerializedName("info_update_needed")
    private boolean info_update_needed;
    @SerializedName("user")
    private User user;
    @SerializedName("auth")
    private Auth auth;
    @SerializedName("user_info")
    private UserInfo userInfo;

    public boolean isSuccess() {
        return success;
    }

    public int getError_code() {
        return error_code;
    }

    public boolean isInfo_update_needed() {
        return info_update_needed;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The account of the auth service. role_ids is the comma-separated list of roles as text;
     * "7" in it marks a factory user.
     */
    public static class User {
        @SerializedName("id")
        private int id;
        @SerializedName("first_name")
        private String first_name;
        @SerializedName("last_name")
        private String last_name;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("email")
        private String email;
        @SerializedName("gender")
        private String gender;
        /**
         * yyyy-MM-dd
         */
        @SerializedName("dob")
        private String dob;
        @SerializedName("address")
        private String address;
        @SerializedName("avatar_path")
        private String avatar_path;
        @SerializedName("role_ids")
        private String role_ids;
        /**
         * 1 once the e-mail of a TPA account is verified.
         */
        @SerializedName("second_factor_verifed")
        private int second_factor_verifed;

        public int getId() {
            return id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAvatar_path() {
            return avatar_path;
        }

        public String getRole_ids() {
            return role_ids;
        }

        public int getSecond_factor_verifed() {
            return second_factor_verifed;
        }
    }

    /**
     * Tokens of the session. The token is kept as the server sends it ("Bearer ..."); the expiry
     * times are kept as text.
     */
    public static class Auth {
        @SerializedName("auth_token")
        private String authToken;
        @SerializedName("auth_token_expire_at")
        private String authTokenExpireAt;
        @SerializedName("refresh_token")
        private String refreshToken;
        @SerializedName("refresh_token_expire_at")
        private String refreshTokenExpireAt;

        public String getAuthToken() {
            return authToken;
        }

        public String getAuthTokenExpireAt() {
            return authTokenExpireAt;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getRefreshTokenExpireAt() {
            return refreshTokenExpireAt;
        }
    }

    /**
     * The patient's settings kept by the main service: preferred language and whether the latest
     * terms were accepted (1) or not (0).
     */
    public static class UserInfo {
        @SerializedName("language")
        private Languages.Language language;
        @SerializedName("has_accepted_latest_terms")
        private int has_accepted_latest_terms;

        public Languages.Language getLanguage() {
            return language;
        }

        public int getHas_accepted_latest_terms() {
            return has_accepted_latest_terms;
        }

        public void setHas_accepted_latest_terms(int has_accepted_latest_terms) {
            this.has_accepted_latest_terms = has_accepted_latest_terms;
        }
    }
}
