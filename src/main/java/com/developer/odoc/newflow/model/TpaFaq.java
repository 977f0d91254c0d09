package com.developer.odoc.newflow.model;

/**
 * A question (title) and its answer (subtitle) of the TPA help page.
 */
public class TpaFaq {
    private final String title;
    private final String subtitle;

    public TpaFaq(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
