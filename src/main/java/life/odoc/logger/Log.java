/*
 * Forwards every log call both to Android's logcat and to Firebase Crashlytics as a breadcrumb
 * line, and records any passed throwable in Crashlytics as a non-fatal exception. All methods are
 * static and share one Crashlytics instance fetched when the class loads. Each log, user-id and
 * exception call to Crashlytics is wrapped, so an IllegalStateException from Crashlytics is
 * swallowed and does not reach the caller.
 */
package life.odoc.logger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class Log {

    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private Log() { }

    public static void setUserId(String userId) {
        try {
            // A null user id is replaced with an empty string so Crashlytics always receives a
            // non-null value.
            final String id = userId == null ? "" : userId;

            crashlytics.setUserId(id);
        } catch (IllegalStateException ignored) {
            // Crashlytics might not be initialized
        }
    }

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
        // The Crashlytics line copies logcat's level prefix, so debug("Net", "timeout") records
        // "D/Net: timeout".
        reportToCrashlytics("D/" + tag + ": " + message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        android.util.Log.d(tag, message, throwable);
        reportToCrashlytics("D/" + tag + ": " + message, throwable);
    }

    public static void error(String tag, String message) {
        // A fresh Exception is handed to logcat so the call site's stack trace is printed, but
        // Crashlytics gets only the text line, not an exception record.
        android.util.Log.e(tag, message, new Exception(message));
        reportToCrashlytics("E/" + tag + ": " + message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
        reportToCrashlytics("E/" + tag + ": " + message, throwable);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
        reportToCrashlytics("I/" + tag + ": " + message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        android.util.Log.i(tag, message, throwable);
        reportToCrashlytics("I/" + tag + ": " + message, throwable);
    }

    public static void warning(String tag, String message) {
        android.util.Log.w(tag, message);
        reportToCrashlytics("W/" + tag + ": " + message);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
        reportToCrashlytics("W/" + tag + ": " + message, throwable);
    }

    public static void verbose(String tag, String message) {
        android.util.Log.v(tag, message);
        reportToCrashlytics("V/" + tag + ": " + message);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        android.util.Log.v(tag, message, throwable);
        reportToCrashlytics("V/" + tag + ": " + message, throwable);
    }

    /**
     * Logs the text first, then records the throwable; this catch is broader than the one in the
     * single-argument version, so any Exception from recordException is swallowed too.
     */
    private static void reportToCrashlytics(String message, Throwable throwable) {
        try {
            reportToCrashlytics(message);
            crashlytics.recordException(throwable);
        } catch (Exception ignored) {
            // Crashlytics might not be initialized
        }
    }

    private static void reportToCrashlytics(String message) {
        try {
            crashlytics.log(message);
        } catch (IllegalStateException ignored) {
            // Crashlytics might not be initialized
        }
    }
}
