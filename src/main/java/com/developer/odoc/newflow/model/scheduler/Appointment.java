/*
 * Gson fills the Expose-marked fields from scheduler replies, and Parcelable lets the slot travel
 * between screens inside Intents or Bundles. writeToParcel and the Parcel constructor must handle
 * the four fields in the same order (id, consultantId, estimate as epoch milliseconds,
 * tokenNumber); changing one without the other would shift every later value.
 */
package com.developer.odoc.newflow.model.scheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A slot reserved in an odoc scheduler session. consultantId is the numeric doctor id used in the
 * path that releases the slot again.
 */
public class Appointment implements Parcelable {
    /**
     * Android looks up this public static CREATOR by name to rebuild instances; without it
     * unparcelling an Appointment fails.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("consultantId")
    private int consultantId;
    @Expose
    @SerializedName("initEstimate")
    private Date initEstimate;
    /**
     * A primitive int, so a reply without tokenNumber leaves 0 here rather than null, unlike the
     * Integer in Session.SessionAppointment.
     */
    @Expose
    @SerializedName("tokenNumber")
    private int tokenNumber;

    /**
     * Read order mirrors writeToParcel; a missing estimate travels as -1.
     */
    protected Appointment(Parcel in) {
        this.id = in.readString();
        this.consultantId = in.readInt();
        long estimate = in.readLong();
        this.initEstimate = estimate == -1 ? null : new Date(estimate);
        this.tokenNumber = in.readInt();
    }

    public String getId() {
        return id;
    }

    public int getConsultantId() {
        return consultantId;
    }

    public Date getInitEstimate() {
        return initEstimate;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.consultantId);
        dest.writeLong(this.initEstimate != null ? this.initEstimate.getTime() : -1);
        dest.writeInt(this.tokenNumber);
    }
}
