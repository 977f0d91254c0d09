/*
 * Lists the delivery partners of one type, either medicine delivery or mobile lab, and sends the
 * user on from the partner they tap. onCreateView reads the arguments built by newInstance and
 * starts getMedicineDeliveryPartner. That call fills the list from the server, keeps only partners
 * of the requested type and sorts them by integration type. A tap copies the partner's details
 * into fields. It then opens the partner's link in a browser, jumps straight to
 * ConfirmQuotationRequestFragment for oPharma or oLab partners, or first POSTs a delivery request
 * through postMedicineDeliveryRequest. That POST's callbacks read the copied fields when they
 * build the quotation request.
 */
package com.developer.odoc.fragments.medicineDelivery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.DeliveryPartnerAdaptor;
import com.developer.odoc.newflow.adapter.RecyclerTouchListener;
import com.developer.odoc.newflow.model.MedicineDeliveryPartner;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;
import com.developer.odoc.newflow.model.QuotationRequest;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call asks AppController for a token and reports its outcome through a callback. All
 * lists, layouts and fields are touched only from those callbacks and from the view's click
 * listeners.
 */
public class MedicineDeliveryPartnerFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateView, which reads
     * them back.
     */
    private static String ARGS_PARTNER_TYPE = "deliveryPartnerType";
    private static String ARGS_GEN1ID = "gen1Id";
    private static String ARGS_FILE_URL = "fileUrl";
    private static String ARGS_REQUEST_FOR_RESULT = "requestForResult";
    private static String ARGS_CLICKED_TO_UPLOAD_PRESCRIPTION = "clickedToUpload";
    /**
     * deliveryPartnerId is set by the tap handler and sent as partnerId in the POST. gen1Id comes
     * from the arguments, and -1 means there is none: the POST then leaves gen1Id out of its
     * payload, and the analytics events count the order as coming from the home page.
     */
    private int deliveryPartnerId, gen1Id;
    private String fileUrl, deliveryPartnerType;
    /**
     * Details of the last tapped partner. postMedicineDeliveryRequest's response callback reads
     * them after the network round trip, so they must be set before that method is called.
     */
    private String deliveryPartnerContactNumber, deliveryPartnerDescription, deliveryPartnerName, deliveryPartnerPreConfirmationText, deliveryPartnerIntegrationType, deliveryPartnerLinkUrl;
    /**
     * Fee strings from the tapped partner, passed unchanged into the QuotationRequest.
     */
    private String standardDeliveryFee, expressDeliveryFee;
    /**
     * requestForResult is passed on to the quotation request. clickedToUpload only decides which
     * analytics event a home-page oPharma or oLab order sends.
     */
    private boolean requestForResult;
    private boolean clickedToUpload;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DeliveryPartnerAdaptor deliveryPartnerAdaptor;
    private ImageButton backButton;

    /**
     * Backs both the adapter and the tap handler. The fetch replaces it and hands the same list to
     * the adapter, so a tapped position indexes the partner shown at that row.
     */
    private List<MedicineDeliveryPartner> medicineDeliveryPartnerList = new ArrayList<>();
    /**
     * defaultLayout holds the list and emptyLayout the empty message. Exactly one of them is
     * visible after each fetch outcome that sets them.
     */
    private RelativeLayout defaultLayout, emptyLayout;
    private static String ARGS_CONSULTATION_ID = "consultationId";
    private static String consultationId;

    private String TAG = "MedicineDeliveryPartnerFragment";

    /**
     * Packs the arguments into a Bundle so they survive the fragment being recreated, and
     * onCreateView reads them back. The Boolean parameters are unboxed by putBoolean, so passing
     * null for either throws a NullPointerException. Pass -1 as gen1Id when there is none.
     */
    public static MedicineDeliveryPartnerFragment newInstance(String deliveryPartnerType, String fileUrl, int gen1Id, Boolean requestForResult, Boolean clickedToUpload, String consultationId) {
        MedicineDeliveryPartnerFragment fragment = new MedicineDeliveryPartnerFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_PARTNER_TYPE, deliveryPartnerType);
        args.putString(ARGS_FILE_URL, fileUrl);
        args.putInt(ARGS_GEN1ID, gen1Id);
        args.putBoolean(ARGS_REQUEST_FOR_RESULT, requestForResult);
        args.putBoolean(ARGS_CLICKED_TO_UPLOAD_PRESCRIPTION, clickedToUpload);
        args.putString(ARGS_FILE_URL, fileUrl);
        args.putString(ARGS_CONSULTATION_ID, consultationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, sets up the views and the adapter, starts the partner fetch and
        // wires up the tap and back handlers. With no arguments, gen1Id stays 0 and the type stays
        // null.
        View view = inflater.inflate(R.layout.get_medicine_delivery_partner, container, false);
        if (getArguments() != null) {
            deliveryPartnerType = getArguments().getString(ARGS_PARTNER_TYPE);
            fileUrl = getArguments().getString(ARGS_FILE_URL);
            gen1Id = getArguments().getInt(ARGS_GEN1ID);
            // Both flags default to false when their key is missing.
            requestForResult = getArguments().getBoolean(ARGS_REQUEST_FOR_RESULT, false);
            clickedToUpload = getArguments().getBoolean(ARGS_CLICKED_TO_UPLOAD_PRESCRIPTION, false);
            consultationId = getArguments().getString(ARGS_CONSULTATION_ID);
        }
        recyclerView = view.findViewById(R.id.my_recycler_view);
        backButton = view.findViewById(R.id.fragment_profile_btn_back);
        TextView partnerTitleTextView = view.findViewById(R.id.other_options_partner_title);
        TextView partnerSubTitleTextView = view.findViewById(R.id.other_options_partner_sub_title);

        defaultLayout = view.findViewById(R.id.default_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        // The list layout shows first. The fetch switches to the empty layout only when the server
        // returns no partners or a malformed body.
        defaultLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // deliveryPartnerType must be non-null here because equals is called on it. Any value
        // other than "medicineDelivery" gets the mobile lab titles.
        if (deliveryPartnerType.equals("medicineDelivery")) {
            partnerTitleTextView.setText(getString(R.string.select_medicine_delivery_partner));
            partnerSubTitleTextView.setText(getString(R.string.select_medicine_delivery_partner_subtile));
        } else {
            partnerTitleTextView.setText(getString(R.string.select_mobile_lab_partner));
            partnerSubTitleTextView.setText(getString(R.string.select_mobile_lab_partner_subtitle));
        }

        // The adapter starts with the empty list. The rows appear once the fetch callback calls
        // setDataset.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        deliveryPartnerAdaptor = new DeliveryPartnerAdaptor(getActivity(), medicineDeliveryPartnerList);
        recyclerView.setAdapter(deliveryPartnerAdaptor);
        // The progress bar opened here is closed in every outcome of getMedicineDeliveryPartner:
        // success, empty or malformed data, request failure, thrown exception, and token fail or
        // error.
        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        getMedicineDeliveryPartner();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                getActivity(), recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // A touch that resolves to no adapter row gives -1, so the list is only
                        // indexed for a real row.
                        if (position >= 0) {
                            MedicineDeliveryPartner medicineDeliveryPartner = medicineDeliveryPartnerList.get(position);
                            // The partner's details are copied into fields instead of being passed
                            // along, because the POST callbacks in postMedicineDeliveryRequest
                            // read them after this handler returns.
                            deliveryPartnerId = medicineDeliveryPartner.getId();
                            deliveryPartnerContactNumber = medicineDeliveryPartner.getContactNumber();
                            deliveryPartnerDescription = medicineDeliveryPartner.getDescription();
                            deliveryPartnerPreConfirmationText = medicineDeliveryPartner.getPreConfirmationText();
                            deliveryPartnerName = medicineDeliveryPartner.getName();
                            deliveryPartnerIntegrationType = medicineDeliveryPartner.getIntegrationType();
                            deliveryPartnerLinkUrl = medicineDeliveryPartner.getLinkUrl();
                            standardDeliveryFee = medicineDeliveryPartner.getStandardDeliveryFee();
                            expressDeliveryFee = medicineDeliveryPartner.getExpressDeliveryFee();

                                // Routes the tap by integration type. A "urlBanner" partner with a
                                // link opens it in an external viewer and skips the quotation
                                // flow. A "urlBanner" partner with a null link falls through to
                                // the next test and is handled like a file-upload partner.
                                if (deliveryPartnerIntegrationType.equals("urlBanner")&& deliveryPartnerLinkUrl != null) {
                                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(deliveryPartnerLinkUrl));
                                    if (getActivity() != null) {
                                        getActivity().startActivity(launchBrowser);
                                    }
                                } else if(!deliveryPartnerIntegrationType.equals("oPharma") && !deliveryPartnerIntegrationType.equals("oLab")) {
                                  // Partners that are not oPharma or oLab need a prescription file
                                  // URL to create a server-side request. Without one, the user
                                  // only sees the server-error toast and nothing is sent.
                                  if (fileUrl != null && !fileUrl.isEmpty()) {
                                      postMedicineDeliveryRequest(fileUrl, deliveryPartnerId);
                                  } else {
                                      Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                  }
                              }else {


                                    // For oPharma and oLab partners, analytics record where the
                                    // order came from. A real gen1Id means the chat screen.
                                    // Otherwise it is the home page, split further by whether the
                                    // user chose to upload or to type. "Opened oPharma" is sent in
                                    // both cases.
                                    if(gen1Id != -1)
                                    {
                                        Log.info(TAG, "Orders through the chat screen");
                                        CleverTapSingleton.getInstance().sendOpharmaEvents("Orders through the chat screen");
                                    }
                                    else
                                    {
                                        Log.info(TAG, "Orders through the home page");
                                        CleverTapSingleton.getInstance().sendOpharmaEvents("Orders through the home page");
                                        if(clickedToUpload) {
                                            Log.info(TAG, "Clicked to upload");
                                            CleverTapSingleton.getInstance().sendOpharmaEvents("Clicked to upload");
                                        }else {
                                            Log.info(TAG, "Clicked to type");
                                            CleverTapSingleton.getInstance().sendOpharmaEvents("Clicked to type");
                                        }
                                    }
                                    CleverTapSingleton.getInstance().sendOpharmaEvents("Opened oPharma");

                                    // No server request exists yet on this path, so the quotation
                                    // starts with id -1 and a null orderId. Package and
                                    // delivery-method flags start as false for the confirm screen.
                                    QuotationRequest quotationRequest=new QuotationRequest();
                                    quotationRequest.setId(-1);
                                    quotationRequest.setOrderId(null);
                                    quotationRequest.setGen1Id(gen1Id);
                                    quotationRequest.setFileUrl(fileUrl);
                                    quotationRequest.setDeliveryPartnerId(deliveryPartnerId);
                                    quotationRequest.setDeliveryPartnerContactNumber(deliveryPartnerContactNumber);
                                    quotationRequest.setDeliveryPartnerDescription(deliveryPartnerDescription);
                                    quotationRequest.setDeliveryPartnerPreConfirmationText(deliveryPartnerPreConfirmationText);
                                    quotationRequest.setDeliveryPartnerName(deliveryPartnerName);
                                    quotationRequest.setDeliveryPartnerType(deliveryPartnerType);
                                    quotationRequest.setDeliveryPartnerIntegrationType(deliveryPartnerIntegrationType);
                                    quotationRequest.setStandardDeliveryFee(standardDeliveryFee);
                                    quotationRequest.setExpressDeliveryFee(expressDeliveryFee);
                                    quotationRequest.setRequestForResult(requestForResult);
                                    quotationRequest.setPackageSelected(false);
                                    quotationRequest.setDeliveryMethodsClicked(false);
                                    quotationRequest.setConsultationId(consultationId);
                                    // Adds the confirm screen to the back stack, so pressing back
                                    // returns to this list.
                                    replaceFragment(ConfirmQuotationRequestFragment.newInstance(quotationRequest));
                                }
                        } else {
                            Log.error(TAG, "position has been -1, NO_POSITION is found.");
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                })
        );
        // Delegates to the activity's back handling, which pops the back stack entry that
        // replaceFragment added.
        backButton.setOnClickListener(v -> getActivity().onBackPressed());
        return view;
    }

    /**
     * Swaps the fragment in R.id.frameLayout of the host activity and records the change on the
     * back stack. requireNonNull throws if the fragment is no longer attached to an activity.
     */
    private void replaceFragment(Fragment fragment) {
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Fetches all partners with an access token. If the cached token comes back as
     * Constants.updateToken, it is refreshed first and the refreshed token is used. Both branches
     * send the same GET and handle the answer the same way. A token failure or error closes the
     * progress bar and shows a toast.
     */
    private void getMedicineDeliveryPartner() {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String value) {
                // Only the Constants.updateToken answer triggers a refresh. Any other value is
                // used directly as the bearer token in the else branch below.
                if(value.equals(Constants.updateToken)){
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String accessToken) {
                                try {
                                    // The partner list endpoint takes no body, so the payload is
                                    // an empty JSON object.
                                    String USER_URL = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.PARTNERS;
                                    JSONObject payload = new JSONObject();
                                    WebService webService = new WebService(accessToken, USER_URL, payload, getActivity());
                                    // 0 = GET
                                    webService.getData(0, new WebService.OnResult() {
                                        @Override
                                        public void OnSuccess(JSONObject jsonObject) {
                                            Log.debug("Response", jsonObject.toString());
                                            try {
                                                // getJSONArray throws a JSONException when "data" is
                                                // missing or is not an array. The catch below then
                                                // shows the empty layout, the same as an empty
                                                // array.
                                                if (jsonObject.getJSONArray("data").length() == 0) {
                                                    defaultLayout.setVisibility(View.GONE);
                                                    emptyLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    String jsonObjData = jsonObject.getJSONArray("data").toString();
                                                    defaultLayout.setVisibility(View.VISIBLE);
                                                    emptyLayout.setVisibility(View.GONE);
                                                    // Gson maps the array text onto
                                                    // MedicineDeliveryPartner objects, and the loop
                                                    // keeps only those whose type matches the requested
                                                    // type. If the server returns partners but none
                                                    // match, the list layout stays visible with no rows
                                                    // and the empty layout is not shown.
                                                    MedicineDeliveryPartner[] medicineDeliveryPartnerData = CustomGson.gson.fromJson(jsonObjData, MedicineDeliveryPartner[].class);
                                                    List<MedicineDeliveryPartner> _data = new ArrayList<>();
                                                    for (MedicineDeliveryPartner p : medicineDeliveryPartnerData) {
                                                        if (p.getType().equals(deliveryPartnerType)) {
                                                            _data.add(p);
                                                        }
                                                    }
                                                    // Ranks integration types as oPharma, then oLab,
                                                    // then fileUpload, then every other type. Example:
                                                    // server order [fileUpload A, urlBanner B, oPharma
                                                    // C, oLab D, fileUpload E] sorts to [C, D, A, E, B].
                                                    // Collections.sort is stable, so partners that
                                                    // compare equal keep the server order, as A and E
                                                    // do.
                                                    Collections.sort(_data, (o1, o2) -> {
                                                        if(o1.getIntegrationType().equals(o2.getIntegrationType()))
                                                            return 0;
                                                        else if (o1.getIntegrationType().equals("oPharma"))
                                                            return -1;
                                                        else if (o2.getIntegrationType().equals("oPharma"))
                                                            return 1;
                                                        else if (o1.getIntegrationType().equals("oLab"))
                                                            return -1;
                                                        else if (o2.getIntegrationType().equals("oLab"))
                                                            return 1;
                                                        else if (o1.getIntegrationType().equals("fileUpload"))
                                                            return -1;
                                                        else if (o2.getIntegrationType().equals("fileUpload"))
                                                            return 1;
                                                        else
                                                            return 0;
                                                    });
                                                    // The field is reassigned, not cleared and refilled,
                                                    // and then given to the adapter, so the tap handler
                                                    // and the rows index the same list.
                                                    medicineDeliveryPartnerList = _data;
                                                    deliveryPartnerAdaptor.setDataset(medicineDeliveryPartnerList);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.error(TAG, "Exception", e);
                                                defaultLayout.setVisibility(View.GONE);
                                                emptyLayout.setVisibility(View.VISIBLE);
                                            }
                                            // Runs after both the parsed path and the
                                            // JSONException path, so the progress bar closes
                                            // whichever way the body was handled.
                                            CommonFunctions.destroyProgressBar();
                                        }

                                        @Override
                                        public void OnFail(String error) {
                                            CommonFunctions.destroyProgressBar();
                                            Log.warning(TAG, error);
                                            Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception ex) {
                                    Log.error(TAG, "Exception", ex);
                                    CommonFunctions.destroyProgressBar();
                                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                }

                        }
                    });
                }else {
                    // Same GET and response handling as the refreshed-token branch above, but
                    // using the cached token value directly.
                    try {
                        String USER_URL = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.PARTNERS;
                        JSONObject payload = new JSONObject();
                        WebService webService = new WebService(value, USER_URL, payload, getActivity());
                        // 0 = GET
                        webService.getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject jsonObject) {
                                Log.debug("Response", jsonObject.toString());
                                try {
                                    // An empty "data" array switches to the empty layout. A
                                    // missing or non-array "data" reaches the same state through
                                    // the JSONException catch.
                                    if (jsonObject.getJSONArray("data").length() == 0) {
                                        defaultLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        String jsonObjData = jsonObject.getJSONArray("data").toString();
                                        defaultLayout.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        MedicineDeliveryPartner[] medicineDeliveryPartnerData = CustomGson.gson.fromJson(jsonObjData, MedicineDeliveryPartner[].class);
                                        List<MedicineDeliveryPartner> _data = new ArrayList<>();
                                        for (MedicineDeliveryPartner p : medicineDeliveryPartnerData) {
                                            // Same type filter as the refresh branch. Partners of
                                            // the other flow are dropped before sorting.
                                            if (p.getType().equals(deliveryPartnerType)) {
                                                _data.add(p);
                                            }
                                        }
                                        // Same ranking as above: oPharma, oLab, fileUpload, then
                                        // all other types in server order.
                                        Collections.sort(_data, (o1, o2) -> {
                                            if(o1.getIntegrationType().equals(o2.getIntegrationType()))
                                                return 0;
                                            else if (o1.getIntegrationType().equals("oPharma"))
                                                return -1;
                                            else if (o2.getIntegrationType().equals("oPharma"))
                                                return 1;
                                            else if (o1.getIntegrationType().equals("oLab"))
                                                return -1;
                                            else if (o2.getIntegrationType().equals("oLab"))
                                                return 1;
                                            else if (o1.getIntegrationType().equals("fileUpload"))
                                                return -1;
                                            else if (o2.getIntegrationType().equals("fileUpload"))
                                                return 1;
                                            else
                                                return 0;
                                        });
                                        medicineDeliveryPartnerList = _data;
                                        // Hands the filtered, sorted list to the adapter. Tap
                                        // positions are resolved against this same list.
                                        deliveryPartnerAdaptor.setDataset(medicineDeliveryPartnerList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.error(TAG, "Exception", e);
                                    defaultLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                CommonFunctions.destroyProgressBar();
                            }

                            @Override
                            public void OnFail(String error) {
                                CommonFunctions.destroyProgressBar();
                                Log.warning(TAG, error);
                                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception ex) {
                        // An exception while building or sending the request, such as a WebService
                        // constructor failure, is caught here, so the progress bar still closes.
                        Log.error(TAG, "Exception", ex);
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFail(String value) {
                Log.debug(TAG, value);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception value) {
                Log.debug(TAG, value.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a server-side delivery request for a file-upload style partner and then opens the
     * confirm screen with the id and orderId the server returns. The payload carries the
     * prescription URL and partner id, plus gen1Id only when it is not -1. Token handling mirrors
     * getMedicineDeliveryPartner, but a token fail or error here is only logged. The quotation
     * request reads the partner fields set by the tap handler.
     */
    private void postMedicineDeliveryRequest(String prescriptionAttachmentUrl, int partnerId) {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String value) {
                if(value.equals(Constants.updateToken)){
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String accessToken) {
                                try {
                                    String USER_URL = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS;
                                    JSONObject payload = new JSONObject();
                                    payload.put("prescriptionAttachmentUrl", prescriptionAttachmentUrl);
                                    payload.put("partnerId", partnerId);
                                    // Leaves gen1Id out of the payload entirely when it is -1,
                                    // rather than sending the -1 value.
                                    if (gen1Id != -1) {
                                        payload.put("gen1Id", gen1Id);
                                    }
                                    WebService webService = new WebService(accessToken, USER_URL, payload, getActivity());
                                    // 1 = POST
                                    webService.getData(1, new WebService.OnResult() {
                                        @Override
                                        public void OnSuccess(JSONObject jsonObject) {
                                            Log.debug("Response", jsonObject.toString());
                                            try {
                                                // The response "data" must be a JSON object. If it
                                                // is missing or not an object, the JSONException is
                                                // logged and no navigation happens, but the progress
                                                // bar still closes below.
                                                String jsonObjData = jsonObject.getJSONObject("data").toString();
                                                MedicineDeliveryRequest medicineDeliveryRequest = CustomGson.gson.fromJson(jsonObjData, MedicineDeliveryRequest.class);
                                                QuotationRequest quotationRequest=new QuotationRequest();
                                                // The server-assigned id and orderId replace the -1
                                                // and null that the oPharma and oLab path uses. The
                                                // remaining fields come from the partner copied at
                                                // tap time.
                                                quotationRequest.setId(medicineDeliveryRequest.getId());
                                                quotationRequest.setOrderId(medicineDeliveryRequest.getOrderId());
                                                quotationRequest.setGen1Id(gen1Id);
                                                quotationRequest.setFileUrl(fileUrl);
                                                // Uses the partnerId parameter. The tap handler
                                                // passes deliveryPartnerId, so it matches the field.
                                                quotationRequest.setDeliveryPartnerId(partnerId);
                                                quotationRequest.setDeliveryPartnerContactNumber(deliveryPartnerContactNumber);
                                                quotationRequest.setDeliveryPartnerDescription(deliveryPartnerDescription);
                                                quotationRequest.setDeliveryPartnerPreConfirmationText(deliveryPartnerPreConfirmationText);
                                                quotationRequest.setDeliveryPartnerName(deliveryPartnerName);
                                                quotationRequest.setDeliveryPartnerType(deliveryPartnerType);
                                                quotationRequest.setDeliveryPartnerIntegrationType(deliveryPartnerIntegrationType);
                                                quotationRequest.setStandardDeliveryFee(standardDeliveryFee);
                                                quotationRequest.setExpressDeliveryFee(expressDeliveryFee);
                                                quotationRequest.setRequestForResult(requestForResult);
                                                quotationRequest.setPackageSelected(false);
                                                quotationRequest.setDeliveryMethodsClicked(false);
                                                replaceFragment(ConfirmQuotationRequestFragment.newInstance(quotationRequest));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.warning(TAG, "Exception", e);
                                            }
                                            CommonFunctions.destroyProgressBar();
                                        }

                                        @Override
                                        public void OnFail(String error) {
                                            CommonFunctions.destroyProgressBar();
                                            Log.warning(TAG, error);
                                            Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception ex) {
                                    Log.error(TAG, "Exception", ex);
                                    CommonFunctions.destroyProgressBar();
                                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                }

                        }
                    });
                }else {
                    // Same POST and response handling as the refreshed-token branch, using the
                    // cached token value directly.
                    try {
                        String USER_URL = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS;
                        JSONObject payload = new JSONObject();
                        payload.put("prescriptionAttachmentUrl", prescriptionAttachmentUrl);
                        payload.put("partnerId", partnerId);
                        if (gen1Id != -1) {
                            payload.put("gen1Id", gen1Id);
                        }
                        // The same payload as above is sent with the cached token.
                        WebService webService = new WebService(value, USER_URL, payload, getActivity());
                        // 1 = POST
                        webService.getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject jsonObject) {
                                Log.debug("Response", jsonObject.toString());
                                try {
                                    // Same parsing as above. A body without an object "data" is
                                    // logged, and the user stays on this list.
                                    String jsonObjData = jsonObject.getJSONObject("data").toString();
                                    MedicineDeliveryRequest medicineDeliveryRequest = CustomGson.gson.fromJson(jsonObjData, MedicineDeliveryRequest.class);
                                    QuotationRequest quotationRequest=new QuotationRequest();
                                    quotationRequest.setId(medicineDeliveryRequest.getId());
                                    quotationRequest.setOrderId(medicineDeliveryRequest.getOrderId());
                                    quotationRequest.setGen1Id(gen1Id);
                                    quotationRequest.setFileUrl(fileUrl);
                                    quotationRequest.setDeliveryPartnerId(partnerId);
                                    quotationRequest.setDeliveryPartnerContactNumber(deliveryPartnerContactNumber);
                                    quotationRequest.setDeliveryPartnerDescription(deliveryPartnerDescription);
                                    quotationRequest.setDeliveryPartnerPreConfirmationText(deliveryPartnerPreConfirmationText);
                                    quotationRequest.setDeliveryPartnerName(deliveryPartnerName);
                                    quotationRequest.setDeliveryPartnerType(deliveryPartnerType);
                                    quotationRequest.setDeliveryPartnerIntegrationType(deliveryPartnerIntegrationType);
                                    quotationRequest.setStandardDeliveryFee(standardDeliveryFee);
                                    quotationRequest.setExpressDeliveryFee(expressDeliveryFee);
                                    quotationRequest.setRequestForResult(requestForResult);
                                    quotationRequest.setPackageSelected(false);
                                    quotationRequest.setDeliveryMethodsClicked(false);
                                    // Opens the confirm screen with the server-assigned ids and
                                    // adds it to the back stack.
                                    replaceFragment(ConfirmQuotationRequestFragment.newInstance(quotationRequest));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.warning(TAG, "Exception", e);
                                }
                                CommonFunctions.destroyProgressBar();
                            }

                            @Override
                            public void OnFail(String error) {
                                CommonFunctions.destroyProgressBar();
                                Log.warning(TAG, error);
                                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception ex) {
                        // An exception from payload.put or from building the request is caught
                        // here, so the user gets the server-error toast and nothing is sent.
                        Log.error(TAG, "Exception", ex);
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFail(String value) {
                Log.debug(TAG, value);
            }

            @Override
            public void onError(Exception value) {
                Log.debug(TAG, value.toString());
            }
        });
    }

}
