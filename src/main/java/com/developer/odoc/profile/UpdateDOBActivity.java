/*
 * Lets the user change their date of birth. On create it sets up the toolbar, binds views, limits
 * the picker to year, month and day with today as the latest date, and preselects the cached birth
 * date. The done button sends the chosen date as "dob" through UserRepository.updateUser. On
 * success it writes the date into the cached patient detail saved in preferences, then finishes.
 * The info label opens a full-screen dialog about the field. Setup and dialog errors are only
 * logged.
 */
package com.developer.odoc.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.Gson;

import java.util.Date;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UpdateDOBActivity extends ODocUIActivity {

    private static final String TAG = "UpdateDOBActivity";
    @BindView(R.id.btn_done)
    Button btn_done;

    @BindView(R.id.dp_bithdate)
    SingleDateAndTimePicker dp_bithdate;
    /**
     * Filled from the launching intent's extras in initComponents.
     */
    private Bundle bundle;
    /**
     * Shared repository instance that performs the server update.
     */
    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dob);
        initComponents();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initComponents() {
        try {
            initToolbar();
            // Binding must follow setContentView and precede any use of dp_bithdate; if it fails,
            // the picker calls below throw and are caught.
            ButterKnife.bind(this);
            bundle = getIntent().getExtras();
            dp_bithdate.setIsDayPicker(false);
            dp_bithdate.setIsHour(false);
            dp_bithdate.setIsminute(false);
            dp_bithdate.setIsAmPm(false);
            dp_bithdate.setIsYear(true);
            dp_bithdate.setIsMonth(true);
            dp_bithdate.setIsSingleDay(true);
            // Caps the picker at the current moment so a future birth date cannot be chosen.
            dp_bithdate.setMaxDate(new Date(System.currentTimeMillis()));


            String userDob = CommonFunctions.getPatientDetail(this).getUser().getDob();
            // A null or empty cached dob leaves the picker on its own default date.
            if (userDob != null && userDob.length() > 0) {
                // Parses with the same yyyy-MM-dd pattern getSelectedBirthdate writes, so a saved
                // value reads back unchanged.
                Date date = CommonFunctions.getDateFromString("yyyy-MM-dd", userDob);
                dp_bithdate.setDefaultDate(date);
            }


        } catch (Exception e) {
            // Failures here, such as missing cached patient detail, leave the screen open with the
            // picker only partly configured.
            Log.debug(TAG, "Failed to init", e);
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        // SRC_ATOP keeps the arrow's shape and replaces its colour with black.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @OnClick(R.id.tv_info)
    public void showGenderInfo() {
        try {
            final Dialog mBottomSheetDialog = new Dialog(UpdateDOBActivity.this, R.style.Dialog_No_Border);
            View sheetView = getLayoutInflater().inflate(R.layout.business_account_bottomsheet_dialog, null);
            mBottomSheetDialog.setContentView(sheetView);
            // The animation is set before show so it applies when the dialog opens.
            mBottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // Copies the current window attributes first, so only width and height change and the
            // animation set above is kept.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(mBottomSheetDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            mBottomSheetDialog.getWindow().setAttributes(wmlp);

            Button btn_done = sheetView.findViewById(R.id.btn_done);
            TextView bottomSheetHeading = sheetView.findViewById(R.id.bottomSheetHeading);
            TextView msgTv = sheetView.findViewById(R.id.deleteMsg);

            bottomSheetHeading.setText(getString(R.string.date_of_birth));
            msgTv.setText(getString(R.string.label_addfamily_mem7));

            // The dialog's own done button only closes it; it does not touch the picker or the
            // activity's done button.
            btn_done.setOnClickListener(v -> mBottomSheetDialog.cancel());

            mBottomSheetDialog.show();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to show", e);
        }
    }

    @OnClick(R.id.btn_done)
    public void gotoNextPage() {
        updatePatientInfo();
    }

    private void updatePatientInfo() {
        // Without a connection it returns before any progress bar is shown or request is made.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        // Each of the three callbacks below destroys this progress bar.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        JSONObject jsonObject = new JSONObject();
        try {
            // If reading the picker fails, getSelectedBirthdate returns "" and that empty string
            // is sent as dob.
            jsonObject.put("dob", getSelectedBirthdate());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userRepository.updateUser(jsonObject, CommonFunctions.getPatientDetail(this).getUser().getId(), new Repository.Callback<UserUpdateResponse>() {
            @Override
            public void onSuccess(UserUpdateResponse components) {
                CommonFunctions.destroyProgressBar();

                // Re-reads the cached detail, updates dob and saves it back as JSON under
                // Constants.patientDetail, so later getPatientDetail calls see the new date.
                PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(UpdateDOBActivity.this);
                // Reads the picker again rather than reusing the sent JSON; both come from the
                // same picker state.
                patientDetail.getUser().setDob(getSelectedBirthdate());
                CommonFunctions.setPreference(UpdateDOBActivity.this, Constants.patientDetail, new Gson().toJson(patientDetail));

                Toast.makeText(UpdateDOBActivity.this, R.string.label_profile15, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String msg) {
                CommonFunctions.destroyProgressBar();
                // onFail and onError both leave the screen open so the user can retry.
                Toast.makeText(UpdateDOBActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();

                Log.debug(TAG, "Failed to update patient info", e);

                Toast.makeText(UpdateDOBActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public String getSelectedBirthdate() {
        try {
            String dateFormat = "yyyy-MM-dd";
            // Formats the picked date with Android's DateFormat, e.g. 5 March 1990 becomes
            // "1990-03-05".
            return DateFormat.format(dateFormat, dp_bithdate.getDate()).toString();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to get selected birthday", e);
            // An empty string tells the caller that no date could be read.
            return "";
        }
    }
}
