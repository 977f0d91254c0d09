/*
 * Decodes a whole image for the subsampling view by fetching the Uri through the Picasso singleton
 * into an RGB_565 bitmap, which uses two bytes per pixel.
 */
package ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;
import com.squareup.picasso.Picasso;

public class PicassoDecoder implements ImageDecoder {

  @Override
  public Bitmap decode(Context context, Uri uri) throws Exception {
    // get() loads synchronously and throws on failure, and the declared Exception passes that to
    // the caller.
    return Picasso.get().load(uri).tag("TAG").config(Bitmap.Config.RGB_565).get();

  }

}
