/*
 * Signs a TPA user in with a password, for an email given through newInstance. The continue button
 * tracks whether the field is non-empty, and onNext calls UserRepository.tpaLogin. The callback
 * then either finishes the host activity and opens TpaServiceProviderActivity, marks the password
 * field as invalid, or shows a message. The forgot-password link replaces this screen with
 * TpaResetPasswordFragment for the same email.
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

import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.tpa.activities.TpaServiceProviderActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.StatusCode;

public class TpaEnterPasswordFragment extends OnBoardingFlowFragment {

    private TextView forgotPassword;
    private AppCompatEditText inputPassword;
    private Button showHideBtn;
    /**
     * validationError and passwordLayout are passed together to the inherited showValidation,
     * which switches the field between its normal and error look.
     */
    private LinearLayout validationError, passwordLayout;
    private UserRepository userRepository;
    /**
     * Read from the "email" argument. It stays null when the fragment is made without arguments
     * and is then passed on as null to tpaLogin and to the reset screen.
     */
    private String email;

    public TpaEnterPasswordFragment() {
        this.userRepository = UserRepository.getInstance();
    }

    /**
     * Keeps the email in the arguments Bundle under the same "email" key that onCreateView reads.
     */
    public static TpaEnterPasswordFragment newInstance(String email) {
        TpaEnterPasswordFragment fragment = new TpaEnterPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpa_onboarding_flow_enter_password, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getArguments() != null)
            email = getArguments().getString("email");

        forgotPassword = view.findViewById(R.id.forgot_password);
        inputPassword = view.findViewById(R.id.et_password);
        showHideBtn = view.findViewById(R.id.showHideBtn);
        validationError = view.findViewById(R.id.validation_error);
        passwordLayout = view.findViewById(R.id.password_layout);

        // Html.fromHtml with flags needs API 24; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            forgotPassword.setText(Html.fromHtml(getString(R.string.forgot_password), Html.FROM_HTML_MODE_LEGACY));
        } else {
            forgotPassword.setText(Html.fromHtml(getString(R.string.forgot_password)));
        }

        LinearLayout backBtn = view.findViewById(R.id.btn_back);
        Button continueBtn = view.findViewById(R.id.continue_btn);

        backBtn.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });

        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables continue; this screen checks no password rules.
                buttonEnableDisable((s.length() > 0), continueBtn);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        continueBtn.setOnClickListener(v -> onNext());

        // Starts disabled because the watcher does not run for the initial empty field.
        buttonEnableDisable(false, continueBtn);

        // Forgot password hands the email this screen received to TpaResetPasswordFragment.
        forgotPassword.setOnClickListener(v -> replaceFragment(TpaResetPasswordFragment.newInstance(email)));

        showHideBtn.setOnClickListener(v -> {
            // The label doubles as state: "Show" unmasks the text and relabels it "Hide", and
            // anything else masks it and relabels it "Show". The cursor is then moved to the end.
            if (showHideBtn.getText().toString().equals("Show")) {
                inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showHideBtn.setText("Hide");
            } else {
                inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showHideBtn.setText("Show");
            }
            inputPassword.setSelection(inputPassword.getText().length());
        });

        return view;
    }

    /**
     * The progress bar created here is cleared at the start of every callback, before anything
     * else runs.
     */
    private void onNext() {
        hideSoftKeyBoard(getActivity().getCurrentFocus());
        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        userRepository.tpaLogin(inputPassword.getText().toString(), email, new Repository.Callback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse response) {
                CommonFunctions.destroyProgressBar();

                // On success the error styling is cleared first, then the activity closes and
                // TpaServiceProviderActivity opens.
                if (response.isSuccess()) {
                    showValidation(false, validationError, passwordLayout, R.drawable.tpa_cp_bg);

                    getActivity().finish();

                    Intent intent = new Intent(getActivity(), TpaServiceProviderActivity.class);
                    startActivity(intent);
                } else {
                    // Error code 1004 is shown in place on the field, through showValidation with
                    // the error background and no toast; any other code goes through StatusCode to
                    // a toast.
                    if (response.getError_code() == 1004) {
                        showValidation(true, validationError, passwordLayout, R.drawable.tpa_cp_error_bg);
                    } else {
                        Toast.makeText(getActivity(), StatusCode.getStatus(getActivity(), response.getError_code()), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            // Exceptions reach the inherited showError as the exception's string, while failure
            // messages from onFail are toasted instead.
            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                showError(e.toString());
            }
        });
    }
}
