/*
 * A Glide bitmap transformation that cuts the largest centred square from the source and paints it
 * as an anti-aliased circle on an ARGB_8888 bitmap. The output comes from the BitmapPool held by
 * GlideTransformation, or is created when the pool returns none. It is handed back wrapped, so
 * Glide can return it to that pool.
 */
package com.developer.odoc.newflow.utility.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * This transformation crops the centered square of the bitmap and draws it
 * as a circle.
 */
public class CropCircleTransformation extends GlideTransformation {

    public CropCircleTransformation(final Context context) {
        super(Glide.get(context).getBitmapPool());
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        final Bitmap bitmap = resource.get();

        // The square's side is the shorter edge, so a 300x200 bitmap gives 200.
        final int zeroDisplacement = Math.min(bitmap.getWidth(), bitmap.getHeight());

        // This is half the extra length on each axis. For 300x200, diffWidth is 50 and diffHeight
        // is 0, so the square spans x from 50 to 250.
        final int diffWidth = (bitmap.getWidth() - zeroDisplacement) / 2;
        final int diffHeight = (bitmap.getHeight() - zeroDisplacement) / 2;

        Bitmap output = mBitmapPool.get(zeroDisplacement, zeroDisplacement,
                Bitmap.Config.ARGB_8888);

        if (output == null) {
            output = Bitmap.createBitmap(zeroDisplacement, zeroDisplacement,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Translating the shader by the negative offsets maps source pixel (50,0) to the canvas
        // origin, which centres the square. A square source needs no shift.
        if (diffWidth != 0 || diffHeight != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-diffWidth, -diffHeight);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The radius is half the side and the centre is at (r, r), so the circle touches all four
        // edges of the output.
        float r = zeroDisplacement / 2f;
        canvas.drawCircle(r, r, r, paint);
        return BitmapResource.obtain(output, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
