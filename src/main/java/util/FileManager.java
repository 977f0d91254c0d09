/*
 * Helpers for downloading through the system DownloadManager and for building storage URLs.
 * download enqueues a request and creates a one-shot receiver that waits for the completion
 * broadcast of that download id. The receiver reads the download's status row and forwards the
 * outcome to the caller's DownloadListener. The URL builders put bucket and key into a JSON
 * object, Base64-encode its text without line breaks and append the result to a base URL.
 */
package util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {

  /**
   * Public, non-final JSON key names; the URL builders below use only bucket and key.
   */
  public static String URL_DECODE_BUCKET = "bucket",
      URL_DECODE_KEY = "key",
      URL_DECODE_EDITS = "edits",
      URL_DECODE_WIDTH = "width",
      URL_DECODE_HEIGHT = "height",
      URL_DECODE_FIT = "fit",
      URL_DECODE_RESIZE = "resize",
      URL_DECODE_INSIDE = "inside";

  /**
   * If the download service is unavailable, nothing is enqueued and the listener is never called.
   */
  public static void download(Uri uri, Activity activity, DownloadListener downloadListener) {
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.allowScanningByMediaScanner();
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    if (manager != null) {
      // The anonymous receiver registers itself in its constructor, so creating it is enough; no
      // reference to it is kept.
      new DownloadBroadCastReceiver(activity, manager.enqueue(request)) {
        @Override
        public void onSuccess(Uri uri) {
          downloadListener.onComplete(uri);
        }

        @Override
        public void onFail() {
          downloadListener.onFailed("Download manager failed to download file");
        }
      };
    }
  }

  public static String decodeImageUrl(String bucket, String baseUrl, String key) {
    JSONObject object = new JSONObject();
    try {
      object.put(URL_DECODE_BUCKET, bucket);
      object.put(URL_DECODE_KEY, key);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Example: bucket "b" and key "k" produce a JSON object with those two fields, whose text
    // bytes are Base64-encoded and appended directly to baseUrl. NO_WRAP keeps the encoded part on
    // a single line with no newline characters.
    return baseUrl + android.util.Base64.encodeToString(object.toString().getBytes(), android.util.Base64.NO_WRAP);
  }

  public static String decodeFileUrl(String bucket, String baseUrl, String key) {
    JSONObject object = new JSONObject();
    try {
      object.put(URL_DECODE_BUCKET, bucket);
      object.put(URL_DECODE_KEY, key);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Builds exactly the same string as decodeImageUrl for the same arguments.
    return baseUrl + android.util.Base64.encodeToString(object.toString().getBytes(), android.util.Base64.NO_WRAP);
  }

  /**
   * Stays registered from its constructor until a completion broadcast for its own download id
   * arrives; broadcasts for other ids are ignored and leave it registered.
   */
  private static abstract class DownloadBroadCastReceiver extends BroadcastReceiver {

    private final long downloadId;

    public DownloadBroadCastReceiver(Context context, long downloadId) {
      this.downloadId = downloadId;
      IntentFilter filter = new IntentFilter();
      filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
      // DownloadManager's completion is a system broadcast, so the receiver is registered with the
      // application context for broadcasts from outside the app.
      ContextCompat.registerReceiver(context.getApplicationContext(), this, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Defaults to -1 when the broadcast carries no download id extra.
      long fileDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      if (downloadId == fileDownloadId && downloadManager != null) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileDownloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
          int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
          int status = cursor.getInt(columnIndex);
          // Any status other than success or failure calls neither callback, but the receiver is
          // still unregistered below, so the listener receives nothing.
          switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
              // COLUMN_LOCAL_URI holds the downloaded file's local URI as a string, which is
              // parsed before being handed to onSuccess.
              onSuccess(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
              break;
            case DownloadManager.STATUS_FAILED:
              onFail();
              break;
            default:
              break;
          }
        }
        cursor.close();
        // Unregisters from the application context it was registered with, which makes the
        // receiver one-shot per download.
        context.getApplicationContext().unregisterReceiver(this);
      }
    }

    public abstract void onSuccess(Uri uri);

    public abstract void onFail();
  }

  public interface DownloadListener {

    void onComplete(Uri uri);

    void onFailed(String message);
  }

}
