package com.developer.odoc.utils;

import java.util.Locale;

/**
 * Time spans for display.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * A countdown as minutes and seconds, e.g. 65000 ms gives "01:05".
     */
    public static String getTimeStr(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
