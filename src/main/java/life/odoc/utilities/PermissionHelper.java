/*
 * Checks and requests runtime permissions and sends each system result back to the callback that
 * asked for it. requestPermission stores the callback under a fresh request code and passes that
 * code to the system. The activity must forward its results to onRequestPermissionsResult, which
 * removes the callback by that code and reports the outcome. The overlay permission is read from
 * system settings rather than from the runtime grant check.
 */
package life.odoc.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionHelper {
    private static final PermissionHelper instance = new PermissionHelper();
    /**
     * Maps a permission to the string resource shown when the system says a rationale is due.
     * Permissions without an entry get no dialog.
     */
    private static final Map<String, Integer> PERMISSION_REASON_STRINGS = Map.ofEntries(
            Map.entry(Manifest.permission.CAMERA, R.string.permission_camera_reason),
            Map.entry(Manifest.permission.RECORD_AUDIO, R.string.permission_audio_reason),
            Map.entry(Manifest.permission.MODIFY_AUDIO_SETTINGS, R.string.permission_audio_settings_reason),
            Map.entry(Manifest.permission.SYSTEM_ALERT_WINDOW, R.string.permission_overlay_reason),
            Map.entry(Manifest.permission.READ_CALENDAR, R.string.permission_read_calendar_reason),
            Map.entry(Manifest.permission.WRITE_CALENDAR, R.string.permission_write_calendar_reason),
            Map.entry(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_coarse_location_reason),
            Map.entry(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_fine_location_reason)
    );
    /**
     * Each entry lives from request until its result arrives, and removal on delivery means a
     * callback fires at most once.
     */
    private final Map<Integer, Callback> permissionCallbacks = new Hashtable<>();
    private final AtomicInteger requestCodes = new AtomicInteger(0);

    private PermissionHelper() {

    }

    public static PermissionHelper getInstance() {
        return instance;
    }

    public boolean isPermissionGranted(Context c, String permission) {
        // Special case for "draw on top"
        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return Settings.canDrawOverlays(c);
        }
        return ContextCompat.checkSelfPermission(c, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity a, String[] permissions, Callback callback) {
        List<String> rv = new ArrayList<>();

        for (String permission : permissions) {
            if (!isPermissionGranted(a, permission)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(a, permission)) {
                    if (PERMISSION_REASON_STRINGS.containsKey(permission)) {
                        // The dialog does not block, so the system request below goes out at once
                        // while it is showing.
                        new AlertDialog.Builder(a)
                                .setMessage(PERMISSION_REASON_STRINGS.get(permission))
                                .show();
                    }
                }
                rv.add(permission);
            }
        }

        // The counter yields 0, 1, 2 and so on, so concurrent requests never share a code.
        int requestCode = requestCodes.getAndIncrement();
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(a, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A code that is unknown or already handled finds no callback and is ignored.
        Callback callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            HashMap<String, Integer> results = new HashMap<>();
            List<String> missingPermission = new ArrayList<>();
            // An empty result, as when the request is cancelled, starts false. The callback then
            // gets an empty map followed by somePermissionsDenied with an empty list.
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                results.put(permissions[i], grantResults[i]);
                allGranted = allGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    missingPermission.add(permissions[i]);
                }
            }
            // Called first with every permission's status, denied ones included. Exactly one of
            // the two calls below follows.
            callback.permissionsGranted(results);
            if (allGranted) {
                callback.allPermissionsGranted();
            } else {
                callback.somePermissionsDenied(missingPermission);
            }
        }
    }

    public interface Callback {
        void permissionsGranted(HashMap<String, Integer> results);
        void somePermissionsDenied(List<String> permissionsDenied);
        void allPermissionsGranted();
        void allPermissionsRevoked();
    }
}
