// Stand-in for part of the Leap SDK (is.leap.android, not served): the SDK's log.
package is.leap.android.core;

import android.util.Log;

public final class LeapLogger {
    private LeapLogger() {
    }

    public static void log(String message) {
        Log.d("Leap", message);
    }
}
