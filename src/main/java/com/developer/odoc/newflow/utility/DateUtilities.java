package com.developer.odoc.newflow.utility;

import android.content.Context;
import android.text.format.DateFormat;

import com.developer.odoc.R;

import java.util.Calendar;
import java.util.Date;

public class DateUtilities {

  /**
   * Day numbers are only compared once year and month match. With today the 10th, the 11th gives
   * the tomorrow string and the 14th gives the weekday name. The 5th is past, so it gets the
   * month and day.
   */
  public static String getFancyDateString(final Context context,
                                          final Calendar cal) {
    final Calendar currentCal = Calendar.getInstance();

    if (currentCal.get(Calendar.YEAR) != cal.get(Calendar.YEAR) ||
            currentCal.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
        final CharSequence sequence = DateFormat.format("MMM dd", cal);
        return sequence.toString();
    }

    if (cal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH)) {
      return context.getResources().getString(R.string.date_today);
    }

    if (cal.get(Calendar.DAY_OF_MONTH) - currentCal.get(Calendar.DAY_OF_MONTH) == 1) {
      return context.getResources().getString(R.string.date_tomorrow);
    }

    if (cal.get(Calendar.DAY_OF_MONTH) > currentCal.get(Calendar.DAY_OF_MONTH) &&
            cal.get(Calendar.DAY_OF_MONTH) - currentCal.get(Calendar.DAY_OF_MONTH) < 7) {
      final CharSequence sequence = DateFormat.format("EEEE", cal);
      return sequence.toString();
    }

    final CharSequence sequence = DateFormat.format("MMM dd", cal);
    return sequence.toString();
  }

  public static Calendar toCalendar(final Date date) {
      // Uses the default time zone and locale.
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      return cal;
  }
}
