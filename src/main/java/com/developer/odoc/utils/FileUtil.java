package com.developer.odoc.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import life.odoc.logger.Log;

/**
 * Files picked from other apps, copied into the app's own storage.
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Copies the content at uri into the cache folder directory under its display name and
     * returns the copy's path, or "" when it cannot be read.
     */
    public static String copyFileToInternalStorage(Context context, Uri uri, String directory) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.debug(TAG, "No display name for " + uri, e);
        }
        File folder = new File(context.getCacheDir(), directory);
        folder.mkdirs();
        File copy = new File(folder, new File(name == null ? "attachment" : name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.error(TAG, "Failed to copy " + uri, e);
            return "";
        }
        return copy.getPath();
    }
}
