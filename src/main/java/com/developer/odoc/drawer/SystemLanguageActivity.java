/*
 * Lets the user choose the app language from a list fetched through UserRepository and saves the
 * choice to their profile. On creation it binds the views and requests the languages after getting
 * an access token, refreshing the token first when it comes back as Constants.updateToken. setData
 * preselects the current language and fills the RecyclerView. Taps reported by the adapter update
 * languageName and languageId, the selection state shared by all the steps. Pressing Done sends
 * languageId to the profile, stores the new name and patient detail in preferences, clears the
 * doctor cache and relaunches the app from its launcher entry.
 */
package com.developer.odoc.drawer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.Languages;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.adapter.SystemLanguagesAdapter;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements AdapterView.OnItemClickListener so that the adapter built in setData can report row
 * taps back to onItemClick.
 */
public class SystemLanguageActivity extends ODocUIActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.btn_done)
    Button btn_done;
    @BindView(R.id.tv_language_title)
    TextView tv_language_title;
    @BindView(R.id.tv_choose_language)
    TextView tv_choose_language;
    @BindView(R.id.rv_languages)
    RecyclerView rv_languages;

    /**
     * Created only in setData, so it stays null until the language list has loaded.
     */
    SystemLanguagesAdapter adapter;
    /**
     * Starts empty in initComponents and is replaced by the fetched list in setData. onItemClick
     * indexes into it by adapter position, so it must be the same list the adapter displays.
     */
    List<Languages.Language> allLanguageList;
    private static final String TAG = "SystemLanguageActivity";

    /**
     * Current selection. setData fills it from the saved preference or the stored profile, each
     * tap overwrites it, and updateDefaultLanguage sends languageId. languageId stays 0 until some
     * entry matches.
     */
    String languageName;
    int languageId;

    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.SystemLanguageActivity_Mode;
        setContentView(R.layout.activity_preferred_language);
        initComponents();
    }

    //method to initialize and instantiate variables and components
    private void initComponents() {
        try {
            // The toolbar is looked up directly, so it does not depend on binding.
            // ButterKnife.bind must run before the setText calls, because the bound fields are
            // null until then.
            initToolbar();
            ButterKnife.bind(this);
            tv_choose_language.setText(getString(R.string.choose_language));
            tv_language_title.setText(getString(R.string.system_language));
            allLanguageList = new ArrayList<>();
            getLanguageList();
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to init activity", ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that custom fonts apply to every view inflated
        // later; this can only happen here, before the context is used.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted black with SRC_ATOP so that it keeps its shape but takes the
        // toolbar colour.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //to finish activity on dialog click
    private void finishOnDialogClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    //to do nothing on dialog click
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    //method to get language list
    private void getLanguageList() {
        // When offline it returns without a progress bar or message, leaving the list empty and no
        // adapter attached.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;
        // Each callback path below removes this progress bar again.
        CommonFunctions.createProgressBar(SystemLanguageActivity.this, getString(R.string.msg_please_wait));
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                // A token equal to Constants.updateToken means the token must be refreshed before
                // calling the server. Both branches then handle getLanguages in the same way.
                if (token.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            userRepository.getLanguages(new Repository.Callback<Languages>() {
                                @Override
                                public void onSuccess(Languages languages) {
                                    CommonFunctions.destroyProgressBar();
                                    setData(languages);
                                }

                                @Override
                                public void onFail(String message) {
                                    CommonFunctions.destroyProgressBar();
                                    Toast.makeText(SystemLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception e) {
                                    CommonFunctions.destroyProgressBar();
                                    Log.debug("Exception", e.toString());
                                    Toast.makeText(SystemLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    userRepository.getLanguages(new Repository.Callback<Languages>() {
                        @Override
                        public void onSuccess(Languages languages) {
                            CommonFunctions.destroyProgressBar();
                            setData(languages);
                        }

                        @Override
                        public void onFail(String message) {
                            CommonFunctions.destroyProgressBar();
                            Toast.makeText(SystemLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception e) {
                            CommonFunctions.destroyProgressBar();
                            Log.debug("Exception", e.toString());
                            Toast.makeText(SystemLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                Log.debug(TAG, message);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                Log.debug(TAG, e.toString());
            }
        });
    }

    //method to set UI Data
    private void setData(Languages languages) {
        // Replaces the empty list created in initComponents with the server data.
        allLanguageList = languages.getData();
        for (int i = 0; i < allLanguageList.size(); i++) {
            // When the isSetDefaultLanguage flag is true, entries are matched by name against the
            // saved LanguageName. Otherwise they are matched by id against the language in the
            // stored patient profile. If several entries match, the last one wins.
            if (CommonFunctions.getPreference(SystemLanguageActivity.this, "isSetDefaultLanguage", false)) {
                if ((allLanguageList.get(i).getName())
                        .equals(CommonFunctions.getPreference(SystemLanguageActivity.this, "LanguageName", ""))) {
                    languageName = allLanguageList.get(i).getName();
                    languageId = allLanguageList.get(i).getId();
                }
            } else if (CommonFunctions.getPatientDetail(SystemLanguageActivity.this).getUserInfo().getLanguage() != null) {
                if (allLanguageList.get(i).getId() == CommonFunctions.getPatientDetail(SystemLanguageActivity.this).getUserInfo().getLanguage().getId()) {
                    languageName = allLanguageList.get(i).getName();
                    languageId = allLanguageList.get(i).getId();
                }
            }

        }
        // Fallback when nothing matched. For example, with the flag false, a profile language id
        // of 3 and list ids 1 and 2, languageName becomes "English" and languageId takes the id of
        // the entry named "English". If no entry has that name, languageId keeps its earlier
        // value, 0 by default.
        if(languageName == null){
            languageName = "English";
            for (Languages.Language language : allLanguageList) {
                if (languageName.equals(language.getName())) {
                    languageId = language.getId();
                }
            }
        }
        // The adapter receives languageName so that it can mark the preselected row. The activity
        // is registered as its click listener.
        adapter = new SystemLanguagesAdapter(SystemLanguageActivity.this, allLanguageList, languageName);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_languages.setLayoutManager(linearLayoutManager);
        adapter.setOnItemClickListener(this);
        rv_languages.setAdapter(adapter);
    }

    //Goes to Home Page
    @OnClick(R.id.btn_done)
    public void gotoHomePage() {
        // Despite the name, this saves the selected language, and the relaunch happens only after
        // the server accepts it.
        updateDefaultLanguage();
    }

    //method to update default language
    private void updateDefaultLanguage() {
        // When offline it returns silently, nothing is saved and the user stays on this screen.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;
        CommonFunctions.createProgressBar(SystemLanguageActivity.this, getString(R.string.msg_please_wait));
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                if (token.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            try {

                                // The request body is {"language": languageId}, holding only the
                                // numeric id and never the name.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("language", languageId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The user id is read from the patient detail stored in
                                // preferences.
                                userRepository.updateUserInfo(jsonObject, CommonFunctions.getPatientDetail(SystemLanguageActivity.this).getUser().getId(), new Repository.Callback<GetUserInfoResponse>() {
                                    @Override
                                    public void onSuccess(GetUserInfoResponse getUserInfoResponse) {
                                        Toast.makeText(SystemLanguageActivity.this, R.string.langauge_change_success_msg, Toast.LENGTH_SHORT).show();
                                        // The server's returned user info is merged into the
                                        // stored patient detail, which is then serialized with
                                        // Gson under Constants.patientDetail. The preferences are
                                        // written before the relaunch so that the restarted app
                                        // reads the new language.
                                        PatientCreateResponse patientresp = CommonFunctions.getPatientDetail(SystemLanguageActivity.this);
                                        patientresp.setUserInfo(getUserInfoResponse.getData());
                                        // LanguageName is what setData compares against when the
                                        // isSetDefaultLanguage flag is set.
                                        CommonFunctions.setPreference(SystemLanguageActivity.this, "LanguageName", languageName);
                                        CommonFunctions.setPreference(SystemLanguageActivity.this, Constants.patientDetail, new Gson().toJson(patientresp));
                                        // Clears cached doctor data so that it is fetched again
                                        // after the language change.
                                        DoctorRepository.deleteAllCache();
                                        CommonFunctions.destroyProgressBar();

                                        // Starts the app's own launch activity with
                                        // FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen so it
                                        // is not left on the back stack.
                                        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();

                                    }

                                    @Override
                                    public void onFail(String message) {
                                        // Failures only log and remove the progress bar, so the
                                        // selection remains and Done can be pressed again.
                                        CommonFunctions.destroyProgressBar();
                                        Log.debug(TAG, message);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        CommonFunctions.destroyProgressBar();
                                        Log.debug(TAG, e.toString());
                                    }
                                });
                            } catch (Exception e) {
                                // Catches exceptions raised while building the request, for
                                // example while reading the stored patient detail.
                                CommonFunctions.destroyProgressBar();
                                Log.debug(TAG, e.toString());
                            }
                        }
                    });
                } else {
                    // Same request and success handling as above, without the token refresh.
                    try {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("language", languageId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        userRepository.updateUserInfo(jsonObject, CommonFunctions.getPatientDetail(SystemLanguageActivity.this).getUser().getId(), new Repository.Callback<GetUserInfoResponse>() {
                            @Override
                            public void onSuccess(GetUserInfoResponse getUserInfoResponse) {
                                Toast.makeText(SystemLanguageActivity.this, R.string.langauge_change_success_msg, Toast.LENGTH_SHORT).show();
                                PatientCreateResponse patientresp = CommonFunctions.getPatientDetail(SystemLanguageActivity.this);
                                patientresp.setUserInfo(getUserInfoResponse.getData());
                                CommonFunctions.setPreference(SystemLanguageActivity.this, "LanguageName", languageName);
                                CommonFunctions.setPreference(SystemLanguageActivity.this, Constants.patientDetail, new Gson().toJson(patientresp));
                                DoctorRepository.deleteAllCache();
                                CommonFunctions.destroyProgressBar();

                                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();

                            }

                            @Override
                            public void onFail(String message) {
                                CommonFunctions.destroyProgressBar();
                                Log.debug(TAG, message);
                            }

                            @Override
                            public void onError(Exception e) {
                                CommonFunctions.destroyProgressBar();
                                Log.debug(TAG, e.toString());
                            }
                        });
                    } catch (Exception e) {
                        // An exception while preparing the request removes the progress bar and
                        // only logs.
                        CommonFunctions.destroyProgressBar();
                        Log.debug(TAG, e.toString());
                    }

                }
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                // A failure to get the token is only logged; the user receives no message.
                Log.debug(TAG, message);
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                Log.debug(TAG, e.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores negative positions such as -1, which would fail the list lookup.
        if(position >= 0){
            languageName = allLanguageList.get(position).getName();
            languageId = allLanguageList.get(position).getId();
            // doRefresh moves the highlight to the tapped language. The choice stays local until
            // Done sends it.
            adapter.doRefresh(languageName);
        }
    }
}
