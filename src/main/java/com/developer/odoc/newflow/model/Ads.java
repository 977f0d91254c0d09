/*
 * A list item for an advertisement banner that holds image, background colour, link data and scale
 * type. It is built either locally from a drawable resource or from a home-screen ads response. As
 * a ViewItem it takes part in filtering and sorting, but it provides no search strings: filter
 * puts it at rank 0 for an empty query and -1 for any other query, and compareTo orders by rank,
 * then by index.
 */
package com.developer.odoc.newflow.model;

import android.widget.ImageView;

import com.developer.odoc.newflow.utility.HomeScreenAdsResponse;

import java.util.ArrayList;
import java.util.List;

public class Ads extends ViewItem {
    private String imageUrl;
    private String backgroundColor;

    private String linkUrl;
    private String linkTarget;
    private String linkEnum;
    private String type;
    private String fileName;

    private ImageView.ScaleType scaleType;
    /**
     * Drawable resource id, set only by the local constructor; it stays 0 when the item comes from
     * a server response.
     */
    private int imageRes;

    /**
     * Local banner: imageUrl, type, fileName and linkEnum stay null, and the rank starts at 0.
     */
    public Ads(int index, String linkUrl, String backgroundColor, String linkTarget, ImageView.ScaleType scaleType, int imageRes) {
        this.index = index;
        this.rank = 0;
        this.linkUrl = linkUrl;
        this.backgroundColor = backgroundColor;
        this.linkTarget = linkTarget;
        this.scaleType = scaleType;
        this.imageRes = imageRes;
    }

    /**
     * Copies the server fields. The response's image must be non-null, its sortOrder becomes the
     * index, and the scale type is always CENTER_INSIDE.
     */
    public Ads(HomeScreenAdsResponse homeScreenAds) {
        this.imageUrl = homeScreenAds.image.url;
        this.fileName = homeScreenAds.image.file;
        this.type = homeScreenAds.type;
        this.linkUrl = homeScreenAds.linkUrl;
        this.index = homeScreenAds.sortOrder;
        this.backgroundColor = homeScreenAds.image.backgroundColor;
        this.linkTarget = homeScreenAds.linkTarget;
        this.linkEnum = homeScreenAds.linkEnum;
        this.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        this.rank = 0;
    }

    /**
     * Sets rank as a side effect and returns it. For example, null or "  " gives 0, while "eye"
     * gives -1.
     */
    @Override
    public int filter(String query) {
        //This is a filler method
        return rank = ((query == null || query.trim().isEmpty()) ? 0 : -1);
    }

    @Override
    public List<String> getPrimaryStrings() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getSecondaryStrings() {
        return new ArrayList<>();
    }

    @Override
    public int compareTo(ViewItem o) {
        // Lower rank sorts first, then lower index. For example, ranks 0 and 0 with indexes 2 and
        // 5 put index 2 first. A rank of -1 sorts ahead of 0.
        return (rank == o.rank) ? Integer.compare(index, o.index) : Integer.compare(rank, o.rank);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public String getLinkEnum() {
        return linkEnum;
    }

    public void setLinkEnum(String linkEnum) {
        this.linkEnum = linkEnum;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }
}
