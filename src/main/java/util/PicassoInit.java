/*
 * Installs a process-wide Picasso singleton whose network loads go through the given OkHttp
 * client. It stores the same downloader in PicassoRegionDecoder's static field, so both share it,
 * and it logs every failed load together with its uri.
 */
package util;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import life.odoc.logger.Log;

import okhttp3.OkHttpClient;

import ui.image.PicassoRegionDecoder;

public class PicassoInit {

    private static String TAG = "PicassoInit";

    public static void setup(Context context, OkHttpClient client){
        Picasso.Builder builder = new Picasso.Builder(context);
        PicassoRegionDecoder.downloader = new OkHttp3Downloader(client);
        builder.downloader(PicassoRegionDecoder.downloader);
        builder.listener((picasso, uri, exception) -> {
            if (exception != null)
                Log.debug(TAG, "Picasso Failure for " + uri.toString() + ".", exception);
        });
        // Picasso throws IllegalStateException if a singleton already exists, so setup must run
        // once, before any Picasso.get() call.
        Picasso.setSingletonInstance(builder.build());
    }
}
