/*
 * Shows a patient profile, either the signed-in user's stored detail or a family member's detail
 * fetched from the server. The patient id comes from the "PatientId" extra and falls back to the
 * stored user's id. Each onResume compares the two ids to set isFamilyMember, then fills the views
 * through setData, directly for the signed-in user or after UserRepository answers for anyone
 * else. The edit handlers open their screens only when isFamilyMember is false. The
 * preferred-language screen opens in both cases. A permission result opens an image chooser.
 */
package com.developer.odoc.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.GetUserResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.profile.ChangeGenderActivity;
import com.developer.odoc.profile.PreferredLanguageActivity;
import com.developer.odoc.profile.UpdateAddressActivity;
import com.developer.odoc.profile.UpdateDOBActivity;
import com.developer.odoc.profile.UpdateEmailActivity;
import com.developer.odoc.profile.UpdateNameActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import life.odoc.logger.Log;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The views below are null until ButterKnife.bind runs in initComponents, and again after the
 * binding is cleared.
 */
public class ProfileActivity extends ODocUIActivity {


    @BindView(R.id.ll_email)
    LinearLayout ll_email;
    @BindView(R.id.ll_gender)
    LinearLayout ll_gender;

    @BindView(R.id.ll_dob)
    LinearLayout ll_dob;
    @BindView(R.id.ll_mobile)
    LinearLayout ll_mobile;
    @BindView(R.id.ll_address)
    LinearLayout ll_address;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.tv_mobilenumber)
    TextView tv_mobilenumber;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_gender)
    TextView tv_gender;
    @BindView(R.id.tv_dob)
    TextView tv_dob;
    /**
     * Set only in onResume's signed-in branch, to the stored detail that was just shown.
     */
    PatientCreateResponse addPatientResponse;


    /**
     * 0 means no id was passed. initComponents replaces it with the stored user's id.
     */
    int patientId;
    private static final String TAG = "ProfileActivity";

    /**
     * Recomputed on every onResume. It decides whether the edit handlers do anything.
     */
    boolean isFamilyMember = false;

    private UserRepository userRepository = UserRepository.getInstance();

    /**
     * Request code checked in onRequestPermissionsResult. Results with any other code are ignored
     * there.
     */
    private static final int EASYIMAGE_PERMISSION = 0x102;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mode = Modes.ProfileActivity_Mode;
        setContentView(R.layout.activity_profile);
        // Must come after setContentView, since the toolbar lookup and ButterKnife.bind need the
        // inflated layout.
        initComponents();
    }


    /**
     * Any exception is logged and swallowed. A failure can leave patientId at 0 or the views
     * unbound, and later calls will then misbehave.
     */
    private void initComponents() {
        try {
            initToolbar();
            ButterKnife.bind(this);

            if (getIntent() != null) {
                // getIntExtra returns 0 when the extra is absent, which the next check treats as
                // "no patient given".
                this.patientId = getIntent().getIntExtra("PatientId", 0);
            }

            // Example: with no extra, patientId becomes the stored user's id, say 42, so onResume
            // takes the signed-in branch.
            if (this.patientId == 0) {
                this.patientId = CommonFunctions.getPatientDetail(this).getUser().getId();
            }
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to init", ex);
        }
    }

    /**
     * Runs on every return to the screen, so the views are rebuilt each time from the stored or
     * fetched detail.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Example: patientId 42 and stored id 42 mean the user's own profile; patientId 57 means a
        // family member.
        if (patientId == CommonFunctions.getPatientDetail(this).getUser().getId()) {
            isFamilyMember = false;

            // Warns only for the signed-in user whose stored mobile is empty. The profile is still
            // shown afterwards.
            if (CommonFunctions.getPatientDetail(this).getUser().getMobile().isEmpty()) {
                CommonFunctions.showAlert(this, getString(R.string.dialog_alert_title), getString(R.string.message_lable3));
            }
            addPatientResponse = CommonFunctions.getPatientDetail(this);
            this.setData(addPatientResponse);
        } else {
            isFamilyMember = true;
            // A family member's detail is never read from storage here; it always comes from the
            // server.
            getPatientDetail();
        }


    }


    /**
     * Hides the title and shows a black-tinted back arrow as the up button. onOptionsItemSelected
     * handles it.
     */
    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        // SRC_ATOP paints black over the icon's opaque pixels only, so the arrow keeps its shape.
        backIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Returns silently when offline, with no message, so the screen keeps whatever it showed
     * before. Otherwise exactly one of the three callbacks decides the outcome.
     */
    private void getPatientDetail() {
        if (!CommonFunctions.isInternetAvailable(getApplicationContext())) {
            return;
        }

        userRepository.getUserInfo(patientId, 0, new Repository.Callback<GetUserResponse>() {
            @Override
            public void onSuccess(GetUserResponse response) {
                Gson gson = new Gson();
                PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(ProfileActivity.this);
                // Only the user part of the stored detail is swapped for the fetched one. The rest
                // is kept before it is shown, and saved only for the signed-in user.
                boolean isSignedInUser = patientId == patientDetail.getUser().getId();
                // The id check above has to run before this swap, since afterwards getUser()
                // returns the fetched user.
                patientDetail.setUser(response.getUser());

                if (isSignedInUser) {
                    CommonFunctions.setPreference(ProfileActivity.this, Constants.patientDetail, gson.toJson(patientDetail));
                }
                setData(patientDetail);
            }

            @Override
            public void onFail(String message) {
                // The server's message is ignored and a generic error toast is shown instead.
                Toast.makeText(getApplicationContext(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception ex) {
                // Only logged. The user sees no feedback and the views stay unchanged.
                Log.debug(TAG, "Failed to ", ex);
            }
        });

    }

    /*
     *Set data of user
     */
    public void setData(PatientCreateResponse patientDetailObj) {
        // First and last name are shown on two lines, separated by a newline.
        tv_name.setText(patientDetailObj.getUser().getFirst_name() + "\n" + patientDetailObj.getUser().getLast_name());
        tv_email.setText(patientDetailObj.getUser().getEmail());

        tv_mobilenumber.setText(patientDetailObj.getUser().getMobile());
        tv_address.setText(patientDetailObj.getUser().getAddress());

        // Only the exact value "male" picks demo_name6; any other non-empty value picks
        // label_profile14. An empty gender leaves the previous text in place.
        if (!patientDetailObj.getUser().getGender().isEmpty()) {
            tv_gender.setText(getString(patientDetailObj.getUser().getGender()
                    .equals("male") ? R.string.demo_name6 : R.string.label_profile14));
        }

        // A null or empty date of birth leaves tv_dob unchanged. Otherwise the value is converted
        // by CommonFunctions using the two patterns given.
        if (patientDetailObj.getUser().getDob() != null && patientDetailObj.getUser().getDob().length() > 0) {
            String date = CommonFunctions.getDateFromStringFormate("MMM dd, yyyy", "yyyy-MM-dd", patientDetailObj.getUser().getDob());
            tv_dob.setText(date);
        }
    }


    /**
     * Bound to the mobile row, but the empty body means tapping it has no effect.
     */
    @OnClick(R.id.ll_mobile)
    public void changeNumber() {
        //do nothing
    }


    /**
     * This handler and the four below open their edit screens only for the signed-in user. Taps on
     * a family member's profile are ignored.
     */
    @OnClick(R.id.tv_name)
    public void updateName() {
        if (!isFamilyMember) {
            Intent intent = new Intent(ProfileActivity.this, UpdateNameActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_email)
    public void updateEmail() {
        if (!isFamilyMember) {
            Intent intent = new Intent(ProfileActivity.this, UpdateEmailActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_address)
    public void addressChange() {
        if (!isFamilyMember) {
            Intent intent = new Intent(ProfileActivity.this, UpdateAddressActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_dob)
    public void updateDob() {
        if (!isFamilyMember) {
            Intent intent = new Intent(ProfileActivity.this, UpdateDOBActivity.class);
            startActivity(intent);
        }
    }


    @OnClick(R.id.ll_gender)
    public void genderChange() {
        if (!isFamilyMember) {
            Intent intent = new Intent(ProfileActivity.this, ChangeGenderActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Opens for family members too. It always passes the stored signed-in user's detail as JSON,
     * plus the flag so the next screen can tell which case applies.
     */
    @OnClick(R.id.tv_preferred_language)
    public void preferredLanguage() {
        Intent intent = new Intent(ProfileActivity.this, PreferredLanguageActivity.class);
        intent.putExtra(Constants.patientDetail, new Gson().toJson(CommonFunctions.getPatientDetail(this)));
        intent.putExtra(Constants.isFamilyMember, isFamilyMember);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When all permissions are granted, the chooser opens for a single image from camera or
        // gallery. Otherwise a long toast is shown.
        if (requestCode == EASYIMAGE_PERMISSION) {

            // An empty result array (an interrupted request) counts as not granted.
            boolean allGranted = grantResults.length > 0;
            // Example: [GRANTED, DENIED] folds to false, so one denial is enough to refuse.
            for (int result : grantResults) {
                allGranted &= (result == PackageManager.PERMISSION_GRANTED);
            }

            if (allGranted) {
                new EasyImage.Builder(this)
                        .setChooserTitle(getString(R.string.action_Pick_source))
                        .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                        .allowMultiple(false)
                        .build()
                        .openChooser(this);
            } else {
                Toast.makeText(this, R.string.permissions_needed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true for every item, so all menu selections are consumed, but only the home button
     * acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Finishes directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


}
