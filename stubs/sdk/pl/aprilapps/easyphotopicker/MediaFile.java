// Stand-in for EasyImage's MediaFile (com.github.jkwiecien:EasyImage, not served): a picked image, copied to a
// file in the app's cache.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public class MediaFile {
    private final File file;

    MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
