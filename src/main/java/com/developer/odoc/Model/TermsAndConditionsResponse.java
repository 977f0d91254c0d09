/*
 * Gson target for a user's terms response: a data object with the primary role and ID, and a state
 * holding the region domain ID and whether the latest terms were accepted.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class TermsAndConditionsResponse {

    public static class Data {
        @SerializedName("primaryRole")
        public String primaryRole;

        @SerializedName("id")
        public String id;

        @SerializedName("state")
        public State state;

    }

    public static class State {
        @SerializedName("regionDomainId")
        public int regionDomainId;

        /**
         * Boxed, so null means the key was absent rather than false. Unboxing it without a check
         * throws.
         */
        @SerializedName("hasAcceptedLatestTerms")
        public Boolean hasAcceptedLatestTerms;
    }

    /**
     * Read as a String even though its name suggests a flag, so compare it as text.
     */
    @SerializedName("isArray")
    public String isArray;

    @SerializedName("data")
    public Data data;

}
