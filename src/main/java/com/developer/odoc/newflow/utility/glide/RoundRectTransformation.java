/*
 * A Glide bitmap transformation that redraws the source at its own size with corners rounded by
 * the given radius. The source is used as a clamped shader, so only the area inside the rounded
 * rectangle is painted. Like the circle crop, it takes an ARGB_8888 output from the pool held by
 * GlideTransformation, falls back to a new bitmap, and returns the result wrapped for that pool.
 */
package com.developer.odoc.newflow.utility.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * This transformation will make the corners round and a certain margin
 * around the outside of the bitmap.
 */
public class RoundRectTransformation extends GlideTransformation {

    private final int radius;
    /**
     * The only constructor sets this to 0, so the rect covers the whole bitmap.
     */
    private final int margin;

    public RoundRectTransformation(final Context context, final int radius) {
        super(Glide.get(context).getBitmapPool());
        this.radius = radius;
        this.margin = 0;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        final Bitmap bitmap = resource.get();

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // The output matches the source size; outWidth and outHeight do not affect it.
        Bitmap output = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);


        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        // The rect is sized from the source bitmap's width and height, inset by the margin on
        // every side.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        // The same radius is used for the x and y corners. For a 200x100 bitmap with radius 16,
        // each corner is a quarter circle of 16 pixels.
        canvas.drawRoundRect(rect, radius, radius, paint);

        return BitmapResource.obtain(output, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
