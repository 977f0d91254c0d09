/*
 * Describes one subscription package a user can buy, with its price held as a nested QuoteValue,
 * and lets it travel as a Parcel. Instances come from a Parcel, from Gson in B2cSubsRepository, or
 * from the public constructor, and writeToParcel must stay in step with the Parcel constructor.
 */
package com.developer.odoc.newflow.model.subs;

import android.os.Parcel;
import android.os.Parcelable;

import com.developer.odoc.newflow.model.QuoteValue;

public class SubscriptionPackage implements Parcelable {
    public int id;

    public String title;

    public String name;

    public String summary;

    public String description;

    public QuoteValue amount;

    public String amountText;

    public int durationInDays;

    public String iconUrl;

    public static final Creator<SubscriptionPackage> CREATOR = new Creator<SubscriptionPackage>() {
        @Override
        public SubscriptionPackage createFromParcel(Parcel in) {
            return new SubscriptionPackage(in);
        }

        @Override
        public SubscriptionPackage[] newArray(int size) {
            return new SubscriptionPackage[size];
        }
    };

    /**
     * Reads id, title, name, summary, description, amount, amountText, durationInDays and iconUrl
     * in that order, matching writeToParcel; both methods must change together.
     */
    protected SubscriptionPackage(Parcel in) {
        id = in.readInt();
        title = in.readString();
        name = in.readString();
        summary = in.readString();
        description = in.readString();
        // A null amount written by writeParcelable comes back null here.
        amount = in.readParcelable(QuoteValue.class.getClassLoader());
        amountText = in.readString();
        durationInDays = in.readInt();
        iconUrl = in.readString();
    }

    /**
     * Sets only six fields; title, amountText and iconUrl stay null, so their getters return null
     * for packages built here.
     */
    public SubscriptionPackage(int id, String name, String summary, String description, QuoteValue amount, int durationInDays) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.description = description;
        this.amount = amount;
        this.durationInDays = durationInDays;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public QuoteValue getAmount() {
        return amount;
    }

    public int getDurationInDays() {
        return durationInDays;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(description);
        // amount is written as a nested Parcelable with the same flags, and QuoteValue's own
        // writeToParcel decides its bytes.
        dest.writeParcelable(amount, flags);
        dest.writeString(amountText);
        dest.writeInt(durationInDays);
        dest.writeString(iconUrl);
    }
}
