/*
 * Gson turns the data array into a list of id and name pairs. It uses the same Language type that
 * UserInfo holds as the preferred language.
 */
package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The public language list: {"data":[{"id":2,"name":"English"}, ...]}.
 */
public class Languages {
    @SerializedName("data")
    private List<Language> data;

    public List<Language> getData() {
        return data;
    }

    public static class Language {
        /**
         * A boxed Integer, so an entry without an id stays null rather than becoming 0.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
