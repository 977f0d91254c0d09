/*
 * Parses a yyyyMMddHHmm string in the device's default time zone into whole seconds since the Unix
 * epoch.
 */
package com.developer.odoc.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Timeconversion {

    DateFormat dfm = new SimpleDateFormat("yyyyMMddHHmm");
    long unixtime;


    public  long timeConversion(String date) {
        dfm.setTimeZone(TimeZone.getDefault());

        try {
            Date dt= dfm.parse(date);
            unixtime = dt.getTime();
            unixtime=unixtime/1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // After a failed parse this returns the last successful result, or 0 before any.
        return(unixtime);
    }
}
