/*
 * Shows the confirmation screen after a medicine quotation request has been placed. The order id
 * and the quotation arrive through the fragment arguments set by newInstance, and onCreateView
 * reads them to fill the order number, the delivery partner's contact line and a description that
 * also uses the signed-in patient's mobile number. The single button sends the user back and then
 * opens the delivery status screen. Each time the screen resumes, an analytics event is logged.
 */
package com.developer.odoc.fragments.medicineDelivery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.medicineDelivery.DeliveryStatusActivity;
import com.developer.odoc.newflow.model.QuotationRequest;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.utils.CommonFunctions;

public class QuotationRequestConfirmedFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreateView; both must use the same key or the
     * lookups come back empty.
     */
    private static String ARGS_ORDER_ID = "orderId";
    private static String ARGS_QUOTATION = "quotation";

    private View view;
    private String requestedPrescriptionOrderId;
    private QuotationRequest quotationRequest;

    /**
     * Passes the values through the arguments Bundle rather than the constructor, so the system
     * can restore them when it recreates the fragment.
     */
    public static QuotationRequestConfirmedFragment newInstance(String orderId, QuotationRequest quotation) {

        QuotationRequestConfirmedFragment fragment = new QuotationRequestConfirmedFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_ORDER_ID, orderId);
        args.putParcelable(ARGS_QUOTATION, quotation);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());

        // If the fragment was built without arguments, nothing is inflated and the method returns
        // the view field, which stays null for a fresh instance.
        if (getArguments() != null) {
            requestedPrescriptionOrderId = getArguments().getString(ARGS_ORDER_ID);
            quotationRequest = getArguments().getParcelable(ARGS_QUOTATION);

            view = inflater.inflate(R.layout.quotation_request_confirmed, container, false);
            TextView description = view.findViewById(R.id.requested_quotation_description);
            TextView contact = view.findViewById(R.id.contact);
            TextView orderNumber = view.findViewById(R.id.requested_quotation_order_number);
            Button button = view.findViewById(R.id.btn_view_all);

            // The order id is filled into the formatted string resource as its single argument.
            orderNumber.setText(getResources().getString(R.string.quotation_request_order_number_default, requestedPrescriptionOrderId));

            // INVISIBLE hides the contact line but keeps its space in the layout, so the views
            // around it do not shift.
            if (quotationRequest.getDeliveryPartnerContactNumber() == null || quotationRequest.getDeliveryPartnerContactNumber().isEmpty()) {
                contact.setVisibility(View.INVISIBLE);
            } else {
                // The two-argument Html.fromHtml overload exists only from API 24; older devices
                // use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contact.setText(Html.fromHtml(getString(R.string.quotation_request_contact, quotationRequest.getDeliveryPartnerName(), quotationRequest.getDeliveryPartnerContactNumber()), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    contact.setText(Html.fromHtml(getString(R.string.quotation_request_contact, quotationRequest.getDeliveryPartnerName(), quotationRequest.getDeliveryPartnerContactNumber())));
                }

                // Without LinkMovementMethod, links in the HTML text would be drawn but would not
                // respond to taps.
                contact.setMovementMethod(LinkMovementMethod.getInstance());
            }

            description.setText(getResources().getString(R.string.quotation_request_description, quotationRequest.getDeliveryPartnerName(),
                    patientCreateResponse.getUser().getMobile()));


            // The lambda parameter shadows the view field. Back is handled first and the status
            // activity is started afterwards from the same host activity.
            button.setOnClickListener(view -> {
                getActivity().onBackPressed();
                startActivity(new Intent(getActivity(), DeliveryStatusActivity.class));

            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen logs the event again.
        AnalyticsSingleton.getInstance().logGeneralEvent("confirmed_quotation");
    }
}
