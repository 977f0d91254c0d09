/*
 * Gson-mapped list of working-hour slots, each with a day code, a work-hour id, and start and end
 * times kept as strings; the list is null when its key is absent.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailabilityTimeModel {

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;

    @SerializedName("oDocAvailabilitylist")
    public List<ODocAvailabilitylist> oDocAvailabilitylist;

    public static class ODocAvailabilitylist {
        @SerializedName("DayCode")
        public int DayCode;

        @SerializedName("EndTime")
        public String EndTime;

        @SerializedName("WorkHourID")
        public int WorkHourID;

        @SerializedName("StartTime")
        public String StartTime;
    }
}
