// Stand-in for part of the Leap SDK (is.leap.android, not served): text helpers.
package is.leap.android.core.util;

import java.util.UUID;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(String text) {
        return !isNullOrEmpty(text);
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getRandomUUIDWithoutDash() {
        return getRandomUUID().replace("-", "");
    }
}
