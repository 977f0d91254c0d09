/*
 * Robolectric tests for PermissionHelper's shared instance. Each test starts a request on a
 * freshly set-up activity and reads back the request code that the shadow activity recorded. It
 * then calls onRequestPermissionsResult by hand with chosen grant results. The callbacks write
 * into local arrays and lists, so the assertions can check which callbacks ran and with what.
 */
package life.odoc.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionHelperTest {

    @Test
    public void resultReachesTheCallbackOfItsRequestWithTheDeniedPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        List<String> denied = new ArrayList<>();
        // This is a one-element array because the anonymous callback can only capture effectively
        // final locals, yet it must record whether allPermissionsGranted ran.
        boolean[] allGranted = {false};
        PermissionHelper.getInstance().requestPermission(activity, asked, new PermissionHelper.Callback() {
            @Override public void permissionsGranted(HashMap<String, Integer> results) { }
            @Override public void somePermissionsDenied(List<String> permissionsDenied) { denied.addAll(permissionsDenied); }
            @Override public void allPermissionsGranted() { allGranted[0] = true; }
            @Override public void allPermissionsRevoked() { }
        });

        // This reads back the code PermissionHelper passed to the activity, so the result below
        // matches this request and its callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grant results line up by index with the requested permissions. CAMERA is granted and
        // RECORD_AUDIO is denied, so the denied list should hold RECORD_AUDIO alone.
        PermissionHelper.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), denied);
        assertTrue(!allGranted[0]);
        // A second result for the same request code reaches no callback.
        PermissionHelper.getInstance().onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Had the callback run again, its two denials would have raised the size from one to
        // three.
        assertEquals(1, denied.size());
    }

    @Test
    public void anInterruptedRequestWithEmptyResultsGrantsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] allGranted = {false};
        PermissionHelper.getInstance().requestPermission(activity, new String[]{Manifest.permission.CAMERA}, new PermissionHelper.Callback() {
            @Override public void permissionsGranted(HashMap<String, Integer> results) { }
            @Override public void somePermissionsDenied(List<String> permissionsDenied) { }
            @Override public void allPermissionsGranted() { allGranted[0] = true; }
            @Override public void allPermissionsRevoked() { }
        });

        // The system cancelled the interaction: both arrays come back empty.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // With zero results, a check that every result is granted would hold vacuously. The
        // assertion below requires that allPermissionsGranted is still not called.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, new String[0], new int[0]);

        assertTrue(!allGranted[0]);
    }
}
