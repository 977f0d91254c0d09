// Stand-in for part of the Leap SDK (is.leap.android, not served): the SDK's shared services.
package is.leap.android.core;

import is.leap.android.LeapSharedPref;

/** The shared preferences exist once the SDK's start has made them (null before). */
public final class LeapCoreInternal {
    private static AppExecutors appExecutors;

    private LeapCoreInternal() {
    }

    public static synchronized AppExecutors getAppExecutors() {
        if (appExecutors == null) appExecutors = new AppExecutors();
        return appExecutors;
    }

    public static LeapSharedPref getSharedPref() {
        return LeapSharedPref.getInstance();
    }
}
