/*
 * Gson target for a list of articles, each with its section name, section URL, ID and text.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchHistoryModel {
    @SerializedName("articles")
    public List<Articles> articles;

    public static class Articles implements Comparable<Articles> {
        @SerializedName("section_name")
        public String section_name;
        @SerializedName("id")
        public String id;
        @SerializedName("section_url")
        public String section_url;
        @SerializedName("article")
        public String article;

        /**
         * Returns 0 for every pair, so all articles compare equal. A stable sort such as
         * Collections.sort leaves the list in its received order.
         */
        @Override
        public int compareTo(Articles articles) {
            return 0;
        }
    }
}
