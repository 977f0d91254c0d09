// Stand-in for part of the Leap SDK (is.leap.android, not served): the SDK's threads; only the main one is used here.
package is.leap.android.core;

import android.os.Handler;
import android.os.Looper;

public class AppExecutors {
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public Handler mainThread() {
        return mainThread;
    }
}
