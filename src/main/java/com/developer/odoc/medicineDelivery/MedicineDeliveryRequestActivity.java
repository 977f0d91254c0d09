/*
 * Hosts the medicine delivery request flow in one frame layout and picks the first fragment from
 * the launching intent's extras. onCreate copies the extras into static fields and takes one of
 * three routes. A chat launch opens the confirmed-quotation screen for an existing order. A
 * preselected package is stored in DeliveryPartnerRepository and opens the package confirmation.
 * Any other launch either fetches partners from the server (type "medicineDelivery") or opens the
 * partner fragment directly. getMedicineDeliveryPartner does the fetch and opens a quotation
 * confirmation for the first matching "oPharma" partner. onBackPressed returns a result from the
 * confirmed screens, removes the map screen, and otherwise pops the back stack.
 */
package com.developer.odoc.medicineDelivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.R;
import com.developer.odoc.fragments.medicineDelivery.ConfirmPackageRequestFragment;
import com.developer.odoc.fragments.medicineDelivery.ConfirmQuotationRequestFragment;
import com.developer.odoc.fragments.medicineDelivery.MapFragment;
import com.developer.odoc.fragments.medicineDelivery.MedicineDeliveryPartnerFragment;
import com.developer.odoc.fragments.medicineDelivery.PackageRequestConfirmedFragment;
import com.developer.odoc.fragments.medicineDelivery.QuotationRequestConfirmedFragment;
import com.developer.odoc.newflow.model.MedicineDeliveryPartner;
import com.developer.odoc.newflow.model.PartnerPackage;
import com.developer.odoc.newflow.model.QuotationRequest;
import com.developer.odoc.newflow.repositories.DeliveryPartnerRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;

import java.util.Arrays;
import java.util.List;

import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineDeliveryRequestActivity extends AppCompatActivity {
    /**
     * These fields are static, so they are shared by every instance and keep their values after
     * the activity is finished. onCreate rewrites most of them each time. orderId and the partner
     * contact number and name are written only for chat launches, and packageSelected only when a
     * package is preselected, so they can still hold values from an earlier launch.
     */
    private static String consultationId;
    private static boolean clickedToUploadPrescription;
    private static boolean requestForResult;
    private static String deliveryPartnerType;
    private static String fileUrlIfAvailable;
    private static int gen1Id;
    private static boolean initiatedFromChat;
    private static String orderId;
    private static String deliveryPartnerContactNumber;
    private static String deliveryPartnerName;
    private static boolean isPackageSelected;
    private static PartnerPackage packageSelected;
    /**
     * Assigned in onCreate and also used later from the network callback in
     * getMedicineDeliveryPartner.
     */
    private FragmentManager fm;
    private String TAG = "MedicineDeliveryRequestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_delivery_request);

        // The extra keys read here must match the ones the launching screen puts into the intent.
        // Absent strings come back null, absent booleans false.
        Intent mainIntent = getIntent();
        deliveryPartnerType = mainIntent.getStringExtra("deliveryPartnerType");
        fileUrlIfAvailable = mainIntent.getStringExtra("fileUrl");
        // Defaults to -1 when the extra is absent. getMedicineDeliveryPartner reads -1 as a
        // home-page order and any other value as a chat order.
        gen1Id = mainIntent.getIntExtra("gen1Id", -1);
        initiatedFromChat = mainIntent.getBooleanExtra("initiatedFromChat", false);
        requestForResult = mainIntent.getBooleanExtra("requestForResult", false);
        clickedToUploadPrescription = mainIntent.getBooleanExtra("clickedToUploadPrescription", false);
        isPackageSelected = mainIntent.getBooleanExtra("isPackagesSelected", false);
        consultationId = mainIntent.getStringExtra("consultationID");
        if (initiatedFromChat) {
            orderId = mainIntent.getStringExtra("orderId");
            deliveryPartnerContactNumber = mainIntent.getStringExtra("deliveryPartnerContactNumber");
            deliveryPartnerName = mainIntent.getStringExtra("deliveryPartnerName");

        }

        if (isPackageSelected) {

            // Cast from a Serializable extra. It is null when "packagesSelected" was not supplied
            // even though the flag was set.
            packageSelected = (PartnerPackage) mainIntent.getSerializableExtra("packagesSelected");
        }


        fm = getSupportFragmentManager();
        if (!initiatedFromChat) {
            if (!isPackageSelected) {
                // The "deliveryPartnerType" extra must be supplied on this route, because equals
                // is called on it directly.
                if (deliveryPartnerType.equals("medicineDelivery")) {
                    // The fragment is only opened once the partner list comes back, so the frame
                    // stays empty until then.
                    getMedicineDeliveryPartner(deliveryPartnerType, fileUrlIfAvailable, gen1Id, requestForResult, clickedToUploadPrescription, consultationId);
                }
                else {
                    // Other partner types skip the server lookup and pass the extras straight to
                    // the partner fragment.
                    fm.beginTransaction().replace(R.id.frameLayout, MedicineDeliveryPartnerFragment.newInstance(deliveryPartnerType, fileUrlIfAvailable, gen1Id, requestForResult, clickedToUploadPrescription, consultationId)).commit();
                }
            } else {
                // A new request is marked by id -1 and a null order id. Standard delivery is
                // preselected and the package flag is set, so the confirmation screen treats this
                // as a package order.
                QuotationRequest request = new QuotationRequest();
                request.setId(-1);
                request.setOrderId(null);
                request.setGen1Id(gen1Id);
                request.setFileUrl(fileUrlIfAvailable);
                request.setDeliveryPartnerType(deliveryPartnerType);
                request.setPackageSelected(true);
                request.setRequestForResult(requestForResult);
                request.setDeliveryMethodsClicked(false);
                request.setStandardDeliverySelected(true);
                // Stored in the shared repository before the fragment is committed, because the
                // package is not passed to newInstance.
                DeliveryPartnerRepository.getInstance().setPartnerPackage(packageSelected);
                fm.beginTransaction().replace(R.id.frameLayout, ConfirmPackageRequestFragment.newInstance(request)).commit();
            }
        } else {
            // A chat launch goes straight to the confirmed screen with the orderId from the
            // intent. The partner's name and contact number come from the extras instead of a
            // server lookup.
            QuotationRequest request = new QuotationRequest();
            request.setId(-1);
            request.setGen1Id(gen1Id);
            request.setDeliveryPartnerContactNumber(deliveryPartnerContactNumber);
            request.setDeliveryPartnerName(deliveryPartnerName);
            request.setDeliveryPartnerType(deliveryPartnerType);
            request.setRequestForResult(requestForResult);
            request.setPackageSelected(false);
            request.setDeliveryMethodsClicked(false);
            request.setStandardDeliverySelected(true);
            fm.beginTransaction().replace(R.id.frameLayout, QuotationRequestConfirmedFragment.newInstance(orderId, request)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including when returning from another screen, so the landing event
        // can be logged more than once per launch.
        AnalyticsSingleton.getInstance().logGeneralEvent("get_medicine_delivered_landing");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale before any resources are loaded, so
        // strings resolve in that language.
        super.attachBaseContext(LanguageHelper.updateLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Also forwards the result to the PermissionHelper singleton, so requests made through it
        // receive their grant results.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // From either confirmed screen, back closes the activity with RESULT_OK and the delivery
        // partner type, so a caller that started it for a result knows which flow finished.
        if (currentFragment instanceof QuotationRequestConfirmedFragment || currentFragment instanceof PackageRequestConfirmedFragment) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("deliveryPartnerType", deliveryPartnerType);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (currentFragment instanceof MapFragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction removeFragment = fm.beginTransaction();
            removeFragment.remove(currentFragment);
            removeFragment.commit();
            fm.popBackStack();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Pops one fragment while any remain on the back stack. With none left, the default
            // behaviour closes the activity.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * First sends analytics events by entry point, then gets a token and fetches the partner list.
     * Example: gen1Id -1 with uploadClicked true sends "Orders through the home page" then
     * "Clicked to upload". gen1Id 12 sends only "Orders through the chat screen". The parameters
     * shadow the static fields of the same names.
     */
    private void getMedicineDeliveryPartner(String deliveryPartnerType, String fileUrl, int gen1Id, Boolean requestForResult, Boolean uploadClicked, String consultationId) {

        if (gen1Id != (-1)) {
            Log.info(TAG, "Orders through the chat screen");
            CleverTapSingleton.getInstance().sendOpharmaEvents("Orders through the chat screen");
        } else {
            Log.info(TAG, "Orders through the home page");
            CleverTapSingleton.getInstance().sendOpharmaEvents("Orders through the home page");
            if (uploadClicked) {
                Log.info(TAG, "Clicked to upload");
                CleverTapSingleton.getInstance().sendOpharmaEvents("Clicked to upload");
            }
            else {
                Log.info(TAG, "Clicked to type");
                CleverTapSingleton.getInstance().sendOpharmaEvents("Clicked to type");
            }
        }

        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {


                // A token equal to Constants.updateToken is refreshed first, and the refreshed
                // token (result1) is used for the request.
                if (accessToken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String result1) {
                            try {

                                String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.PARTNERS;


                                // Duplicates the else branch's request and response handling, only
                                // with the refreshed token, so edits must be made in both places.
                                new WebService(result1, url, new JSONObject(), MedicineDeliveryRequestActivity.this).getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject result) {
                                        Log.debug("Response", result.toString());
                                        try {
                                            // An empty "data" array shows a toast and opens
                                            // nothing. A non-empty array with no matching partner
                                            // also opens nothing, and shows no message.
                                            if (result.getJSONArray("data").length() != 0) {
                                                String data = result.getJSONArray("data").toString();
                                                List<MedicineDeliveryPartner> medicineDeliveryPartners = Arrays.asList(CustomGson.gson.fromJson(data, MedicineDeliveryPartner[].class));
                                                for (MedicineDeliveryPartner deliveryPartner : medicineDeliveryPartners) {
                                                    // The first partner in server order whose type
                                                    // equals the requested type and whose integration
                                                    // type is "oPharma" is chosen. Because & does not
                                                    // short-circuit, both getters run for every partner
                                                    // checked.
                                                    if (deliveryPartner.getType().equals(deliveryPartnerType) & deliveryPartner.getIntegrationType().equals("oPharma")) {
                                                        CleverTapSingleton.getInstance().sendOpharmaEvents("Opened oPharma");
                                                        // Builds a new request (id -1, no order id) from the
                                                        // chosen partner's details and fees plus this
                                                        // method's arguments. Delivery methods are left
                                                        // unclicked and the package flag is off.
                                                        QuotationRequest request = new QuotationRequest();
                                                        request.setId(-1);
                                                        request.setOrderId(null);
                                                        request.setGen1Id(gen1Id);
                                                        request.setFileUrl(fileUrl);
                                                        request.setDeliveryPartnerId(deliveryPartner.getId());
                                                        request.setDeliveryPartnerContactNumber(deliveryPartner.getContactNumber());
                                                        request.setDeliveryPartnerDescription(deliveryPartner.getDescription());
                                                        request.setDeliveryPartnerPreConfirmationText(deliveryPartner.getPreConfirmationText());
                                                        request.setDeliveryPartnerName(deliveryPartner.getName());
                                                        request.setDeliveryPartnerType(deliveryPartnerType);
                                                        request.setDeliveryPartnerIntegrationType(deliveryPartner.getIntegrationType());
                                                        request.setStandardDeliveryFee(deliveryPartner.getStandardDeliveryFee());
                                                        request.setExpressDeliveryFee(deliveryPartner.getExpressDeliveryFee());

                                                        request.setRequestForResult(requestForResult);
                                                        request.setPackageSelected(false);
                                                        request.setDeliveryMethodsClicked(false);
                                                        request.setConsultationId(consultationId);
                                                        request.setSummary(deliveryPartner.getSummary());

                                                        // The response can arrive after the activity has
                                                        // saved its state. commitAllowingStateLoss avoids
                                                        // the IllegalStateException a plain commit would
                                                        // throw then, at the cost of the transaction
                                                        // possibly being lost on restore.
                                                        fm.beginTransaction().replace(R.id.frameLayout, ConfirmQuotationRequestFragment.newInstance(request)).commitAllowingStateLoss();
                                                        // Stops after the first match, so later matching
                                                        // partners are ignored.
                                                        break;
                                                    }

                                                }
                                            } else {
                                                Toast.makeText(MedicineDeliveryRequestActivity.this, "No Delivery Partner Found!", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.error(TAG, "Exception", e);
                                        }

                                        CommonFunctions.destroyProgressBar();
                                    }

                                    @Override
                                    public void OnFail(String error) {
                                        CommonFunctions.destroyProgressBar();
                                        Log.warning(TAG, error);
                                        Toast.makeText(MedicineDeliveryRequestActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }

                                });

                            } catch (Exception e) {
                                Log.error(TAG, "Exception", e);
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(MedicineDeliveryRequestActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // The stored token is still valid, so it is used directly.
                    try {
                        String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.PARTNERS;

                        new WebService(accessToken, url, new JSONObject(), MedicineDeliveryRequestActivity.this).getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject result) {
                                Log.debug("Response", result.toString());
                                try {
                                    // Same selection rule as in the refreshed-token branch: the
                                    // first partner matching the type and "oPharma" wins, and an
                                    // empty array only shows a toast.
                                    if (result.getJSONArray("data").length() != 0) {
                                        String data = result.getJSONArray("data").toString();
                                        List<MedicineDeliveryPartner> medicineDeliveryPartners = Arrays.asList(CustomGson.gson.fromJson(data, MedicineDeliveryPartner[].class));
                                        for (MedicineDeliveryPartner deliveryPartner : medicineDeliveryPartners) {
                                            if (deliveryPartner.getType().equals(deliveryPartnerType) & deliveryPartner.getIntegrationType().equals("oPharma")) {
                                                CleverTapSingleton.getInstance().sendOpharmaEvents("Opened oPharma");
                                                QuotationRequest request = new QuotationRequest();
                                                request.setId(-1);
                                                request.setOrderId(null);
                                                request.setGen1Id(gen1Id);
                                                request.setFileUrl(fileUrl);
                                                request.setDeliveryPartnerId(deliveryPartner.getId());
                                                request.setDeliveryPartnerContactNumber(deliveryPartner.getContactNumber());
                                                request.setDeliveryPartnerDescription(deliveryPartner.getDescription());
                                                request.setDeliveryPartnerPreConfirmationText(deliveryPartner.getPreConfirmationText());
                                                request.setDeliveryPartnerName(deliveryPartner.getName());
                                                request.setDeliveryPartnerType(deliveryPartnerType);
                                                request.setDeliveryPartnerIntegrationType(deliveryPartner.getIntegrationType());
                                                request.setStandardDeliveryFee(deliveryPartner.getStandardDeliveryFee());
                                                request.setExpressDeliveryFee(deliveryPartner.getExpressDeliveryFee());

                                                request.setRequestForResult(requestForResult);
                                                request.setPackageSelected(false);
                                                request.setDeliveryMethodsClicked(false);
                                                request.setConsultationId(consultationId);
                                                request.setSummary(deliveryPartner.getSummary());

                                                // Allows the commit even after state is saved, since
                                                // this runs from an asynchronous response.
                                                fm.beginTransaction().replace(R.id.frameLayout, ConfirmQuotationRequestFragment.newInstance(request)).commitAllowingStateLoss();
                                                break;
                                            }

                                        }
                                    } else {
                                        Toast.makeText(MedicineDeliveryRequestActivity.this, "No Delivery Partner Found!", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.error(TAG, "Exception", e);
                                }

                                CommonFunctions.destroyProgressBar();
                            }

                            @Override
                            public void OnFail(String error) {
                                CommonFunctions.destroyProgressBar();
                                Log.warning(TAG, error);
                                Toast.makeText(MedicineDeliveryRequestActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {
                        Log.error(TAG, "Exception", e);
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(MedicineDeliveryRequestActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Failures to get a token are logged, close the progress bar and show a toast.
            @Override
            public void onFail(String result) {
                Log.debug(TAG, result);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(MedicineDeliveryRequestActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            // An exception from the token lookup gets the same handling as a failure: log, close
            // the progress bar and show the server-error toast.
            @Override
            public void onError(Exception ex) {
                Log.debug(TAG, ex.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(MedicineDeliveryRequestActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });


    }
}
