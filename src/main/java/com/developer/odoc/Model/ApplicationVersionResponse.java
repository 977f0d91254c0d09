/*
 * Gson-mapped version check result: version strings for each platform, an int version code, store
 * URLs, and a Result and Message pair.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

public class ApplicationVersionResponse {

    @SerializedName("Iosversion")
    public String Iosversion;

    @SerializedName("Versioncode")
    public int Versioncode;

    @SerializedName("AppStoreURL")
    public String AppStoreURL;

    @SerializedName("Androidversion")
    public String Androidversion;

    @SerializedName("PlayStoreURL")
    public String PlayStoreURL;

    @SerializedName("Message")
    public String Message;

    @SerializedName("Result")
    public String Result;
}
