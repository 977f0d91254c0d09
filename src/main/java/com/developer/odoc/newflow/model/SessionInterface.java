/*
 * Describes a booked session on one of two platforms. It holds consultant ids, the platform name,
 * a scheduler Session or an ExternalSession, and a quote. Parceling carries only the three string
 * fields, so schedulerSession, externalSession and quote are null on an instance rebuilt from a
 * Parcel.
 */
package com.developer.odoc.newflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.developer.odoc.newflow.model.scheduler.ExternalSession;
import com.developer.odoc.newflow.model.scheduler.Session;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionInterface implements Parcelable {

    @Expose
    @SerializedName("consultantId")
    public String consultantId;

    @Expose
    @SerializedName("platform")
    public String platform;

    @Expose
    @SerializedName("schedulerSession")
    public Session schedulerSession;

    @Expose
    @SerializedName("externalSession")
    public ExternalSession externalSession;

    @Expose
    @SerializedName("primaryConsultantId")
    public String primaryConsultantId;

    @Expose
    @SerializedName("quote")
    public BookingQuote quote;

    /**
     * Values meant for the platform field; nothing in this class checks platform against them.
     */
    public final static String PLATFORM_ODOC = "odoc";
    public final static String PLATFORM_ECL = "ecl";

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    protected SessionInterface(Parcel in) {
        consultantId = in.readString();
        platform = in.readString();
        primaryConsultantId = in.readString();
    }

    public static final Creator<SessionInterface> CREATOR = new Creator<SessionInterface>() {
        @Override
        public SessionInterface createFromParcel(Parcel in) {
            return new SessionInterface(in);
        }

        @Override
        public SessionInterface[] newArray(int size) {
            return new SessionInterface[size];
        }
    };

    /**
     * Prefers the scheduler session's id and otherwise returns externalSession.platformId. Throws
     * NullPointerException when both sessions are null, as on an unparceled instance.
     */
    public String getPlatformSessionId() {
        if(null != schedulerSession) {
            return schedulerSession.getId();
        } else {
            return externalSession.platformId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consultantId);
        dest.writeString(platform);
        dest.writeString(primaryConsultantId);
    }
}
