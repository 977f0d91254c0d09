/*
 * Implements the tile-decoder side of SubsamplingScaleImageView. init opens the image once and
 * builds a BitmapRegionDecoder, returning the full size; decodeRegion then cuts tiles from that
 * decoder, and recycle frees it. decoderLock serialises decodeRegion and recycle on the shared
 * decoder, so a tile decode and freeing the decoder never run at once.
 */
package ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Decodes tiles of a large image for SubsamplingScaleImageView. Web images are fetched through
 * Picasso's downloader (set by PicassoInit, so its OkHttp client and cache are shared); other
 * URIs are read through the content resolver.
 */
public class PicassoRegionDecoder implements ImageRegionDecoder {

  /**
   * Static, so shared by every instance; init creates one lazily if nothing has set it.
   */
  public static OkHttp3Downloader downloader;

  private final Object decoderLock = new Object();
  private BitmapRegionDecoder decoder;

  @Override
  public Point init(Context context, Uri uri) throws Exception {
    String scheme = uri.getScheme();
    if ("http".equals(scheme) || "https".equals(scheme)) {
      if (downloader == null) {
        downloader = new OkHttp3Downloader(context);
      }
      // OkHttp3Downloader.load runs the request synchronously, so init blocks until the response
      // arrives.
      Response response = downloader.load(new Request.Builder().url(uri.toString()).build());
      // The response is closed before throwing, and the message carries the status, e.g. "HTTP
      // 404".
      if (!response.isSuccessful() || response.body() == null) {
        response.close();
        throw new IOException("Failed to load " + uri + ": HTTP " + response.code());
      }
      try (InputStream inputStream = response.body().byteStream()) {
        decoder = BitmapRegionDecoder.newInstance(inputStream, false);
      }
    } else {
      try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
        decoder = BitmapRegionDecoder.newInstance(inputStream, false);
      }
    }
    // A null decoder means the bytes could not be decoded as an image; throwing reports the
    // failure to the caller of init.
    if (decoder == null) {
      throw new IOException("Cannot decode " + uri);
    }
    return new Point(decoder.getWidth(), decoder.getHeight());
  }

  @Override
  public Bitmap decodeRegion(Rect rect, int sampleSize) {
    synchronized (decoderLock) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;
      // RGB_565 takes 2 bytes per pixel and has no alpha. With sampleSize 4, a 1000×800 rect comes
      // back as 250×200.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap bitmap = decoder.decodeRegion(rect, options);
      if (bitmap == null) {
        throw new IllegalStateException("Cannot decode region " + rect);
      }
      return bitmap;
    }
  }

  @Override
  public boolean isReady() {
    // Ready only after init has succeeded and before recycle.
    return decoder != null && !decoder.isRecycled();
  }

  @Override
  public void recycle() {
    synchronized (decoderLock) {
      if (decoder != null) {
        decoder.recycle();
      }
    }
  }
}
