/*
 * Shows the success screen after a package order has been confirmed. The order id comes in as an
 * argument. The page texts come from the partner package held by DeliveryPartnerRepository, and
 * the patient's mobile number comes from CommonFunctions.getPatientDetail. Several strings are
 * rendered as HTML using the API-dependent form of fromHtml, and the view-all button leaves this
 * screen for DeliveryStatusActivity.
 */
package com.developer.odoc.fragments.medicineDelivery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.medicineDelivery.DeliveryStatusActivity;
import com.developer.odoc.newflow.model.PartnerPackage;
import com.developer.odoc.newflow.repositories.DeliveryPartnerRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.utils.CommonFunctions;

public class PackageRequestConfirmedFragment extends Fragment{
    /**
     * Read from the arguments in onCreateView and inserted into the order-number string.
     */
    private String requestedPrescriptionOrderId;
    /**
     * Holds the inflated layout; it stays null when no arguments were given.
     */
    private View view;
    private PartnerPackage partnerPackage;
    /**
     * Bundle key shared by newInstance and onCreateView.
     */
    private static String ARGS_ORDER_ID = "orderId";


    public static PackageRequestConfirmedFragment newInstance(String requestedPrescriptionOrderId) {
        PackageRequestConfirmedFragment fragment = new PackageRequestConfirmedFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_ORDER_ID, requestedPrescriptionOrderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments nothing is inflated and onCreateView returns null, so the fragment
        // shows no view.
        if(getArguments() != null) {
            requestedPrescriptionOrderId = getArguments().getString(ARGS_ORDER_ID);
            // Read from the same repository singleton that the confirm screen used for its package
            // details.
            partnerPackage = DeliveryPartnerRepository.getInstance().getPartnerPackage();
            PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(getActivity());
            view = inflater.inflate(R.layout.package_request_confirmed, container, false);
            TextView packageRequestTitle = view.findViewById(R.id.requested_quotation_title);
            TextView requestedQuotationDescription = view.findViewById(R.id.requested_quotation_description);
            TextView redirectMsgForTracking = view.findViewById(R.id.redirect_msg);
            TextView labContactDetails = view.findViewById(R.id.contact_details);

            TextView tvOrderNumber = view.findViewById(R.id.order_number);
            TextView tvPackageTitle = view.findViewById(R.id.package_title);
            Button btnViewAll = view.findViewById(R.id.btn_view_all);
            packageRequestTitle.setText(partnerPackage.getPostConfirmationTitle());
            // The description string is formatted with the mobile number from the patient detail's
            // user.
            requestedQuotationDescription.setText(getResources().getString(R.string.quotation_request_olab_description, patientDetail.getUser().getMobile()));
            // The fromHtml overload with a mode flag needs API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvOrderNumber.setText(Html.fromHtml(getResources().getString(R.string.quotation_request_order_number, requestedPrescriptionOrderId),Html.FROM_HTML_MODE_LEGACY));
                tvPackageTitle.setText(Html.fromHtml(getResources().getString(R.string.quotation_request_package_title, partnerPackage.getTitle()),Html.FROM_HTML_MODE_LEGACY));
                redirectMsgForTracking.setText(Html.fromHtml(partnerPackage.getPostConfirmationRedirectMessage(),Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvOrderNumber.setText(Html.fromHtml(getResources().getString(R.string.quotation_request_order_number, requestedPrescriptionOrderId)));
                tvPackageTitle.setText(Html.fromHtml(getResources().getString(R.string.quotation_request_package_title, partnerPackage.getTitle())));
                redirectMsgForTracking.setText(Html.fromHtml(partnerPackage.getPostConfirmationRedirectMessage()));
            }
            labContactDetails.setText(partnerPackage.getPostConfirmationLabContact());
            // The back press runs first, then DeliveryStatusActivity is started from the same
            // activity.
            btnViewAll.setOnClickListener(v -> {
                getActivity().onBackPressed();
                startActivity(new Intent(getActivity(), DeliveryStatusActivity.class));
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume of this screen.
        AnalyticsSingleton.getInstance().logGeneralEvent("confirmed_quotation");
    }

}
