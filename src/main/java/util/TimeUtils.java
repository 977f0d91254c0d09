/*
 * Formats epoch-millisecond timestamps as readable strings in the default locale and time zone.
 * The output uses either relative tiers or a caller-supplied pattern, and an empty string is
 * returned when formatting throws.
 */
package util;

import java.text.SimpleDateFormat;

import life.odoc.logger.Log;

public class TimeUtils {

  private final static String TAG = "TimeUtils";

  public static final String NORMAL_DATE_FORMAT = "hh:mm:ss a, MMM dd yyyy";

  /**
   * Example: a time earlier today yields "Today, 09:15 AM". Three days ago yields the weekday name
   * plus the time, and eight days ago yields the month abbreviation, day and time. Future times
   * have a negative diff and fall into the first two tiers.
   */
  public static String getUserFriendlyTime(long currentTime) {
    try {
      final long now = System.currentTimeMillis();
      long diff = now - currentTime;
      // same calendar day within a day, then less than a week
      final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
      // The calendar-day check keeps yesterday evening, under 24 hours ago, out of "Today"; that
      // time falls through to the weekday format.
      if (diff < 86400000L && dayFormat.format(currentTime).equals(dayFormat.format(now))) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        final String date = dateFormat.format(currentTime);
        return "Today, " + date;
      } else if (diff < 604800000L) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE hh:mm a");
        return dateFormat.format(currentTime);
      } else {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, d hh:mm a");
        return dateFormat.format(currentTime);
      }
    } catch (Exception exception) {
      Log.error(TAG, "Failed to format time", exception);
      return "";
    }
  }

  public static String getUserFriendlyTime(long currentTime, String pattern) {
    try {
      // An invalid or null pattern throws here, and the exception is caught, so the method returns
      // "".
      final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
      return dateFormat.format(currentTime);
    } catch (Exception exception) {
      Log.error(TAG, "Failed to format time", exception);
      return "";
    }
  }
}
