/*
 * Collects the user's first and last name during sign-up and sends them, with the stored patient
 * id and a language number, to UserRepository.updateAuthUser. On success it stores the merged
 * patient record and moves to NavigationActivity. onCreateView reads the arguments from
 * newInstance, pre-fills the name fields, wires the next and back buttons, and adds a layout
 * listener that swaps the two policy texts and the button margin while the soft keyboard is open.
 * The callback in addPatientRequest hides both progress indicators in every outcome. Navigation is
 * delayed one second through the shared handler and runnable, and runs only while onAttach has set
 * fragmentActivity and onDetach has not cleared it.
 */
package com.developer.odoc.fragments.signUpFlow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.AuthUserUpdateResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.singleton.LeapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.ProgressFloatingActionButton;
import com.google.gson.Gson;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFlowUserFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so the delayed runnable can tell whether the
     * fragment is still attached before it starts navigation.
     */
    protected FragmentActivity fragmentActivity;
    private EditText fragmentProfileFirstName;
    private EditText fragmentProfileLastName;
    private ProgressBar fragmentProfileProgressBar;
    private TextView policyDefault, policyAdjusted;

    private Handler handler = new Handler();

    /**
     * Runs one second after a successful update. It dismisses progressDialog if it is showing,
     * then switches to NavigationActivity only when the fragment is still attached.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (fragmentActivity != null) {
                CommonFunctions.changeactivity(fragmentActivity, NavigationActivity.class);
            }
        }
    };

    // adding progress bar on next icon button
    private ProgressFloatingActionButton progressFloatingActionButton;

    private String phoneNumber;
    private ProgressDialog progressDialog;
    /**
     * Stays 0 when no arguments were supplied, and is sent as user_id in the update request.
     */
    private int patientId;

    private static final String TAG = "SignUpFlowUserFragment";
    private String firstName;
    private String lastName;

    /**
     * param2 is stored under the phoneNumber key; onCreateView reads all four values back under
     * the same keys.
     */
    public static SignUpFlowUserFragment newInstance(int patientId, String firstName, String lastName, String param2) {
        SignUpFlowUserFragment fragment = new SignUpFlowUserFragment();
        Bundle args = new Bundle();
        args.putInt("patientId", patientId);
        args.putString("phoneNumber", param2);
        args.putString("firstName", firstName);
        args.putString("lastName", lastName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up_flow_user, container, false);

        // resize the layout when the keypad is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Without arguments the fields keep their defaults: null strings and patientId 0.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            patientId = getArguments().getInt("patientId");
            firstName = getArguments().getString("firstName");
            lastName = getArguments().getString("lastName");
        }

        progressFloatingActionButton = view.findViewById(R.id.fragment_profile_fab_next);
        fragmentProfileFirstName = (EditText) view.findViewById(R.id.fragment_profile_first_name);
        fragmentProfileLastName = (EditText) view.findViewById(R.id.fragment_profile_last_name);

        // Only non-empty values are filled in, so an empty or null argument leaves the field
        // unchanged.
        if(firstName != null && !firstName.isEmpty()) {
            fragmentProfileFirstName.setText(firstName);
        }
        if(lastName != null && !lastName.isEmpty()) {
            fragmentProfileLastName.setText(lastName);
        }

        fragmentProfileProgressBar = view.findViewById(R.id.fragment_profile_progress_bar);

        ImageButton home = view.findViewById(R.id.fragment_profile_btn_back);
        policyDefault = view.findViewById(R.id.policy);
        policyAdjusted = view.findViewById(R.id.policy2);

        progressFloatingActionButton.setOnClickListener(v -> {
            // These locals shadow the fields of the same names, which keep the argument values.
            final String firstName = fragmentProfileFirstName.getText().toString();
            final String lastName = fragmentProfileLastName.getText().toString();

            // checking first name
            if (!firstName.equals("") && !firstName.isEmpty()) {

                // checking last name
                if (!lastName.equals("") && !lastName.isEmpty()) {

                    // adding patient details
                    addPatientRequest(firstName, lastName);
                    // This is sent right after addPatientRequest starts the request, so it does
                    // not wait for the server result. Each tap with both names filled starts
                    // another request.
                    CleverTapSingleton.getInstance().sendRegFlowEvent("Registration Entered name");

                } else {
                    // This branch is reached only when the last name is empty. The first name is
                    // checked first, so with both empty only the first-name field shows an error.
                    // Text is not trimmed, so a name made of spaces passes.
                    fragmentProfileLastName.setText("");
                    fragmentProfileLastName.setError("Field required!");
                }
            } else {
                fragmentProfileFirstName.setText("");
                fragmentProfileFirstName.setError("Field required!");
            }
        });

        // popBackStack only enqueues a pop, so the entry count stays fixed during the loop and one
        // pop is queued per entry. With three entries, three pops run and the stack empties.
        home.setOnClickListener(v -> {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
        });

        // The Html.fromHtml overload with a mode flag exists from API 24, and older versions use
        // the single-argument form. The LinkMovementMethod set below makes the links in the text
        // respond to taps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            policyDefault.setText(Html.fromHtml(getString(R.string.label_signup13), Html.FROM_HTML_MODE_LEGACY));
            policyAdjusted.setText(Html.fromHtml(getString(R.string.label_signup13), Html.FROM_HTML_MODE_LEGACY));
        } else {
            policyDefault.setText(Html.fromHtml(getString(R.string.label_signup13)));
            policyAdjusted.setText(Html.fromHtml(getString(R.string.label_signup13)));
        }

        policyDefault.setMovementMethod(LinkMovementMethod.getInstance());
        policyAdjusted.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs on every layout pass of the tree. Example: a root height of 2000 px and a visible
        // bottom of 1100 px give 900, above 300 (15%), so the keyboard counts as open. A bottom of
        // 1900 gives 100 and counts as closed.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened
                policyAdjusted.setVisibility(View.VISIBLE);
                policyDefault.setVisibility(View.INVISIBLE);
                try {
                    // 5 dp is converted to pixels by screen density, e.g. 10 px at density 2.0.
                    // getActivity() is null once the fragment is detached, and the resulting
                    // exception is only logged.
                    setMargins(progressFloatingActionButton, 0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()));
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            } else {
                // keyboard is closed
                policyDefault.setVisibility(View.VISIBLE);
                policyAdjusted.setVisibility(View.INVISIBLE);

                try {
                    // When the keyboard is closed the margin is 24 dp, which gives 48 px at
                    // density 2.0.
                    setMargins(progressFloatingActionButton, 0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getActivity().getResources().getDisplayMetrics()));
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            }
        });

        // The dialog is made non-cancelable here, and the runnable dismisses it only if it is
        // showing.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.msg_please_wait));

        return view;
    }

    /**
     * Margins change only for views whose layout params support them; other views are left
     * untouched.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Called from a global layout listener: a layout request with unchanged margins would
            // start the next layout pass, and so on without end.
            if (p.leftMargin == left && p.topMargin == top && p.rightMargin == right && p.bottomMargin == bottom) return;
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * The null check covers a call made before onCreateView has found the bar.
     */
    private void hideProgressBar() {
        if (fragmentProfileProgressBar != null) {
            fragmentProfileProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One shared repository instance is obtained per fragment.
     */
    private UserRepository userRepository = UserRepository.getInstance();

    /**
     * Shows both the shared progress from CommonFunctions and this fragment's bar before sending.
     * getActivity() must not be null here, since it is called directly.
     */
    public void addPatientRequest(String firstName, String lastName) {
        CommonFunctions.createProgressBar(getActivity(), getActivity().getString(R.string.msg_please_wait));
        fragmentProfileProgressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is printed, and the request is still sent with whatever keys
        // were already added.
        try {
            jsonObject.put("user_id", patientId);
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("language", getSelectedLanguageID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userRepository.updateAuthUser(jsonObject, new Repository.Callback<AuthUserUpdateResponse>() {
            @Override
            public void onSuccess(AuthUserUpdateResponse response) {
                // If the fragment has been detached, only the progress indicators are cleared;
                // nothing is stored and no navigation is scheduled.
                if (getActivity() == null) {
                    hideProgressBar();
                    CommonFunctions.destroyProgressBar();
                    return;
                }
                Gson gson = new Gson();
                // Keeps the rest of the stored patient record and replaces only its user and user
                // info with the server's values before saving it back as JSON.
                PatientCreateResponse previousUserResponse = CommonFunctions.getPatientDetail(getActivity());
                previousUserResponse.setUser(response.getData().getUser());
                previousUserResponse.setUserInfo(response.getData().getUser_info());
                CommonFunctions.setPreference(getActivity(), Constants.patientDetail, gson.toJson(previousUserResponse));
                // The id comes from the merged user, which is the one the server just returned.
                CommonFunctions.setPreference(getActivity(), "CurrentPatientId", (previousUserResponse.getUser().getId()));

                Log.debug(TAG, "Primary member registered");

                AppController appController = (AppController) getActivity().getApplication();

                // Runs after the record is saved, so the app setup and the CleverTap and Leap
                // calls below all receive the updated record.
                appController.setup(previousUserResponse);

                //CleverTap user register
                CleverTapSingleton.getInstance().pushProfile(previousUserResponse);
                CleverTapSingleton.getInstance().registeredUser(previousUserResponse);

                // update properties
                LeapSingleton.getInstance().updateUserProperties(previousUserResponse);
                LeapSingleton.getInstance().updateCustomProperty("user_finished_registration_process,_lands_on_homepage_for_the_1st_time", "true");

                // Reads the stored language name and writes the same value back, storing an empty
                // string when none was stored.
                String language = CommonFunctions.getPreference(getActivity(), "LanguageName", "");
                CommonFunctions.setPreference(getActivity(), "LanguageName", language);

                // Hiding keypad
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() is null when no view has focus. The resulting exception is
                    // caught and logged so the success path continues.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }

                hideProgressBar();

                CommonFunctions.destroyProgressBar();

                // Navigation waits one second on the handler; the runnable checks whether the
                // fragment is still attached when it fires.
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onFail(String message) {
                // Failure and error are handled the same way: the indicators are cleared and a
                // server-error toast shows only while attached. The entered names stay in the
                // fields for another try.
                hideProgressBar();

                CommonFunctions.destroyProgressBar();

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                hideProgressBar();

                CommonFunctions.destroyProgressBar();

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Maps the stored language name to the number sent as language. An empty or unlisted name
     * falls back to 2, the same as English.
     */
    private int getSelectedLanguageID() {
        String language = CommonFunctions.getPreference(getActivity(), "LanguageName", "");
        switch (language) {
            case "English":
                return 2;
            case "Sinhala":
                return 1;
            case "Hindi":
                return 6;
            case "Tamil":
                return 3;
            case "Thelingu":
                return 4;
            case "Kannada":
                return 5;
            case "Khmer":
                return 7;
            default:
                return 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to this screen logs the event again.
        AnalyticsSingleton.getInstance().logGeneralEvent("register_name");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the activity is a FragmentActivity.
        if (context instanceof Activity) {
            fragmentActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it stops a pending runnable from navigating after the fragment is detached.
        fragmentActivity = null;
    }
}
