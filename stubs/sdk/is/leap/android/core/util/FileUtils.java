// Stand-in for part of the Leap SDK (is.leap.android, not served): file helpers.
package is.leap.android.core.util;

import java.io.File;

/** Leap's downloads live in a "leap" folder under the temporary folder (the app's cache on Android). */
public final class FileUtils {
    private FileUtils() {
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getLeapFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "leap").getPath();
    }
}
