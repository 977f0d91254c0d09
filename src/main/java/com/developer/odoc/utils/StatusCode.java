package com.developer.odoc.utils;

import android.content.Context;

import com.developer.odoc.R;

/**
 * Messages for the error codes of the auth service (error_code of its replies).
 */
public final class StatusCode {
    public static final int WRONG_CODE = 1001;
    public static final int CODE_EXPIRED = 1002;
    public static final int TOO_MANY_ATTEMPTS = 1003;
    public static final int WRONG_PASSWORD = 1004;

    private StatusCode() {
    }

    /**
     * The message for errorCode; an unknown code gives the general server error.
     */
    public static String getStatus(Context context, int errorCode) {
        switch (errorCode) {
            case WRONG_CODE:
                return "The code you entered is not correct.";
            case CODE_EXPIRED:
                return "The code has expired. Please ask for a new one.";
            case TOO_MANY_ATTEMPTS:
                return "Too many attempts. Please try again later.";
            case WRONG_PASSWORD:
                return "The password is not correct.";
            default:
                return context.getString(R.string.msg_server_error);
        }
    }
}
