/*
 * Screen that asks the user to grant either location or camera and microphone permissions through
 * the system app settings page. onCreate reads the mapEnablePermission extra to pick the mode,
 * icon and message. onResume also runs after each return from settings; it rechecks the grants and
 * either finishes or updates the prompt text to name what is still missing. The requestpermission
 * view opens the app's details page via gotoPermission.
 */
package com.developer.odoc.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;

import life.odoc.logger.Log;

/*
 * Class Declaration
 * 1. Handle permission request
 * 2. Handle OnResume, view action and button handle click
 */
public class PermissionRequestActivity extends AppCompatActivity {

    private static final String TAG = "PermissionRequestActivity";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.enable_message)
    TextView enable_message;
    @BindView(R.id.requestpermission)
    TextView requestpermission;

    /**
     * False selects the camera and microphone mode. It is set from the intent extra in onCreate,
     * which runs before the first onResume.
     */
    private boolean mapEnablePermission = false;

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Location mode finishes only when both fine and coarse location are granted; if
            // either is missing the location prompt is shown.
            if (mapEnablePermission) {

                if (isPermission(Manifest.permission.ACCESS_FINE_LOCATION) && isPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    finish();
                    CommonFunctions.showActivityAnimation(PermissionRequestActivity.this);
                } else {
                    enable_message.setText(getString(R.string.enable_location_message));
                    requestpermission.setText(getString(R.string.enable_location_permission, getString(R.string.title_location)));
                }

            } else {

                // Order matters: if both are missing the combined camera-and-microphone text is
                // shown, otherwise the single missing one is named, and the screen finishes only
                // when both are granted. For example, camera granted and microphone denied falls
                // through to the third branch.
                if (!isPermission(Manifest.permission.CAMERA) && !isPermission(Manifest.permission.RECORD_AUDIO)) {
                    enable_message.setText(getString(R.string.enable_message, getString(R.string.camnmicro)));
                    requestpermission.setText(getString(R.string.enable_permission, getString(R.string.camnmicro)));

                } else if (!isPermission(Manifest.permission.CAMERA)) {
                    enable_message.setText(getString(R.string.enable_message, getString(R.string.titleCamera)));
                    requestpermission.setText(getString(R.string.enable_permission, getString(R.string.titleCamera)));

                } else if (!isPermission(Manifest.permission.RECORD_AUDIO)) {
                    enable_message.setText(getString(R.string.enable_message, getString(R.string.titleMicrophone)));
                    requestpermission.setText(getString(R.string.enable_permission, getString(R.string.titleMicrophone)));

                } else if (isPermission(Manifest.permission.CAMERA) && isPermission(Manifest.permission.RECORD_AUDIO)) {
                    finish();
                    CommonFunctions.showActivityAnimation(PermissionRequestActivity.this);
                }

            }
        } catch (Exception e) {
            // Any exception while checking grants or setting text is logged, leaving the screen as
            // it is.
            Log.debug(TAG, "Failed to wake up after permission request", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_permission_request);

        // Binding needs the content view set first; it fills toolbar, enable_message and
        // requestpermission and wires the click to gotoPermission.
        ButterKnife.bind(PermissionRequestActivity.this);

        ImageView permissionIcon = findViewById(R.id.permissionIcon);
        TextView permissionMsg = findViewById(R.id.permissionMsg);

        Window window = PermissionRequestActivity.this.getWindow();
        // The flag lets the window draw the status bar background, which setStatusBarColor needs
        // in order to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(PermissionRequestActivity.this, R.color.colorPrimaryDarkSignupPhase1));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        if (getIntent().getExtras() != null) {
            // Missing extras or a missing key leave the default false, that is, camera and
            // microphone mode.
            mapEnablePermission = getIntent().getExtras().getBoolean("mapEnablePermission", false);
        }

        if (mapEnablePermission) {
            permissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_map_marker));
            permissionMsg.setText(getString(R.string.allow_location));
        } else {
            permissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.video_camera));
            permissionMsg.setText(getString(R.string.receive_call));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle pressing the back button in the action bar
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow closes this screen without checking permissions.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Open the Permission Detail Page to Check the Permissions
     */
    @OnClick(R.id.requestpermission)
    public void gotoPermission() {
        // Opens this app's entry in system settings, where the user grants permissions manually;
        // onResume then rechecks on return.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                   Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Check whether a permission is granted.
     *
     * @param permission Permission to be checked.
     * @return Boolean to check whether the Permission is provided or not.
     */
    private boolean isPermission(String permission) {
        // Checks the permission for this process or, during an incoming IPC, for the calling one;
        // only PERMISSION_GRANTED counts as true.
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
