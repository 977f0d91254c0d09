package com.developer.odoc.newflow.model;

import android.graphics.Bitmap;

/**
 * One image of the e-card slider.
 */
public class SliderData {
    private final Bitmap bitmap;

    public SliderData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
