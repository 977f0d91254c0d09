/*
 * Plain value holder for one slide: an ID, an int banner image value, a title and a description,
 * all set once through the constructor.
 */
package com.developer.odoc.Model;

public class SlideM {
    /**
     * The fields have no setters but are package-private, so only code in this package can change
     * them after construction.
     */
    String id;
    int bannerImage;
    String title;
    String description;


    public SlideM(String id, int bannerImage, String title, String description) {
        this.id = id;
        this.bannerImage = bannerImage;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public int getBannerImage() {
        return bannerImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
