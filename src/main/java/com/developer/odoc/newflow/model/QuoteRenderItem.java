/*
 * Gson-mapped pair of a text label and a QuoteValue amount, read from the "label" and "value"
 * keys.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteRenderItem {

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("value")
    public QuoteValue value;

}
