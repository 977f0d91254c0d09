/*
 * Describes an appointment booked on an external platform. Gson fills it from JSON, and it is
 * Parcelable so it can be passed between components. Only platform, platformId, estimatedStartTime
 * and tokenNumber travel through the Parcel. session, patient and quote are not written, so an
 * instance rebuilt from a Parcel has those three fields null. AppointmentInterface reads
 * estimatedStartTime and tokenNumber directly when its platform is "ecl".
 */
package com.developer.odoc.newflow.model.scheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.developer.odoc.newflow.model.ExternalPatient;
import com.developer.odoc.newflow.model.QuoteValue;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExternalAppointment implements Parcelable {
    public static final Parcelable.Creator<ExternalAppointment> CREATOR =
            new Parcelable.Creator<ExternalAppointment>() {
                @Override
                public ExternalAppointment createFromParcel(Parcel source) {
                    return new ExternalAppointment(source);
                }

                @Override
                public ExternalAppointment[] newArray(int size) {
                    return new ExternalAppointment[size];
                }
            };
    @Expose
    @SerializedName("platform")
    public String platform;
    @Expose
    @SerializedName("platformId")
    public String platformId;
    @Expose
    @SerializedName("estimatedStartTime")
    public long estimatedStartTime;
    @Expose
    @SerializedName("session")
    public ExternalSession session;
    @Expose
    @SerializedName("patient")
    public ExternalPatient patient;
    /**
     * Package-private rather than public, so classes in this package such as AppointmentInterface
     * can read it without a getter.
     */
    @Expose
    @SerializedName("tokenNumber")
    int tokenNumber;
    @Expose
    @SerializedName("quote")
    public ExternalQuote quote;

    /**
     * Fields must be read in the order writeToParcel writes them: platform, platformId,
     * estimatedStartTime, tokenNumber.
     */
    protected ExternalAppointment(Parcel in) {
        this.platform = in.readString();
        this.platformId = in.readString();
        this.estimatedStartTime = in.readLong();
        this.tokenNumber = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.platform);
        dest.writeString(this.platformId);
        dest.writeLong(this.estimatedStartTime);
        dest.writeInt(this.tokenNumber);
    }

    /**
     * Gson shape for the quote object, which has only its platformTotal value.
     */
    public static class ExternalQuote {
        public QuoteValue platformTotal;
    }
}
