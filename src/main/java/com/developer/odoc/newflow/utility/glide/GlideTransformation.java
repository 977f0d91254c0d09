package com.developer.odoc.newflow.utility.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/*
 Holds Glide's BitmapPool so that each transformation can take its output
 bitmaps from the pool.
 */
public abstract class GlideTransformation implements Transformation<Bitmap> {
  /**
   * Package-private, so subclasses in this package use the pool directly for output bitmaps.
   */
  BitmapPool mBitmapPool;

  public GlideTransformation(BitmapPool pool) {
    mBitmapPool = pool;
  }

}
