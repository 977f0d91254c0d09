/*
 * Static helpers that show a Toast, long or short by a flag.
 */
package com.developer.odoc.chatkit.utils;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    /**
     * Resolves the resource id through the context, then delegates to the String overload.
     */
    public static void showToast(Context context, int message, boolean long_length) {
        showToast(context, context.getString(message), long_length);
    }

    public static void showToast(Context context, String message, boolean long_length) {
        Toast.makeText(context, message, long_length ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
