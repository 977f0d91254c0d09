/*
 * Holds one advertisement entry that Gson parses from the backend response. Each field maps to the
 * JSON key named in its SerializedName and is marked Expose, so it is still included when Gson
 * filters on exposure. The string constants list the values the backend sends for type, linkTarget
 * and linkEnum. AdsType lets lint check that a String holds one of the two ad types. The nested
 * ImageObj carries the picture's url or file, its pixel size and its background colour.
 */
package com.developer.odoc.newflow.utility;

import androidx.annotation.StringDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeScreenAdsResponse {
    //Ads type as per back end
    public static final String ADS_TYPE_HOME_SCREEN = "homeScreenAd";
    public static final String ADS_TYPE_BOOKING_CONFIRMATION_SCREEN = "bookingConfirmationScreenAd";

    //Ads link target type as per back end
    public static final String TARGET_NONE = "none";
    public static final String TARGET_EXTERNAL = "external";
    public static final String TARGET_EMBED = "embed";
    public static final String TARGET_INTERNAL = "internal";

    //link enum
    public static final String LINK_ENUM_MEDICINE_DEL_PARTNER = "medicineDeliveryPartner";
    public static final String LINK_ENUM_LAB_DEL_PARTNER = "labVisitPartner";


    /**
     * Source-only retention means lint uses the annotation at compile time and it is not kept in
     * the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ADS_TYPE_HOME_SCREEN, ADS_TYPE_BOOKING_CONFIRMATION_SCREEN})
    @interface AdsType {
    }

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("platform")
    @Expose
    public String platform;
    @SerializedName("linkEnum")
    @Expose
    public String linkEnum;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("linkUrl")
    @Expose
    public String linkUrl;
    @SerializedName("isDomainSpecific")
    @Expose
    public Boolean isDomainSpecific;
    @SerializedName("linkTarget")
    @Expose
    public String linkTarget;

    /**
     * sortOrder is a primitive int, so a missing key leaves it at 0. isDomainSpecific is a Boolean
     * and stays null when absent.
     */
    @SerializedName("sortOrder")
    @Expose
    public int sortOrder;

    @SerializedName("image")
    @Expose
    public ImageObj image;


    public static class ImageObj {

        @SerializedName("url")
        @Expose
        public String url;

        @SerializedName("file")
        @Expose
        public String file;

        @SerializedName("height")
        @Expose
        public int height;

        @SerializedName("width")
        @Expose
        public int width;

        @SerializedName("backgroundColor")
        @Expose
        public String backgroundColor;
    }
}
