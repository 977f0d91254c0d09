/*
 * Carries one subscription record, with its package, between Android components as a Parcel.
 * B2cSubsRepository fills instances from JSON through Gson, while the Parcel constructor and
 * writeToParcel rebuild and flatten one. Because a Parcel holds no field names, those two methods
 * must handle the same fields in the same order. The nested SubscriptionPackage is flattened
 * through its own Parcelable code. quote is left out of the parcel, so a copy rebuilt from one has
 * quote null.
 */
package com.developer.odoc.newflow.model.subs;

import android.os.Parcel;
import android.os.Parcelable;

import com.developer.odoc.newflow.model.BookingQuote;

public class Subscription implements Parcelable {
    public static final String STATUS_SUBSCRIBED = "subscribed";
    public static final String STATUS_UNSUBSCRIBED = "unsubscribed";
    public static final String ODOC_MIND = "oDoc Mind";
    public static final String ODOC_KIDS = "oDoc Kids";
    public static final String ODOC_PRO = "oDoc Pro";
    public int id;

    public String fullName;

    public String email;

    public int patientId;

    public String phoneNumber;

    public String lastAction;

    public String status;

    public boolean wasCanceled;

    public boolean wasDiscontinued;

    public String createdOn;

    public String endDate;

    public boolean shouldRenew;

    public int remainingGracePeriodDays;

    public String lastActionMessage;

    public SubscriptionPackage b2cPackage;

    public BookingQuote quote;

    /**
     * Android looks up this static field by name when it unparcels a Subscription; newArray only
     * makes an empty array of the given size for typed array reads.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };


    /**
     * Reads in the exact order writeToParcel writes, which differs from declaration order
     * (lastActionMessage follows lastAction here). A new field has to go in at the same spot in
     * both methods, or every later field reads the wrong bytes.
     */
    protected Subscription(Parcel in) {
        this.id = in.readInt();
        this.fullName = in.readString();
        this.email = in.readString();
        this.patientId = in.readInt();
        this.phoneNumber = in.readString();
        this.lastAction = in.readString();
        this.lastActionMessage = in.readString();
        this.status = in.readString();
        this.createdOn = in.readString();
        this.endDate = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this.shouldRenew = in.readByte() != 0;
        this.wasCanceled = in.readByte() != 0;
        this.wasDiscontinued = in.readByte() != 0;
        this.remainingGracePeriodDays = in.readInt();
        // The class loader lets the Parcel find SubscriptionPackage's CREATOR; a null package
        // written by writeParcelable reads back as null.
        this.b2cPackage = in.readParcelable(SubscriptionPackage.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public int getPatientId() {
        return patientId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLastAction() {
        return lastAction;
    }

    public String getStatus() {
        return status;
    }

    public boolean getWasCanceled() {
        return wasCanceled;
    }

    public boolean getWasDiscontinued() {
        return wasDiscontinued;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isShouldRenew() {
        return shouldRenew;
    }

    public int getRemainingGracePeriodDays() {
        return remainingGracePeriodDays;
    }

    public String getLastActionMessage() {
        return lastActionMessage;
    }

    public SubscriptionPackage getB2cPackage() {
        return b2cPackage;
    }

    public BookingQuote getQuote() {
        return quote;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Mirror of the Parcel constructor; flags are passed on so the nested package is written with
     * the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.fullName);
        dest.writeString(this.email);
        dest.writeInt(this.patientId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.lastAction);
        dest.writeString(this.lastActionMessage);
        dest.writeString(this.status);
        dest.writeString(this.createdOn);
        dest.writeString(this.endDate);
        dest.writeByte((byte) (this.shouldRenew ? 1 : 0));
        dest.writeByte((byte) (this.wasCanceled ? 1 : 0));
        dest.writeByte((byte) (this.wasDiscontinued ? 1 : 0));
        dest.writeInt(this.remainingGracePeriodDays);
        dest.writeParcelable(this.b2cPackage, flags);
    }
}
