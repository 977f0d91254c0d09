package com.developer.odoc.utils;

import android.content.Context;

import com.developer.odoc.R;

/**
 * Messages for the error codes of the auth service (error_code of its replies).
 */
public final class StatusCode {
    public static final int NO_CODE_REQUESTED = 1001;
    public static final int CODE_EXPIRED = 1002;
    public static final int WRONG_CODE = 1003;
    public static final int WRONG_PASSWORD = 1004;

    private StatusCode() {
    }

    /**
     * The message for errorCode; an unknown code gives the general server error.
     */
    public static String getStatus(Context context, int errorCode) {
        switch (errorCode) {
            case NO_CODE_REQUESTED:
                return "Please ask for a verification code first.";
            case CODE_EXPIRED:
                return "The verification code has expired. Please ask for a new one.";
            case WRONG_CODE:
                return "The verification code is not correct.";
            case WRONG_PASSWORD:
                return "The password is not correct.";
            default:
                return context.getString(R.string.msg_server_error);
        }
    }
}
