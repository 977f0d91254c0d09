/*
 * Shows a password form in one of two modes, chosen by the isNewPwdCreation argument: creating a
 * first password, or resetting one with a code and an email. As the user types, five StringUtil
 * checks recolour five policy rows through changeStatus, and the continue button is enabled only
 * when all five pass. onNext then calls UserRepository.changePassword in create mode or
 * updatePassword in reset mode, and every callback clears the progress bar it shows. On success
 * both modes finish the host activity and start TpaServiceProviderActivity; reset mode does this
 * through a bottom dialog that cannot be cancelled.
 */
package com.developer.odoc.fragments.tpaFlow.twoFactorAuth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.dialog.GeneralBottomPopupDialog;
import com.developer.odoc.dialog.WhyAPasswordDialog;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.tpa.activities.TpaServiceProviderActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.StatusCode;
import com.developer.odoc.utils.StringUtil;
import com.google.gson.Gson;

public class TpaCreatePasswordFragment extends OnBoardingFlowFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView. The email key is the
     * literal "email" in both places, so renaming it means changing both.
     */
    private static final String IS_NEW_PWD_CREATION = "isNewPwdCreation";
    private static final String CODE = "code";
    private Button showHideBtn;
    private TextView whyPassword;
    private TextView title;
    private TextView passwordPolicy1, passwordPolicy2, passwordPolicy3, passwordPolicy4, passwordPolicy5;
    private AppCompatEditText inputPassword;
    private GeneralBottomPopupDialog generalBottomPopupDialog;
    private WhyAPasswordDialog whyNeedAPasswordDialog;
    /**
     * Set only from the arguments. With no arguments it stays false, so the fragment falls into
     * reset mode with a null code and email.
     */
    private boolean isNewPwd;
    /**
     * Reset code passed to updatePassword; create mode does not use it.
     */
    private String code;
    /**
     * In create mode it is written into the stored TPA patient detail after success; in reset mode
     * it is sent to updatePassword.
     */
    private String email;
    private UserRepository userRepository;

    /**
     * Takes the shared UserRepository singleton at construction, so every instance of this
     * fragment uses the same repository.
     */
    public TpaCreatePasswordFragment() {
        this.userRepository = UserRepository.getInstance();
    }

    /**
     * The arguments go into a Bundle rather than fields, so getArguments returns them again if the
     * system recreates the fragment.
     */
    public static TpaCreatePasswordFragment newInstance(boolean isNewPwdCreation, String code, String email) {
        TpaCreatePasswordFragment fragment = new TpaCreatePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_NEW_PWD_CREATION, isNewPwdCreation);
        bundle.putString(CODE, code);
        bundle.putString("email", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpa_onboarding_flow_create_password, container, false);
        // Resizes the window when the soft keyboard opens, so the form shrinks instead of being
        // covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getArguments() != null) {
            isNewPwd = getArguments().getBoolean(IS_NEW_PWD_CREATION);
            code = getArguments().getString(CODE);
            email = getArguments().getString("email");
        }

        // Clears the newPasswordSetup flag on entering create mode; only a successful
        // changePassword sets it back to true.
        if (isNewPwd)
            CommonFunctions.setPreference(getActivity(), "newPasswordSetup", false);

        whyPassword = view.findViewById(R.id.why_need_a_password);
        title = view.findViewById(R.id.title);
        inputPassword = view.findViewById(R.id.et_password);
        showHideBtn = view.findViewById(R.id.showHideBtn);
        passwordPolicy1 = view.findViewById(R.id.password_policy_1);
        passwordPolicy2 = view.findViewById(R.id.password_policy_2);
        passwordPolicy3 = view.findViewById(R.id.password_policy_3);
        passwordPolicy4 = view.findViewById(R.id.password_policy_4);
        passwordPolicy5 = view.findViewById(R.id.password_policy_5);

        // The two-argument Html.fromHtml exists only from API 24; older devices fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            whyPassword.setText(Html.fromHtml(getString(R.string.why_do_i_need_a_password_text), Html.FROM_HTML_MODE_LEGACY));
        } else {
            whyPassword.setText(Html.fromHtml(getString(R.string.why_do_i_need_a_password_text)));
        }

        // Create mode and reset mode differ here only in the title text and in whether the
        // why-a-password link is shown.
        title.setText(isNewPwd ? getString(R.string.create_a_password_label)
                : getString(R.string.reset_create_a_password_label)
        );

        whyPassword.setVisibility(isNewPwd ? View.VISIBLE : View.GONE);

        LinearLayout backBtn = view.findViewById(R.id.btn_back);
        Button continueBtn = view.findViewById(R.id.continue_btn);

        backBtn.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });

        // Before any typing, all five rows are drawn neutral. Neutral is true only here, so once
        // the watcher fires each row is green or red, even if the field is emptied again.
        changeStatus(passwordPolicy1, false, true);
        changeStatus(passwordPolicy2, false, true);
        changeStatus(passwordPolicy3, false, true);
        changeStatus(passwordPolicy4, false, true);
        changeStatus(passwordPolicy5, false, true);

        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each check reruns on the whole text on every change, so deleting characters can
                // turn a row back to red.
                boolean isValidLength = StringUtil.checkMinimumCharacters(s);
                boolean isValidLowerCase = StringUtil.checkLowerCase(s);
                boolean isValidUpperCase = StringUtil.checkUpperCase(s);
                boolean isValidNumber = StringUtil.checkNumbers(s);
                boolean isValidSpecialCharacter = StringUtil.checkSpecialCharacters(s);
                changeStatus(passwordPolicy1, isValidLength, false);
                changeStatus(passwordPolicy2, isValidLowerCase, false);
                changeStatus(passwordPolicy3, isValidUpperCase, false);
                changeStatus(passwordPolicy4, isValidNumber, false);
                changeStatus(passwordPolicy5, isValidSpecialCharacter, false);
                // Example: if four checks pass and the special-character check fails, the AND is
                // false and the button stays disabled.
                buttonEnableDisable((isValidLength && isValidLowerCase && isValidUpperCase && isValidNumber && isValidSpecialCharacter), continueBtn);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The button starts disabled because the watcher fires only on a text change, not for the
        // empty initial field.
        buttonEnableDisable(false, continueBtn);

        continueBtn.setOnClickListener(v -> onNext());

        whyPassword.setOnClickListener(v -> showWhyAPasswordDialog());

        showHideBtn.setOnClickListener(v -> {
            // The button's own label holds the toggle state. "Show" switches to plain text and
            // relabels it "Hide"; any other label masks the text and relabels it "Show".
            if (showHideBtn.getText().toString().equals("Show")) {
                inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showHideBtn.setText("Hide");
            } else {
                inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showHideBtn.setText("Show");
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            inputPassword.setSelection(inputPassword.getText().length());
        });

        return view;
    }

    /**
     * Builds a new dialog on each click and keeps it in a field, so onDone can dismiss that same
     * instance.
     */
    private void showWhyAPasswordDialog() {
        whyNeedAPasswordDialog = new WhyAPasswordDialog(getActivity(), getString(R.string.why_a_password_title),
                getString(R.string.password_usage),
                getString(R.string.got_it_label)) {
            @Override
            public void onDone() {
                whyNeedAPasswordDialog.dismiss();

            }
        };
        whyNeedAPasswordDialog.show();
    }

    /**
     * Success dialog for reset mode. setCancelable(false) leaves onDone as the only way out, and
     * onDone finishes the host activity and opens TpaServiceProviderActivity.
     */
    private void showGeneralBottomPopupDialog() {
        generalBottomPopupDialog = new GeneralBottomPopupDialog(getActivity(), getString(R.string.pwd_changed_successful_msg),
                getString(R.string.password_usage),
                getString(R.string.label_continue)) {
            @Override
            public void onDone() {
                if (generalBottomPopupDialog != null) {
                    generalBottomPopupDialog.dismiss();
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }

                Intent intent = new Intent(getActivity(), TpaServiceProviderActivity.class);
                startActivity(intent);
            }
        };

        generalBottomPopupDialog.setCancelable(false);
        generalBottomPopupDialog.show();
    }

    /**
     * success wins over neutral: (true, any) gives the green check, (false, true) the blank
     * circle, and (false, false) the red cross.
     */
    private void changeStatus(TextView view, boolean success, boolean neutral) {
        if (success) {
            view.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_circle_small, 0, 0, 0);
        } else if (neutral) {
            view.setTextColor(ContextCompat.getColor(getActivity(), R.color.customer_care_black_color));
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ellipse_blank, 0, 0, 0);
        } else {
            view.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_red));
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_cross_small, 0, 0, 0);
        }
    }

    /**
     * The keyboard is hidden and a progress bar shown before the request; every callback branch
     * below calls destroyProgressBar so the bar does not stay up.
     */
    private void onNext() {
        hideSoftKeyBoard(getActivity().getCurrentFocus());
        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));

        if (isNewPwd) {
            // Create mode sends only the new password and passes null for the other two arguments.
            userRepository.changePassword(inputPassword.getText().toString(), null, null,
                    new Repository.Callback<GeneralResponse>() {
                        @Override
                        public void onSuccess(GeneralResponse response) {
                            // A delivered response whose status is not 200 is treated as a
                            // failure: StatusCode turns its error_code into a toast message, and
                            // nothing is saved.
                            if (response.getStatus() != 200) {
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(getActivity(), StatusCode.getStatus(getActivity(), response.getError_code()), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Gson gson = new Gson();
                            // Reads the stored TPA patient detail, sets its user's email to the
                            // one this fragment was given, and writes it back as JSON under
                            // Constants.tpaPatientDetail.
                            PatientCreateResponse userModel = CommonFunctions.getTpaPatientDetail(getActivity());
                            userModel.getUser().setEmail(email);
                            CommonFunctions.setPreference(getActivity(), Constants.tpaPatientDetail, gson.toJson(userModel));

                            Toast.makeText(getActivity(), "Password has been added successfully!", Toast.LENGTH_SHORT).show();
                            CommonFunctions.setPreference(getActivity(), "newPasswordSetup", true);

                            CommonFunctions.destroyProgressBar();
                            // Closes the onboarding activity and opens TpaServiceProviderActivity
                            // in its place.
                            getActivity().finish();

                            Intent intent = new Intent(getActivity(), TpaServiceProviderActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onFail(String message) {
                            CommonFunctions.destroyProgressBar();
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception e) {
                            CommonFunctions.destroyProgressBar();
                            showError(e.toString());
                        }
                    });
        } else {
            // Reset mode sends the new password together with the email and code from the
            // arguments.
            userRepository.updatePassword(inputPassword.getText().toString(), email, code,
                    new Repository.Callback<GeneralResponse>() {
                        @Override
                        public void onSuccess(GeneralResponse response) {
                            // The progress bar is cleared first in both outcomes; only status 200
                            // opens the success dialog, and any other status shows the StatusCode
                            // message.
                            CommonFunctions.destroyProgressBar();
                            if (response.getStatus() == 200)
                                showGeneralBottomPopupDialog();
                            else
                                Toast.makeText(getActivity(), StatusCode.getStatus(getActivity(), response.getError_code()), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(String message) {
                            CommonFunctions.destroyProgressBar();
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception e) {
                            CommonFunctions.destroyProgressBar();
                            showError(e.toString());
                        }
                    });
        }

    }
}
