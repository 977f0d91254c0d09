package com.developer.odoc.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Price of a gen1 visit; the lists show only its summary line.
 */
public class Quote {
    @SerializedName("Summary")
    @Expose
    private Summary summary;

    public Summary getSummary() {
        return summary;
    }
}
