/*
 * Runs the main tabbed home screen: a ViewPager of fragment pages and an AHBottomNavigation bar,
 * both built once in onCreate from four stored platform "remove identifier" flags. onCreate also
 * registers callbacks with BackgroundService, AppController and SocketService that handle login
 * results, configuration, version checks, terms acceptance and socket messages. A configuration
 * result turns the server's platform list into new flags, and refreshUI restarts the activity when
 * they differ from the stored ones, because only a fresh onCreate can change the tab set. Static
 * fields (the flags, patientMode, TAB_COUNT, doctorPlatform) carry state into the static
 * HomeAdapter, so they must be set before the adapter is constructed. Deep links from onCreate and
 * onNewIntent pick a platform page, insert a categories page at index 1, or start other
 * activities.
 */
package com.developer.odoc.drawer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.ApplicationVersionResponse;
import com.developer.odoc.Model.ConfigurationResponse;
import com.developer.odoc.Model.CurrentConsutationStatus;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.medicineDelivery.CreateReportActivity;
import com.developer.odoc.medicineDelivery.DeliveryStatusActivity;
import com.developer.odoc.newflow.HomeViewModel;
import com.developer.odoc.newflow.fragments.FactoryVisitsFragment;
import com.developer.odoc.newflow.fragments.HomeCategoriesFragment;
import com.developer.odoc.newflow.fragments.HomeFragment;
import com.developer.odoc.newflow.fragments.PatientVisitsFragment;
import com.developer.odoc.newflow.model.ViewItem;
import com.developer.odoc.newflow.repositories.ConversationsRepository;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.newflow.utility.StringUtilities;
import com.developer.odoc.services.BackgroundService;
import com.developer.odoc.signupFlow.UserOnBoardingFlowActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import services.AbstractSocketService;

public class NavigationActivity extends ODocUIActivity {
    /**
     * Number of bottom navigation tabs: 2 fixed tabs (visits and me) plus one per enabled platform
     * group, set in onCreate. Elsewhere, fragmentList.size() > TAB_COUNT means a categories page
     * is inserted, and TAB_COUNT - 2 is the visits tab that gets the consultation dot.
     */
    private static int TAB_COUNT;
    /**
     * Gets 8 for each "heartaid" and 2 for each "ecl" in a successful configuration response; it
     * is static, so entries persist across activity instances.
     */
    private static final List<Integer> physicalTabPlatforms = new ArrayList<>();
    public static final String TAG = "NavigationActivity";
    @BindView(R.id.vp_container)
    ViewPager vpContainer;

    @BindView(R.id.bnv_menu)
    AHBottomNavigation bnvMenu;
    /**
     * True means the platform's page and tab are left out. They are static so the static
     * HomeAdapter can read them, and onCreate must load them from preferences before building the
     * adapter, because the adapter unboxes them.
     */
    private static Boolean oDocRemoveIdentifier, eclRemoveIdentifier, mohRemoveIdentifier, heartAidRemoveIdentifier;
    /**
     * Role id string of the signed-in user; HomeAdapter shows FactoryVisitsFragment when it
     * contains the character "7", for example "7" or "17", and PatientVisitsFragment otherwise.
     */
    private static String patientMode;
    private HomeAdapter adapter;
    /**
     * Read from the "CurrentPatientId" preference with default 0, and passed to
     * ConversationsRepository to track consultation status.
     */
    private int patientId;
    /**
     * Platform id recorded when a categories page is first inserted; onPageSelected reads it to
     * choose which page and tab to show when the user swipes back to page 0.
     */
    private static int doctorPlatform;
    private HomeViewModel viewModel;
    /**
     * Handles login-status messages. Both "isLoginMsg" and "responseStatus" must be present, or
     * getBoolean throws and the whole message is ignored after the stack trace is printed. A
     * failed login wipes the temporary data and sends the user to onboarding.
     */
    private final Repository.Callback<JSONObject> callback = new Repository.Callback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
            try {
                boolean isLoginMsg = object.getBoolean("isLoginMsg");
                boolean responseStatus = object.getBoolean("responseStatus");
                if (isLoginMsg) {
                    SharedPreferences.Editor editor = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit();
                    if (responseStatus) {
                        editor.putString("userLogin", "success").apply();
                    } else {
                        // commit writes synchronously, so the preferences are already empty when
                        // the onboarding activity starts.
                        editor.clear().commit();
                        CommonFunctions.changeactivity(NavigationActivity.this, UserOnBoardingFlowActivity.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String message) {
            try {
                showSnackBar(NavigationActivity.this, message);
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };
    private LiveData<Repository.Resource<List<ViewItem>>> mohLiveData, eclLiveData;


    /**
     * Turns the server configuration into tab flags, payment flags, a token and the socket
     * service. Each flag starts as "remove" and is cleared only by a matching platform name;
     * unknown names are ignored, so an empty list removes every platform tab and leaves just
     * visits and me.
     */
    private final Repository.Callback<ConfigurationResponse> configurationsCallback = new Repository.Callback<ConfigurationResponse>() {
        @Override
        public void onSuccess(ConfigurationResponse response) {
            boolean oDocRemove;
            boolean eclRemove;
            boolean heartAidRemove;
            boolean mohRemove;
            oDocRemove = true;
            eclRemove = true;
            heartAidRemove = true;
            mohRemove = true;
            // Example: ["odoc", "ecl"] leaves heartAidRemove and mohRemove true, giving tabs
            // video, physical, bookings and me.
            for (String platform : response.consultantPlatforms) {
                switch (platform) {
                    case "moh":
                        mohRemove = false;
                        break;

                    case "heartaid":
                        physicalTabPlatforms.add(8);
                        heartAidRemove = false;
                        break;

                    case "odoc":
                        oDocRemove = false;
                        break;

                    case "ecl":
                        physicalTabPlatforms.add(2);
                        eclRemove = false;
                        break;
                }
            }

            SharedPreferences.Editor preferences = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit();
            preferences.putBoolean(Constants.ODOC_TPA_ENABLE, response.enableTpa);
            preferences.apply();

            // If the flags changed, refreshUI finishes and restarts the activity, but finish does
            // not stop this method, so the payment flags, token and socket service below are still
            // handled.
            refreshUI(oDocRemove, eclRemove, heartAidRemove, mohRemove);

            SharedPreferences _sharedPreferences;
            SharedPreferences.Editor _editor;
            _sharedPreferences = getSharedPreferences("backendFlags", MODE_PRIVATE);
            _editor = _sharedPreferences.edit();
            // Every known payment flag is reset to false first, so a method missing from the
            // response ends up disabled. The loop then sets "IsPaymentEnabled" + name to true, for
            // example "Koko" gives IsPaymentEnabledKoko. Names are used as sent, so only exact
            // matches enable these keys.
            _editor.putBoolean("IsPaymentEnabledStripe", false);
            _editor.putBoolean("IsPaymentEnabledDialog", false);
            _editor.putBoolean("IsPaymentEnabledOoredoo", false);
            _editor.putBoolean("IsPaymentEnabledCorporate", false);
            _editor.putBoolean("IsPaymentEnabledBankTransfer", false);
            _editor.putBoolean("IsPaymentEnabledKoko", false);
            _editor.putBoolean("IsPaymentEnabledMintPay", false);
            for (String paymentMethod : response.paymentMethods) {
                _editor.putBoolean("IsPaymentEnabled" +
                        paymentMethod, true);
            }
            _editor.putString("bankTransferDescription", response.bankTransferDescription);
            _editor.putString("kokoDescription", response.kokoDescription);
            _editor.putString("mintPayDescription", response.mintPayDescription);
            _editor.putString(Constants.ODOC_TPA_SUPPORT_PHONE_NUMBER, response.healthInsuranceCustomerCare);
            _editor.apply();

            // The same token goes to the RoomRepository singleton, to the "Gen3Token" preference
            // and, below, to the socket service intent.
            RoomRepository.getInstance().setGen3Token(response.gen3AuthToken);
            CommonFunctions.setPreference(NavigationActivity.this, "Gen3Token", response.gen3AuthToken);
            // The areas are joined with a trailing comma, for example ["A", "B"] gives "A,B,". An
            // empty array leaves any previously stored value untouched.
            if (response.tpaHospitalAreas.length > 0) {
                StringBuilder tpaAreaString = new StringBuilder();
                for (int i = 0; i < response.tpaHospitalAreas.length; i++) {
                    tpaAreaString.append(response.tpaHospitalAreas[i]).append(",");
                }
                CommonFunctions.setPreference(NavigationActivity.this, Constants.TPA_HOSPITAL_AREAS, tpaAreaString.toString());
            }
            //Start Socket Service
            try {
                // startService can throw when the app is not allowed to start a service at that
                // moment; the catch keeps that from escaping the callback.
                Intent socketIntent = new Intent(NavigationActivity.this, SocketService.class);
                socketIntent.putExtra("Gen3Token", response.gen3AuthToken);
                startService(socketIntent);
            } catch (Exception e) {
                Log.debug(TAG, e.toString());
            }
        }

        @Override
        public void onFail(String message) {
            try {
                showSnackBar(NavigationActivity.this, message);
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Opens ViewPolicyActivity when the user info says the latest terms are not accepted (value
     * 0). A response without data does nothing.
     */
    private final Repository.Callback<GetUserInfoResponse> stateCallback = new Repository.Callback<GetUserInfoResponse>() {
        @Override
        public void onSuccess(GetUserInfoResponse response) {
            if (response.getData() != null && response.getData().getHas_accepted_latest_terms() == 0) {
                Intent gotoTerms = new Intent(NavigationActivity.this, ViewPolicyActivity.class);
                startActivity(gotoTerms);
            }

        }

        @Override
        public void onFail(String message) {
            try {
                showSnackBar(NavigationActivity.this, message);
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }

        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Only logs the outcome of a Branch session start; onStart and onNewIntent both use it.
     */
    private final Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            // params are the deep linked params associated with the link that the user clicked before showing up
            if (error == null) {
                Log.debug("BRANCH SDK", referringParams.toString());

            } else {
                Log.debug("BRANCH SDK", error.getMessage());

            }
        }
    };

    /**
     * Set by a back press on page 0 and cleared by a delayed task 2 seconds later; onBackPressed
     * exits only while it is true.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * True from onResume until onStop; socket messages are shown only while it is set, so a hidden
     * activity gets no toasts or snackbars.
     */
    private boolean isActivityVisible = false;

    /**
     * Static so every callback can use it with any Context. It builds a red three-line bar with
     * white text in a font loaded from assets, shown for 15000 ms, whose close action dismisses
     * it. A missing font or any other failure is logged rather than thrown.
     */
    private static void showSnackBar(Context activity, String text) {
        try {
            Typeface fontFace = Typeface.createFromAsset(activity.getAssets(), "SFUIText-Regular.otf");
            Snackbar snackbar = Snackbar.with(activity) // context
                    .text(text) // text to display
                    .type(SnackbarType.THREE_LINE)
                    .textColor(Color.WHITE)
                    .textTypeface(fontFace)
                    .color(Color.RED)
                    .actionLabel(activity.getString(R.string.label_close)) //Close
                    .actionColor(Color.WHITE)
                    .animation(true)
                    .actionLabelTypeface(fontFace)
                    .duration(15000)
                    .actionListener(Snackbar::dismiss);
            SnackbarManager.show(snackbar);
        } catch (Exception e) {
            Log.debug(TAG, "Failed to show snackbar", e);
        }
    }

    //region App Version Check

    private AlertDialog appVersionAlertDialog;

    /**
     * Receives display messages from SocketService. Success text is posted to the UI thread with
     * runOnUiThread before the toast is shown.
     */
    private final AbstractSocketService.ApplicationCallback<String> displayCallback = new AbstractSocketService.ApplicationCallback<String>() {
        @Override
        public void onSuccess(String content) {
            try {
                if (isActivityVisible) {
                    runOnUiThread(() -> Toast.makeText(NavigationActivity.this, content, Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }
        }

        @Override
        public void onFail(String error) {
            try {
                if (isActivityVisible) {
                    showSnackBar(NavigationActivity.this, error);
                }
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }
        }

        @Override
        public void onError(Exception error) {

        }
    };

    /**
     * Builds a non-cancelable dialog whose only button closes it and opens the store link, so the
     * user cannot dismiss it another way. The dialog is kept in appVersionAlertDialog so onResume
     * can check isShowing and not stack a second copy.
     */
    private void showAppVersionDialog(final ApplicationVersionResponse versionResponse
    ) {
        try {
            appVersionAlertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setMessage(getString(R.string.label_appupdate1))
                    .setPositiveButton(getString(R.string.label_appupdate2),
                            (dialog, which) -> {
                                dialog.cancel();
                                gotoPlayStore(versionResponse);
                            }).setCancelable(false)
                    .create();
            appVersionAlertDialog.show();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to show force update", e);
        }
    }


    /**
     * Opens PlayStoreURL with ACTION_VIEW. A null or empty URL, or no app able to handle it, is
     * reported through versionCheckCallBack.onFail, which shows the server-error snackbar.
     */
    private void gotoPlayStore(ApplicationVersionResponse versionResponse) {
        try {
            String url = versionResponse.PlayStoreURL;
            if (url != null && url.length() > 0) {
                try {
                    Intent _intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(_intent);
                } catch (ActivityNotFoundException e) {
                    Log.debug(TAG, "No activity to open store link", e);
                    versionCheckCallBack.onFail(getString(R.string.msg_server_error));
                }
            } else {
                versionCheckCallBack.onFail(getString(R.string.msg_server_error));
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to goto play store", e);
        }
    }

    /**
     * BackgroundService calls onSuccess when an update is required, which brings up the update
     * dialog; failures become a snackbar.
     */
    private final Repository.Callback<ApplicationVersionResponse> versionCheckCallBack = new Repository.Callback<ApplicationVersionResponse>() {
        @Override
        public void onSuccess(ApplicationVersionResponse response) {
            showAppVersionDialog(response);
        }

        @Override
        public void onFail(String message) {
            try {
                showSnackBar(NavigationActivity.this, message);
            } catch (Exception e) {
                Log.debug("Exception", e.toString());
            }

        }

    };
    //endregion

    static {
        //for vectordrawables to work in older devices
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the layout
        // inflates with it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        mode = Modes.NavigationActivity_Mode;
        setContentView(R.layout.activity_navigation);
        // Views must be bound here, before vpContainer or bnvMenu is touched below.
        ButterKnife.bind(this);

        // if the user presses yes on play services update dialog
        // the user will be shown the activity again. isPlayServicesUpdatedToDate
        // will be called again,
        if (!isPlayServicesUptoDate()) {
            // Returning here leaves the layout without an adapter or listeners; the later call
            // described above rebuilds it.
            return;
        }

        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null this early; the resulting exception is caught and
            // logged.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }

        CommonFunctions.setPreference(NavigationActivity.this, "isSetDefaultLanguage", false);

        PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(this);
        // Without a stored patient there is nothing to show, so all temporary data is cleared and
        // onboarding takes over.
        if (patientDetail == null || patientDetail.getUser() == null) {
            deletePreviousTempStorage();
            CommonFunctions.changeactivity(this, UserOnBoardingFlowActivity.class);
            return;
        }

        patientMode = patientDetail.getUser().getRole_ids();

        //start background service
        try {
            Intent backgroundServiceIntent = new Intent(this, BackgroundService.class);
            startService(backgroundServiceIntent);
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }
        // The same login callback is attached to both BackgroundService and AppController, so
        // login messages from either are handled the same way.
        BackgroundService.attachListener(callback);
        BackgroundService.configurationsListener(configurationsCallback);
        AppController.attachListener(callback);
        SocketService.displayListener(displayCallback);
        BackgroundService.versionCheckListener(versionCheckCallBack);
        BackgroundService.stateListener(stateCallback);
        // The four flags are read before new HomeAdapter below, since its constructor builds the
        // page list from them.
        oDocRemoveIdentifier = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("odoc_remove_identifier", false);
        eclRemoveIdentifier = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("ecl_remove_identifier", false);
        mohRemoveIdentifier = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("moh_remove_identifier", false);
        heartAidRemoveIdentifier = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("heart_aid_remove_identifier", false);
        adapter = new HomeAdapter(getSupportFragmentManager());
        // Counted with the same conditions used for the nav items and adapter pages, so tab i
        // matches page i. Example: all flags false gives 2 + 1 + 1 + 1 = 5 tabs and pages {1},
        // {4}, {2, 8}, visits, me.
        TAB_COUNT = 2;
        if (!oDocRemoveIdentifier) {
            // This counts the video tab. The adapter creates the platform 1 page only in this case.
            TAB_COUNT += 1;
        }
        if (!mohRemoveIdentifier) {
            TAB_COUNT += 1;
        }
        // ecl and heartaid share one physical page, so it counts once when either is enabled.
        if (!eclRemoveIdentifier || !heartAidRemoveIdentifier) {
            TAB_COUNT += 1;
        }

        // Keeps every tab page alive while swiping. Once a categories page is inserted there is
        // one page more than this limit.
        vpContainer.setOffscreenPageLimit(TAB_COUNT);
        vpContainer.setAdapter(adapter);
        patientId = CommonFunctions.getPreference(this, "CurrentPatientId", 0);
        // Each status update runs statusChange, which sets or clears the dot on the visits tab.
        ConversationsRepository.getInstance().getCurrentStatus(patientId).observe(this, this::statusChange);

        // Initialize bottom navigation model
        AHBottomNavigationItem doctorsNavBar = new AHBottomNavigationItem(R.string.video_tab, R.drawable.video_tab_icon, R.color.black);
        AHBottomNavigationItem pharmaNavBar = new AHBottomNavigationItem(R.string.physical_tab, R.drawable.physical_tab_icon, R.color.black);
        AHBottomNavigationItem hospitalNavBar = new AHBottomNavigationItem(R.string.moh_tab, R.drawable.moh_tab_icon, R.color.black);
        AHBottomNavigationItem homeNavBar = new AHBottomNavigationItem(R.string.bookings, R.drawable.consultation_icon, R.color.black);
        AHBottomNavigationItem me = new AHBottomNavigationItem(R.string.me, R.drawable.me_b, R.color.black);


        // Items are added in the same order as the adapter's pages; without a categories page, tab
        // position equals page index.
        if (!oDocRemoveIdentifier) {
            bnvMenu.addItem(doctorsNavBar);
        }
        if (!mohRemoveIdentifier) {
            bnvMenu.addItem(hospitalNavBar);
        }
        if (!eclRemoveIdentifier || !heartAidRemoveIdentifier) {
            bnvMenu.addItem(pharmaNavBar);
        }
        bnvMenu.addItem(homeNavBar);
        bnvMenu.addItem(me);


        // Change colors
        bnvMenu.setAccentColor(ContextCompat.getColor(this, R.color.colorBlack));
        bnvMenu.setInactiveColor(ContextCompat.getColor(this, R.color.grey));

        bnvMenu.setOnTabSelectedListener((position, wasSelected) -> {
            // Reselecting tab 0 still navigates, so it returns to page 0 from an inserted
            // categories page. indexOf shifts later tabs by one while that page exists: with 5
            // tabs and categories inserted, tab 3 maps to page 4, the visits page.
            if (!wasSelected || position == 0) {
                vpContainer.setCurrentItem(adapter.indexOf(position));
            }
            return true;
        });

        // A long press on the tab bar opens the developer's server-URL dialog.
        bnvMenu.setOnLongClickListener(v -> {
            showEndpointOverride();
            return true;
        });

        bnvMenu.setNotificationBackgroundColor(Color.rgb(240, 0, 0));
        bnvMenu.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.init();

        vpContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String tab = null;
                // Analytics identify the last two pages as me and visits, since those two are
                // always at the end of fragmentList.
                if (position == adapter.fragmentList.size() - 1) {
                    tab = "home_me";
                } else if (position == adapter.fragmentList.size() - 2) {
                    tab = "home_visits";
                }

                if (tab != null) {
                    AnalyticsSingleton.getInstance().logGeneralEvent(tab);
                }

                int size = adapter.fragmentList.size();
                // While a categories page sits at index 1, page p > 1 belongs to tab p - 1. Page 1
                // itself leaves the nav bar unchanged, and page 0 takes the branch below.
                if (size > TAB_COUNT && position > 1) {
                    bnvMenu.setCurrentItem(position - 1);
                } else if (size > TAB_COUNT) {
                    if (position == 0) {
                        // Leaving to page 0 removes the categories page 100 ms later; the
                        // setCurrentItem calls below run first, against the list that still
                        // contains it.
                        new Handler().postDelayed(() -> adapter.removeCategoriesFragment(), 100);
                        // doctorPlatform 10, 8 or 2 selects index 2, 4 selects index 1, and any
                        // other value selects 0.
                        if (doctorPlatform == 10) {
                            vpContainer.setCurrentItem(2);
                            bnvMenu.setCurrentItem(2);
                        } else if (doctorPlatform == 4) {
                            vpContainer.setCurrentItem(1);
                            bnvMenu.setCurrentItem(1);
                        } else if (doctorPlatform == 8) {
                            vpContainer.setCurrentItem(2);
                            bnvMenu.setCurrentItem(2);
                        } else if (doctorPlatform == 2) {
                            vpContainer.setCurrentItem(2);
                            bnvMenu.setCurrentItem(2);
                        } else {
                            vpContainer.setCurrentItem(0);
                            bnvMenu.setCurrentItem(0);
                        }
                    }

                } else {
                    // Without a categories page, page and tab indexes are the same.
                    bnvMenu.setCurrentItem(position);
                }
                //refresh requests when returning
                if (position == 0) {
                    // Landing on page 0 reloads the immediate doctors list.
                    viewModel.loadImmediateDoctors(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        try {
            // The OPEN_VISITS extra opens the second-to-last page, which is always visits. No
            // categories page exists yet, so the same index is correct for the nav bar; any
            // failure is ignored.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                boolean _isVisitsOpen = b.getBoolean("OPEN_VISITS", false);
                if (_isVisitsOpen) {
                    vpContainer.setCurrentItem(adapter.fragmentList.size() - 2);
                    bnvMenu.setCurrentItem(adapter.fragmentList.size() - 2);
                }
            }
        } catch (Exception ex) {

        }

        vpContainer.setPadding(0, 0, 0, bnvMenu.getHeight());

        //DeepLinking
        openDeepLink(getIntent());
    }

    void openDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (null != data && null != data.getPath()) {
            List<String> pathIds = new ArrayList<>(data.getPathSegments());
            String scheme = data.getScheme();
            if (!scheme.contains("http")) {
                String host = data.getHost();
                pathIds.add(0, host);
            }

            if (pathIds.size() > 1 && pathIds.get(0).toLowerCase().trim().equals("platform")) {
                String category = StringUtilities.removeQueryParameters(pathIds.get(1));
                // Query text is stripped from the segment before DoctorRepository maps the name to
                // a platform id.
                int platformId = DoctorRepository.getDoctorPlatform(category);

                // A category is used only when the third segment is "category" and a fourth
                // segment exists; otherwise the link opens the platform's page.
                if (pathIds.size() > 3 && pathIds.get(2).toLowerCase().trim().equals("category")) {
                    category = StringUtilities.removeQueryParameters(pathIds.get(3));
                } else {
                    category = null;
                }

                if (category == null) {
                    int delay = 1;
                    final List<Fragment> fragmentList = adapter.fragmentList;

                    // If the first page's platformsArray is not filled in yet, the search waits
                    // 1500 ms instead of 1 ms so the page can populate it.
                    if (fragmentList.get(0) instanceof HomeFragment && ((HomeFragment) fragmentList.get(0)).platformsArray == null) {
                        delay = 1500;
                    }

                    new Handler().postDelayed(() -> {
                        // Searches the pages in order and shows the first whose platformsArray
                        // contains the id; with ecl and heartaid both enabled, id 8 matches the
                        // {2, 8} page. Visits and me pages are not HomeFragments, so the cast
                        // throws and that page is skipped after logging.
                        for (int i = 0; i < fragmentList.size(); i++) {
                            try {
                                HomeFragment tempHomeFragment = (HomeFragment) fragmentList.get(i);
                                if (tempHomeFragment.platformsArray != null) {
                                    for (int p : tempHomeFragment.platformsArray) {
                                        if (p == platformId) {
                                            vpContainer.setCurrentItem(i);
                                            bnvMenu.setCurrentItem(i);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.debug(TAG, "Exception while opening deep link", e);
                            }
                        }
                    }, delay);
                } else {
                    // A category path inserts and shows the categories page instead of a platform
                    // page.
                    showCategoriesFragment(category, platformId);
                }
            } else if (pathIds.size() > 1 && (pathIds.get(0).toLowerCase().trim().equals("ads"))) {
                // Unlike the first segment, the partner name is compared exactly, without
                // lowercasing or trimming; unknown partners are ignored.
                switch (pathIds.get(1)) {
                    case "medicineDeliveryPartner": {
                        Intent intentDelivery = new Intent(this, CreateReportActivity.class);
                        intentDelivery.putExtra("deliveryPartnerType", "medicineDelivery");
                        startActivity(intentDelivery);
                    }
                    break;
                    case "labVisitPartner": {
                        Intent intentDelivery = new Intent(this, CreateReportActivity.class);
                        intentDelivery.putExtra("deliveryPartnerType", "labVisit");
                        startActivity(intentDelivery);
                    }
                    break;

                }
            } else if (pathIds.size() > 1 && (pathIds.get(0).toLowerCase().trim().equals("healthpartners")) && (pathIds.get(1).equals("history"))) {
                // Only an exact "history" second segment reaches DeliveryStatusActivity.
                Intent _healthPartnersDelivery = new Intent(this, DeliveryStatusActivity.class);
                startActivity(_healthPartnersDelivery);
            }
        }
    }

    /**
     * Compares new flags with the stored ones and acts only on a difference, so a restarted
     * instance that gets the same configuration does not restart again. commit writes the flags
     * synchronously, so the new instance's onCreate reads them; the restart is how the fixed tab
     * set gets rebuilt.
     */
    public void refreshUI(boolean odocRemove, boolean eclRemove, boolean heartAidRemove, boolean mohRemove) {
        boolean oDocRemoveStored = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("odoc_remove_identifier", false);
        boolean eclRemoveStored = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("ecl_remove_identifier", false);
        boolean mohRemoveStored = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("moh_remove_identifier", false);
        boolean heartAidRemoveStored = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("heart_aid_remove_identifier", false);
        if (oDocRemoveStored != odocRemove || eclRemoveStored != eclRemove || heartAidRemoveStored != heartAidRemove || mohRemoveStored != mohRemove) {
            SharedPreferences.Editor editor = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit();
            editor.putBoolean("odoc_remove_identifier", odocRemove);
            editor.putBoolean("ecl_remove_identifier", eclRemove);
            editor.putBoolean("heart_aid_remove_identifier", heartAidRemove);
            editor.putBoolean("moh_remove_identifier", mohRemove);
            editor.commit();
            finish();
            startActivity(new Intent(this, NavigationActivity.class));
        }
    }

    /**
     * Clears the whole "oDocTemporyData" store, including the platform flags, the login marker and
     * any stored version response.
     */
    public void deletePreviousTempStorage() {
        getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Pages are ordered as optional platform 1, optional platform 4, optional physical page (2 and/or 8),
     * visits, me. The physical page holds {2, 8} when both are enabled, or just the enabled one. A
     * categories page may be inserted at index 1, which shifts every later page by one relative to
     * the bottom navigation.
     */
    private static class HomeAdapter extends FragmentPagerAdapter {

        private final HomeCategoriesFragment homeCategoriesFragment;
        public final List<Fragment> fragmentList;
        /**
         * Offset added to every item id. FragmentPagerAdapter finds cached fragments by id, so
         * raising it whenever the categories page is loaded makes the pager create fresh fragments
         * instead of reusing old ones.
         */
        private int baseId;

        public HomeAdapter(FragmentManager fm) {
            super(fm);
            homeCategoriesFragment = new HomeCategoriesFragment();
            fragmentList = new ArrayList<>();
            // fragmentList always ends with a visits page and a me page, so it has at least two
            // entries and get(1) below is always in range.
            if (!oDocRemoveIdentifier)
                fragmentList.add(HomeFragment.newInstance(new int[]{1}));
            if (!mohRemoveIdentifier)
                fragmentList.add(HomeFragment.newInstance(new int[]{4}));
            if (!eclRemoveIdentifier && !heartAidRemoveIdentifier)
                fragmentList.add(HomeFragment.newInstance(new int[]{2, 8}));
            else if (!eclRemoveIdentifier)
                fragmentList.add(HomeFragment.newInstance(new int[]{2}));
            else if (!heartAidRemoveIdentifier)
                fragmentList.add(HomeFragment.newInstance(new int[]{8}));
            if (null != patientMode && patientMode.contains("7"))
                fragmentList.add(new FactoryVisitsFragment());
            else
                fragmentList.add(new PatientVisitsFragment());
            fragmentList.add(new MeFragment());
            baseId = 0;
        }

        /**
         * Replaces an existing categories page at index 1 or inserts one there, shifting later
         * pages right. doctorPlatform is recorded only on insertion. Example: 5 pages and baseId
         * 0; the insert gives 6 pages and baseId 7, so ids move from 0..4 to 7..12 and never
         * overlap the old ones.
         */
        private void loadCategories(int id, int platformId) {
            if (fragmentList.get(1) instanceof HomeCategoriesFragment) {
                fragmentList.set(1, HomeCategoriesFragment.newInstance(id, platformId));
            } else {
                fragmentList.add(1, HomeCategoriesFragment.newInstance(id, platformId));
                doctorPlatform = platformId;
            }
            baseId += fragmentList.size() + 1;
            notifyDataSetChanged();
        }

        /**
         * Same as the id overload but names the category, as deep links do.
         */
        private void loadCategories(String name, int platformId) {
            if (fragmentList.get(1) instanceof HomeCategoriesFragment) {
                fragmentList.set(1, HomeCategoriesFragment.newInstance(name, platformId));
            } else {
                fragmentList.add(1, HomeCategoriesFragment.newInstance(name, platformId));
                doctorPlatform = platformId;
            }
            baseId += fragmentList.size() + 1;
            notifyDataSetChanged();
        }

        /**
         * Removes the page only when index 1 really is a categories page, so extra calls do
         * nothing.
         */
        private void removeCategoriesFragment() {
            if (fragmentList.get(1) instanceof HomeCategoriesFragment) {
                fragmentList.remove(1);
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            return baseId + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Existing fragments report their new index after an insert or removal; a replaced or
            // removed categories page is not in the list, gets POSITION_NONE, and the pager
            // destroys it.
            int index = fragmentList.indexOf(object);

            if (index >= 0) {
                return index;
            }
            return POSITION_NONE;
        }

        /**
         * Maps a nav tab position to a page index, skipping the categories page at index 1 when it
         * is present: with 6 pages and TAB_COUNT 5, tab 2 gives page 3, while tab 0 stays page 0.
         */
        public int indexOf(int selectedIndex) {
            if (fragmentList.size() > TAB_COUNT && selectedIndex > 0)
                selectedIndex = selectedIndex + 1;
            return selectedIndex;
        }
    }

    private void statusChange(CurrentConsutationStatus currentConsutationStatus) {
        boolean isInCall = false;
        if (null != currentConsutationStatus) {
            isInCall = currentConsutationStatus.IsInConsultation;
        }
        if (isInCall) {
            // TAB_COUNT - 2 is the visits tab, the second-to-last item; with 5 tabs the dot goes
            // on tab 3. A null status counts as not in a consultation and clears the dot.
            bnvMenu.setNotification("\u2022", TAB_COUNT - 2);
        } else {
            bnvMenu.setNotification( (String)null, TAB_COUNT - 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //if app was updated and not yet installed show the dialog
        isActivityVisible = true;
        // Runs the status lookup again on each resume.
        ConversationsRepository.getInstance().getCurrentStatus(patientId);
        // "isUpdateAvailable" and the stored response JSON drive the forced-update dialog; an open
        // dialog is not shown twice.
        boolean value = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("isUpdateAvailable", false);
        if (value) {
            boolean shown;
            if (null != appVersionAlertDialog) {
                shown = appVersionAlertDialog.isShowing();
            } else {
                shown = false;
            }

            if (shown) {
                Log.debug(TAG, "App Version Update Dialog is already appearing!");
            } else {
                String appVersionResponseJson = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("applicationVersionResponse", "Undefined");
                if (!appVersionResponseJson.equals("Undefined")) {
                    ApplicationVersionResponse DeserializedInstance = new Gson().fromJson(appVersionResponseJson, ApplicationVersionResponse.class);
                    // The stored version is compared with a fixed value; a version not above it
                    // clears the flag so later resumes skip the check.
                    if (DeserializedInstance.Versioncode > 31825) {
                        showAppVersionDialog(DeserializedInstance);
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isUpdateAvailable", false);
                        editor.apply();
                    }
                }
            }
        }

        //Notification Permission for Android 13 and above
        requestNotificationPermission();
    }

    /**
     * Only API 33 and above need the runtime POST_NOTIFICATIONS permission. It is asked on every
     * resume until granted, and all four results are only logged.
     */
    private void requestNotificationPermission() {

        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return;
            }

            String[] permission = new String[] { Manifest.permission.POST_NOTIFICATIONS };

            PermissionHelper.getInstance().requestPermission(this, permission,
                    new PermissionHelper.Callback() {
                        @Override
                        public void permissionsGranted(HashMap<String, Integer> permissions) {
                            Log.debug(TAG, "Notification Permissions granted");
                        }

                        @Override
                        public void allPermissionsGranted() {
                            Log.debug(TAG, "Notification Permissions granted");
                        }

                        @Override
                        public void allPermissionsRevoked() {
                            Log.debug(TAG, "Notification Permissions revoked");
                        }

                        @Override
                        public void somePermissionsDenied(List<String> deniedPermissions) {
                            Log.debug(TAG, "Notification Permissions revoked");
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing visibility here stops socket messages from showing toasts while the activity is
        // in the background.
        isActivityVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityVisible = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the Branch data in onStart, see the new
        // link.
        setIntent(intent);
        openDeepLink(intent);
        // Re-initializes the Branch session so the new intent's link data is processed.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 4 to 8 are delivered only on RESULT_OK and only to a HomeFragment in tabContainer.
        // Code 100 with result 200 selects page 1, and any other code goes to whatever fragment is
        // in tabContainer.
        if (requestCode == 4) {

            if (resultCode == RESULT_OK) {
                setonActivityResultForAddFamilyMember(requestCode, resultCode, data);
            }

        } else if (requestCode == 5 || requestCode == 6 || requestCode == 7 || requestCode == 8) {
            if (resultCode == RESULT_OK) {
                setonActivityResultForAddFamilyMember(requestCode, resultCode, data);
            }
        } else if (requestCode == 100 && resultCode == 200) {
            vpContainer.setCurrentItem(1);
            bnvMenu.setCurrentItem(1);
        } else {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.tabContainer);
            if (null != currentFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Forwards the result only when the fragment in tabContainer is a HomeFragment; other fragment
     * types never receive it.
     */
    private void setonActivityResultForAddFamilyMember(int requestCode, int resultCode, android.content.Intent data) {
        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.tabContainer);
            if (null != currentFragment && currentFragment instanceof HomeFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to add family member", e);
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // The current page gets the press first when it is a HomeFragment. Visits and me pages
            // fail the cast, which is logged, and fall through.
            HomeFragment tabFragment = (HomeFragment) adapter.getItem(vpContainer.getCurrentItem());
            if (null != tabFragment && tabFragment.backPress()) {
                return;
            }
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }

        // Example: on page 3, the first press moves to page 0, so the check below succeeds at
        // once, arms the flag and shows the toast; a second press within 2 seconds calls
        // finishAffinity.
        if (vpContainer.getCurrentItem() > 0) {
            vpContainer.setCurrentItem(0);
        }

        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        if (vpContainer.getCurrentItem() == 0) {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.msg_press_back_twice), Toast.LENGTH_SHORT).show(); // press back twice to exit
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inserts or replaces the categories page for a category id and shows it at index 1.
     */
    public void showCategoriesFragment(int id, int platformId) {
        adapter.loadCategories(id, platformId);
        vpContainer.setCurrentItem(1);
    }

    public void showCategoriesFragment(String name, int platformId) {
        // The view model is created here if it does not exist yet, so a deep link can load
        // categories without relying on setup order.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
            viewModel.init();
        }

        // Categories are requested before the page is inserted and shown at index 1.
        viewModel.getCategories(platformId, 3);
        adapter.loadCategories(name, platformId);
        vpContainer.setCurrentItem(1);
    }

    /**
     * Shows a toast and starts the system flow to install or update Google Play services,
     * returning false so onCreate stops early.
     */
    private boolean isPlayServicesUptoDate() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            Toast.makeText(this, getString(R.string.splash_screen_update_play_services_toast), Toast.LENGTH_SHORT).show();
            googleApiAvailability.makeGooglePlayServicesAvailable(this);
            return false;
        }
        return true;
    }

    private void showEndpointOverride() {
        // getPreferences is private to this activity, so the saved URL is separate from the app's
        // shared preference files; without a saved value the built-in service URL is shown.
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        String endpoint = preferences.getString("life.odoc.server.url", null);
        if (null == endpoint) {
            endpoint = ODocConfig.SERVICE_URL();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.splash_activity_alert_dialog_positive_btn_text), null);
        builder.setNegativeButton(getString(R.string.splash_activity_alert_dialog_negative_btn_txt), null);
        builder.setTitle(R.string.splash_activity_alert_dialog_title);
        final EditText input = new EditText(this);
        input.setText(endpoint);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        builder.setView(input);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Click listeners are replaced after the dialog is shown, so OK no longer closes it on its
        // own: input that fails Patterns.WEB_URL keeps the dialog open. Cancel clears the
        // in-memory override but leaves the saved URL stored.
        dialog.setOnShowListener(dialogInterface -> {
            final Button buttonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonCancel.setOnClickListener(view -> {
                ODocConfig.devServiceUrlOverride = null;
                dialog.dismiss();
            });
            buttonOK.setOnClickListener(view -> {
                if (android.util.Patterns.WEB_URL.matcher(input.getText()).matches()) {
                    ODocConfig.devServiceUrlOverride = input.getText().toString();
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("life.odoc.server.url", input.getText().toString());
                    edit.apply();
                    dialog.dismiss();
                }
            });
        });
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch init
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the callbacks given to PermissionHelper, such as the
        // notification request, are called.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
