/*
 * Resolves the front and back camera ids by lens facing once, at construction, and keeps which of
 * the two is current. cameraSource is the only state that changes. The constructor and
 * switchCamera both check for a null id, so the current source moves to a side whose id is null
 * only when the requested side's id is also null.
 */
package life.odoc.callkit;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import life.odoc.logger.Log;
import tvi.webrtc.VideoCapturer;

/**
 * The camera the local video track captures from: the front or the back camera, found by lens
 * facing. switchCamera moves to the other one when the device has it.
 */
public class CameraCapturerCompat implements VideoCapturer {

    private static final String TAG = "CallKit:CameraCapturerCompat";

    public enum Source {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    private final String frontCameraId;
    private final String backCameraId;
    private Source cameraSource;

    public CameraCapturerCompat(Context context, Source cameraSource) {
        String front = null;
        String back = null;
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first id found for each facing is kept and later ones are ignored; cameras
            // without a lens-facing value are skipped.
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing == null) continue;
                if (facing == CameraCharacteristics.LENS_FACING_FRONT && front == null) front = id;
                if (facing == CameraCharacteristics.LENS_FACING_BACK && back == null) back = id;
            }
        } catch (CameraAccessException | RuntimeException e) {
            // If the cameras cannot be listed, both ids stay null. The object is still built, and
            // the current source becomes the opposite of the one requested.
            Log.warning(TAG, "Cameras cannot be listed", e);
        }
        frontCameraId = front;
        backCameraId = back;
        // A missing camera falls back to the other one.
        this.cameraSource = getCameraId(cameraSource) != null ? cameraSource : other(cameraSource);
    }

    public void switchCamera() {
        Source next = other(cameraSource);
        // Does nothing when the other side has no camera. For example, a device with only a front
        // camera stays on the front camera.
        if (getCameraId(next) != null) {
            cameraSource = next;
        }
    }

    /**
     * A null result means the device has no camera facing that way.
     */
    private String getCameraId(Source source) {
        return source == Source.FRONT_CAMERA ? frontCameraId : backCameraId;
    }

    private static Source other(Source source) {
        return source == Source.FRONT_CAMERA ? Source.BACK_CAMERA : Source.FRONT_CAMERA;
    }
}
