/*
 * Shows the chosen partner package before an order is placed and collects a delivery address for
 * it. The quotation request arrives as a fragment argument. The package details come from the
 * DeliveryPartnerRepository singleton, and both must be non-null by the time the view is built.
 * The address can be typed in or picked on MapFragment, which opens only while location permission
 * is held and receives the quotation with any typed address already copied in. Confirming posts a
 * medicine delivery request and then patches it using the returned id; a confirmed status leads to
 * PackageRequestConfirmedFragment with the returned order id.
 */
package com.developer.odoc.fragments.medicineDelivery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.developer.odoc.R;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;
import com.developer.odoc.newflow.model.PartnerPackage;
import com.developer.odoc.newflow.model.QuotationRequest;
import com.developer.odoc.newflow.repositories.DeliveryPartnerRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.services.GpsTracker;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

public class ConfirmPackageRequestFragment extends Fragment {
    /**
     * Read from the repository singleton in onCreateView rather than from the arguments, so it
     * holds whatever package the repository currently has.
     */
    private PartnerPackage partnerPackage;
    /**
     * Passed between this screen and MapFragment; the delivery address and coordinates set on one
     * screen reach the other through this object.
     */
    private QuotationRequest quotationRequest;
    private Button confirmBtn;
    private ImageButton backButton;
    private EditText addressInput;
    private LatLng currentLocation;
    /**
     * Bundle key shared by newInstance and onCreateView.
     */
    private static String ARGS_QUOTATION = "quotation";
    private GpsTracker gpsTracker;
    private static String TAG = "ConfirmPackageRequestFragment";
    private LinearLayout selectFromMap;
    private double latitude, longitude;
    private TextView tvConfirmPackageRequestTitle, tvPackageTitle, tvPackageSubtitle, tvPackagePrice;
    private TextView tvPackageNote, tvCollectionPolicy, tvDisclaimerText;
    /**
     * The quotation is parcelled into the argument bundle so that a recreated fragment can read it
     * back in onCreateView.
     */
    public static ConfirmPackageRequestFragment newInstance(QuotationRequest quotationRequest) {
        ConfirmPackageRequestFragment fragment = new ConfirmPackageRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_QUOTATION, quotationRequest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getArguments() != null) {
            quotationRequest = getArguments().getParcelable(ARGS_QUOTATION);
        }
        partnerPackage = DeliveryPartnerRepository.getInstance().getPartnerPackage();
        View view = inflater.inflate(R.layout.confirm_package_request, container, false);

        tvConfirmPackageRequestTitle = view.findViewById(R.id.confirm_package_request_title);
        tvPackageTitle = view.findViewById(R.id.package_title);
        tvPackageSubtitle = view.findViewById(R.id.package_subtitle);
        tvPackagePrice = view.findViewById(R.id.package_price);
        tvPackageNote = view.findViewById(R.id.package_note);
        tvCollectionPolicy = view.findViewById(R.id.collection_policy);
        tvDisclaimerText = view.findViewById(R.id.disclaimer_text);

        backButton = view.findViewById(R.id.confirm_package_request_btn_back);
        addressInput = view.findViewById(R.id.confirm_package_request_address_input);
        confirmBtn = view.findViewById(R.id.confirm_package_request_confirm_button);
        selectFromMap = view.findViewById(R.id.select_from_map);

        // The map is reached in one of two ways: directly when both location permissions are
        // already held, or through PermissionHelper's callback once they are granted. Both ways
        // run the same steps.
        selectFromMap.setOnClickListener(v -> {
            if(checkPermissionForMap()) {
                // When canGetLocation fails, the tracker's settings alert is shown and the map is
                // not opened.
                gpsTracker = new GpsTracker(getActivity());
                if (gpsTracker.canGetLocation()) {
                    // Only a non-blank typed address is copied, but the untrimmed text is what
                    // gets stored. When MapFragment rebuilds this screen from the same quotation,
                    // the address is written back into the input further down.
                    if (addressInput.getText().toString().trim().length() > 0) {
                        quotationRequest.setDeliveryAddress(addressInput.getText().toString());
                    }
                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();
                    // The tracker's current fix becomes the map's starting marker position.
                    currentLocation = new LatLng(latitude, longitude);
                    replaceFragment(MapFragment.newInstance(quotationRequest, currentLocation));
                } else {
                    gpsTracker.showSettingsAlert();
                }
            }else {

                // Both fine and coarse location are requested because checkPermissionForMap
                // requires both.
                String[] permissions = new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };

                PermissionHelper.getInstance().requestPermission(getActivity(), permissions, new PermissionHelper.Callback() {
                    @Override
                    public void allPermissionsGranted() {

                        gpsTracker = new GpsTracker(getActivity());
                        if (gpsTracker.canGetLocation()) {
                            if (addressInput.getText().toString().trim().length()>0) {
                                quotationRequest.setDeliveryAddress(addressInput.getText().toString());
                            }
                            double latitude = gpsTracker.getLatitude();
                            double longitude = gpsTracker.getLongitude();
                            currentLocation = new LatLng(latitude, longitude);
                            replaceFragment(MapFragment.newInstance(quotationRequest, currentLocation));
                        } else {
                            gpsTracker.showSettingsAlert();
                        }
                    }

                    @Override
                    public void allPermissionsRevoked() {

                        // Both refusal callbacks send the user to PermissionRequestActivity with
                        // the mapEnablePermission flag; if starting it fails, the failure is only
                        // logged.
                        try {
                            Intent in = new Intent(getActivity(), PermissionRequestActivity.class);
                            in.putExtra("mapEnablePermission",true);
                            startActivity(in);
                        }catch (Exception e) {
                            Log.debug(TAG, e.toString());
                        }
                    }

                    // Per-permission results are ignored; allPermissionsGranted does the work.
                    @Override
                    public void permissionsGranted(HashMap<String, Integer> permissions) {

                    }

                    @Override
                    public void somePermissionsDenied(List<String> permissionsNeeded) {
                        try {
                            Intent in = new Intent(getActivity(), PermissionRequestActivity.class);
                            in.putExtra("mapEnablePermission",true);
                            startActivity(in);
                        } catch (Exception e) {
                            Log.debug(TAG, e.toString());
                        }
                    }
                });
            }

        });

        tvConfirmPackageRequestTitle.setText(partnerPackage.getPreConfirmationTitle());
        tvPackageTitle.setText(partnerPackage.getTitle());
        tvPackageSubtitle.setText(partnerPackage.getSubTitle());
        tvPackagePrice.setText(partnerPackage.getPrice());
        tvPackageNote.setText(partnerPackage.getPreConfirmationNote());
        tvDisclaimerText.setText(partnerPackage.getPreConfirmationDisclaimer());
        // The fromHtml overload that takes a mode flag exists from API 24 on; older versions use
        // the single-argument form, which parses like legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvCollectionPolicy.setText(Html.fromHtml(partnerPackage.getPreConfirmationDescription(),Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvCollectionPolicy.setText(Html.fromHtml(partnerPackage.getPreConfirmationDescription()));
        }

        // The button starts out disabled and half transparent (alpha 128 of 255). The watcher
        // below switches both states whenever the text goes between empty and non-empty.
        confirmBtn.setClickable(false);
        confirmBtn.getBackground().setAlpha(128);
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts as content here, including a single space.
                if (s.length() > 0) {
                    confirmBtn.setClickable(true);
                    confirmBtn.getBackground().setAlpha(255);

                } else {
                    confirmBtn.setClickable(false);
                    confirmBtn.getBackground().setAlpha(128);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmBtn.setOnClickListener(v -> {
            String deliveryAddress = addressInput.getText().toString();
            // The click handler checks for emptiness again, so an empty field never reaches the
            // request call.
            if (!deliveryAddress.isEmpty()) {
                // The quotation's prescription file URL and the package's health partner id are
                // sent along with the typed address.
                postMedicineDeliveryRequest(quotationRequest.getFileUrl(), partnerPackage.getHealthPartner().getId(), deliveryAddress);
            }
        });

        // The text is set after the watcher is registered, so onTextChanged fires and an address
        // coming back from the map enables the button straight away.
        if (quotationRequest.getDeliveryAddress()!=null) {
            addressInput.setText(quotationRequest.getDeliveryAddress());
        }

        backButton.setOnClickListener(v -> getActivity().onBackPressed());

        return view;
    }

    /**
     * Replaces the frameLayout container and adds the transaction to the back stack, so Back
     * returns to this screen.
     */
    public void replaceFragment(Fragment fragment){
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the back stack.
        AnalyticsSingleton.getInstance().logGeneralEvent("confirm_quotation");
    }

    /**
     * Second step: only a response whose status is "confirmed" moves on to
     * PackageRequestConfirmedFragment. Any other status dismisses the progress bar with an error.
     */
    private void patchMedicineDeliveryRequest(int requestId, String requestedPrescriptionOrderId) {
        DeliveryPartnerRepository.getInstance().patchMedicineDeliveryRequest(getActivity(), requestId, new Repository.Callback<MedicineDeliveryRequest>() {
            @Override
            public void onSuccess(MedicineDeliveryRequest response) {
                if (response.getStatus().equals("confirmed")) {
                    // Only partners whose integration type is oPharma also send the CleverTap
                    // order-placed event.
                    if (partnerPackage.getHealthPartner().getIntegrationType().equals("oPharma")) {
                        CleverTapSingleton.getInstance().sendOpharmaEvents("Order placed");
                    }
                    CommonFunctions.destroyProgressBar();
                    // The order id passed in from the post response is what the confirmation
                    // screen displays.
                    replaceFragment(PackageRequestConfirmedFragment.newInstance(requestedPrescriptionOrderId));
                } else {
                    CommonFunctions.destroyProgressBar();
                    Toast.makeText(getActivity(), com.developer.odoc.R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                CommonFunctions.destroyProgressBar();
                Log.error(TAG, error);
                Toast.makeText(getActivity(), com.developer.odoc.R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.error(TAG, "Exception", e);

                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), com.developer.odoc.R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * First step: creates the request. Each failure path clears the progress bar and shows the
     * server-error toast. Success hands off to patchMedicineDeliveryRequest, which clears the bar
     * on each of its own outcomes.
     */
    private void postMedicineDeliveryRequest(String file, int partnerId, String deliveryAddress) {
        DeliveryPartnerRepository.getInstance().postMedicineDeliveryRequest(getActivity(), file, partnerId, deliveryAddress, quotationRequest, new Repository.Callback<MedicineDeliveryRequest>() {
            @Override
            public void onSuccess(MedicineDeliveryRequest response) {
                // The new request's numeric id drives the patch call; its order id is only carried
                // through for display.
                patchMedicineDeliveryRequest(response.getId(), response.getOrderId());
            }

            @Override
            public void onFail(String error) {
                CommonFunctions.destroyProgressBar();
                Log.error(TAG, error);
                Toast.makeText(getActivity(), com.developer.odoc.R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.error(TAG, "Exception", e);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), com.developer.odoc.R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Checking Permissions

    private boolean checkPermissionForMap() {
        // Both fine and coarse location must be granted; if either is missing, the method returns
        // false and the click handler takes the request path.
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int res = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && res == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
