// Stand-in for EasyImage (com.github.jkwiecien:EasyImage, not served): openChooser starts a system chooser for
// a gallery image, with the camera offered beside it; handleActivityResult copies each returned content Uri
// (or the camera's picture) to a file in the cache and hands the files to the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    private static final int REQUEST_PICK = 7459;

    private final String chooserTitle;
    private final ChooserType chooserType;
    private final boolean allowMultiple;

    private EasyImage(Builder builder) {
        chooserTitle = builder.chooserTitle;
        chooserType = builder.chooserType;
        allowMultiple = builder.allowMultiple;
    }

    public void openChooser(Activity activity) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        if (chooserType == ChooserType.CAMERA_AND_GALLERY) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, REQUEST_PICK);
    }

    /** Ignores other request codes, so callers may pass every result. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK) return;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(MediaSource.CHOOSER);
            return;
        }
        MediaSource source = MediaSource.CHOOSER;
        try {
            List<MediaFile> files = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                source = MediaSource.GALLERY;
                for (int i = 0; i < clip.getItemCount(); i++) files.add(copy(activity, clip.getItemAt(i).getUri()));
            } else if (data != null && data.getData() != null) {
                source = MediaSource.GALLERY;
                files.add(copy(activity, data.getData()));
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // The capture intent carries no output file, so the camera app hands back only a
                // small preview Bitmap in the "data" extra, which is saved here as JPEG at quality
                // 90; EasyImage itself gives the camera a file of its own to write the full
                // picture into.
                source = MediaSource.CAMERA_IMAGE;
                File file = newFile(activity, "camera.jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                files.add(new MediaFile(file));
            } else {
                throw new IOException("The picker returned no image");
            }
            callbacks.onMediaFilesPicked(files.toArray(new MediaFile[0]), source);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source);
        }
    }

    private static MediaFile copy(Context context, Uri uri) throws IOException {
        String name = "image.jpg";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = new File(cursor.getString(0)).getName();
            }
        }
        File file = newFile(context, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return new MediaFile(file);
    }

    private static File newFile(Context context, String name) throws IOException {
        File dir = new File(context.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        return File.createTempFile(System.currentTimeMillis() + "_", "_" + name, dir);
    }

    public interface Callbacks {
        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static class Builder {
        private String chooserTitle = "";
        private ChooserType chooserType = ChooserType.CAMERA_AND_GALLERY;
        private boolean allowMultiple;

        public Builder(Context context) {
        }

        public Builder setChooserTitle(String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        public Builder setChooserType(ChooserType chooserType) {
            this.chooserType = chooserType;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }
}
