package com.developer.odoc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Ages from dates of birth.
 */
public final class DataTimeHelper {

    private DataTimeHelper() {
    }

    /**
     * Age in whole years today of a birth date written with pattern, e.g. ("1990-04-07",
     * "yyyy-MM-dd"); 0 when the date does not match the pattern.
     */
    public static int getAge(String dateOfBirth, String pattern) {
        Date birth;
        try {
            birth = new SimpleDateFormat(pattern, Locale.US).parse(dateOfBirth);
        } catch (ParseException e) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        if (month < 0 || (month == 0 && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
