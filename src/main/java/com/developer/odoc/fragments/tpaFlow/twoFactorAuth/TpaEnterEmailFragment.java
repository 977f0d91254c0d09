/*
 * Collects an email address, prefilled from the stored patient detail when one exists, and sends
 * it through UserRepository.updateEmail. The continue button is enabled whenever the field is
 * non-empty. onNext validates the text and, once the request succeeds, replaces this screen with
 * TpaVerifyEmailFragment for the same address.
 */
package com.developer.odoc.fragments.tpaFlow.twoFactorAuth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;

public class TpaEnterEmailFragment extends OnBoardingFlowFragment {

    private AppCompatEditText emailInput;
    private UserRepository userRepository;

    public TpaEnterEmailFragment() {
        this.userRepository = UserRepository.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpa_onboarding_flow_enter_email, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        emailInput = view.findViewById(R.id.email_input);

        LinearLayout backBtn = view.findViewById(R.id.btn_back);
        Button continueBtn = view.findViewById(R.id.continue_btn);

        backBtn.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables continue; the format checks wait until onNext.
                buttonEnableDisable((s.length() > 0), continueBtn);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Disabled by default; the prefill below re-enables it when a stored email exists.
        buttonEnableDisable(false, continueBtn);

        continueBtn.setOnClickListener(v -> onNext());

        // The prefill reads CommonFunctions.getPatientDetail. The setText call also fires the
        // watcher, and the green tick marks the value as already known.
        PatientCreateResponse userModel = CommonFunctions.getPatientDetail(getActivity());
        if (userModel != null && userModel.getUser().getEmail() != null) {
            emailInput.setText(userModel.getUser().getEmail());
            emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick, 0);
            buttonEnableDisable(true, continueBtn);
        } else {
            // Clears any end drawable when there is no stored email.
            emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return view;
    }

    private void onNext() {
        hideSoftKeyBoard(getActivity().getCurrentFocus());

        // Everything in onNext, including the empty and format checks, runs only when
        // CommonFunctions reports a connection; otherwise the click only hides the keyboard.
        if (CommonFunctions.isInternetAvailable(getActivity())) {

            // Empty text and malformed text get separate toasts. Both return before the progress
            // bar is created, so these paths leave no bar to clear.
            if (emailInput.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.please_enter_email_label, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!CommonFunctions.isValidEmail(emailInput.getText().toString())) {
                Toast.makeText(getActivity(), R.string.please_enter_valid_email_text, Toast.LENGTH_SHORT).show();
                return;
            }

            CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));

            userRepository.updateEmail(emailInput.getText().toString(), new Repository.Callback<GeneralResponse>() {
                @Override
                public void onSuccess(GeneralResponse response) {
                    CommonFunctions.destroyProgressBar();
                    replaceFragment(TpaVerifyEmailFragment.newInstance(emailInput.getText().toString()));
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
