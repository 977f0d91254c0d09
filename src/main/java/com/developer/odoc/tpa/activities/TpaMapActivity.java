/*
 * Shows a map with one movable marker. The marker starts at the geocoded "Address" extra and moves
 * to wherever the user taps or to the device's own location. Each placement removes the previous
 * marker, reverse-geocodes the point for the marker title and zooms the camera there. mMarker and
 * mMarkerCount are the shared state that keeps a single marker on screen. The my-location control
 * is turned on only when a location permission is granted.
 */
package com.developer.odoc.tpa.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.developer.odoc.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TpaMapActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private String address;
    private ImageView closeBtn;
    private View mapView;
    private static String TAG ="TpaMapActivity";
    private Geocoder geo;
    private LatLng currentLocation;
    /**
     * Counts markers placed so far; addMarkers removes the old marker only once this is above
     * zero.
     */
    private int mMarkerCount=0;
    private Marker mMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_maps);
        Intent intent = getIntent();
        this.address        = intent.getStringExtra("Address");
        // Geocoding runs synchronously here, before the map exists. The result waits in
        // currentLocation until onMapReady and is null when no match is found.
        currentLocation     = getLocationFromAddress(this.address);
        closeBtn            = (ImageView) findViewById(R.id.map_close_icon);
        SupportMapFragment mapFragment  = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);
        // mapView is kept so onMapReady can find the location button inside the fragment's views.
        mapView             = mapFragment.getView();
        //onclick listeners
        closeBtn.setOnClickListener(view->{
            finish();
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
         if(mMap != null) {
             geo = new Geocoder(this, Locale.getDefault());
             if(currentLocation != null){
                 addMarkers(currentLocation);
              }
             // Each tap on the map replaces the current marker with one at the tapped point.
             mMap.setOnMapClickListener(latLng->{
                  addMarkers(latLng);
             });

             // Returning false keeps the map's default marker-click behaviour, which shows the
             // info window and centres on the marker.
             mMap.setOnMarkerClickListener(marker -> {
                 return false;
             });
        }
         // Without fine or coarse permission the method returns here, so my-location and the
         // button changes below are skipped.
         if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
             return;
         }
        // Enable My Location
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Move the Location Button to the bottom
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // The top rule is cleared so the bottom rule alone sets the position; with both rules set,
        // the view would stretch between the parent's top and bottom.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Setting right and bottom Margin
        rlp.setMargins(0, 0, 30, 30);
        // This listener replaces the button's own click handling. A tap drops the marker at the
        // last known fix and does nothing when no fix is available yet.
        locationButton.setOnClickListener(view->{
            Location myLocation = mMap.getMyLocation();
            if (myLocation != null) {
                LatLng currentPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                addMarkers(currentPosition);
            }
        });
    }

    /**
     * The old marker is removed before the reverse lookup. A point with no address therefore
     * leaves no marker, though the camera still moves there at zoom 8. Geocoder or map exceptions
     * are only logged.
     */
    private void addMarkers(LatLng mLatLng) {
        try {
            if(geo == null) geo = new Geocoder(this, Locale.getDefault());
            if(mMarkerCount > 0 && mMarker != null)
                mMarker.remove();
            List<Address> addressList = geo.getFromLocation(mLatLng.latitude, mLatLng.longitude, 1);
            if(addressList.size() > 0){
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(mLatLng)
                        .title("Address:"+addressList.get(0).getAddressLine(0))
                        .icon(BitmapFromVector(TpaMapActivity.this,R.drawable.icon_map_marker)));
                mMarkerCount++;
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mLatLng,8f);
            mMap.animateCamera(update);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    //getting the location from address
    public LatLng getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        LatLng returnedLatLng = null;
        List<Address> address;
        try {
            // Up to five matches are requested and only the first is used. The method returns null
            // when nothing matches or the lookup throws IOException.
            address = coder.getFromLocationName(strAddress,5);
            if (address==null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            returnedLatLng = new LatLng((double) (location.getLatitude()), (double) (location.getLongitude()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return returnedLatLng;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and wraps it as a marker
     * icon.
     */
    private BitmapDescriptor BitmapFromVector(Context context, int vectorResId) {
        // below line is use to generate a drawable.
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // below line is use to set bounds to our vector drawable.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        // below line is use to create a bitmap for our drawable which we have added.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // below line is use to add bitmap in our canvas.
        Canvas canvas = new Canvas(bitmap);
        // below line is use to draw our
        // vector drawable in canvas.
        vectorDrawable.draw(canvas);
        // after generating our bitmap we are returning our bitmap.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

}
