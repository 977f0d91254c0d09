/*
 * Wraps the account calls of the app: language list, phone OTP login, token refresh, profile reads
 * and updates, logout, and the email and password flows. All go through one lazily created shared
 * instance. Each request method builds headers and parameters and hands them to the inherited
 * performRequest with a success lambda and an error lambda. Results reach callers through the
 * supplied Callback, either decoded by CustomGson into the model held in the matching Type
 * constant, or reported through onFail with a message or onError with the exception. Authenticated
 * calls first get a token from AppController, refreshing it when it equals Constants.updateToken.
 * The stored PatientCreateResponse picks between two URL variants by whether its role ids contain
 * "7".
 */
package com.developer.odoc.newflow.repositories;

import com.android.volley.Request;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Model.AuthUserUpdateResponse;
import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.GetUserResponse;
import com.developer.odoc.Model.Languages;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.RequestOtp;
import com.developer.odoc.Model.UserUpdateResponse;
import com.developer.odoc.utils.CommonFunctions;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONObject;

/**
 * Gets performRequest from Repository and holds no per-instance state, so every caller of
 * getInstance shares the same object and the same behaviour.
 */
public class UserRepository extends Repository {
    /**
     * Log tag used by every debug, warning and error line written from this class.
     */
    public static final String TAG = "UserRepository";

    // keys
    private static final String KEY_PHONE = "phone";
    /**
     * Picks the stage of the shared OTP endpoint: requestOtp sends "phone" to ask for a code, and
     * validateOtp sends "code" together with the code itself.
     */
    private static final String KEY_STEP = "step";
    private static final String KEY_CODE = "code";
    private static final String KEY_ROLE = "role";
    /**
     * Carries emrStatus as text in both OTP calls and is fixed to "1" in tpaLogin.
     */
    private static final String KEY_IS_TPA = "is_tpa";
    /**
     * Filled only in requestOtp, with the token returned by the reCAPTCHA task.
     */
    private static final String KEY_CAPTCHA_TOKEN = "captcha_token";
    /**
     * Set to "refresh_token" in refreshToken and to "password" in tpaLogin; both post to the same
     * public login endpoint.
     */
    private static final String KEY_GRANT_TYPE = "grant_type";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EMAIL = "email";
    /**
     * Optional in changePassword, where it is sent only when the caller passes a non-null type;
     * fixed to "set_password_nonportal" in updatePassword.
     */
    private static final String KEY_TYPE = "type";
    /**
     * Sent only when changePassword receives a non-null oldPassword, so a flow without a current
     * password simply omits the key.
     */
    private static final String KEY_CURRENT_PASSWORD = "current_password";
    private static final String KEY_PASSWORD = "password";
    /**
     * Sent as "0" by forgetPassword and by no other method.
     */
    private static final String KEY_IS_PORTAL = "is_portal";

    // types
    private static final Type LANGUAGE_TYPE = new TypeToken<Languages>() {
    }.getType();
    /**
     * Each Type is built once by an anonymous TypeToken subclass and reused for every Gson decode
     * of that model. VERIFY_OTP_TYPE serves both validateOtp and refreshToken, because both
     * endpoints return a PatientCreateResponse.
     */
    private static final Type REQUEST_OTP_TYPE = new TypeToken<RequestOtp>() {
    }.getType();
    private static final Type VERIFY_OTP_TYPE = new TypeToken<PatientCreateResponse>() {
    }.getType();
    private static final Type AUTH_USER_UPDATE_TYPE = new TypeToken<AuthUserUpdateResponse>() {
    }.getType();
    private static final Type USER_UPDATE_TYPE = new TypeToken<UserUpdateResponse>() {
    }.getType();
    /**
     * GET_USER_TYPE is used only by getUserInfo, while GET_USER_INFO_TYPE below decodes both
     * updateUserInfo and getUserById responses.
     */
    private static final Type GET_USER_TYPE = new TypeToken<GetUserResponse>() {
    }.getType();
    private static final Type GET_USER_INFO_TYPE = new TypeToken<GetUserInfoResponse>() {
    }.getType();
    /**
     * Decodes both the success bodies and, in several methods, the error bodies of the email and
     * password calls.
     */
    private static final Type GENERAL_RESPONSE_TYPE = new TypeToken<GeneralResponse>() {
    }.getType();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserRepository instance = null;

    /**
     * Returns the single shared repository, creating it only when none exists yet.
     */
    public static UserRepository getInstance() {
        if (instance == null) {
            instance = new UserRepository();
        }

        return instance;
    }

    /**
     * Sends a GET with JSON headers, an empty JSONObject body and no authorization. Any failure is
     * logged and reported as the fixed text "Request failed", so the caller never receives the
     * underlying error object.
     */
    public void getLanguages(Callback<Languages> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        performRequest("https://api.backend.example/main/api/v1/public/langs", new JSONObject(), headers, response -> {
            Log.debug(TAG, response.toString());
            // The response object is turned back into a string so Gson can map it onto Languages.
            callback.onSuccess(CustomGson.gson.fromJson(response.toString(), LANGUAGE_TYPE));
        }, error -> {
            Log.error(TAG, "Request failed", error);
            callback.onFail("Request failed");
        }, Request.Method.GET);
    }

    /**
     * Works in two asynchronous steps: a reCAPTCHA LOGIN task produces a token, and only its
     * success listener sends the OTP request. The network call therefore never starts without a
     * captcha token.
     */
    public void requestOtp(String phone, int emrStatus, Callback<RequestOtp> callback) {
        AppController.getInstance().getRecaptchaTasksClient().executeTask(RecaptchaAction.LOGIN)
                .addOnSuccessListener(captchaToken -> {
                    Map<String, String> params = new HashMap<>();
                    params.put(KEY_PHONE, phone);
                    params.put(KEY_STEP, "phone");
                    // The int is sent as text, so an emrStatus of 1 becomes "1" and 0 becomes "0".
                    params.put(KEY_IS_TPA, String.valueOf(emrStatus));
                    params.put(KEY_ROLE, "6");
                    params.put(KEY_CAPTCHA_TOKEN, captchaToken);

                    // Posted with an empty header map and no authorization, because this is a
                    // public auth endpoint.
                    performRequest("https://api.backend.example/auth/api/v1/public/auth/otp", params, new HashMap<>(), response -> {
                        Log.debug(TAG, response);
                        callback.onSuccess(CustomGson.gson.fromJson(response, REQUEST_OTP_TYPE));
                    }, error -> {
                        Log.debug(TAG, error.toString());
                        // The raw request error is forwarded through onError. This differs from
                        // validateOtp, which tries to pull a readable message out of the error
                        // body first.
                        callback.onError(error);
                    }, Request.Method.POST);
                }).addOnFailureListener(e -> {
                    Log.warning(TAG, "Failed to do recaptcha validation.", e);
                    callback.onFail("Failed to complete reCAPTCHA validation. Please try again later.");
                });

    }

    /**
     * Exchanges a refresh token for a new PatientCreateResponse by posting grant_type
     * "refresh_token" to the login endpoint. It takes the token as an argument instead of reading
     * it from storage.
     */
    public void refreshToken(String refreshToken, Callback<PatientCreateResponse> callback) {
        // The stored patient detail is read here only to log its two expiry times before the
        // request; its getAuth result is dereferenced directly.
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        Log.debug(TAG, patientCreateResponse.getAuth().getAuthTokenExpireAt());
        Log.debug(TAG, patientCreateResponse.getAuth().getRefreshTokenExpireAt());

        Map<String, String> params = new HashMap<>();
        params.put(KEY_GRANT_TYPE, "refresh_token");
        params.put(KEY_REFRESH_TOKEN, refreshToken);

        // Uses the performRequest overload with a trailing false argument, unlike every other call
        // in this class, and sends no headers.
        performRequest("https://api.backend.example/auth/api/v1/public/auth/login", params, new HashMap<>(), response -> {
            Log.debug(TAG, response);
            callback.onSuccess(CustomGson.gson.fromJson(response, VERIFY_OTP_TYPE));
        }, error -> {
            Log.debug(TAG, error.toString());
            callback.onError(error);
        }, Request.Method.POST, false);
    }

    /**
     * Completes the phone login by posting the received code to the same OTP endpoint used by
     * requestOtp, with step "code". No captcha token is sent at this stage.
     */
    public void validateOtp(String phone, String otpCode, int emrStatus, Callback<PatientCreateResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_PHONE, phone);
        params.put(KEY_STEP, "code");
        params.put(KEY_CODE, otpCode);
        params.put(KEY_ROLE, "6");
        params.put(KEY_IS_TPA, String.valueOf(emrStatus));

        performRequest("https://api.backend.example/auth/api/v1/public/auth/otp", params, new HashMap<>(), response -> {
            Log.debug(TAG, response);
            // Success decodes into a PatientCreateResponse, the same model that refreshToken
            // returns.
            callback.onSuccess(CustomGson.gson.fromJson(response, VERIFY_OTP_TYPE));
        }, error -> {
            Log.debug(TAG, error.toString());

            // Tries to report the server's own message. For example, an error body of
            // {"message":"Invalid code"} reaches the caller as onFail("Invalid code").
            try {
                StringBuilder responseBody = new StringBuilder();

                // With no networkResponse, as after a timeout or lost connection, the body stays
                // empty.
                if (error.networkResponse != null) {
                    responseBody.append(new String(error.networkResponse.data));
                }

                // An empty or non-JSON body throws here, and a body without a "message" key throws
                // on the next line. Both cases fall to the catch block, which reports the original
                // error through onError.
                JSONObject responseJson = new JSONObject(responseBody.toString());

                callback.onFail(responseJson.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(error);
            }
        }, Request.Method.POST);
    }

    /**
     * Posts the caller's JSONObject to the update_auth_user endpoint with a bearer-stripped token
     * and decodes an AuthUserUpdateResponse. The token lookup, refresh and URL choice follow the
     * same pattern as the other authenticated profile methods below.
     */
    public void updateAuthUser(JSONObject params, Callback<AuthUserUpdateResponse> callback) {
        // Read once before the token lookup and captured by the nested callbacks. A null detail is
        // allowed and selects the patient URL.
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                // A token equal to Constants.updateToken means a refresh is needed, so
                // updateAccessToken runs first and the request is built only inside its success
                // callback with the new token.
                if (accessToken.equals(Constants.updateToken)) {
                    // update access token
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String newAccessToken) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Accept", "application/json");
                            // String.replace removes every occurrence of the Constants.bearer text
                            // from the token before it is stored under the authorization header
                            // key.
                            headers.put(Constants.AUTHORIZATION, newAccessToken.replace(Constants.bearer, ""));

                            String url;
                            // When a stored detail exists and its role id list contains "7", the
                            // factory path is used; in every other case, including no stored
                            // detail, the patient path is used.
                            if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                url = "https://api.backend.example/main/api/1/v1/factory/mobile/user_info/update_auth_user";
                            } else {
                                url = "https://api.backend.example/main/api/1/v1/patient/mobile/user_info/update_auth_user";
                            }

                            performRequest(url, params, headers, response -> {
                                Log.debug(TAG, response.toString());
                                callback.onSuccess(CustomGson.gson.fromJson(response.toString(), AUTH_USER_UPDATE_TYPE));
                            }, error -> {
                                Log.debug(TAG, error.toString());
                                callback.onError(error);
                            }, Request.Method.POST);
                        }

                        // Refresh failures are passed straight to the caller's onFail without
                        // logging. Only onSuccess and onFail are overridden in this refresh
                        // callback.
                        @Override
                        public void onFail(String error) {
                            callback.onFail(error);
                        }
                    });
                } else {
                    // Same header and URL building as the refresh branch, but using the token
                    // returned directly by getAccessToken.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                    String url;
                    if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                        url = "https://api.backend.example/main/api/1/v1/factory/mobile/user_info/update_auth_user";
                    } else {
                        url = "https://api.backend.example/main/api/1/v1/patient/mobile/user_info/update_auth_user";
                    }

                    performRequest(url, params, headers, response -> {
                        Log.debug(TAG, response.toString());
                        callback.onSuccess(CustomGson.gson.fromJson(response.toString(), AUTH_USER_UPDATE_TYPE));
                    }, error -> {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }, Request.Method.POST);
                }
            }

            // Token lookup failures are logged and forwarded unchanged, so the caller sees either
            // onFail with the message or onError with the exception.
            @Override
            public void onFail(String error) {
                Log.debug(TAG, error);
                callback.onFail(error);
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
                callback.onError(e);
            }
        });
    }

    /**
     * Sends the caller's JSONObject as a PUT to the auth service user resource and decodes a
     * UserUpdateResponse. Token handling is the same as in updateAuthUser.
     */
    public void updateUser(JSONObject params, int patientId, Callback<UserUpdateResponse> callback) {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                if (accessToken.equals(Constants.updateToken)) {
                    // update access token
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String newAccessToken) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Accept", "application/json");
                            headers.put(Constants.AUTHORIZATION, newAccessToken.replace(Constants.bearer, ""));

                            String url;
                            if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                // The path ends with the numeric id, so a patientId of 42 gives
                                // .../patient/users/42.
                                url = "https://api.backend.example/auth/api/v1/patient/users/" + patientId;
                            } else {
                                url = "https://api.backend.example/auth/api/v1/patient/users/" + patientId;
                            }

                            // Errors are forwarded raw through onError; no message is extracted
                            // from the error body.
                            performRequest(url, params, headers, response -> {
                                Log.debug(TAG, response.toString());
                                callback.onSuccess(CustomGson.gson.fromJson(response.toString(), USER_UPDATE_TYPE));
                            }, error -> {
                                Log.debug(TAG, error.toString());
                                callback.onError(error);
                            }, Request.Method.PUT);
                        }

                        @Override
                        public void onFail(String error) {
                            callback.onFail(error);
                        }
                    });
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                    String url;
                    if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                        url = "https://api.backend.example/auth/api/v1/patient/users/" + patientId;
                    } else {
                        url = "https://api.backend.example/auth/api/v1/patient/users/" + patientId;
                    }

                    performRequest(url, params, headers, response -> {
                        Log.debug(TAG, response.toString());
                        callback.onSuccess(CustomGson.gson.fromJson(response.toString(), USER_UPDATE_TYPE));
                    }, error -> {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }, Request.Method.PUT);
                }
            }

            @Override
            public void onFail(String error) {
                Log.debug(TAG, error);
                callback.onFail(error);
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
                callback.onError(e);
            }
        });
    }

    /**
     * PUTs the caller's JSONObject to the user_info endpoint with the id in the query string and
     * decodes a GetUserInfoResponse, following the same token refresh and role-based URL pattern.
     */
    public void updateUserInfo(JSONObject params, int patientId, Callback<GetUserInfoResponse> callback) {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                if (accessToken.equals(Constants.updateToken)) {
                    // update access token
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String newAccessToken) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Accept", "application/json");
                            headers.put(Constants.AUTHORIZATION, newAccessToken.replace(Constants.bearer, ""));

                            String url;
                            if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                // The id goes into the query rather than the path; for example,
                                // patientId 15 gives .../factory/mobile/user_info?user_id=15.
                                url = "https://api.backend.example/main/api/1/v1/factory/mobile/user_info?user_id=" + patientId;
                            } else {
                                url = "https://api.backend.example/main/api/1/v1/patient/mobile/user_info?user_id=" + patientId;
                            }

                            performRequest(url, params, headers, response -> {
                                Log.debug(TAG, response.toString());
                                callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_INFO_TYPE));
                            }, error -> {
                                Log.debug(TAG, error.toString());
                                callback.onError(error);
                            }, Request.Method.PUT);
                        }

                        @Override
                        public void onFail(String error) {
                            callback.onFail(error);
                        }
                    });
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                    String url;
                    if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                        url = "https://api.backend.example/main/api/1/v1/factory/mobile/user_info?user_id=" + patientId;
                    } else {
                        url = "https://api.backend.example/main/api/1/v1/patient/mobile/user_info?user_id=" + patientId;
                    }

                    performRequest(url, params, headers, response -> {
                        Log.debug(TAG, response.toString());
                        callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_INFO_TYPE));
                    }, error -> {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }, Request.Method.PUT);
                }
            }

            @Override
            public void onFail(String error) {
                Log.debug(TAG, error);
                callback.onFail(error);
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
                callback.onError(e);
            }
        });
    }

    /**
     * Fetches another user's info by id with a GET and an empty body. The only header sent is
     * authorization, with no content-type or accept headers.
     */
    public void getUserById(int userId, Callback<GetUserInfoResponse> callback) {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        AppController.getInstance().getAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                if (accessToken.equals(Constants.updateToken)) {
                    // update access token
                    AppController.getInstance().updateAccessToken(new Callback<String>() {
                        @Override
                        public void onSuccess(String newAccessToken) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put(Constants.AUTHORIZATION, newAccessToken.replace(Constants.bearer, ""));

                            String url;
                            if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                url = "https://api.backend.example/main/api/1/v1/factory/mobile/user_info/get_by_user_id?user_id=" + userId;
                            } else {
                                url = "https://api.backend.example/main/api/1/v1/patient/mobile/user_info/get_by_user_id?user_id=" + userId;
                            }

                            // Request errors are turned into text through error.toString() and
                            // sent to onFail, so callers of this method do not receive the request
                            // exception through onError.
                            performRequest(url, new JSONObject(), headers, response -> {
                                Log.debug(TAG, response.toString());
                                callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_INFO_TYPE));
                            }, error -> {
                                Log.debug(TAG, error.toString());
                                callback.onFail(error.toString());
                            }, Request.Method.GET);
                        }

                        @Override
                        public void onFail(String error) {
                            callback.onFail(error);
                        }
                    });
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                    String url;
                    if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                        url = "https://api.backend.example/main/api/1/v1/factory/mobile/user_info/get_by_user_id?user_id=" + userId;
                    } else {
                        url = "https://api.backend.example/main/api/1/v1/patient/mobile/user_info/get_by_user_id?user_id=" + userId;
                    }

                    performRequest(url, new JSONObject(), headers, response -> {
                        Log.debug(TAG, response.toString());
                        callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_INFO_TYPE));
                    }, error -> {
                        Log.debug(TAG, error.toString());
                        callback.onFail(error.toString());
                    }, Request.Method.GET);
                }
            }

            @Override
            public void onFail(String error) {
                Log.debug(TAG, error);
                callback.onFail(error);
            }

            @Override
            public void onError(Exception e) {
                Log.debug(TAG, e.toString());
                callback.onError(e);
            }
        });
    }

    /**
     * Posts to the logout endpoint using the auth token stored in the patient detail. It does not
     * go through getAccessToken, refresh or bearer stripping, and it expects a stored patient
     * detail because that detail is dereferenced directly.
     */
    public void logoutUser(Callback<JSONObject> callback) {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        Map<String, String> headers = new HashMap<>();
        headers.put(Constants.AUTHORIZATION, patientCreateResponse.getAuth().getAuthToken());

        String url;
        // Same role rule as elsewhere: role id "7" selects the factory logout URL, and anything
        // else selects the patient one.
        if (patientCreateResponse.getUser().getRole_ids().contains("7")) {
            url = "https://api.backend.example/auth//api/v1/factory/auth/logout";
        } else {
            url = "https://api.backend.example/auth//api/v1/patient/auth/logout";
        }

        performRequest(url, new JSONObject(), headers, response -> {
            Log.debug(TAG, response.toString());
            // The raw JSONObject is handed back without decoding into a model.
            callback.onSuccess(response);
        }, error -> {
            Log.debug(TAG, error.toString());
            callback.onFail(error.toString());
        }, Request.Method.POST);
    }

    /**
     * Chooses the token source by emrStatus. Exactly 1 uses the TPA token and always the patient
     * users/info URL; any other value uses the regular token with the refresh check and the
     * role-based URL choice.
     */
    public void getUserInfo(int userId, int emrStatus, Callback<GetUserResponse> callback) {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(AppController.getInstance());

        if (emrStatus == 1) {
            AppController.getInstance().getTpaAccessToken(new Callback<String>() {
                @Override
                public void onSuccess(String accessToken) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                    // The lookup is by id through query parameters; for example, userId 7 gives
                    // ...users/info?from=id&value=7.
                    String url = "https://api.backend.example/auth/api/v1/patient/users/info?from=id&value=" + userId;

                    performRequest(url, new JSONObject(), headers, response -> {
                        Log.debug(TAG, response.toString());
                        callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_TYPE));
                    }, error -> {
                        Log.debug(TAG, error.toString());
                        callback.onFail(error.toString());
                    }, Request.Method.GET);
                }

                // When no TPA token can be obtained, the user is logged out through AppController
                // and the caller's callback is not invoked.
                @Override
                public void onFail(String error) {
                    AppController.getInstance().logoutUser();
                }

                @Override
                public void onError(Exception e) {
                    AppController.getInstance().logoutUser();
                }
            });
        } else {
            AppController.getInstance().getAccessToken(new Callback<String>() {
                @Override
                public void onSuccess(String accessToken) {
                    // The regular token path repeats the refresh-then-request pattern of the
                    // profile methods, but decodes into GetUserResponse.
                    if (accessToken.equals(Constants.updateToken)) {
                        // update access token
                        AppController.getInstance().updateAccessToken(new Callback<String>() {
                            @Override
                            public void onSuccess(String newAccessToken) {
                                Map<String, String> headers = new HashMap<>();
                                headers.put(Constants.AUTHORIZATION, newAccessToken.replace(Constants.bearer, ""));

                                String url;
                                if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                                    url = "https://api.backend.example/auth/api/v1/factory/users/info?from=id&value=" + userId;
                                } else {
                                    url = "https://api.backend.example/auth/api/v1/patient/users/info?from=id&value=" + userId;
                                }

                                performRequest(url, new JSONObject(), headers, response -> {
                                    Log.debug(TAG, response.toString());
                                    callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_TYPE));
                                }, error -> {
                                    Log.debug(TAG, error.toString());
                                    // Request errors are stringified and sent to onFail, matching
                                    // the TPA branch.
                                    callback.onFail(error.toString());
                                }, Request.Method.GET);
                            }

                            @Override
                            public void onFail(String error) {
                                callback.onFail(error);
                            }
                        });
                    } else {
                        Map<String, String> headers = new HashMap<>();
                        headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                        String url;
                        if (patientCreateResponse != null && patientCreateResponse.getUser().getRole_ids().contains("7")) {
                            url = "https://api.backend.example/auth/api/v1/factory/users/info?from=id&value=" + userId;
                        } else {
                            url = "https://api.backend.example/auth/api/v1/patient/users/info?from=id&value=" + userId;
                        }

                        performRequest(url, new JSONObject(), headers, response -> {
                            Log.debug(TAG, response.toString());
                            callback.onSuccess(CustomGson.gson.fromJson(response.toString(), GET_USER_TYPE));
                        }, error -> {
                            Log.debug(TAG, error.toString());
                            callback.onFail(error.toString());
                        }, Request.Method.GET);
                    }
                }

                @Override
                public void onFail(String error) {
                    Log.debug(TAG, error);
                    callback.onFail(error);
                }

                @Override
                public void onError(Exception e) {
                    Log.debug(TAG, e.toString());
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Posts a new email to the update_email endpoint with the TPA token. The HTTP call can succeed
     * and still be reported as a failure, depending on the body's status field.
     */
    public void updateEmail(String email, Callback<GeneralResponse> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                Map<String, String> headers = new HashMap<>();
                headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                Map<String, String> params = new HashMap<>();
                params.put(KEY_EMAIL, email);

                performRequest("https://api.backend.example/auth/api/v1/patient/users/update_email", params, headers, response -> {
                    Log.debug(TAG, response);

                    // The body carries its own status, so the decoded GeneralResponse decides the
                    // outcome, not the HTTP result alone.
                    GeneralResponse generalResponse = CustomGson.gson.fromJson(response, GENERAL_RESPONSE_TYPE);

                    // Only a status of exactly 200 counts as success; any other value, such as
                    // 422, sends the body's message to onFail.
                    if (generalResponse.getStatus() == 200) {
                        callback.onSuccess(generalResponse);
                    } else {
                        callback.onFail(generalResponse.getMessage());
                    }
                }, error -> {
                    // Extracts "message" from the error body for onFail. A missing body, a
                    // non-JSON body or a missing key ends in the catch block and onError with the
                    // original request error.
                    try {
                        StringBuilder responseBody = new StringBuilder();

                        if (error.networkResponse != null) {
                            responseBody.append(new String(error.networkResponse.data));
                        }

                        JSONObject responseJson = new JSONObject(responseBody.toString());

                        Log.debug(TAG, responseJson.getString("message"));

                        callback.onFail(responseJson.getString("message"));
                    } catch (Exception e) {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }
                }, Request.Method.POST);
            }

            // A TPA token failure logs the user out and leaves the callback uncalled, the same as
            // in the other TPA-token methods.
            @Override
            public void onFail(String error) {
                AppController.getInstance().logoutUser();
            }

            @Override
            public void onError(Exception e) {
                AppController.getInstance().logoutUser();
            }
        });
    }

    /**
     * Posts the new password, plus the current password and type when they are non-null, to the
     * change_password endpoint with the TPA token.
     */
    public void changePassword(String newPassword, String oldPassword, String type, Callback<GeneralResponse> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                Map<String, String> headers = new HashMap<>();
                headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                Map<String, String> params = new HashMap<>();
                params.put(KEY_PASSWORD, newPassword);

                if (oldPassword != null) {
                    params.put(KEY_CURRENT_PASSWORD, oldPassword);
                }

                if (type != null) {
                    params.put(KEY_TYPE, type);
                }

                performRequest("https://api.backend.example/auth/api/v1/patient/users/change_password", params, headers, response -> {
                    Log.debug(TAG, response);

                    // A 2xx reply is judged by the body's status: 200 goes to onSuccess, and
                    // anything else sends its message to onFail.
                    GeneralResponse generalResponse = CustomGson.gson.fromJson(response, GENERAL_RESPONSE_TYPE);

                    if (generalResponse.getStatus() == 200) {
                        callback.onSuccess(generalResponse);
                    } else {
                        callback.onFail(generalResponse.getMessage());
                    }
                }, error -> {
                    // An HTTP error body is decoded as a GeneralResponse and delivered through
                    // onSuccess, so callers must check getStatus on every success. Only a decoding
                    // exception reaches onError.
                    try {
                        StringBuilder responseBody = new StringBuilder();

                        if (error.networkResponse != null) {
                            responseBody.append(new String(error.networkResponse.data));
                        }

                        GeneralResponse generalResponse = CustomGson.gson.fromJson(responseBody.toString(), GENERAL_RESPONSE_TYPE);

                        callback.onSuccess(generalResponse);
                    } catch (Exception e) {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }
                }, Request.Method.POST);
            }

            @Override
            public void onFail(String error) {
                AppController.getInstance().logoutUser();
            }

            @Override
            public void onError(Exception e) {
                AppController.getInstance().logoutUser();
            }
        });
    }

    /**
     * Logs in with email and password against the public login endpoint, using grant_type
     * "password" and is_tpa "1", with the TPA token in the authorization header.
     */
    public void tpaLogin(String password, String email, Callback<GeneralResponse> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                Map<String, String> headers = new HashMap<>();
                headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                Map<String, String> params = new HashMap<>();
                params.put(KEY_PASSWORD, password);
                params.put(KEY_GRANT_TYPE, "password");
                params.put(KEY_EMAIL, email);
                params.put(KEY_IS_TPA, "1");

                performRequest("https://api.backend.example/auth/api/v1/public/auth/login", params, headers, response -> {
                    Log.debug(TAG, response);

                    // No status check is made here, so every decoded reply reaches onSuccess and
                    // the caller must read its status.
                    GeneralResponse generalResponse = CustomGson.gson.fromJson(response, GENERAL_RESPONSE_TYPE);

                    callback.onSuccess(generalResponse);
                }, error -> {
                    try {
                        StringBuilder responseBody = new StringBuilder();

                        if (error.networkResponse != null) {
                            responseBody.append(new String(error.networkResponse.data));
                        }

                        // Error bodies are decoded and sent to onSuccess in the same way as
                        // successes; only a decoding exception is reported through onError.
                        GeneralResponse generalResponse = CustomGson.gson.fromJson(responseBody.toString(), GENERAL_RESPONSE_TYPE);

                        callback.onSuccess(generalResponse);
                    } catch (Exception e) {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }
                }, Request.Method.POST);
            }

            @Override
            public void onFail(String error) {
                AppController.getInstance().logoutUser();
            }

            @Override
            public void onError(Exception e) {
                AppController.getInstance().logoutUser();
            }
        });
    }

    /**
     * Starts password recovery for an email, sending is_portal "0", with the TPA token. It follows
     * the same status-200 rule as updateEmail for replies that arrive as success.
     */
    public void forgetPassword(String email, Callback<GeneralResponse> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                Map<String, String> headers = new HashMap<>();
                headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                Map<String, String> params = new HashMap<>();
                params.put(KEY_EMAIL, email);
                params.put(KEY_IS_PORTAL, "0");

                performRequest("https://api.backend.example/auth/api/v1/patient/users/forgot_password", params, headers, response -> {
                    Log.debug(TAG, response);

                    GeneralResponse generalResponse = CustomGson.gson.fromJson(response, GENERAL_RESPONSE_TYPE);

                    if (generalResponse.getStatus() == 200) {
                        callback.onSuccess(generalResponse);
                    } else {
                        callback.onFail(generalResponse.getMessage());
                    }
                }, error -> {
                    // Request errors are forwarded raw through onError, without reading the error
                    // body.
                    Log.debug(TAG, error.toString());
                    callback.onError(error);
                }, Request.Method.POST);
            }

            @Override
            public void onFail(String error) {
                AppController.getInstance().logoutUser();
            }

            @Override
            public void onError(Exception e) {
                AppController.getInstance().logoutUser();
            }
        });
    }

    /**
     * Sets a new password using the code together with the email and the fixed type
     * "set_password_nonportal". It uses the TPA token like the other password calls.
     */
    public void updatePassword(String newPassword, String email, String code, Callback<GeneralResponse> callback) {
        AppController.getInstance().getTpaAccessToken(new Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                Map<String, String> headers = new HashMap<>();
                headers.put(Constants.AUTHORIZATION, accessToken.replace(Constants.bearer, ""));

                Map<String, String> params = new HashMap<>();
                params.put(KEY_PASSWORD, newPassword);
                params.put(KEY_CODE, code);
                params.put(KEY_EMAIL, email);
                params.put(KEY_TYPE, "set_password_nonportal");

                performRequest("https://api.backend.example/auth/api/v1/patient/users/update_password", params, headers, response -> {
                    Log.debug(TAG, response);

                    // Success replies follow the status-200 rule: 200 goes to onSuccess, and any
                    // other status sends its message to onFail.
                    GeneralResponse generalResponse = CustomGson.gson.fromJson(response, GENERAL_RESPONSE_TYPE);

                    if (generalResponse.getStatus() == 200) {
                        callback.onSuccess(generalResponse);
                    } else {
                        callback.onFail(generalResponse.getMessage());
                    }
                }, error -> {
                    try {
                        StringBuilder responseBody = new StringBuilder();

                        if (error.networkResponse != null) {
                            responseBody.append(new String(error.networkResponse.data));
                        }

                        // As in changePassword, an HTTP error body is decoded and passed to
                        // onSuccess, so callers must inspect the returned status.
                        GeneralResponse generalResponse = CustomGson.gson.fromJson(responseBody.toString(), GENERAL_RESPONSE_TYPE);

                        callback.onSuccess(generalResponse);
                    } catch (Exception e) {
                        Log.debug(TAG, error.toString());
                        callback.onError(error);
                    }
                }, Request.Method.POST);
            }

            // A failure to obtain the TPA token logs the user out instead of reporting to the
            // callback.
            @Override
            public void onFail(String error) {
                AppController.getInstance().logoutUser();
            }

            @Override
            public void onError(Exception e) {
                AppController.getInstance().logoutUser();
            }
        });
    }
}
