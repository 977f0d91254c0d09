/*
 * Wraps an appointment that comes either from the scheduler or from an external platform, and the
 * platform string picks which one. Gson fills the three fields, and the Parcelable methods copy
 * them in a fixed order. The two getters dispatch on platform. For "ecl" they read
 * externalAppointment, and for any other value, null included, they read schedulerAppointment, so
 * the object they pick must be non-null.
 */
package com.developer.odoc.newflow.model.scheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AppointmentInterface implements Parcelable {
    public static final Parcelable.Creator<AppointmentInterface> CREATOR = new Parcelable.Creator<AppointmentInterface>() {
        @Override
        public AppointmentInterface createFromParcel(Parcel source) {
            return new AppointmentInterface(source);
        }

        @Override
        public AppointmentInterface[] newArray(int size) {
            return new AppointmentInterface[size];
        }
    };
    @Expose
    @SerializedName("platform")
    public String platform;
    @Expose
    @SerializedName("schedulerAppointment")
    public Appointment schedulerAppointment;
    @Expose
    @SerializedName("externalAppointment")
    public ExternalAppointment externalAppointment;
    /**
     * The read order matches writeToParcel: the string first, then the scheduler appointment, then
     * the external one.
     */
    protected AppointmentInterface(Parcel in) {
        this.platform = in.readString();
        this.schedulerAppointment = in.readParcelable(Appointment.class.getClassLoader());
        this.externalAppointment = in.readParcelable(ExternalAppointment.class.getClassLoader());
    }
    public Date getInitEstimate() {
        // Calling equals on the literal keeps a null platform from throwing. estimatedStartTime is
        // treated as epoch milliseconds, so 1000 gives one second after the epoch.
        return "ecl".equals(platform) ? new Date(externalAppointment.estimatedStartTime)
                : schedulerAppointment.getInitEstimate();
    }

    public int getTokenNumber() {
        return "ecl".equals(platform) ? externalAppointment.tokenNumber
                : schedulerAppointment.getTokenNumber();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.platform);
        dest.writeParcelable(this.schedulerAppointment, flags);
        dest.writeParcelable(this.externalAppointment, flags);
    }
}
