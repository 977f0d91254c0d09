/*
 * Screen where the user hands over a prescription or a typed list, either by picking up to ten
 * images with EasyImage or by typing text that is uploaded as a file, and then moves on to
 * MedicineDeliveryRequestActivity with the uploaded URLs. The deliveryPartnerType extra picks the
 * texts and the extra network load: "medicineDelivery" fetches a partner description for the
 * disclaimer, and "labVisit" fetches partner packages shown in a list. Picking a package skips the
 * upload and opens the same next screen with the package's attachment URL. Uploads share the
 * counters, the URL list and the clickedToUpload flag with one listener, which fires the next
 * screen once every started upload has succeeded. Request code 1 ties each launch of the next
 * screen to onActivityResult, which closes this screen when that one returns RESULT_OK.
 */
package com.developer.odoc.medicineDelivery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.R;
import com.developer.odoc.easyphotopicker.FileUpload;
import com.developer.odoc.newflow.adapter.OLabPackagesAdaptor;
import com.developer.odoc.newflow.model.MedicineDeliveryPartner;
import com.developer.odoc.newflow.model.PartnerPackage;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * Also serves as the package list's click listener, so a tapped package reaches onItemClick.
 */
public class CreateReportActivity extends AppCompatActivity implements OLabPackagesAdaptor.ItemClickListener {

    private static String TAG = CreateReportActivity.class.getSimpleName();
    /**
     * Built anew on each tap of the upload card; it stays null until the first tap, which is why
     * onActivityResult checks it before handing results over.
     */
    private EasyImage easyImage;
    private TextView title,subtitle,disclaimer;
    private Button dropDownBtn;
    private CardView imageUploadCardView, medicinesCardView;
    private Button confirmBtn;
    private EditText typedMedicinesEditText;
    /**
     * Read once from the launching intent; it picks the screen texts, which network load runs and
     * which packages or partners match.
     */
    private String deliveryPartnerType;
    /**
     * Remote URLs collected by the upload listener, cleared at the start of every batch and joined
     * with commas when passed on.
     */
    private ArrayList<String> files;
    /**
     * Number of uploads started in the current batch, compared against uploadedFileCount to know
     * when the whole batch is done.
     */
    private int selectedFileCount = 0;
    private int uploadedFileCount = 0;
    /**
     * Passed on as "clickedToUploadPrescription": true for an image batch, false for typed text or
     * a picked package.
     */
    private boolean clickedToUpload;
    private TextView uploadBtnTitle, uploadBtnSubtitle, packageTitle, packageSubtitle, opharma_disclaimer;
    private RecyclerView recyclerView;
    private ImageView opharma_icon;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds partnerPackagesList from onCreate, and getPackages later pushes the filtered list into
     * it with setDataset.
     */
    private OLabPackagesAdaptor oLabPackagesAdaptor;
    private RelativeLayout oLabPackagesLayout;
    private LinearLayout opharma_disclaimer_layout;
    /**
     * Hands the result to PermissionHelper so the callback given in imageUpload runs once the user
     * answers the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks only the camera permission; no storage permission is queried, despite the method
     * name.
     */
    private boolean checkPermissionForCameraAndStorage() {
        int CameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return CameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a chooser that offers both camera and gallery and allows several images, then opens
     * it right away if the camera is allowed or asks for the camera permission first.
     */
    private void imageUpload() {
        easyImage = new EasyImage.Builder(this)
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .setChooserTitle(getString(R.string.action_Pick_source))
                .allowMultiple(true)
                .build();

        // With the permission already held, the chooser opens at once and the picked images come
        // back through onActivityResult.
        if (checkPermissionForCameraAndStorage()) {
            easyImage.openChooser(this);
        } else {

            // Only allPermissionsGranted opens the chooser; a denial or revocation does nothing,
            // so the tap has no visible effect.
            PermissionHelper.getInstance().requestPermission(this, new String[]{Manifest.permission.CAMERA}, new PermissionHelper.Callback() {
                @Override
                public void permissionsGranted(HashMap<String, Integer> permissionsToGrant) {

                }

                @Override
                public void somePermissionsDenied(List<String> deniedPermissions) {

                }

                @Override
                public void allPermissionsGranted() {
                    easyImage.openChooser(CreateReportActivity.this);
                }

                @Override
                public void allPermissionsRevoked() {

                }
            });
        }
    }

    /**
     * Sends the typed text through the single-file upload path.
     */
    private void UploadTextFile(String text) {

        uploadFiles(text);

    }

    /**
     * Starts one FileUpload per picked image, all reporting to onFileUploadListener, after
     * resetting the batch state that listener reads.
     */
    private void uploadFiles(MediaFile[] imageFiles) {

        // Up to ten images are accepted; eleven or more show a toast and nothing is uploaded or
        // reset.
        if(imageFiles.length > 10)
        {
            Toast.makeText(this, getString(R.string.create_report_medicine_max_image_limit), Toast.LENGTH_LONG).show();
            return;
        }
        // Set before any upload starts so that the value the listener passes on marks this batch
        // as an image upload.
        clickedToUpload = true;
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        String uploadUrl = ODocConfig.FILE_UPLOAD_URL() + ODocConfig.EXTERNAL_PRESCRIPTIONS;
        // For example three picked images set this to 3, and the next screen opens only after the
        // third success arrives.
        selectedFileCount = imageFiles.length;
        uploadedFileCount = 0;
        // Clears URLs left from an earlier batch so they are not joined with this one.
        files.clear();
        // Uploads are started back to back without waiting, so successes may arrive in any order
        // and the URL list follows the order of arrival.
        for (MediaFile imageFile : imageFiles) {
            FileUpload fileUpload = new FileUpload(this, imageFile.getFile(), uploadUrl, onFileUploadListener);
            fileUpload.execute();
        }
    }
    /**
     * Uploads the typed text as a single file through the same listener as the images, using the
     * FileUpload constructor that takes the text.
     */
    private void uploadFiles(String text) {
        // Marks the batch as typed text, not an image upload.
        clickedToUpload = false;
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        String uploadUrl = ODocConfig.FILE_UPLOAD_URL() + ODocConfig.EXTERNAL_PRESCRIPTIONS;
        // Exactly one upload is started here, so the first success completes the batch.
        selectedFileCount = 1;
        uploadedFileCount = 0;
        files.clear();
        FileUpload fileUpload = new FileUpload(this, uploadUrl, onFileUploadListener, text);
        fileUpload.execute();
    }

    /**
     * Shared by the image and text paths; it counts successes against selectedFileCount and opens
     * the next screen when the count is reached.
     */
    private final FileUpload.OnFileUploadListener onFileUploadListener = new FileUpload.OnFileUploadListener() {
        @Override
        public void onSucceedToFileUploadListener(String fileUrl) {
            // Counter and list are updated before the check, so the success that completes the
            // batch has its URL included in the join.
            uploadedFileCount += 1;
            files.add(fileUrl);

            // Uses >= and not == so the check still passes should the count go past the expected
            // total.
            if (uploadedFileCount >= selectedFileCount) {
                CommonFunctions.destroyProgressBar();
                Intent intent = new Intent(CreateReportActivity.this, MedicineDeliveryRequestActivity.class);
                intent.putExtra("deliveryPartnerType", deliveryPartnerType);
                // With three uploads this gives a single string such as "u1,u2,u3", in the order
                // the successes arrived.
                intent.putExtra("fileUrl", TextUtils.join(",", files));
                intent.putExtra("clickedToUploadPrescription", clickedToUpload);
                // Always false here, since this path never carries a package; onItemClick sends
                // true.
                intent.putExtra("isPackagesSelected", false);
                // Request code 1 is what onActivityResult looks for to close this screen after the
                // request succeeds.
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onFailedToFileUploadListener(String error) {

            // A single failure closes the shared progress bar and shows the upload's own error
            // text; the batch counters are left as they are.
            CommonFunctions.destroyProgressBar();
            Toast.makeText(CreateReportActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Binds the views, sets texts by partner type, wires the upload, confirm, back and toggle
     * controls, and for "labVisit" starts loading packages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);

        title = (TextView) findViewById(R.id.create_report_title);
        subtitle = (TextView) findViewById(R.id.create_report_subtitle);
        disclaimer = (TextView) findViewById(R.id.create_report_disclaimer);
        dropDownBtn = (Button) findViewById(R.id.create_report_drop_down_btn);
        medicinesCardView = (CardView) findViewById(R.id.typed_medicines_card_view);
        confirmBtn = (Button) findViewById(R.id.create_report_confirm_button);
        imageUploadCardView = (CardView) findViewById(R.id.create_report_image_upload);
        uploadBtnTitle = (TextView) findViewById(R.id.upload_btn_title);
        uploadBtnSubtitle = (TextView) findViewById(R.id.upload_btn_subtitle);
        packageTitle = (TextView) findViewById(R.id.create_report_package_title);
        packageSubtitle = (TextView) findViewById(R.id.create_report_package_subtitle);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        oLabPackagesLayout = (RelativeLayout) findViewById(R.id.olab_packages_layout);
        opharma_icon = (ImageView) findViewById(R.id.opharma_icon);
        opharma_disclaimer = (TextView) findViewById(R.id.opharma_disclaimer);
        opharma_disclaimer_layout = (LinearLayout) findViewById(R.id.opharma_disclaimer_layout);
        // The package list uses a vertical LinearLayoutManager and is bound to
        // partnerPackagesList, which the field initializer has already created when onCreate runs.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        oLabPackagesAdaptor = new OLabPackagesAdaptor(this, partnerPackagesList);
        oLabPackagesAdaptor.addItemClickListener(this);

        recyclerView.setAdapter(oLabPackagesAdaptor);

        // The launching intent must supply this extra, since equals is called on it directly below
        // and in the click handlers.
        deliveryPartnerType = getIntent().getStringExtra("deliveryPartnerType");
        typedMedicinesEditText = (EditText) findViewById(R.id.typed_medicines);
        // Confirm starts out disabled and half transparent (alpha 128 of 255) until some text is
        // typed.
        confirmBtn.setClickable(false);
        confirmBtn.getBackground().setAlpha(128);
        // Created before any upload can start; both upload paths and the listener rely on it being
        // non-null.
        files = new ArrayList<>();

        typedMedicinesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text restores full opacity and clickability; clearing the field
                // dims the button again.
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

        // The typed-input section (disclaimer, text card, confirm) starts hidden and is shown by
        // the drop-down toggle.
        disclaimer.setVisibility(View.GONE);
        medicinesCardView.setVisibility(View.GONE);
        confirmBtn.setVisibility(View.GONE);

        // "medicineDelivery" gets the medicine texts and the partner disclaimer; every other type,
        // not only "labVisit", gets the lab texts.
        if (deliveryPartnerType.equals("medicineDelivery")) {
            // The partner disclaimer stays hidden until getDisclaimerDescription fetches it or one
            // of its failure paths shows it.
            setOPharmaDisclaimerVisible(false);
            getDisclaimerDescription();
            opharma_icon.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.create_report_medicine_title));
            subtitle.setText(getString(R.string.create_report_medicine_subtitle));
            typedMedicinesEditText.setHint(getString(R.string.create_report_medicine_hint));
            uploadBtnTitle.setText(getString(R.string.create_report_medicine_btn_title));
            uploadBtnSubtitle.setText(getString(R.string.create_report_medicine_btn_subtitle));
            // The toggle flag is still false from its field initializer here, so the link text is
            // set on every creation.
            if (!isDropDownBtnClicked) {
                dropDownBtn.setText(getString(R.string.create_report_medicine_btn_link));
            }
        } else {
            // Non-medicine types never show the partner icon or disclaimer, and no partner
            // description is fetched for them.
            opharma_icon.setVisibility(View.GONE);
            opharma_disclaimer.setVisibility(View.GONE);
            opharma_disclaimer_layout.setVisibility(View.GONE);
            title.setText(getString(R.string.create_report_lab_title));
            subtitle.setText(getString(R.string.create_report_lab_subtitle));

            typedMedicinesEditText.setHint(getString(R.string.create_report_lab_hint));
            uploadBtnTitle.setText(getString(R.string.create_report_lab_btn_title));
            uploadBtnSubtitle.setText(getString(R.string.create_report_lab_btn_subtitle));
            if (!isDropDownBtnClicked) {
                dropDownBtn.setText(getString(R.string.create_report_lab_btn_link));
            }
            packageTitle.setText(getString(R.string.create_report_lab_package_title));
            packageSubtitle.setText(getString(R.string.create_report_lab_package_subtitle));
        }

        // Each tap rebuilds the picker and, subject to the camera permission, opens it.
        imageUploadCardView.setOnClickListener(v -> imageUpload());

        // Re-checks the text at click time: a non-empty entry is uploaded, and an empty one shows
        // the type's hint as a toast.
        confirmBtn.setOnClickListener(v -> {
            String inputText = typedMedicinesEditText.getText().toString();

            if (inputText.length() > 0) {
                UploadTextFile(inputText);
            } else {
                if (deliveryPartnerType.equals("medicineDelivery")) {
                    Toast.makeText(CreateReportActivity.this, getString(R.string.create_report_medicine_hint), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateReportActivity.this, getString(R.string.create_report_lab_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton backButton = findViewById(R.id.create_report_btn_back);
        backButton.setOnClickListener(v -> onBackPressed());

        // Toggles the typed-input section, swapping the arrow icon and flipping
        // isDropDownBtnClicked so the next tap reverses the change.
        dropDownBtn.setOnClickListener(v -> {
            if (deliveryPartnerType.equals("medicineDelivery")) {
                dropDownBtn.setText(getString(R.string.create_report_medicine_btn_link));

                // For medicine delivery the disclaimer is shown and hidden together with the text
                // card and confirm button.
                if (!isDropDownBtnClicked) {
                    dropDownBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotate, 0);
                    disclaimer.setVisibility(View.VISIBLE);
                    disclaimer.setText(getString(R.string.create_report_medicine_disclaimer));
                    medicinesCardView.setVisibility(View.VISIBLE);
                    confirmBtn.setVisibility(View.VISIBLE);
                    isDropDownBtnClicked = true;
                } else {
                    dropDownBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.angle_down, 0);
                    disclaimer.setVisibility(View.GONE);
                    medicinesCardView.setVisibility(View.GONE);
                    confirmBtn.setVisibility(View.GONE);
                    isDropDownBtnClicked = false;
                }
            } else {
                // For other types the disclaimer is kept hidden whichever way the section is
                // toggled.
                dropDownBtn.setText(getString(R.string.create_report_lab_btn_link));
                disclaimer.setVisibility(View.GONE);

                if (!isDropDownBtnClicked) {
                    dropDownBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotate, 0);
                    medicinesCardView.setVisibility(View.VISIBLE);
                    confirmBtn.setVisibility(View.VISIBLE);
                    isDropDownBtnClicked = true;
                } else {
                    dropDownBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.angle_down, 0);
                    medicinesCardView.setVisibility(View.GONE);
                    confirmBtn.setVisibility(View.GONE);
                    isDropDownBtnClicked = false;
                }
            }
        });

        // The package list stays hidden until getPackages receives a non-empty "data" array.
        oLabPackagesLayout.setVisibility(View.GONE);
        // Only "labVisit" loads packages, and its progress bar is created here; getPackages closes
        // it on every outcome it handles.
        if(deliveryPartnerType.equals("labVisit"))
        {
            CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
            getPackages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used only for
        // MedicineDeliveryRequestActivity, whether it was opened from an upload or from a package
        // click. When that screen succeeds, this one closes as well, and the result is not passed
        // on to EasyImage.
        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            finish();
            return;
        }

        // Any result that is not a successful return from the request screen is offered to
        // EasyImage when a picker has been built.
        if (easyImage != null) {

            easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                    // Picked images go straight into an upload batch, where the ten-image limit is
                    // applied.
                    uploadFiles(imageFiles);
                }

                // Picker errors and cancellations are ignored, leaving the screen as it was.
                @Override
                public void onImagePickerError(Throwable error, MediaSource source) {
                }

                @Override
                public void onCanceled(MediaSource source) {
                }
            });
        }
    }

    /**
     * Loads partner packages for the current type. If getAccessToken returns
     * Constants.updateToken, the token is refreshed first and the request uses the new one;
     * otherwise the returned token is used directly. Both branches handle the response the same
     * way and close the progress bar on every response, failure or exception path. A token onFail
     * or onError is logged, closes the progress bar and shows an error.
     */
    private void getPackages()
    {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(@NonNull final String success) {
                // The returned value compared against Constants.updateToken decides whether a
                // fresh token must be obtained first.
                if (success.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // The request is built with the refreshed token passed to
                                // updateAccessToken's callback and an empty JSON body.
                                String URI = (ODocConfig.LAB_PACKAGES_URL()+ODocConfig.PACKAGES);
                                WebService webService = new WebService(data, URI, new JSONObject(), CreateReportActivity.this );

                                webService.getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        Log.debug("Response", response.toString());
                                        try {
                                            // An empty "data" array hides the package section and
                                            // leaves the adapter's list untouched.
                                            if(response.getJSONArray("data").length() == 0)
                                            {
                                                oLabPackagesLayout.setVisibility(View.GONE);

                                            }
                                            else {
                                                oLabPackagesLayout.setVisibility(View.VISIBLE);
                                                // The raw "data" array is parsed with the shared
                                                // Gson into PartnerPackage objects.
                                                Gson gson = CustomGson.gson;

                                                String web_api_response = response.getJSONArray("data").toString();

                                                PartnerPackage[] partnerPackages = gson.fromJson(web_api_response, PartnerPackage[].class);
                                                // Cleared before filling so a repeated load does not
                                                // duplicate entries in the adapter's list.
                                                partnerPackagesList.clear();
                                                for(PartnerPackage partnerPackage :  partnerPackages)
                                                {
                                                    // Only packages whose type equals this screen's type
                                                    // are kept; for example with types labVisit,
                                                    // labVisit and medicineDelivery on a labVisit
                                                    // screen, two remain.
                                                    if(partnerPackage.getType().equals(deliveryPartnerType) )
                                                    {
                                                        partnerPackagesList.add(partnerPackage);
                                                    }
                                                }
                                                // Hands the filtered list to the adapter so the list
                                                // redraws.
                                                oLabPackagesAdaptor.setDataset(partnerPackagesList);


                                            }
                                        } catch (JSONException e) {
                                            // A malformed response hides the section; the progress
                                            // bar is still closed just after the catch.
                                            oLabPackagesLayout.setVisibility(View.GONE);
                                            e.printStackTrace();
                                            Log.error(TAG, "Exception", e);
                                        }
                                        CommonFunctions.destroyProgressBar();
                                    }

                                    @Override
                                    public void OnFail(String response) {
                                        // A failed request hides the section, closes the progress
                                        // bar and shows the generic server error.
                                        oLabPackagesLayout.setVisibility(View.GONE);
                                        CommonFunctions.destroyProgressBar();
                                        Log.warning(TAG, response);
                                        Toast.makeText(CreateReportActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }


                                });


                            } catch (Exception ex) {
                                // Exceptions thrown while building or starting the request end the
                                // same way as a failed request.
                                oLabPackagesLayout.setVisibility(View.GONE);
                                Log.error(TAG, "Exception", ex);
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(CreateReportActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    try{


                        // Same request as in the refresh branch, but built with the token returned
                        // by getAccessToken.
                        String URI = (ODocConfig.LAB_PACKAGES_URL()+ODocConfig.PACKAGES);
                        WebService webService = new WebService(success, URI, new JSONObject(), CreateReportActivity.this );

                        webService.getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject response) {
                                Log.debug("Response", response.toString());
                                try {
                                    // From here on the handling matches the refresh branch step
                                    // for step; a change to one should be made to both.
                                    if(response.getJSONArray("data").length() == 0)
                                    {
                                        oLabPackagesLayout.setVisibility(View.GONE);
                                    }
                                    else {
                                        oLabPackagesLayout.setVisibility(View.VISIBLE);
                                        Gson gson = CustomGson.gson;
                                        String web_api_response = response.getJSONArray("data").toString();
                                        PartnerPackage[] partnerPackages = gson.fromJson(web_api_response, PartnerPackage[].class);
                                        // Cleared first so the adapter never holds packages from
                                        // an earlier load.
                                        partnerPackagesList.clear();
                                        for(PartnerPackage partnerPackage :  partnerPackages)
                                        {
                                            // Keeps only packages of the current type.
                                            if(partnerPackage.getType().equals(deliveryPartnerType) )
                                            {
                                                partnerPackagesList.add(partnerPackage);
                                            }
                                        }
                                        oLabPackagesAdaptor.setDataset(partnerPackagesList);
                                    }
                                } catch (JSONException e) {
                                    oLabPackagesLayout.setVisibility(View.GONE);
                                    e.printStackTrace();
                                    Log.error(TAG, "Exception", e);
                                }
                                // Runs after the success and the parse-error cases alike, so the
                                // progress bar is closed either way.
                                CommonFunctions.destroyProgressBar();
                            }

                            @Override
                            public void OnFail(String response) {
                                // Hides the section, closes the progress bar and shows the server
                                // error.
                                oLabPackagesLayout.setVisibility(View.GONE);
                                CommonFunctions.destroyProgressBar();
                                Log.warning(TAG, response);
                                Toast.makeText(CreateReportActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });


                    } catch (Exception ex) {
                        // Exceptions thrown while starting the request are handled like a failed
                        // request.
                        oLabPackagesLayout.setVisibility(View.GONE);
                        Log.error(TAG, "Exception", ex);
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(CreateReportActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // The token could not be obtained, so no request is sent; the section stays hidden.
            @Override
            public void onFail(@NonNull String message) {
                Log.debug(TAG, message);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(CreateReportActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            // An exception while getting the token is handled like onFail.
            @Override
            public void onError(@NonNull Exception e) {
                Log.debug(TAG, e.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(CreateReportActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A picked package bypasses uploading and opens the request screen with that package's
     * attachment URL as the file URL.
     */
    @Override
    public void onItemClick(PartnerPackage partnerPackages) {

        // Resets the shared flag so the request screen sees no image upload for this path.
        clickedToUpload = false;
        Intent intent = new Intent(CreateReportActivity.this, MedicineDeliveryRequestActivity.class);
        intent.putExtra("deliveryPartnerType", deliveryPartnerType);
        intent.putExtra("fileUrl", partnerPackages.getPrescriptionAttachmentUrl());
        intent.putExtra("clickedToUploadPrescription", clickedToUpload);
        // Tells the request screen a package was chosen; the upload listener always sends false
        // here.
        intent.putExtra("isPackagesSelected", true);
        // The whole package object is passed; putExtra accepts it only because PartnerPackage is
        // Serializable or Parcelable.
        intent.putExtra("packagesSelected", partnerPackages);
        // Same request code as the upload path, so a successful request also closes this screen.
        startActivityForResult(intent, 1);
    }

    /**
     * Shared with the adapter by reference; getPackages clears and refills it and then passes it
     * to setDataset.
     */
    private List<PartnerPackage> partnerPackagesList = new ArrayList<>();
    /**
     * True while the typed-input section is expanded; only the drop-down handler changes it.
     */
    private Boolean isDropDownBtnClicked = false;


    /**
     * Shows or hides the disclaimer text and its container together so they never disagree.
     */
    private void setOPharmaDisclaimerVisible(Boolean show)
    {
        int visibility = View.GONE;
        if(show)
        {
            visibility = View.VISIBLE;
        }
        opharma_disclaimer.setVisibility(visibility);
        opharma_disclaimer_layout.setVisibility(visibility);

    }

    /**
     * Fetches the delivery partners and, for the first one matching this screen's type with
     * integration type "oPharma", shows its description as the disclaimer; token handling mirrors
     * getPackages.
     */
    private void getDisclaimerDescription()
    {
        // Unlike getPackages, this creates its own progress bar, and every outcome below closes
        // it.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(@NonNull final String success) {
                // When the stored token needs refreshing, the request waits for updateAccessToken
                // and uses the token it returns.
                if (success.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // Requests the partner list with an empty JSON body.
                                String URI = (ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.PARTNERS);
                                WebService webService = new WebService(data, URI, new JSONObject(), CreateReportActivity.this );

                                webService.getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        Log.debug("Response", response.toString());

                                        try {

                                            // An empty "data" array leaves the disclaimer hidden,
                                            // since no matching partner can be found.
                                            if (response.getJSONArray("data").length() > 0) {
                                                Gson gson = CustomGson.gson;

                                                String web_api_response = response.getJSONArray("data").toString();

                                                MedicineDeliveryPartner[] partners = gson.fromJson(web_api_response, MedicineDeliveryPartner[].class);
                                                for (MedicineDeliveryPartner medicineDeliveryPartner : partners) {

                                                    // The single & evaluates both getters for every
                                                    // partner; the loop stops at the first partner
                                                    // matching both type and integration type.
                                                    if (medicineDeliveryPartner.getType().equals(deliveryPartnerType)
                                                            & medicineDeliveryPartner.getIntegrationType().equals("oPharma")) {
                                                        // The text is set before the disclaimer is shown, so
                                                        // the partner description replaces whatever the
                                                        // layout held.
                                                        opharma_disclaimer.setText(medicineDeliveryPartner.getDescription());
                                                        setOPharmaDisclaimerVisible(true);
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A parse error still shows the disclaimer, with
                                            // whatever text the view already had.
                                            setOPharmaDisclaimerVisible(true);
                                            e.printStackTrace();
                                            Log.error(TAG, "Exception", e);
                                        }
                                        // Runs after both the success and parse-error cases,
                                        // closing the progress bar.
                                        CommonFunctions.destroyProgressBar();
                                    }

                                    @Override
                                    public void OnFail(String response) {
                                        // A failed request also shows the disclaimer with its
                                        // existing text, but shows no toast.
                                        setOPharmaDisclaimerVisible(true);
                                        CommonFunctions.destroyProgressBar();
                                        Log.warning(TAG, response);

                                    }

                                });

                            } catch (Exception ex) {
                                // Exceptions while building or starting the request show the
                                // disclaimer and close the progress bar.
                                setOPharmaDisclaimerVisible(true);
                                Log.error(TAG, "Exception", ex);
                                CommonFunctions.destroyProgressBar();
                            }
                        }
                    });
                } else {
                    // Same request as the refresh branch, made with the token returned by
                    // getAccessToken; the handling below matches it step for step.
                    try {

                        String URI = (ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.PARTNERS);
                        WebService webService = new WebService(success, URI, new JSONObject(), CreateReportActivity.this );

                        webService.getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject response) {
                                Log.debug("Response", response.toString());

                                try {

                                    // No partners means nothing to match, and the disclaimer stays
                                    // hidden.
                                    if (response.getJSONArray("data").length() > 0) {
                                        Gson gson = CustomGson.gson;
                                        String web_api_response = response.getJSONArray("data").toString();
                                        MedicineDeliveryPartner[] partners = gson.fromJson(web_api_response, MedicineDeliveryPartner[].class);
                                        for (MedicineDeliveryPartner medicineDeliveryPartner : partners) {

                                            // Picks the first partner of this type with
                                            // integration type "oPharma"; later matches are
                                            // skipped by the break.
                                            if (medicineDeliveryPartner.getType().equals(deliveryPartnerType)
                                                    & medicineDeliveryPartner.getIntegrationType().equals("oPharma")) {
                                                opharma_disclaimer.setText(medicineDeliveryPartner.getDescription());
                                                setOPharmaDisclaimerVisible(true);
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // On a parse error the disclaimer is shown without new text.
                                    setOPharmaDisclaimerVisible(true);
                                    e.printStackTrace();
                                    Log.error(TAG, "Exception", e);
                                }
                                CommonFunctions.destroyProgressBar();
                            }

                            @Override
                            public void OnFail(String response) {
                                // A failed request shows the existing disclaimer text and closes
                                // the progress bar.
                                setOPharmaDisclaimerVisible(true);
                                CommonFunctions.destroyProgressBar();
                                Log.warning(TAG, response);

                            }

                        });

                    } catch (Exception ex) {
                        // Exceptions while starting the request end like a failed request.
                        setOPharmaDisclaimerVisible(true);
                        Log.error(TAG, "Exception", ex);
                        CommonFunctions.destroyProgressBar();
                    }

                }
            }

            // Without a token no request is made; the progress bar closes and the disclaimer stays
            // hidden, with no toast.
            @Override
            public void onFail(@NonNull String message) {
                Log.debug(TAG, message);
                CommonFunctions.destroyProgressBar();
            }

            // An exception while getting the token ends the same way as onFail.
            @Override
            public void onError(@NonNull Exception e) {
                Log.debug(TAG, e.toString());
                CommonFunctions.destroyProgressBar();
            }
        });

    }

}
