/*
 * Lets the signed-in patient pick a gender with two image toggles and saves the choice to the
 * server. On start, the gender in the cached patient detail decides which icon is shown dark and
 * what selectedGender holds. Tapping an icon only changes selectedGender and the icons. Nothing is
 * sent until the done text is tapped, which posts the choice through UserRepository.updateUser. On
 * success, the same gender is written back into the cached patient detail preference before the
 * screen closes. The info text opens a full-screen dialog that explains the gender field.
 */
package com.developer.odoc.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.UserUpdateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangeGenderActivity extends ODocUIActivity {

    private static final String TAG = "ChangeGenderActivity";

    @BindView(R.id.tv_done)
    TextView tv_done;
    @BindView(R.id.iv_female)
    ImageView iv_female;
    @BindView(R.id.iv_male)
    ImageView iv_male;
    @BindView(R.id.tv_info)
    TextView tv_info;

    /**
     * Holds "male", "female" or null; it stays null until the cached gender matches or an icon is
     * tapped, and done refuses to send while it is null or empty.
     */
    String selectedGender;
    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gender);
        initComponents();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initComponents() {
        try {
            initToolbar();
            // Binding has to follow initToolbar and setContentView, which onCreate runs first,
            // because the lines below use iv_male and iv_female.
            ButterKnife.bind(this);

            // Only the exact lowercase values "male" and "female" preselect an icon; any other
            // stored value leaves both icons as laid out. A null gender throws here, and the catch
            // below logs it.
            if (CommonFunctions.getPatientDetail(this).getUser().getGender().equals("male")) {
                selectedGender = "male";
                iv_male.setImageResource(R.drawable.ic_male_black);
            } else if (CommonFunctions.getPatientDetail(this).getUser().getGender().equals("female")) {
                selectedGender = "female";
                iv_female.setImageResource(R.drawable.ic_female_black);
            }
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to init", ex);
        }
    }

    public void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        // Tints the back arrow black, keeping its shape (SRC_ATOP), before it is set as the up
        // indicator.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @OnClick(R.id.tv_done)
    public void gotoHomePage() {

        // A null or empty choice shows an error toast instead of making a request.
        if (selectedGender != null && selectedGender.length() > 0) {
            updatePatientInfo();
        } else {
            Toast.makeText(this, R.string.error_signup15, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.tv_info)
    public void showGenderInfo() {
        try {

            int windowAnimations = R.style.DialogAnimation;
            // Reuses the business-account bottom-sheet layout and swaps its heading and message
            // text for the gender explanation.
            final Dialog mBottomSheetDialog = new Dialog(this, R.style.Dialog_No_Border);
            final View sheetView = getLayoutInflater().inflate(R.layout.business_account_bottomsheet_dialog, null);
            mBottomSheetDialog.setContentView(sheetView);
            ((View) sheetView.getParent()).setAlpha(1f);
            mBottomSheetDialog.getWindow().getAttributes().windowAnimations = windowAnimations;
            WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
            // Copies the window's current attributes, including the animation style set just
            // above, so that only width and height change to fill the screen.
            dialogLayoutParams.copyFrom(mBottomSheetDialog.getWindow().getAttributes());
            dialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mBottomSheetDialog.getWindow().setAttributes(dialogLayoutParams);

            Button btn_done = sheetView.findViewById(R.id.btn_done);
            TextView bottomSheetHeading = sheetView.findViewById(R.id.bottomSheetHeading);
            TextView deleteMsg = sheetView.findViewById(R.id.deleteMsg);
            bottomSheetHeading.setText(getString(R.string.gender));
            deleteMsg.setText(getString(R.string.label_addfamily_mem7));

            // The sheet's done button only cancels the dialog; nothing is saved.
            btn_done.setOnClickListener(v -> {
                mBottomSheetDialog.cancel();
            });

            mBottomSheetDialog.show();

        } catch (Exception ex) {
            Log.debug(TAG, "Failed to show", ex);
        }
    }

    private void updatePatientInfo() {

        // With no connection reported, it returns before the progress bar is shown, so no request
        // is made and the screen stays open.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;

        // Each of the three callbacks below destroys this progress bar.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        JSONObject obj = new JSONObject();
        try {
            // The request body is a single field, for example {"gender":"female"}.
            obj.put("gender", selectedGender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userRepository.updateUser(obj, CommonFunctions.getPatientDetail(this).getUser().getId(), new Repository.Callback<UserUpdateResponse>() {
            @Override
            public void onSuccess(UserUpdateResponse response) {
                CommonFunctions.destroyProgressBar();
                // Re-reads the cached detail, changes only the gender and stores it again as JSON,
                // so other screens that read Constants.patientDetail see the new value without a
                // reload.
                PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(ChangeGenderActivity.this);
                patientCreateResponse.getUser().setGender(selectedGender);
                CommonFunctions.setPreference(ChangeGenderActivity.this, Constants.patientDetail, new Gson().toJson(patientCreateResponse));
                Toast.makeText(ChangeGenderActivity.this, R.string.label_profile12, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String errorResp) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(ChangeGenderActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                Log.debug(TAG, "Failed to update patient info", e);
                Toast.makeText(ChangeGenderActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @OnClick(R.id.iv_female)
    public void selectFemale() {
        // Picking an icon darkens it and greys the other one; both tap handlers keep exactly one
        // icon dark.
        selectedGender = "female";
        iv_female.setImageResource(R.drawable.ic_female_black);
        iv_male.setImageResource(R.drawable.ic_malegrery);
    }

    @OnClick(R.id.iv_male)
    public void selectmale() {
        selectedGender = "male";
        iv_female.setImageResource(R.drawable.ic_female_gray);
        iv_male.setImageResource(R.drawable.ic_male_black);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so no item is passed on to the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
