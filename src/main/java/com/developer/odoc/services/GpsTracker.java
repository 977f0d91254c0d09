package com.developer.odoc.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.developer.odoc.R;

import life.odoc.logger.Log;

/**
 * The device's current position for the delivery address map: the newest last-known fix of the
 * enabled network and GPS providers. Callers check location permission before creating it.
 */
public class GpsTracker {

    private static final String TAG = "GpsTracker";
    private final Activity activity;
    private boolean canGetLocation;
    private Location location;

    public GpsTracker(Activity activity) {
        this.activity = activity;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            // An enabled provider is enough: with no fix yet the map starts at 0,0 and offers
            // its own my-location button.
            canGetLocation = true;
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException e) {
                Log.warning(TAG, "No location permission", e);
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Location is off: offers the system's location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.enable_location_message)
                .setPositiveButton(activity.getString(R.string.enable_location_permission, activity.getString(R.string.title_location)),
                        (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.cancel())
                .show();
    }
}
