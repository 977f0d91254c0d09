/*
 * Shows the patient's profile screen: a navigation menu whose items open other activities or
 * dialogs, a header with the stored patient's name and avatar, and a floating button that opens
 * the profile editor. onCreateView inflates the layout, binds the navigation view, wires the
 * listeners, reads the customer-care text and the health-insurance flag from the "oDocTemporyData"
 * preferences, and then fills the header. The profile editor is started for a result so that
 * onActivityResult can refresh the header afterwards. The feedback dialog posts its text through
 * sendFeedBack, which first gets an access token and refreshes it when the token equals
 * Constants.updateToken. The logout dialog stops two services, clears the preferences and hands
 * off to AppController.
 */
package com.developer.odoc.drawer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.Search.SearchArticleSectionActivity;
import com.developer.odoc.Visits.ODocUIFragment;
import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.medicineDelivery.DeliveryStatusActivity;
import com.developer.odoc.newflow.SubscriptionsStatusActivity;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.payment.PaymentActivity;
import com.developer.odoc.services.BackgroundService;
import com.developer.odoc.tpa.activities.TpaUserOnBoardingActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.DataTimeHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONObject;

/**
 * Acts as its own listener both for the profile button and for navigation menu items.
 */
public class MeFragment extends ODocUIFragment implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MeFragment";
    /**
     * Filled by ButterKnife.bind in onCreateView, so it is null until that call has run.
     */
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    /**
     * Found in the fragment layout, while tv_name is found inside the navigation header.
     */
    FloatingActionButton fa_profile;
    ImageView img_profile;
    TextView tv_name;
    View view;
    /**
     * Kept as a field so the button lambda can cancel it; each showLogoutConfirmation call
     * replaces it with a new dialog.
     */
    Dialog bottomSheetDialog;
    /**
     * Request code for the profile editor; onActivityResult reloads the header for this code
     * whatever the result code is.
     */
    private static final int PROFILE_UPDATED = 999;
    private ProgressDialog progressDialog;
    /**
     * Defaults to "Undefined" when no value is stored, and is inserted into the hotline text of
     * the feedback popup.
     */
    private String customerCare;
    /**
     * Pattern used to parse the stored date of birth when computing the age passed to EMHActivity.
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd";

    public MeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_me, container, false);
        // Records this screen's mode in the mode field inherited from ODocUIFragment.
        mode = ODocUIFragment.ModesFrag.MeFragment_Mode;
        // Must run before navigationView is used, because that field stays null until binding.
        ButterKnife.bind(this, view);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.inflateMenu(R.menu.menu_navigation_drawer_default);
        // Passing null turns off icon tinting, so menu icons keep their own colours.
        navigationView.setItemIconTintList(null);

        // The name view lives in the first header view, not in the fragment layout, so it is
        // looked up there.
        View headerView = navigationView.getHeaderView(0);
        headerView.setOnClickListener(this);
        tv_name = headerView.findViewById(R.id.tv_name);

        fa_profile = view.findViewById(R.id.fa_profile);
        img_profile = view.findViewById(R.id.img_profile);
        fa_profile.setOnClickListener(this);
        // The same preference file is cleared in logout, after which customerCare falls back to
        // its default.
        SharedPreferences preferences = getContext().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE);
        customerCare = preferences.getString("customerCare", "Undefined");

        //hide health insurance menu option if it is not enabled
        if(!preferences.getBoolean(Constants.ODOC_TPA_ENABLE,false)){
            // Once removed, the nav_health_insurance case in onNavigationItemSelected can never be
            // reached.
            navigationView.getMenu().removeItem(R.id.nav_health_insurance);
        }

        // Runs last because it writes into img_profile and tv_name, which are assigned just above.
        setProfileData();
        return view;
    }

    /**
     * to set patient avatar and name from the stored patient details
     */
    private void setProfileData() {
        // Any exception while reading the patient is logged, and the header keeps whatever it
        // showed before.
        try {
            PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getContext());
            // When no patient detail is returned, the header is left unchanged.
            if (patientCreateResponse != null) {
                // Loads the avatar path as a bitmap, shows the background drawable until it
                // arrives, and crops it to fill the image view.
                Glide.with(getContext()).asBitmap().load(patientCreateResponse.getUser().getAvatar_path())
                        .placeholder(R.drawable.background).centerCrop().into(img_profile);
                // Joins the first and last name with a single space.
                tv_name.setText(patientCreateResponse.getUser().getFirst_name() + " " + patientCreateResponse.getUser().getLast_name());
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to set profile data", e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the profile button has a case here; a click from any other view matches nothing and
        // does nothing.
        switch (view.getId()) {
            case R.id.fa_profile:
                PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getContext());
                if (patientCreateResponse != null) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("PatientId", patientCreateResponse.getUser().getId());
                    // Started for a result so that onActivityResult can reload the header when the
                    // editor closes.
                    startActivityForResult(intent, PROFILE_UPDATED);
                }
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each known item either starts an activity or opens a dialog; an unknown id matches
        // nothing.
        switch (item.getItemId()) {
            case R.id.nav_conditions:
                showConditions();
                break;
            case R.id.nav_subscriptions:
                startActivity(new Intent(getActivity(), SubscriptionsStatusActivity.class));
                break;
            case R.id.nav_delivery_requests:
                startActivity(new Intent(getActivity(), DeliveryStatusActivity.class));
                break;
            case R.id.nav_webview:
                openOdocWebview();
                break;
            case R.id.nav_medical_history:
                showEMH();
                break;
            case R.id.nav_help_legal:
                startActivity(new Intent(getActivity(), HelpAndLegalActivity.class));
                break;
            case R.id.nav_feedback:
                showFeedbackPopUp();
                break;
            case R.id.nav_language:
                startActivity(new Intent(getActivity(), SystemLanguageActivity.class));
                break;
            case R.id.nav_logout:
                showLogoutConfirmation();
                break;
            case R.id.nav_notifications:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;
            case R.id.nav_health_articles:
                // The item's visible title is passed as the "ArticleName" extra.
                startActivity(new Intent(getActivity(), SearchArticleSectionActivity.class).putExtra("ArticleName", item.getTitle().toString()));
                break;
            case R.id.nav_payment:
                // Skipped when the fragment is detached, since there would be no activity to start
                // from or animate.
                if (getActivity() != null) {
                    // Request code 8 has no branch in this class's onActivityResult, so its result
                    // is not handled here.
                    startActivityForResult(new Intent(getActivity(), PaymentActivity.class), 8);
                    CommonFunctions.showActivityAnimation(getActivity());
                }
                break;
            case R.id.nav_health_insurance:
                startActivity(new Intent(getActivity(), TpaUserOnBoardingActivity.class));
                break;
        }

        // Returning true for every item, handled or not, marks the tapped item as selected.
        return true;
    }

    private void showConditions() {
        startActivity(new Intent(getActivity(), ConditionsActivity.class));
    }

    private void openOdocWebview() {
        startActivity(new Intent(getActivity(), ParentAppGuideActivity.class));
    }

    private void showEMH() {
        // Nothing opens when no patient detail is stored.
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());
        if (patientCreateResponse != null) {
            Intent intent = new Intent(getActivity(), EMHActivity.class);
            intent.putExtra("name", patientCreateResponse.getUser().getFirst_name());
            // When there is no date of birth, the age extra is an empty string; otherwise it is
            // the computed age as text.
            intent.putExtra("age", patientCreateResponse.getUser().getDob() != null ? String.valueOf(DataTimeHelper.getAge(patientCreateResponse.getUser().getDob(), DATE_FORMAT)) : "");
            intent.putExtra("gender", patientCreateResponse.getUser().getGender());
            // The patient id is sent with Constants.PATIENT_ID_PREFIX in front of it.
            intent.putExtra("id", Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId());
            startActivity(intent);
        }
    }

    /**
     * show logout confirmation popup
     */
    public void showLogoutConfirmation() {
        try {
            // When offline, no dialog is shown at all.
            if (!CommonFunctions.isInternetAvailable(getContext()))
                return;
            // A new dialog is built on every call, using the DialogSlideAnim style.
            bottomSheetDialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
            View view = this.getLayoutInflater().inflate(R.layout.content_bottom_sheet, null);
            bottomSheetDialog.setContentView(view);
            // Copies the window's current attributes, then overrides them to full width,
            // wrap-content height and bottom gravity so the dialog sits at the bottom like a
            // sheet.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(bottomSheetDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            bottomSheetDialog.getWindow().setAttributes(layoutParams);

            ImageView img_sheet = view.findViewById(R.id.img_question);
            TextView bottomSheetHeading = view.findViewById(R.id.bottomSheetHeading);
            TextView deleteMsg = view.findViewById(R.id.deleteMsg);
            Button btn_yes = view.findViewById(R.id.btn_delete_yes);
            Button btn_no = view.findViewById(R.id.btn_delete_no);
            // Reuses the delete-confirmation layout, swapping in the question image and the logout
            // text.
            img_sheet.setImageResource(R.drawable.question);
            deleteMsg.setText(getString(R.string.label_logout_call1));
            // One listener serves both buttons; Yes closes the dialog before logging out, and No
            // only closes it.
            View.OnClickListener onClickListener = v -> {
                switch (v.getId()) {
                    case R.id.btn_delete_yes:
                        bottomSheetDialog.cancel();
                        logout();
                        break;
                    case R.id.btn_delete_no:
                        bottomSheetDialog.cancel();
                        break;
                }
            };
            btn_no.setOnClickListener(onClickListener);
            btn_yes.setOnClickListener(onClickListener);
            bottomSheetDialog.show();
        } catch (Exception e) {
            // If any step fails, the error is logged and no dialog appears.
            Log.debug(TAG, "Failed to show logout confirmation", e);
        }

    }

    /**
     * stops background services, clears stored data and logs the user out
     */
    private void logout() {

        // Stop background services
        Intent backgroundService = new Intent(getActivity(), BackgroundService.class);
        Intent socketService = new Intent(getActivity(), SocketService.class);

        // Both services are stopped before the preferences are cleared and the session ends;
        // getActivity() must be non-null here.
        getActivity().stopService(backgroundService);
        getActivity().stopService(socketService);

        //clear app preferences
        getActivity().getSharedPreferences("oDocTemporyData",
                Context.MODE_PRIVATE).edit().clear().commit();

        // Runs after commit(), which writes synchronously, so the stored preferences are already
        // empty when AppController takes over.
        AppController.getInstance().logout(getActivity());
    }

    private void showFeedbackPopUp() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.feedback_popup);
            // Not cancelable, so only the Cancel button or a successful send closes it.
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            // The animation style is written straight into the window's attributes object after
            // the size has been applied.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            final TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
            final TextView tv_send = dialog.findViewById(R.id.tv_send);
            final EditText et_feedback = dialog.findViewById(R.id.et_feedback);
            final TextView tv_feedbakc = dialog.findViewById(R.id.feedback_popup_hotline);
            // From API 24 the flag-taking fromHtml overload is used, and older versions fall back
            // to the single-argument form; both fill customerCare into the label_feedback4
            // template.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_feedbakc.setText(Html.fromHtml(String.format(getString(R.string.label_feedback4), customerCare), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv_feedbakc.setText(Html.fromHtml(String.format(getString(R.string.label_feedback4), customerCare)));
            }
            // Makes links inside the hotline text respond to taps.
            tv_feedbakc.setMovementMethod(LinkMovementMethod.getInstance());

            View.OnClickListener onClickListener = v -> {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        dialog.cancel();
                        break;
                    case R.id.tv_send:
                        // When offline, tapping Send does nothing from this listener.
                        if (CommonFunctions.isInternetAvailable(getActivity())) {
                            // Text that is empty after trimming, for example only spaces, shows an
                            // error toast; otherwise the trimmed text is sent.
                            if (et_feedback.getText().toString().trim().length() == 0) {
                                Toast.makeText(getActivity(), R.string.error_feedback, Toast.LENGTH_SHORT).show();
                            } else {
                                sendFeedBack(dialog, et_feedback.getText().toString().trim());
                            }
                        }
                        break;
                }
            };
            tv_cancel.setOnClickListener(onClickListener);
            tv_send.setOnClickListener(onClickListener);
            dialog.show();

        } catch (Exception e) {
            Log.debug(TAG, "Failed to show feedback dialog", e);
        }
    }

    /**
     * this method sends a support request to server
     */
    private void sendFeedBack(Dialog alertDialog, String feedback) {
        // Gets the token asynchronously; the request is built inside the callback so that it
        // always carries a token.
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                // A token equal to Constants.updateToken has to be refreshed first, and the
                // refreshed value is then used; both branches build the same request.
                if (accessToken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String update) {
                            try {
                                // The progress bar is shown before the request and hidden through
                                // CommonFunctions.destroyProgressBar on success, error or failure.
                                progressDialog = CommonFunctions.createProgressBar(getContext(), getString(R.string.msg_please_wait));
                                String url = ODocConfig.PATIENT_URL() + ODocConfig.SupportRequest;
                                Map<String, String> header = new HashMap<>();
                                header.put("Content-Type", "application/json");
                                header.put("Accept", "application/json");
                                // The payload takes the form
                                // {"isArray":false,"data":{"body":<feedback>}}.
                                JSONObject bodyJson = new JSONObject();
                                bodyJson.put("body", feedback);

                                JSONObject json = new JSONObject();
                                json.put("isArray", false);
                                json.put("data", bodyJson);
                                WebService webService = new WebService(update, url, json, false, header, getActivity());
                                webService.getData(1, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject response) {
                                        try {
                                            // The response's "data" value is read as a string and
                                            // parsed again as a JSON object.
                                            JSONObject data = new JSONObject(response.getString("data"));
                                            // Success means the server echoed the same body,
                                            // ignoring case. Only then is the popup closed; the
                                            // progress bar is hidden either way.
                                            if (data.getString("body").equalsIgnoreCase(feedback)) {
                                                CommonFunctions.destroyProgressBar();
                                                alertDialog.cancel();
                                                Toast.makeText(getActivity(), R.string.message_feedback, Toast.LENGTH_SHORT).show();
                                            } else {
                                                CommonFunctions.destroyProgressBar();
                                                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            Log.debug(TAG, "Failed to send feedback", e);
                                        }

                                    }

                                    @Override
                                    public void OnFail(String message) {
                                        // On failure the popup stays open with the text kept, so
                                        // the user can tap Send again.
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                // Covers failures while building the request, such as JSON errors,
                                // and hides the progress bar that may already be showing.
                                CommonFunctions.destroyProgressBar();
                                Log.debug(TAG, "Failed to send feedback", e);
                            }

                        }
                    });
                } else {
                    try {
                        // Same request as the refresh branch, but it uses the token just received
                        // without refreshing it.
                        progressDialog = CommonFunctions.createProgressBar(getContext(), getString(R.string.msg_please_wait));

                        String url = ODocConfig.PATIENT_URL() + ODocConfig.SupportRequest;
                        Map<String, String> header = new HashMap<>();
                        header.put("Content-Type", "application/json");
                        header.put("Accept", "application/json");

                        JSONObject bodyJson = new JSONObject();
                        bodyJson.put("body", feedback);

                        JSONObject json = new JSONObject();
                        json.put("isArray", false);
                        json.put("data", bodyJson);
                        WebService webService = new WebService(accessToken, url, json, false, header,
                                getActivity());
                        webService.getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject response) {
                                try {
                                    JSONObject data = new JSONObject(response.getString("data"));
                                    // Treated as success only when the echoed body matches the
                                    // sent text, ignoring case.
                                    if (data.getString("body").equalsIgnoreCase(feedback)) {
                                        CommonFunctions.destroyProgressBar();
                                        alertDialog.cancel();
                                        Toast.makeText(getActivity(), R.string.message_feedback, Toast.LENGTH_SHORT).show();
                                    } else {
                                        CommonFunctions.destroyProgressBar();
                                        Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.debug(TAG, "Failed to send feedback", e);
                                }

                            }

                            @Override
                            public void OnFail(String error) {
                                // The popup stays open, so the feedback can be sent again.
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        CommonFunctions.destroyProgressBar();
                        Log.debug(TAG, "Failed to send feedback", e);
                    }

                }
            }

            @Override
            public void onFail(String message) {
                // The token could not be obtained; no progress bar has been shown yet, so the
                // message is only logged.
                Log.debug(TAG, message);
            }

            @Override
            public void onError(Exception error) {
                Log.debug(TAG, error.toString());
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the header after the profile editor returns, whatever its result code.
        if (requestCode == PROFILE_UPDATED) {
            setProfileData();
        }
    }

}
