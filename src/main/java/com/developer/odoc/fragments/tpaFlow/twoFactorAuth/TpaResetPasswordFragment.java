/*
 * Shows a masked copy of the user's email and, on continue, requests a password-reset code for it
 * before moving to the code-entry screen. The email comes from the fragment arguments, and
 * onCreateView masks it for display and wires the buttons. onNext calls forgetPassword and
 * replaces this fragment with TpaFlowResetCodeFragment for the same email only when that call
 * succeeds.
 */
package com.developer.odoc.fragments.tpaFlow.twoFactorAuth;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;

public class TpaResetPasswordFragment extends OnBoardingFlowFragment {

    private UserRepository userRepository = UserRepository.getInstance();
    private String email;

    public TpaResetPasswordFragment() {
    }

    public static TpaResetPasswordFragment newInstance(String email) {
        TpaResetPasswordFragment fragment = new TpaResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpa_onboarding_flow_reset_password, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("email");
        }

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout btnBack = view.findViewById(R.id.btn_back);
        Button continueBtn = view.findViewById(R.id.continue_btn);
        TextView troubleSignIn = view.findViewById(R.id.trouble_signin);
        TextView sendResetCode = view.findViewById(R.id.send_reset_code);

        // Splits on "@" and uses the first piece as the local part and the second as the domain.
        String[] parts = email.split("@");
        String usernamePart = parts[0];
        String domainPart = parts[1];

        StringBuilder hiddenPart = new StringBuilder();
        for (int i = 0; i < usernamePart.length() - 2; i++) {
            hiddenPart.append("*");
        }

        // email.charAt(0) is the first character of the local part, because the local part starts
        // the string.
        String maskedEmail = email.charAt(0) + hiddenPart.toString() + usernamePart.charAt(usernamePart.length() - 1) + "@" + domainPart;

        // API 24 and later take the mode-flag overload, while older releases only have the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sendResetCode.setText(Html.fromHtml(getString(R.string.sent_reset_code_text, maskedEmail), Html.FROM_HTML_MODE_LEGACY));
        } else {
            sendResetCode.setText(Html.fromHtml(getString(R.string.sent_reset_code_text, maskedEmail)));
        }

        btnBack.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });

        continueBtn.setOnClickListener(v -> onNext());

        // The trouble-signing-in link goes to the shared customer-care helper.
        troubleSignIn.setOnClickListener(v -> CommonFunctions.customerCare(getActivity(), false));

        return view;
    }

    private void onNext() {
        // The progress overlay is shown first and removed in each of the three callbacks; on
        // failure the user stays on this screen with a toast or with showError.
        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        userRepository.forgetPassword(email, new Repository.Callback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse data) {
                CommonFunctions.destroyProgressBar();
                replaceFragment(TpaFlowResetCodeFragment.newInstance(email));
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
