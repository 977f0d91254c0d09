// Stand-in for EasyImage's ChooserType (com.github.jkwiecien:EasyImage, not served): which sources the chooser
// offers.
package pl.aprilapps.easyphotopicker;

public enum ChooserType {
    CAMERA_AND_GALLERY
}
