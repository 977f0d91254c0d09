/*
 * Gson-mapped tag groups: taglists holds Taglists entries, and each pairs a TagId with a TagList
 * array whose items carry a single tag string.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTagsModel {

    @SerializedName("Result")
    public String Result;

    @SerializedName("Message")
    public String Message;

    @SerializedName("taglists")
    public List<Taglists> taglists;

    /**
     * The names are close: TagList is one tag, while Taglists is one group of tags.
     */
    public static class TagList {
        @SerializedName("tag")
        public String tag;
    }

    public static class Taglists {
        @SerializedName("TagId")
        public int TagId;

        @SerializedName("TagList")
        public List<TagList> TagList;
    }
}
