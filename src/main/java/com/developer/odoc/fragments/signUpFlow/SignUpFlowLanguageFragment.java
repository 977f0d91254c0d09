/*
 * Runs the language step of sign-up. It fetches the language list from UserRepository and adds one
 * radio button per language, labelled with its LanguageHelper region name. It pre-checks the saved
 * language, or English when none is saved. When a button is checked, its label is mapped back to
 * the language name held in lang. Next saves that name as a preference, restarts the host activity
 * in that locale and moves on to the mobile number step. On Android 13 and above, attaching the
 * fragment also requests notification permission, and the results are forwarded to
 * PermissionHelper.
 */
package com.developer.odoc.fragments.signUpFlow;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.developer.odoc.Model.Languages;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.signupFlow.UserOnBoardingFlowActivity;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;
import com.developer.odoc.utils.ProgressFloatingActionButton;

import java.util.HashMap;
import java.util.List;

import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

public class SignUpFlowLanguageFragment extends Fragment {

    private static final String TAG = "SignUpLanguageFragment";

    private ProgressFloatingActionButton progressFloatingActionButton;
    private RadioGroup languageRadioGroup;
    private LinearLayout linearLayout;

    private UserRepository userRepository;
    private ProgressBar progressBar;
    /**
     * Stays "English" until the checked-change listener finds a language whose region label
     * matches the checked button.
     */
    private String lang = "English";

    /**
     * Filled only by a successful fetch; the checked-change listener walks it to map a label back
     * to a name.
     */
    private List<Languages.Language> allLanguageList;
    /**
     * Null until some button is checked, so it decides whether Next proceeds or shows a toast.
     */
    private String checkedText;

    public SignUpFlowLanguageFragment() {
        userRepository = UserRepository.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_flow_lanuage, container, false);

        progressFloatingActionButton = view.findViewById(R.id.fragment_language_fab_next);
        languageRadioGroup = view.findViewById(R.id.language_radio_group);
        linearLayout = view.findViewById(R.id.ll_contain);
        progressBar = view.findViewById(R.id.progress_bar);
        getAllLanguages();


        // Reverse lookup, where the first language whose region name equals the button text wins.
        // For example, a button labelled with getLanguageRegionName("X") sets lang to "X".
        // Pre-checking a button in onSuccess also fires this listener, so a saved language sets
        // both checkedText and lang.
        languageRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);
            checkedText = radioButton.getText().toString();
            for (int i = 0; i < allLanguageList.size(); i++) {
                String checkLang = allLanguageList.get(i).getName();
                String compareText = LanguageHelper.getLanguageRegionName(checkLang);
                if (checkedText.equals(compareText)) {
                    lang = checkLang;
                    return;
                }
            }
        });

        progressFloatingActionButton.setOnClickListener(v -> {
            if (checkedText == null) {
                Toast.makeText(getActivity(), "Please select your preferred language!", Toast.LENGTH_SHORT).show();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // The preference is stored before the fragment is replaced, and the analytics
                // event is sent last with the same lang value.
                CommonFunctions.setPreference(getActivity(), "LanguageName", lang);
                replaceFragment(new SignUpFlowMobileNumberFragment());
                CleverTapSingleton.getInstance().selectedLanguage(lang);
            }
        });

        return view;
    }


    /**
     * Has the DialogInterface click signature; it resets the choice to English, saves it and
     * advances exactly as Next does.
     */
    private void onDefaultLanguageSelected(DialogInterface dialog, int which) {
        lang = "English";
        CommonFunctions.setPreference(getActivity(), "LanguageName", lang);
        replaceFragment(new SignUpFlowMobileNumberFragment());
    }

    private static void onNoOpClick(DialogInterface dialog, int which) {
    }

    /**
     * The cast assumes the host is UserOnBoardingFlowActivity and throws otherwise. Adding to the
     * back stack lets Back return to this step, and the progress bar shown by Next is hidden once
     * the transaction is committed.
     */
    public void replaceFragment(Fragment f) {
        UserOnBoardingFlowActivity userOnBoardingFlowActivityNew = ((UserOnBoardingFlowActivity) getActivity());
        userOnBoardingFlowActivityNew.restartInLocale();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, f)
                .addToBackStack(null)
                .commit();
        progressBar.setVisibility(View.GONE);
    }

    private void getAllLanguages() {
        userRepository.getLanguages(new Repository.Callback<Languages>() {
            @Override
            public void onSuccess(Languages languages) {
                try {
                    // An empty default means no language has been saved yet, which falls back to
                    // English.
                    String languageName = CommonFunctions.getPreference(getActivity(), "LanguageName", "");
                    if (languageName.equals("")) {
                        languageName = "English";
                    } else {
                        languageName = CommonFunctions.getPreference(getActivity(), "LanguageName", "");
                    }
                    allLanguageList = languages.getData();
                    // The container and Next button are made visible only inside this loop, so an
                    // empty list leaves them as the layout set them.
                    for (int i = 0; i < allLanguageList.size(); i++) {
                        String name = allLanguageList.get(i).getName();
                        String region = LanguageHelper.getLanguageRegionName(name);
                        RadioButton rdbtn = new RadioButton(getActivity());
                        rdbtn.setText(region);
                        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies it
                        // without scaling it again.
                        rdbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.language_radio_btn_text_size));
                        rdbtn.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.language_radio_btn_padding_left),
                                getActivity().getResources().getDimensionPixelSize(R.dimen.language_radio_btn_padding_top),
                                getActivity().getResources().getDimensionPixelSize(R.dimen.language_radio_btn_padding_right),
                                getActivity().getResources().getDimensionPixelSize(R.dimen.language_radio_btn_padding_bottom));
                        rdbtn.setButtonTintList(getActivity().getResources().getColorStateList(R.color.radio_button_color));
                        languageRadioGroup.addView(rdbtn);
                        linearLayout.setVisibility(View.VISIBLE);
                        progressFloatingActionButton.setVisibility(View.VISIBLE);
                        // Compares the saved preference with the raw language name, not with the
                        // displayed region label.
                        if (languageName.equals(name)) {
                            rdbtn.setChecked(true);
                        }
                    }
                } catch (Exception e) {
                    Log.debug("Exception", e.toString());
                    Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.debug("Exception", e.toString());
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissionsToRequest = {"android.permission.POST_NOTIFICATIONS"};

            PermissionHelper.getInstance().requestPermission(getActivity(), permissionsToRequest, new PermissionHelper.Callback() {
                @Override
                public void permissionsGranted(HashMap<String, Integer> deniedPermission) {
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
                public void somePermissionsDenied(List<String> someDeniedPermissions) {
                    Log.debug(TAG, "Notification Permissions revoked");
                }
            });
        }
    }

    /**
     * Forwarding the results lets PermissionHelper resolve the pending request and call the
     * matching callback above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
