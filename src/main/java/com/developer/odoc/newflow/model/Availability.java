/*
 * Gson model of a doctor's availability: the primary consultant id, the next appointment slot, and
 * a price range given as min and max quote render items.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Availability {

    @Expose
    @SerializedName("primaryConsultantId")
    public String primaryConsultantId;
    @Expose
    @SerializedName("nextAppointment")
    public NextAppointment nextAppointment;
    @Expose
    @SerializedName("priceRange")
    public PriceRange priceRange;

    /**
     * Next slot: estimate, token number, and the platform and platform session id it belongs to.
     */
    public static class NextAppointment {
        @Expose
        @SerializedName("estimate")
        public long estimate;
        @Expose
        @SerializedName("tokenNumber")
        public long tokenNumber;
        @Expose
        @SerializedName("platform")
        public String platform;
        @Expose
        @SerializedName("platformSessionId")
        public String platformSessionId;
    }

    /**
     * Lowest and highest price, each in the same QuoteRenderItem form used by BookingQuote render
     * items.
     */
    public static class PriceRange {
        @Expose
        @SerializedName("max")
        public QuoteRenderItem max;
        @Expose
        @SerializedName("min")
        public QuoteRenderItem min;
    }
}
