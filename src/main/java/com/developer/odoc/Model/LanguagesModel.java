/*
 * Gson target for a list of languages: a Result and Message status plus one entry per language,
 * with its name, numeric ID and region name.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanguagesModel {
    @SerializedName("Result")
    public String Result;
    @SerializedName("Message")
    public String Message;
    /**
     * Null when the response has no LanguageLists key, so guard before looping.
     */
    @SerializedName("LanguageLists")
    public List<LanguageLists> LanguageLists;
    public static class LanguageLists {
        @SerializedName("Language")
        public String Language;
        @SerializedName("LanguageID")
        public int LanguageID;
        @SerializedName("LanguageRegionName")
        public String LanguageRegionName;
    }
}
