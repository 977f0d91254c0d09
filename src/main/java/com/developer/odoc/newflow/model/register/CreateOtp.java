/*
 * Holds a phone number and verification code as an immutable pair that can be passed between
 * Android components as a Parcelable. CREATOR rebuilds an instance through the protected Parcel
 * constructor.
 */
package com.developer.odoc.newflow.model.register;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateOtp implements Parcelable {
    public static final Creator<CreateOtp> CREATOR = new Creator<CreateOtp>() {
        @Override
        public CreateOtp createFromParcel(Parcel source) {
            return new CreateOtp(source);
        }

        @Override
        public CreateOtp[] newArray(int size) {
            return new CreateOtp[size];
        }
    };
    private final String phoneNumber;
    private final String verificationCode;
    public CreateOtp(String phoneNumber, String verificationCode) {
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }

    /**
     * Reads phoneNumber and then verificationCode, the same order writeToParcel writes them.
     * Reversing either side would quietly swap the two values, because both are plain strings.
     */
    protected CreateOtp(Parcel in) {
        this.phoneNumber = in.readString();
        this.verificationCode = in.readString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumber);
        dest.writeString(this.verificationCode);
    }
}
