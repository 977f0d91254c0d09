/*
 * Lets the user pick a delivery point on a Google map and hands it back to a confirmation screen
 * chosen by the quotation's package-selected flag. The arguments supply the quotation request and
 * an optional starting location. Once the map is ready, the starting location, a map tap and the
 * relocated my-location button all go through addMarkers. addMarkers reverse-geocodes the point,
 * moves the single marker and the camera, and records the address and coordinates. Confirm copies
 * the recorded point into the quotation before navigating away, while close navigates away with
 * the quotation unchanged.
 */
package com.developer.odoc.fragments.medicineDelivery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.QuotationRequest;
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

import java.util.List;
import java.util.Locale;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * At most one marker is kept; addMarkers removes this one before placing the next.
     */
    private Marker mMarker;
    private Button confirmBtn;
    private ImageView closeBtn;
    private TextView addressBar;
    private Geocoder geo;
    private LatLng currentLocation;
    private static String TAG = "MapFragment";
    private static String ARGS_QUOTATION = "quotation";
    private static String CURRENT_LOCATION = "currentLocation";
    private QuotationRequest quotationRequest;
    private double latitude, longitude;
    /**
     * Last address line that was resolved. It stays null until a point resolves, and the confirm
     * handler uses that to decide whether to overwrite the quotation.
     */
    private String pickupAddress;
    /**
     * Counts markers placed so far; a value above zero tells addMarkers that a previous marker may
     * need removing.
     */
    private int mMarkerCount=0;
    /**
     * Copied from the quotation: true returns to ConfirmPackageRequestFragment, false to
     * ConfirmQuotationRequestFragment.
     */
    private boolean packageSelected;
    /**
     * Root view of the child map fragment; onMapReady searches it for the location button.
     */
    private View mapView;

    public static MapFragment newInstance(QuotationRequest quotationRequest, LatLng currentLocation) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_QUOTATION, quotationRequest);
        args.putParcelable(CURRENT_LOCATION, currentLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_maps, container, false);
        if(getArguments() != null) {
            currentLocation = getArguments().getParcelable(CURRENT_LOCATION);
            quotationRequest = getArguments().getParcelable(ARGS_QUOTATION);
        }
        closeBtn = view.findViewById(R.id.map_close_icon);
        addressBar = view.findViewById(R.id.address_bar);
        confirmBtn = view.findViewById(R.id.confirm_btn);

        // The map lives in a child SupportMapFragment from the layout. getMapAsync returns at once
        // and calls onMapReady later; until then mMap is null and no marker exists.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapView = mapFragment.getView();
        packageSelected = quotationRequest.getPackageSelected();
        mapFragment.getMapAsync(this);

        closeBtn.setOnClickListener(v -> {
            if (packageSelected) {
                replaceFragment(ConfirmPackageRequestFragment.newInstance(quotationRequest));
            } else {
                replaceFragment(ConfirmQuotationRequestFragment.newInstance(quotationRequest));
            }
        });

        confirmBtn.setOnClickListener(v -> {
            // These hold the last point set by addMarkers (a point with no address is not set).
            // Before any point is set the quotation keeps its own address and coordinates.
            if (pickupAddress != null) {
                quotationRequest.setDeliveryAddress(pickupAddress);
                quotationRequest.setDeliveryLocationLatitude(latitude);
                quotationRequest.setDeliveryLocationLongitude(longitude);
            }
            if (packageSelected) {
                replaceFragment(ConfirmPackageRequestFragment.newInstance(quotationRequest));
            } else {
                replaceFragment(ConfirmQuotationRequestFragment.newInstance(quotationRequest));
            }
        });

        return view;
    }

    public void replaceFragment(Fragment fragment){
        // Removes this fragment and swaps the container's content in two separate transactions,
        // neither added to the back stack, so Back does not lead to the map.
        getFragmentManager().beginTransaction().remove(this).commit();
        getFragmentManager().beginTransaction().replace(R.id.frameLayout,fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the map once it is ready: places the initial marker, adds the click listeners
     * and moves the my-location button to the bottom of the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (mMap != null) {
            // Addresses are looked up in the device's default locale.
            geo = new Geocoder(getActivity(), Locale.getDefault());
            // With no starting location, the map opens without a marker until the user taps.
            if(currentLocation != null)
                addMarkers(currentLocation);
            mMap.setOnMapClickListener(latLng -> {
                addMarkers(latLng);
            });

            // Returning false keeps the map's default marker click handling.
            mMap.setOnMarkerClickListener(marker -> false);
        }
        // The my-location layer needs location permission; ConfirmPackageRequestFragment opens
        // this screen only after both location permissions are granted.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // The button is found by looking up one id inside the map view and then a second id under
        // that view's parent.
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).
                getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // Clearing the top rule and aligning to the parent's bottom moves the button to the bottom
        // edge, with 30-pixel right and bottom margins.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        params.setMargins(0, 0, 30, 30);


        // The button now drops the marker at the device's current fix; a tap before any fix exists
        // does nothing.
        locationButton.setOnClickListener(v -> {
            Location loc = mMap.getMyLocation();
            if (loc!=null) {
                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                addMarkers(latLng);
            }
        });
    }

    private void addMarkers(LatLng latLng) {
        try {
            // Recreated when absent, so this method does not depend on onMapReady having set it.
            if (geo==null) {
                geo = new Geocoder(getActivity(), Locale.getDefault());
            }
            // The old marker is removed before the lookup, so the map shows at most one marker.
            if (mMarkerCount>0 && mMarker!=null) {
               mMarker.remove();
            }
            // Asks for at most one address; its first address line feeds the marker title, the
            // address bar and pickupAddress.
            List<Address> addressList = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
            //setting marker
            if(addressList.size()>0) {

                mMarker=mMap.addMarker( new MarkerOptions()
                        .position(latLng)
                        .title("Address:" + addressList.get(0).getAddressLine(0)).icon(BitmapFromVector(getActivity(), R.drawable.icon_map_marker)));
                mMarkerCount++;
                addressBar.setText(addressList.get(0).getAddressLine(0));
            }
            // locating marker; with no address get(0) throws first, and the previous point stays
            pickupAddress = addressList.get(0).getAddressLine(0);
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            // Centres the camera on the chosen point at zoom level 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            mMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Marker icons need a BitmapDescriptor, so the vector drawable is drawn at its intrinsic size
     * into an ARGB_8888 bitmap.
     */
    private BitmapDescriptor BitmapFromVector(Context context, int vectorResId) {
        // below line is use to generate a drawable.
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // below line is use to set bounds to our vector drawable.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        // below line is use to create a bitmap for our
        // drawable which we have added.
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
