package com.developer.odoc.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.GlobalVariable;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import life.odoc.logger.Log;

/**
 * Helpers shared by the screens: navigation, the progress dialog, the app's preferences file, the
 * stored sessions, network checks, dates and small dialogs.
 */
public final class CommonFunctions {
    private static final String TAG = "CommonFunctions";

    /**
     * The preferences file of the app's data; logout clears it.
     */
    public static final String PREFERENCES = "oDocTemporyData";

    /**
     * The one progress dialog on screen; createProgressBar replaces it, destroyProgressBar closes it.
     */
    private static ProgressDialog progressDialog;

    private CommonFunctions() {
    }

    /**
     * Opens target on top of activity and closes activity. An instance of target already in the
     * task is brought back with everything above it closed.
     */
    public static void changeactivity(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static ProgressDialog createProgressBar(Context context, String message) {
        destroyProgressBar();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            // The activity is gone; there is nothing to show the dialog over.
            Log.debug(TAG, "Cannot show progress", e);
        }
        return progressDialog;
    }

    public static void destroyProgressBar() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.debug(TAG, "Progress dialog already gone", e);
        }
        progressDialog = null;
    }

    // preferences

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setPreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static int getPreference(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    /**
     * The signed-in patient's session as stored at login, or null before login and after logout.
     */
    public static PatientCreateResponse getPatientDetail(Context context) {
        return readSession(context, Constants.patientDetail);
    }

    /**
     * The health insurance (TPA) session, or null when none is stored.
     */
    public static PatientCreateResponse getTpaPatientDetail(Context context) {
        return readSession(context, Constants.tpaPatientDetail);
    }

    private static PatientCreateResponse readSession(Context context, String key) {
        String json = getPreference(context, key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, PatientCreateResponse.class);
    }

    // network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInternetAvailable(Context context) {
        return context != null && isNetworkAvailable(context);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // dates

    /**
     * Parses date with the pattern, e.g. ("yyyy-MM-dd", "1990-04-07"); null when it does not match.
     */
    public static Date getDateFromString(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            Log.debug(TAG, "Unparsable date " + date, e);
            return null;
        }
    }

    /**
     * Rewrites date from inPattern to outPattern, e.g. ("MMM dd, yyyy", "yyyy-MM-dd", "1990-04-07")
     * gives "Apr 07, 1990"; a date that does not match is returned as it is.
     */
    public static String getDateFromStringFormate(String outPattern, String inPattern, String date) {
        Date parsed = getDateFromString(inPattern, date);
        return parsed == null ? date : new SimpleDateFormat(outPattern, Locale.getDefault()).format(parsed);
    }

    /**
     * Date and time of a Unix time in seconds, e.g. "07 Apr 2024, 10:30 AM".
     */
    public static String convertUnixDateTime(int unixSeconds) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(unixSeconds * 1000L));
    }

    /**
     * Day of a Unix time in seconds, e.g. "Sun, 07 Apr".
     */
    public static String getDay(int unixSeconds) {
        return new SimpleDateFormat("EEE, dd MMM", Locale.getDefault()).format(new Date(unixSeconds * 1000L));
    }

    /**
     * The reminder duration as the server keeps it (the option number as text) to the selected
     * option 1 to 5; 0, nothing selected, for an empty or unknown value.
     */
    public static int getremiderStatus(String duration) {
        try {
            int option = Integer.parseInt(duration.trim());
            return option >= 1 && option <= 5 ? option : 0;
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The selected option 1 to 5 as the duration text the server keeps; "" when none is selected.
     */
    public static String getremiderStatus(int option) {
        return option >= 1 && option <= 5 ? String.valueOf(option) : "";
    }

    // dialogs and transitions

    /**
     * Dials customer care: the oDoc hotline, or with odoc false the health insurance one from the
     * configuration. Without a number a toast says the hotline is not available.
     */
    public static void customerCare(Activity activity, boolean odoc) {
        String number = odoc ? ODocConfig.ODOC_SUPPORT_PHONE_NUMBER
                : activity.getSharedPreferences("backendFlags", Context.MODE_PRIVATE).getString(Constants.ODOC_TPA_SUPPORT_PHONE_NUMBER, null);
        if (TextUtils.isEmpty(number) || "Not Available".equals(number)) {
            Toast.makeText(activity, activity.getString(R.string.hotline_not_available_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent dial = new Intent(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:" + number));
        activity.startActivity(dial);
    }

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * An error message with one OK button; OK closes it and reports true to callback (may be null).
     */
    public static void showDefaultErrorDialog(Activity activity, String message, boolean cancelable, Repository.Callback<Boolean> callback) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_alert_title))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                })
                .show();
    }

    /**
     * The transition of a screen opened forward: it slides in from the right.
     */
    public static void showActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Same as BaseFragment.showAnimation for screens outside that base: true slides in from the
     * left, false from the right, and the shared flag ends up as the opposite of the argument.
     */
    public static void showAnimation(Activity activity, boolean slideFromLeft) {
        GlobalVariable.slide_act_flag = slideFromLeft;
        if (GlobalVariable.slide_act_flag) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            GlobalVariable.slide_act_flag = false;
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            GlobalVariable.slide_act_flag = true;
        }
    }
}
