/*
 * Shows the final confirmation screen for a quotation request and, on confirm, sends it to the
 * delivery partner through the repository. The partner's integration type picks one of three
 * layouts: oLab (address only), oPharma (address plus delivery method) or a plain partner
 * description for any other type. The QuotationRequest passed in through the arguments is the
 * shared state: the listeners write the typed address and the delivery-method flags into it and
 * hand it to MapFragment, so the screen can rebuild its choices when the user comes back. A
 * confirm in the first two layouts posts a new request and then patches it, while the third layout
 * only patches the existing one. A "confirmed" patch then shows QuotationRequestConfirmedFragment,
 * with a put call first when the request has a consultation id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.developer.odoc.R;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;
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

public class ConfirmQuotationRequestFragment extends Fragment {
    /**
     * Log tag used by every Log call in this class.
     */
    private static String TAG = "ConfirmQuotationRequestFragment";
    /**
     * Bundle key under which newInstance stores the QuotationRequest and onCreateView reads it
     * back.
     */
    private static String ARGS_QUOTATION = "quotation";

    private ImageView imageView;
    private Button confirmBtn;
    private ImageButton backButton;
    private EditText addressInput;
    private TextView addressTitle, deliveryDetailsInfo, deliveryMethodTitle;
    private TextView uiTitle, disclaimer, standardDeliveryFeeTV;
    private View topSeparator;
    private LinearLayout selectFromMap, deliveryMethodLayout, standardDeliveryMethodLayout;

    private GpsTracker gpsTracker;
    /**
     * Built from the GPS fix just before MapFragment is opened, which receives it as its starting
     * point.
     */
    private LatLng currentLocation;
    private double latitude;
    private double longitude;
    /**
     * Read from the arguments in onCreateView. Listeners change its address and delivery-method
     * flags, and it is passed on to MapFragment and the confirmed fragment, so these values
     * outlive this view.
     */
    private QuotationRequest quotationRequest;
    /**
     * Id and order id of the request as it arrived; only the plain-partner layout uses them, to
     * patch that request directly.
     */
    private int requestedPrescriptionId;
    private String requestedPrescriptionOrderId;

    /**
     * Whether standard delivery is selected. updateOnAddress and both confirm handlers read it, so
     * for a non-oLab type the confirm button stays disabled while it is false.
     */
    private boolean standardDeliveryMethod = false;

    /**
     * Create the fragment with this factory. onCreateView needs the parcelable under
     * ARGS_QUOTATION, and every branch dereferences quotationRequest.
     */
    public static ConfirmQuotationRequestFragment newInstance(QuotationRequest quotation) {
        ConfirmQuotationRequestFragment fragment = new ConfirmQuotationRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_QUOTATION, quotation);
        fragment.setArguments(args);
        return fragment;
    }

    public ConfirmQuotationRequestFragment() {}

    /**
     * Bound to the same disclaimer_text view as disclaimer in the oPharma layout, so the formatted
     * text set through it replaces the plain text set earlier.
     */
    private TextView opharmaDisclaimer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Without arguments quotationRequest stays null, and the integration-type reads below need
        // it, so newInstance is a precondition for this screen.
        if (getArguments() != null) {
            quotationRequest = getArguments().getParcelable(ARGS_QUOTATION);
            requestedPrescriptionId = quotationRequest.getId();
            requestedPrescriptionOrderId = quotationRequest.getOrderId();
        }
        View view;

        // equals is called on the getter's result, so the integration type must be non-null. The
        // two flags pick the layout below, and any other value falls through to the plain-partner
        // layout.
        final boolean integrationTypeIsLab = quotationRequest
                .getDeliveryPartnerIntegrationType()
                .equals("oLab");

        final boolean integrationTypeIsPharma = quotationRequest
                .getDeliveryPartnerIntegrationType()
                .equals("oPharma");


        // oLab layout: the address is collected for sample collection, and the delivery-method
        // views are hidden.
        if (integrationTypeIsLab) {
            view = inflater.inflate(R.layout.delivery_payment_details, container, false);

            uiTitle = view.findViewById(R.id.delivery_payment_details_title);
            selectFromMap = view.findViewById(R.id.select_from_map);
            topSeparator = view.findViewById(R.id.top_separator);
            deliveryMethodTitle = view.findViewById(R.id.select_delivery_method_title);
            addressTitle = view.findViewById(R.id.delivery_payment_details_sub_title);
            deliveryMethodLayout = view.findViewById(R.id.delivery_method_layout);

            disclaimer = view.findViewById(R.id.disclaimer_text);
            backButton = view.findViewById(R.id.delivery_payment_details_btn_back);
            confirmBtn = view.findViewById(R.id.delivery_payment_details_confirm_button);
            addressInput = view.findViewById(R.id.delivery_payment_details_address_input);

            standardDeliveryFeeTV = view.findViewById(R.id.standard_delivery_fee);
            standardDeliveryMethodLayout = view.findViewById(R.id.standard_delivery_method_layout);

            // The partner's pre-confirmation text is shown as given, with no HTML parsing, unlike
            // the oPharma layout.
            disclaimer.setText(quotationRequest.getDeliveryPartnerPreConfirmationText());

            if (quotationRequest.getDeliveryPartnerIntegrationType().equals("oLab")) {
                uiTitle.setText(getString(R.string.sample_collection_title));
                addressTitle.setText(getString(R.string.sample_collection_address));

                // for oLab partner, hide the select delivery method views
                deliveryMethodTitle.setVisibility(View.GONE);
                deliveryMethodLayout.setVisibility(View.GONE);
                topSeparator.setVisibility(View.GONE);
            } else {
                uiTitle.setText(getString(R.string.delivery_payment_title));
                addressTitle.setText(getString(R.string.title_delivery_address));
                deliveryMethodTitle.setVisibility(View.VISIBLE);
                deliveryMethodLayout.setVisibility(View.VISIBLE);
                topSeparator.setVisibility(View.VISIBLE);
            }

            // When the fee is null, the text view keeps whatever the layout defines.
            if (quotationRequest.getStandardDeliveryFee() != null) {
                standardDeliveryFeeTV.setText(quotationRequest.getStandardDeliveryFee());
            }

            // The map opens only once both location permissions are granted and GpsTracker reports
            // it can get a location; otherwise the settings alert is shown. Any non-blank typed
            // address is saved into quotationRequest first, because this view is replaced and the
            // address is restored from there on return.
            selectFromMap.setOnClickListener(v -> {
                if (checkPermissionForMap()) {
                    gpsTracker = new GpsTracker(getActivity());
                    if (gpsTracker.canGetLocation()) {

                        if (addressInput.getText().toString().trim().length() > 0)
                            quotationRequest.setDeliveryAddress(addressInput.getText().toString());

                        double latitude = gpsTracker.getLatitude();
                        double longitude = gpsTracker.getLongitude();

                        currentLocation = new LatLng(latitude, longitude);

                        // replaceFragment adds this to the back stack, so going back re-runs
                        // onCreateView, which rebuilds the state from quotationRequest.
                        replaceFragment(MapFragment.newInstance(quotationRequest, currentLocation));

                    } else {
                        gpsTracker.showSettingsAlert();
                    }
                } else {
                    // Asks for both location permissions at once. The helper reports the outcome
                    // through the callback below, relayed by onRequestPermissionsResult.
                    String requestPermissions[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    PermissionHelper.getInstance().requestPermission(getActivity(), requestPermissions, new PermissionHelper.Callback() {
                        @Override
                        public void allPermissionsGranted() {
                            gpsTracker = new GpsTracker(getActivity());
                            if (gpsTracker.canGetLocation()) {
                                if (addressInput.getText().toString().trim().length() > 0)
                                    quotationRequest.setDeliveryAddress(addressInput.getText().toString());

                                double latitude = gpsTracker.getLatitude();
                                double longitude = gpsTracker.getLongitude();

                                currentLocation = new LatLng(latitude, longitude);

                                replaceFragment(MapFragment.newInstance(quotationRequest, currentLocation));

                            } else {
                                gpsTracker.showSettingsAlert();
                            }
                        }

                        @Override
                        public void permissionsGranted(HashMap<String, Integer> result) {

                        }

                        @Override
                        public void allPermissionsRevoked() {
                            try {
                                Intent intent = new Intent(getActivity(), PermissionRequestActivity.class);
                                intent.putExtra("mapEnablePermission", true);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                            }
                        }

                        @Override
                        public void somePermissionsDenied(List<String> revokedPermissions) {
                            try {
                                Intent intent = new Intent(getActivity(), PermissionRequestActivity.class);
                                intent.putExtra("mapEnablePermission", true);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                            }
                        }
                    });
                }

            });

            // The button tracks the text as it changes. Non-empty text defers to updateOnAddress,
            // which also checks the delivery method. Clearing the field (length 0) dims the button
            // to alpha 128 and makes it unclickable.
            addressInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        updateOnAddress();
                    } else {
                        confirmBtn.setClickable(false);
                        confirmBtn.getBackground().setAlpha(128);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The row toggles standard delivery. Selecting it records both flags in
            // quotationRequest so they survive a trip to the map, then enables confirm only if an
            // address is typed. Deselecting always disables confirm, whatever the address.
            standardDeliveryMethodLayout.setOnClickListener(v -> {
                if (!standardDeliveryMethod) {
                    standardDeliveryMethod = true;
                    standardDeliveryMethodLayout.setSelected(true);
                    quotationRequest.setDeliveryMethodsClicked(true);
                    quotationRequest.setStandardDeliverySelected(true);
                    updateOnDeliveryMethod();
                } else {
                    standardDeliveryMethod = false;
                    standardDeliveryMethodLayout.setSelected(false);
                    quotationRequest.setDeliveryMethodsClicked(false);
                    quotationRequest.setStandardDeliverySelected(false);
                    confirmBtn.setClickable(false);
                    confirmBtn.getBackground().setAlpha(128);
                }
            });

            // The button starts dimmed at 128 of 255 alpha. The click handler checks for an empty
            // address itself, so an empty field never sends a request.
            confirmBtn.setClickable(false);
            confirmBtn.getBackground().setAlpha(128);
            confirmBtn.setOnClickListener(v -> {

                // An oPharma type needs standard delivery selected, and an oLab type needs only
                // the address. The raw text is sent untrimmed, so an address of only spaces passes
                // the isEmpty check.
                String address = addressInput.getText().toString();

                if (!address.isEmpty()) {
                    boolean condition1 = quotationRequest.getDeliveryPartnerIntegrationType().equals("oPharma") && standardDeliveryMethod;
                    boolean condition2 = quotationRequest.getDeliveryPartnerIntegrationType().equals("oLab");

                    if (condition1) {
                        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
                        postMedicineDeliveryRequest(quotationRequest.getFileUrl(), quotationRequest.getDeliveryPartnerId(), address);
                    }
                    if (condition2) {
                        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
                        postMedicineDeliveryRequest(quotationRequest.getFileUrl(), quotationRequest.getDeliveryPartnerId(), address);
                    }
                }
            });


            // DeliveryMethodsClicked is true only after the user has selected the row, so on
            // return the saved selection is restored. A first visit instead marks standard
            // delivery as selected in quotationRequest but leaves the local flag false.
            if (quotationRequest.getDeliveryMethodsClicked()) {
                if (quotationRequest.getStandardDeliverySelected()) {
                    standardDeliveryMethod = true;
                    standardDeliveryMethodLayout.setSelected(true);
                } else {
                    standardDeliveryMethod = false;
                    standardDeliveryMethodLayout.setSelected(false);
                }
                if (addressInput.getText().toString().isEmpty()) {
                    confirmBtn.setClickable(false);
                    confirmBtn.getBackground().setAlpha(128);
                } else {
                    confirmBtn.setClickable(true);
                    confirmBtn.getBackground().setAlpha(255);
                }
            } else {
                quotationRequest.setStandardDeliverySelected(true);
            }

            // Restores an address saved before opening the map. setText fires the watcher too, and
            // the explicit updateOnAddress call then sets the button state from the restored
            // selection.
            if (quotationRequest.getDeliveryAddress() != null) {
                addressInput.setText(quotationRequest.getDeliveryAddress());
                updateOnAddress();
            }
        } else if (integrationTypeIsPharma) {
            //==================== START OPHARMA =========================//
            view = inflater.inflate(R.layout.opharma_delivery_details, container, false);
            // oPharma layout: the views are bound by the same ids as in the oLab layout, apart
            // from the delivery details text.
            selectFromMap = view.findViewById(R.id.select_from_map);
            topSeparator = view.findViewById(R.id.top_separator);
            deliveryMethodTitle = view.findViewById(R.id.select_delivery_method_title);
            addressTitle = view.findViewById(R.id.delivery_payment_details_sub_title);
            deliveryDetailsInfo = view.findViewById(R.id.delivery_details_info);
            disclaimer = view.findViewById(R.id.disclaimer_text);
            backButton = view.findViewById(R.id.delivery_payment_details_btn_back);
            confirmBtn = view.findViewById(R.id.delivery_payment_details_confirm_button);
            addressInput = view.findViewById(R.id.delivery_payment_details_address_input);

            opharmaDisclaimer = view.findViewById(R.id.disclaimer_text);

            disclaimer.setText(quotationRequest.getDeliveryPartnerPreConfirmationText());
            addressTitle.setText(getString(R.string.title_delivery_address));
            deliveryMethodTitle.setVisibility(View.VISIBLE);
            topSeparator.setVisibility(View.VISIBLE);
            // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
            // one-argument form, which the platform marks deprecated from N on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deliveryDetailsInfo.setText(Html.fromHtml(quotationRequest.getSummary(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                deliveryDetailsInfo.setText(Html.fromHtml(quotationRequest.getSummary()));
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The format string takes the pre-confirmation text and the partner's contact
                // number, in that order, and the result is parsed as HTML.
                opharmaDisclaimer.setText(Html.fromHtml(String.format(getString(R.string.opharma_disclaimer_info), quotationRequest.getDeliveryPartnerPreConfirmationText(), quotationRequest.getDeliveryPartnerContactNumber()), Html.FROM_HTML_MODE_LEGACY));
            } else {
                opharmaDisclaimer.setText(Html.fromHtml(String.format(getString(R.string.opharma_disclaimer_info), quotationRequest.getDeliveryPartnerPreConfirmationText(), quotationRequest.getDeliveryPartnerContactNumber())));
            }

            selectFromMap.setOnClickListener(v -> {
                if (checkPermissionForMap()) {
                    gpsTracker = new GpsTracker(getActivity());
                    if (gpsTracker.canGetLocation()) {

                        if (addressInput.getText().toString().trim().length() > 0)
                            quotationRequest.setDeliveryAddress(addressInput.getText().toString());

                        double latitude = gpsTracker.getLatitude();
                        double longitude = gpsTracker.getLongitude();

                        currentLocation = new LatLng(latitude, longitude);

                        replaceFragment(MapFragment.newInstance(quotationRequest, currentLocation));

                    } else {
                        gpsTracker.showSettingsAlert();
                    }
                } else {
                    String requestPermissions[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    PermissionHelper.getInstance().requestPermission(getActivity(), requestPermissions, new PermissionHelper.Callback() {
                        @Override
                        public void allPermissionsGranted() {
                            gpsTracker = new GpsTracker(getActivity());
                            if (gpsTracker.canGetLocation()) {
                                if (addressInput.getText().toString().trim().length() > 0)
                                    quotationRequest.setDeliveryAddress(addressInput.getText().toString());

                                double latitude = gpsTracker.getLatitude();
                                double longitude = gpsTracker.getLongitude();

                                currentLocation = new LatLng(latitude, longitude);

                                replaceFragment(MapFragment.newInstance(quotationRequest, currentLocation));

                            } else {
                                gpsTracker.showSettingsAlert();
                            }
                        }

                        @Override
                        public void permissionsGranted(HashMap<String, Integer> result) {

                        }

                        @Override
                        public void allPermissionsRevoked() {
                            try {
                                Intent intent = new Intent(getActivity(), PermissionRequestActivity.class);
                                intent.putExtra("mapEnablePermission", true);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                            }
                        }

                        @Override
                        public void somePermissionsDenied(List<String> revokedPermissions) {
                            try {
                                Intent intent = new Intent(getActivity(), PermissionRequestActivity.class);
                                intent.putExtra("mapEnablePermission", true);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                            }
                        }
                    });
                }

            });

            // Same button logic as in the oLab layout; for oPharma, updateOnAddress also requires
            // standardDeliveryMethod.
            addressInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        updateOnAddress();
                    } else {
                        confirmBtn.setClickable(false);
                        confirmBtn.getBackground().setAlpha(128);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The button starts disabled; with the default selection set below, typing or
            // restoring an address enables it.
            confirmBtn.setClickable(false);
            confirmBtn.getBackground().setAlpha(128);
            // In this layout the integration type is oPharma, so a request is sent only when the
            // address is non-empty and standardDeliveryMethod is true.
            confirmBtn.setOnClickListener(v -> {

                String address = addressInput.getText().toString();

                if (!address.isEmpty()) {
                    boolean condition1 = quotationRequest.getDeliveryPartnerIntegrationType().equals("oPharma") && standardDeliveryMethod;
                    boolean condition2 = quotationRequest.getDeliveryPartnerIntegrationType().equals("oLab");

                    if (condition1) {
                        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
                        postMedicineDeliveryRequest(quotationRequest.getFileUrl(), quotationRequest.getDeliveryPartnerId(), address);
                    }
                    if (condition2) {
                        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
                        postMedicineDeliveryRequest(quotationRequest.getFileUrl(), quotationRequest.getDeliveryPartnerId(), address);
                    }
                }
            });

            // Restores the saved selection when the row was clicked before; an empty address keeps
            // the button dimmed.
            if (quotationRequest.getDeliveryMethodsClicked()) {
                if (quotationRequest.getStandardDeliverySelected()) {
                    standardDeliveryMethod = true;
                    standardDeliveryMethodLayout.setSelected(true);
                } else {
                    standardDeliveryMethod = false;
                    standardDeliveryMethodLayout.setSelected(false);
                }
                if (addressInput.getText().toString().isEmpty()) {
                    confirmBtn.setClickable(false);
                    confirmBtn.getBackground().setAlpha(128);
                } else {
                    confirmBtn.setClickable(true);
                    confirmBtn.getBackground().setAlpha(255);
                }
            } else {
                // Unlike the oLab layout, the local flag is also set here, so on a first visit
                // typing any address enables confirm without touching the method row.
                quotationRequest.setStandardDeliverySelected(true);
                standardDeliveryMethod = true;
            }

            // Restores an address saved before a trip to the map and recomputes the button state
            // from it.
            if (quotationRequest.getDeliveryAddress() != null) {
                addressInput.setText(quotationRequest.getDeliveryAddress());
                updateOnAddress();
            }

            //==================== END OPHARMA ============================//
        } else {
            //==================== Start Other Medicine/Lab ===================//
            view = inflater.inflate(R.layout.confirm_quotation_request, container, false);
            imageView = view.findViewById(R.id.center_image);

            // A "medicineDelivery" partner type gets the prescription image, and every other
            // partner type gets the microscope image.
            if (quotationRequest.getDeliveryPartnerType().equals("medicineDelivery")) {
                loadTopImage(R.drawable.prescription);
            } else {
                loadTopImage(R.drawable.microscope);
            }

            confirmBtn = view.findViewById(R.id.confirm_quotation_confirm_button);
            backButton = view.findViewById(R.id.confirm_quotation_btn_back);
            TextView partnerDescription = view.findViewById(R.id.partner_description);
            TextView preConfirmationText = view.findViewById(R.id.confirm_quotation_pre_confirmation_text);
            // A local view, separate from the disclaimer field, used only in this layout.
            TextView disclaimer = view.findViewById(R.id.disclaimer_text);

            // The disclaimer string takes two arguments, and the partner name is passed for both.
            disclaimer.setText(getString(R.string.disclaimer_text,
                    quotationRequest.getDeliveryPartnerName(),
                    quotationRequest.getDeliveryPartnerName()));

            partnerDescription.setText(quotationRequest.getDeliveryPartnerDescription());
            preConfirmationText.setText(quotationRequest.getDeliveryPartnerPreConfirmationText());

            // Patches the request identified by the ids read from the arguments; there is no post
            // step here.
            confirmBtn.setOnClickListener(v -> {
                CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
                patchMedicineDeliveryRequest(requestedPrescriptionId, requestedPrescriptionOrderId);
            });
        }
        // Shared by all three layouts, since each branch binds backButton.
        backButton.setOnClickListener(v -> getActivity().onBackPressed());

        return view;
    }

    /**
     * Enables confirm for oLab as soon as this is called, and for other types only when standard
     * delivery is selected. Callers check for a non-empty address before calling it.
     */
    private void updateOnAddress() {
        if (quotationRequest.getDeliveryPartnerIntegrationType().equals("oLab")) {
            confirmBtn.setClickable(true);
            confirmBtn.getBackground().setAlpha(255);
        } else {
            if (standardDeliveryMethod) {
                confirmBtn.setClickable(true);
                confirmBtn.getBackground().setAlpha(255);
            } else {
                confirmBtn.setClickable(false);
                confirmBtn.getBackground().setAlpha(128);
            }
        }
    }

    /**
     * The counterpart to updateOnAddress, called after the delivery method is selected: the button
     * is enabled exactly when the address text is non-empty.
     */
    private void updateOnDeliveryMethod() {
        if (addressInput.getText().toString().isEmpty()) {
            confirmBtn.setClickable(false);
            confirmBtn.getBackground().setAlpha(128);
        } else {
            confirmBtn.setClickable(true);
            confirmBtn.getBackground().setAlpha(255);
        }
    }

    /**
     * Swaps the given fragment into the frameLayout container and adds the change to the back
     * stack, so back returns to this screen.
     */
    public void replaceFragment(Fragment fragment) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .addToBackStack(null)
                .commit();
    }
    /**
     * Loads the drawable resource into the top image with Glide, scaled with fitCenter.
     */
    private void loadTopImage(int id) {
        Glide.with(getActivity())
                .load(id)
                .fitCenter()
                .into(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the "confirm_quotation" event on every resume, including returns from the map or
        // the permission screen.
        AnalyticsSingleton.getInstance().logGeneralEvent("confirm_quotation");
    }

    /* MedicineDeliveryRequest related calls */

    private void postMedicineDeliveryRequest(String fileUrl, int deliveryPartnerId, String address) {
        // Creates a new delivery request from the file URL, partner id, address and
        // quotationRequest. On success it chains straight into the patch with the new id and order
        // id, so the progress bar opened by the caller stays up through both calls. A fail or
        // error closes the bar and shows the server-error toast.
        DeliveryPartnerRepository.getInstance().postMedicineDeliveryRequest(getActivity(), fileUrl, deliveryPartnerId, address, quotationRequest, new Repository.Callback<MedicineDeliveryRequest>() {
            @Override
            public void onSuccess(MedicineDeliveryRequest result) {
                patchMedicineDeliveryRequest(result.getId(), result.getOrderId());
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                Log.error(TAG, message);
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception ex) {
                Log.error(TAG, "Exception", ex);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirms a request by id. orderId is not sent with the call; it is kept for the confirmed
     * screen and the put call.
     */
    private void patchMedicineDeliveryRequest(int id, String orderId) {
        DeliveryPartnerRepository.getInstance().patchMedicineDeliveryRequest(getActivity(), id, new Repository.Callback<MedicineDeliveryRequest>() {
            @Override
            public void onSuccess(MedicineDeliveryRequest result) {
                // Only a "confirmed" status moves on. Any other status dismisses the progress bar
                // and stays on this screen.
                if (result.getStatus().equals("confirmed")) {
                    // Sends an "Order placed" analytics event only for oPharma partners.
                    if (quotationRequest.getDeliveryPartnerIntegrationType().equals("oPharma")) {
                        CleverTapSingleton.getInstance().sendOpharmaEvents("Order placed");
                    }

                    // with a consultation, the __put__ call is made after confirming the request
                    if (quotationRequest.getConsultationId() != null) {
                        // Any type other than oPharma counts as a lab here: oLab gives true, and
                        // so does any plain-partner type.
                        boolean isLab = !quotationRequest.getDeliveryPartnerIntegrationType().equals("oPharma");
                        putMedicineDeliveryRequest(quotationRequest.getConsultationId(), isLab, orderId);
                    } else {
                        CommonFunctions.destroyProgressBar();

                        // Without a consultation, the flow ends here: close the progress bar and
                        // show the confirmed screen with this order id.
                        replaceFragment(QuotationRequestConfirmedFragment.newInstance(orderId, quotationRequest));
                    }
                } else {
                    // A status other than "confirmed" is treated like a failure, and the user
                    // stays on this screen.
                    CommonFunctions.destroyProgressBar();
                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                Log.error(TAG,message);
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception ex) {
                Log.error(TAG, "Exception", ex);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Links the confirmed request to its consultation. Success, fail and error all close the
     * progress bar and open the confirmed screen, so a failed put is only logged.
     */
    private void putMedicineDeliveryRequest(String consultationId, boolean isLab, String orderId) {
        DeliveryPartnerRepository.getInstance().putMedicineDeliveryRequest(getActivity(), consultationId, isLab, new Repository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                CommonFunctions.destroyProgressBar();
                replaceFragment(QuotationRequestConfirmedFragment.newInstance(orderId, quotationRequest));
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                Log.error(TAG, message);
                // NOTE: the call failed, but the confirmation screen is shown anyway, without a Toast msg
                replaceFragment(QuotationRequestConfirmedFragment.newInstance(orderId, quotationRequest));
            }

            @Override
            public void onError(Exception ex) {
                Log.error(TAG, "Exception", ex);
                CommonFunctions.destroyProgressBar();

                // NOTE: the call failed, but the confirmation screen is shown anyway, without a Toast msg
                replaceFragment(QuotationRequestConfirmedFragment.newInstance(orderId, quotationRequest));
            }
        });
    }

    /**
     * Both fine and coarse location must be granted. With only coarse granted this returns false,
     * and the map click goes through the permission request.
     */
    private boolean checkPermissionForMap() {
        int mapPermissionFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int mapPermissionCoarseLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (mapPermissionFineLocation == PackageManager.PERMISSION_GRANTED
                && mapPermissionCoarseLocation == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
