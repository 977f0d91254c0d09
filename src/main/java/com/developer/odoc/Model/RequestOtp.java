package com.developer.odoc.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OTP request step. The app adds the phone number the code was sent to and hands
 * the whole object to the verification screen in its arguments. code is only sent for test
 * numbers, to fill the field.
 */
public class RequestOtp implements Parcelable {
    public static final Creator<RequestOtp> CREATOR = new Creator<RequestOtp>() {
        @Override
        public RequestOtp createFromParcel(Parcel in) {
            return new RequestOtp(in);
        }

        @Override
        public RequestOtp[] newArray(int size) {
            return new RequestOtp[size];
        }
    };

    @SerializedName("success")
    private boolean success;
    @SerializedName("code")
    private String code;
    private String phoneNumber;

    protected RequestOtp(Parcel in) {
        success = in.readByte() != 0;
        code = in.readString();
        phoneNumber = in.readString();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(code);
        dest.writeString(phoneNumber);
    }
}
