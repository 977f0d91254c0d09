package com.developer.odoc.newflow.model.scheduler;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A session of the odoc scheduler. Dates use Gson's default parsing, so the server sends them as
 * ISO-8601 text. nextAppointment is null when the session is full.
 */
public class Session {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("startTime")
    private Date startTime;
    @Expose
    @SerializedName("notes")
    private String notes;
    @Expose
    @SerializedName("nextAppointment")
    private SessionAppointment nextAppointment;

    public String getId() {
        return id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getNotes() {
        return notes;
    }

    public SessionAppointment getNextAppointment() {
        return nextAppointment;
    }

    /**
     * The next free slot of a session: its token number and estimated start.
     */
    public static class SessionAppointment {
        @Expose
        @SerializedName("tokenNumber")
        private Integer tokenNumber;
        @Expose
        @SerializedName("estimate")
        private Date estimate;

        public Integer getTokenNumber() {
            return tokenNumber;
        }

        public Date getEstimate() {
            return estimate;
        }
    }
}
