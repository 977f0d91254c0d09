/*
 * Gson target for a rating record that links a customer, booking and consultant with a score, tags
 * and a state string. The three constants list the state values this code names.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RatingResponse {

    /**
     * Compare state with these constants using equals, because state is a String parsed from JSON.
     */
    public static final String RATING_STATE_UNRATED = "unrated";
    public static final String RATING_STATE_RATED = "rated";
    public static final String RATING_STATE_DISMISSED = "dismissed";

    @Retention(RetentionPolicy.SOURCE)
    public @interface RatingState { }

    @SerializedName("id")
    public String id;

    @SerializedName("state")
    public String state;

    @SerializedName("customerId")
    public String customerId;

    @SerializedName("bookingId")
    public String bookingId;

    @SerializedName("consultantId")
    public String consultantId;

    @SerializedName("score")
    public int score;

    /**
     * Null when "tags" is absent, and an empty array when the JSON array is empty.
     */
    @SerializedName("tags")
    public String[] tags;

    @SerializedName("text")
    public boolean text;
}
