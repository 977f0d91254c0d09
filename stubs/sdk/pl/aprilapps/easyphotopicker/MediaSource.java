// Stand-in for EasyImage's MediaSource (com.github.jkwiecien:EasyImage, not served): where a picked image came
// from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY, CAMERA_IMAGE, CHOOSER
}
