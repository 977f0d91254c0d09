/*
 * Gson-mapped entry with a title, an icon URL and a string-array address, each left null when
 * absent from the JSON.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PracticeLocation {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("iconUrl")
    public String iconUrl;

    @Expose
    @SerializedName("address")
    public String[] address;
}
