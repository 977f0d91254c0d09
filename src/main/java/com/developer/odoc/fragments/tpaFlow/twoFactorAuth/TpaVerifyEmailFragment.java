/*
 * Waits for the user to confirm an emailed verification link, then lets them continue to password
 * creation. onCreateView reads the email from the arguments, clears the newPasswordSetup
 * preference and wires three actions. The resend link calls updateEmail with the stored email. The
 * verified link asks getUserInfo about the current TPA user and toggles between the continue
 * button and a warning. That continue button opens TpaCreatePasswordFragment with true and no code
 * or email. The server's second-factor flag therefore decides whether the user sees a way forward
 * or the not-verified warning.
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
import com.developer.odoc.Model.GetUserResponse;
import com.developer.odoc.R;
import com.developer.odoc.fragments.OnBoardingFlowFragment;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;

public class TpaVerifyEmailFragment extends OnBoardingFlowFragment {
    private TextView resendLink, verifiedLink, emailNotVerifiedView;
    private Button verifiedBtn;
    private LinearLayout validationWarningLayout;
    private UserRepository userRepository = UserRepository.getInstance();
    private String email;

    public TpaVerifyEmailFragment() {
    }

    public static TpaVerifyEmailFragment newInstance(String email) {
        TpaVerifyEmailFragment fragment = new TpaVerifyEmailFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpa_onboarding_flow_verify_email, container, false);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("email");
        }

        // Written as false each time this view is created.
        CommonFunctions.setPreference(getActivity(), "newPasswordSetup", false);

        LinearLayout btnBack = view.findViewById(R.id.btn_back);
        resendLink = view.findViewById(R.id.resend_link);
        verifiedLink = view.findViewById(R.id.verified_link);
        verifiedBtn = view.findViewById(R.id.verified_btn);
        verifiedBtn = view.findViewById(R.id.verified_btn);
        validationWarningLayout = view.findViewById(R.id.validation_error);
        emailNotVerifiedView = view.findViewById(R.id.email_not_verified_view);

        // Uses the same API 24 split as the reset screen, with the mode-flag overload where
        // available and the single-argument call otherwise; all three strings are parsed as HTML
        // before display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resendLink.setText(Html.fromHtml(getString(R.string.resend_link_text), Html.FROM_HTML_MODE_LEGACY));
            verifiedLink.setText(Html.fromHtml(getString(R.string.confirm_verified_email_text), Html.FROM_HTML_MODE_LEGACY));
            emailNotVerifiedView.setText(Html.fromHtml(getString(R.string.email_not_verified_error), Html.FROM_HTML_MODE_LEGACY));
        } else {
            resendLink.setText(Html.fromHtml(getString(R.string.resend_link_text)));
            verifiedLink.setText(Html.fromHtml(getString(R.string.confirm_verified_email_text)));
            emailNotVerifiedView.setText(Html.fromHtml(getString(R.string.email_not_verified_error)));
        }
        btnBack.setOnClickListener(v -> {
            hideSoftKeyBoard(view);
            getActivity().onBackPressed();
        });

        resendLink.setOnClickListener(v -> resendLink());
        verifiedLink.setOnClickListener(v -> getPatientDetail());
        // Passes true with a null code and email, while the reset-code path passes false with both
        // values filled in.
        verifiedBtn.setOnClickListener(v -> replaceFragment(TpaCreatePasswordFragment.newInstance(true, null, null)));
        return view;
    }

    private void getPatientDetail() {
        // Returns silently without a connection, leaving the button and the warning as they were.
        if (!CommonFunctions.isInternetAvailable(getActivity())) {
            return;
        }

        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        // The user id comes from the TPA patient detail stored through CommonFunctions, not from
        // the email argument.
        userRepository.getUserInfo(CommonFunctions.getTpaPatientDetail(getActivity()).getUser().getId(), 1, new Repository.Callback<GetUserResponse>() {
            @Override
            public void onSuccess(GetUserResponse data) {
                CommonFunctions.destroyProgressBar();
                // Only the value 1 counts as verified, and any other value hides the continue
                // button and shows the warning, so after a successful reply the two views are
                // always in opposite states.
                if (data.getUser().getSecond_factor_verifed() == 1) {
                    verifiedBtn.setVisibility(View.VISIBLE);
                    validationWarningLayout.setVisibility(View.GONE);
                } else {
                    verifiedBtn.setVisibility(View.GONE);
                    validationWarningLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                // On failure the visibility of both views is left unchanged and only the message
                // is shown.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                showError(e.toString());
            }
        });
    }

    private void resendLink() {
        CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        // Resending goes through updateEmail with the same address, and the toast shows the
        // server's message rather than fixed text.
        userRepository.updateEmail(email, new Repository.Callback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse data) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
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
