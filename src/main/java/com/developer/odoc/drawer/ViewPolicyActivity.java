/*
 * Shows the terms-and-conditions page for the user's region in a WebView and records the user's
 * choice. onCreate reads the region and role from the launching intent. initComponents then builds
 * the URL and starts loading, and a progress dialog stays up until the page finishes. Pressing
 * agree sends has_accepted_latest_terms = 1 to the user service, refreshing the access token first
 * when needed, then caches the flag in the stored patient detail and moves to NavigationActivity.
 * Pressing disagree only restyles the buttons and reveals a text view, and nothing is sent. The
 * progressbar field is shared by page loading and the update request, and each path that ends
 * either one dismisses it if it is showing.
 */
package com.developer.odoc.drawer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPolicyActivity extends AppCompatActivity {
    private static final String TAG = "ViewPolicyActivity";
    private WebView webview;
    private TextView textView;
    private ProgressDialog progressbar;
    private String url;
    private int regionDomainId;
    private String primaryRole;
    private UserRepository userRepository = UserRepository.getInstance();
    private Button agreeBtn;
    private Button disagreeBtn;
    /**
     * Passed to the error dialog shown when setup fails. The activity finishes only when this
     * callback receives true; false, a failure or an error leave the empty screen open.
     */
    private Repository.Callback<Boolean> callback = new Repository.Callback<Boolean>() {
        @Override
        public void onSuccess(Boolean response) {
            if (response) {
                finish();
            }
        }

        @Override
        public void onFail(String message) {
        }

        @Override
        public void onError(Exception e) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown anywhere in setup falls to the outer catch, which swaps in an empty
        // layout and shows an error dialog instead of the policy page.
        try {
            setContentView(R.layout.view_policy);
            webview = findViewById(R.id.view_policy_web_view);
            textView = findViewById(R.id.terms_conditions_policy);
            Intent intent = getIntent();
            // Without the extra the region defaults to 2. The value goes into the terms URL, so it
            // must be set before initComponents runs.
            regionDomainId = intent.getIntExtra("regionDomainId", 2);
            primaryRole = intent.getStringExtra("primaryRole");
            // Must follow the lookups of webview and regionDomainId above, because initComponents
            // uses both. The page starts loading here, before the progress dialog below exists.
            initComponents();
            try {
                // A failure creating the dialog is only logged and leaves progressbar null, which
                // every dismissal path checks for.
                progressbar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
            } catch (Exception e) {
                Log.debug(TAG, e.toString());
            }
            agreeBtn = findViewById(R.id.view_policy_agree_btn);
            disagreeBtn = findViewById(R.id.view_policy_disagree_btn);
            // Agree starts out styled as the focused button and disagree as the unfocused one.
            disagreeBtn.setBackground(getResources().getDrawable(R.drawable.disfocused_btn_background));
            disagreeBtn.setTextColor(getResources().getColor(R.color.doctorProfileBookButtonBg));
            agreeBtn.setBackground(getResources().getDrawable(R.drawable.focused_btn_background));
            agreeBtn.setTextColor(Color.WHITE);


            // Restyles agree as selected and creates a fresh progress dialog that replaces the
            // field. It then sends acceptance and logs the registration event; navigation happens
            // only in the request's success callback.
            agreeBtn.setOnClickListener(v -> {
                agreeBtn.setBackground(getResources().getDrawable(R.drawable.focused_btn_background));
                agreeBtn.setTextColor(Color.WHITE);
                disagreeBtn.setBackground(getResources().getDrawable(R.drawable.disfocused_btn_background));
                disagreeBtn.setTextColor(getResources().getColor(R.color.doctorProfileBookButtonBg));
                progressbar = CommonFunctions.createProgressBar(this,getString(R.string.msg_please_wait));
                SendUserPreferenceForTermsAndConditions(true);
                CleverTapSingleton.getInstance().sendRegFlowEvent("Registration Agreed to TnC");

            });
            // Disagree only swaps the button styles and shows the terms text view. It sends no
            // request and does not leave the screen.
            disagreeBtn.setOnClickListener(v -> {
                disagreeBtn.setBackground(getResources().getDrawable(R.drawable.focused_btn_background));
                disagreeBtn.setTextColor(Color.WHITE);
                agreeBtn.setBackground(getResources().getDrawable(R.drawable.disfocused_btn_background));
                agreeBtn.setTextColor(getResources().getColor(R.color.doctorProfileBookButtonBg));
                textView.setVisibility(View.VISIBLE);
            });

        } catch (Exception e) {
            setContentView(R.layout.empty_screen);
            CommonFunctions.showDefaultErrorDialog(this, getResources().getString(R.string.webkit_missing_warning), false, callback);
        }
    }

    /**
     * Hides the action bar and starts loading the terms page. Each step has its own catch, so a
     * missing action bar does not stop the page from loading.
     */
    private void initComponents() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }

        try {
            // Example: with regionDomainId 2 the request is USERS_URL() followed by
            // references/termsAndConditions?app=customer&regionDomainId=2.
            url = ODocConfig.USERS_URL() + "references/termsAndConditions?app=customer&regionDomainId=" + regionDomainId;
            // The client is set before loadUrl so that the first page load reaches onPageFinished
            // here, which closes the progress dialog.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The dialog is touched only while the activity is alive, because
                    // onPageFinished can arrive after the user has left the screen.
                    if (!isDestroyed() && !isFinishing()) {
                        if (progressbar != null) {
                            if (progressbar.isShowing()) {
                                progressbar.dismiss();
                            }
                        }
                    }
                }
            });
            webview.loadUrl(url);

        } catch (Exception e) {
            // If building or loading the URL throws, the dialog is closed at once so the user is
            // not left waiting.
            Log.debug(TAG, "Failed to load", e);
            if (!isDestroyed() && !isFinishing()) {
                if (progressbar != null) {
                    if (progressbar.isShowing()) {
                        progressbar.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView and leaves the activity only
        // when it has no history left.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            // Forwards the lifecycle to the WebView so it resumes the work paused in onPause.
            webview.onResume();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity's own pause runs.
        if (webview != null) {
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the terms choice to the user service. getAccessToken returns either a token or the
     * marker Constants.updateToken. On the marker, the token is refreshed through
     * updateAccessToken and the request is sent from that callback's success; otherwise the
     * request is sent straight away. Both branches run the same request code, and each failure or
     * error in either stage is logged and closes the progress dialog without a retry.
     */
    private void SendUserPreferenceForTermsAndConditions(Boolean hasAcceptedLatestTerms) {
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                // The marker is compared by value, and only a match triggers the refresh before
                // the update is sent.
                if (response.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject userContactDetail = new JSONObject();
                                try {
                                    // Example: an accept sends {"has_accepted_latest_terms":1},
                                    // and false would send 0. A JSONException is only printed, so
                                    // the request still goes out.
                                    userContactDetail.put("has_accepted_latest_terms",(hasAcceptedLatestTerms) ? 1 : 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The user id is read from the patient detail cached in
                                // preferences, so that record must hold a user before this runs.
                                userRepository.updateUserInfo(userContactDetail,
                                        CommonFunctions.getPatientDetail(ViewPolicyActivity.this).getUser().getId(),
                                        new Repository.Callback<GetUserInfoResponse>() {
                                            @Override
                                            public void onSuccess(GetUserInfoResponse response) {

                                                // The cached patient detail is reread, its terms
                                                // flag is set to match what was sent, and it is
                                                // written back as JSON so later screens see the new
                                                // value without asking the server.
                                                Gson gson = new Gson();
                                                PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(ViewPolicyActivity.this);

                                                patientCreateResponse.getUserInfo().setHas_accepted_latest_terms((hasAcceptedLatestTerms) ? 1 : 0);
                                                CommonFunctions.setPreference(ViewPolicyActivity.this, Constants.patientDetail, gson.toJson(patientCreateResponse));
                                                CommonFunctions.changeactivity(ViewPolicyActivity.this,NavigationActivity.class);
                                                if (progressbar != null) {
                                                    if (progressbar.isShowing()) {
                                                        progressbar.dismiss();
                                                    }
                                                }
                                            }

                                            // A rejected update leaves the user on this screen
                                            // with only the dialog closed.
                                            @Override
                                            public void onFail(String message) {
                                                Log.debug(TAG, message);
                                                if (progressbar != null) {
                                                    if (progressbar.isShowing()) {
                                                        progressbar.dismiss();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                Log.debug(TAG, e.toString());
                                                if (progressbar != null) {
                                                    if (progressbar.isShowing()) {
                                                        progressbar.dismiss();
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                // Any exception thrown while building or sending the request is
                                // logged and the dialog closed, so it does not stay open.
                                Log.debug(TAG, e.toString());
                                if (progressbar != null) {
                                    if (progressbar.isShowing()) {
                                        progressbar.dismiss();
                                    }
                                }
                            }
                        }

                        // A failed token refresh ends the attempt, and no update is sent.
                        @Override
                        public void onFail(String message) {
                            Log.debug(TAG, message);
                            if (progressbar != null) {
                                if (progressbar.isShowing()) {
                                    progressbar.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.debug(TAG, e.toString());
                            if (progressbar != null) {
                                if (progressbar.isShowing()) {
                                    progressbar.dismiss();
                                }
                            }
                        }
                    });

                } else {
                    // The token can be used as it is, so the same update is sent without a
                    // refresh.
                    try {
                        JSONObject userContactDetail = new JSONObject();
                        try {
                            userContactDetail.put("has_accepted_latest_terms", (hasAcceptedLatestTerms) ? 1 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        userRepository.updateUserInfo(userContactDetail,
                                CommonFunctions.getPatientDetail(ViewPolicyActivity.this).getUser().getId(),
                                new Repository.Callback<GetUserInfoResponse>() {
                                    @Override
                                    public void onSuccess(GetUserInfoResponse response) {

                                        Gson gson = new Gson();
                                        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(ViewPolicyActivity.this);

                                        patientCreateResponse.getUserInfo().setHas_accepted_latest_terms((hasAcceptedLatestTerms) ? 1 : 0);
                                        CommonFunctions.setPreference(ViewPolicyActivity.this, Constants.patientDetail, gson.toJson(patientCreateResponse));
                                        CommonFunctions.changeactivity(ViewPolicyActivity.this,NavigationActivity.class);
                                        if (progressbar != null) {
                                            if (progressbar.isShowing()) {
                                                progressbar.dismiss();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(String message) {
                                        Log.debug(TAG, message);
                                        if (progressbar != null) {
                                            if (progressbar.isShowing()) {
                                                progressbar.dismiss();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Log.debug(TAG, e.toString());
                                        if (progressbar != null) {
                                            if (progressbar.isShowing()) {
                                                progressbar.dismiss();
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                        if (progressbar != null) {
                            if (progressbar.isShowing()) {
                                progressbar.dismiss();
                            }
                        }
                    }
                }
            }

            // A failed token fetch is logged and the progress dialog dismissed; no request is sent.
            @Override
            public void onFail(String message) {
                Log.debug(TAG, message);
                if (progressbar != null) {
                    if (progressbar.isShowing()) {
                        progressbar.dismiss();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // An error from the token source ends the attempt in the same way as onFail above.
                Log.debug(TAG, e.toString());
                if (progressbar != null) {
                    if (progressbar.isShowing()) {
                        progressbar.dismiss();
                    }
                }
            }
        });


    }

}
