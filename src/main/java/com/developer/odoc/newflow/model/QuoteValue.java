/*
 * Holds a money amount as an integer count of hundredths plus a currency string, mapped from JSON
 * by Gson and parceled as a Parcelable. getFormattedValue and toString both divide by 100 and
 * print at most two decimals.
 */
package com.developer.odoc.newflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public class QuoteValue implements Parcelable {

    @Expose
    @SerializedName("value")
    public int value;

    @Expose
    @SerializedName("currency")
    public String currency;

    /**
     * Reads currency first, then value, matching writeToParcel.
     */
    protected QuoteValue(Parcel in) {
        currency = in.readString();
        value = in.readInt();
    }

    public static final Creator<QuoteValue> CREATOR = new Creator<QuoteValue>() {
        @Override
        public QuoteValue createFromParcel(Parcel in) {
            return new QuoteValue(in);
        }

        @Override
        public QuoteValue[] newArray(int size) {
            return new QuoteValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeInt(value);
    }

    public String getFormattedValue() {
        // Formats with the default locale, so separators vary. For example, in en-US 123456 gives
        // "1,234.56", and 1050 gives "10.5" because trailing zeros are dropped.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return df.format(getValue() );
    }

    // value is stored in hundredths of the currency unit
    public float getValue() {
        // Values above 16,777,216 cannot be held exactly in a float.
        return ((float) value) / 100.0f;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        String formatted = df.format(getValue() );

        // A null currency prints as "null", e.g. "null 10.5".
        return currency + " " + formatted;
    }
}
