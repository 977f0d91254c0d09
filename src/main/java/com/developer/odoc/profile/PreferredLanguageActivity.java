/*
 * Lets the user pick one preferred language for the patient passed in the intent and saves it with
 * UserRepository.updateAuthUser. initComponents parses the patient detail JSON from the extras,
 * records its current language, then requests the full language list. When the list arrives,
 * setData builds a PreferredLanguagesAdapter with that current selection. A row click updates the
 * selection and redraws the list. On done, the chosen language is read back from the checkboxes of
 * the rows currently on screen and sent with the patient's user id. After success, the cached
 * patient detail is refreshed only when the patient is not a family member.
 */
package com.developer.odoc.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.AuthUserUpdateResponse;
import com.developer.odoc.Model.Languages;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.adapter.PreferredLanguagesAdapter;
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

public class PreferredLanguageActivity extends ODocUIActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "PreferredLanguageActivity";

    @BindView(R.id.btn_done)
    Button btn_done;
    @BindView(R.id.rv_languages)
    RecyclerView rv_languages;

    /**
     * Replaced by the server's list in setData; row click positions index into it.
     */
    List<Languages.Language> allLanguageList;
    PreferredLanguagesAdapter adapter;
    PatientCreateResponse patientCreateResponse;
    String selectedLanguage;
    /**
     * Boxed so that null can mean no language chosen; gotoHomePage tests it for null.
     */
    Integer selectedLanguageId;
    /**
     * Read from the intent extras; it stays false when there are no extras.
     */
    boolean isFamilyMember = false;
    private UserRepository userRepository = UserRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited mode before the layout is inflated.
        mode = Modes.PreferredLanguageActivity_mode;
        setContentView(R.layout.activity_preferred_language);
        initComponents();
    }

    private void initComponents() {
        try {
            if (getIntent().getExtras() != null) {
                // The extra holds the patient detail as a JSON string, parsed here with Gson.
                // Without extras patientCreateResponse stays null, the getUserInfo call below
                // throws, and the catch logs it.
                patientCreateResponse = new Gson().fromJson(getIntent().getExtras().getString(Constants.patientDetail).toString(), PatientCreateResponse.class);
                isFamilyMember = getIntent().getExtras().getBoolean(Constants.isFamilyMember);
            }

            initToolbar();
            ButterKnife.bind(this);
            allLanguageList = new ArrayList<>();
            // The current language comes from the user info of the patient passed in, not from the
            // cached detail.
            Languages.Language language = patientCreateResponse.getUserInfo().getLanguage();
            // Without a language no row is preselected; the adapter needs a non-null name.
            selectedLanguage = "";
            if (language != null) {
                selectedLanguage = language.getName();
                selectedLanguageId = language.getId();
            }
            // Fetched last, so the current selection is already set when setData creates the
            // adapter.
            getLanguageList();
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to init", ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void getLanguageList() {

        // When offline, no request is made and the list stays empty.
        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;

        userRepository.getLanguages(new Repository.Callback<Languages>() {
            @Override
            public void onSuccess(Languages response) {
                // Only onSuccess fills the list; on failure a toast is shown and the list stays
                // empty.
                setData(response.getData());
            }

            @Override
            public void onFail(String errorResp) {
                Toast.makeText(PreferredLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.debug("Exception", e.toString());
                Toast.makeText(PreferredLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setData(List<Languages.Language> allLanguageList) {
        this.allLanguageList = allLanguageList;
        // The adapter is created only after the list arrives, so adapter is null until then.
        adapter = new PreferredLanguagesAdapter(this, this.allLanguageList, selectedLanguage, selectedLanguageId);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_languages.setLayoutManager(mLayoutManager);
        adapter.setOnItemClickListener(this);
        rv_languages.setAdapter(adapter);
    }

    @OnClick(R.id.btn_done)
    public void gotoHomePage() {
        // Clears the previous choice, so a language counts only if its checkbox is checked now.
        selectedLanguageId = null;
        selectedLanguage = null;
        // The last checked row in the list decides the chosen language
        for (int i = 0; i < rv_languages.getChildCount(); i++) {
            View child = rv_languages.getChildAt(i);
            AppCompatCheckBox cb = child.findViewById(R.id.chk_check);
            int position = rv_languages.getChildAdapterPosition(child);
            // Only rows attached to the RecyclerView are visited, and a row with NO_POSITION (not
            // bound to the data) is skipped.
            if (cb.isChecked() && position != RecyclerView.NO_POSITION) {
                selectedLanguageId = adapter.getItem(position).getId();
                selectedLanguage = adapter.getItem(position).getName();
            }
        }

        // With no checked row, the screen shows the choose-language toast and sends nothing.
        if (selectedLanguageId != null) {
            insertPatientLanguage();
        } else {
            Toast.makeText(this, R.string.choose_language, Toast.LENGTH_SHORT).show();
        }
    }

    private void insertPatientLanguage() {

        if (!CommonFunctions.isInternetAvailable(getApplicationContext()))
            return;

        JSONObject obj = new JSONObject();
        try {
            // The body is user id plus language id, for example {"user_id": 42, "language": 3}.
            obj.put("user_id", patientCreateResponse.getUser().getId());
            obj.put("language", selectedLanguageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userRepository.updateAuthUser(obj, new Repository.Callback<AuthUserUpdateResponse>() {
            @Override
            public void onSuccess(AuthUserUpdateResponse response) {
                // For a family member the cached detail belongs to someone else, so only the
                // server is updated and the cached detail is left unchanged.
                if (!isFamilyMember) {
                    PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(PreferredLanguageActivity.this);
                    // Replaces the whole cached user info with the one the server returned, not
                    // just the language field.
                    patientCreateResponse.setUserInfo(response.getData().getUser_info());
                    CommonFunctions.setPreference(PreferredLanguageActivity.this, Constants.patientDetail, new Gson().toJson(patientCreateResponse));
                }
                // The screen closes with no confirmation toast; on failure it stays open.
                finish();
            }

            @Override
            public void onFail(String errorResp) {
                Toast.makeText(PreferredLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(PreferredLanguageActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so none reaches the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes allLanguageList, which setData made the adapter's list, so the
        // clicked row and the chosen language match.
        selectedLanguage = allLanguageList.get(position).getName();
        selectedLanguageId = allLanguageList.get(position).getId();
        // Rebinds every row so the adapter can redraw the checkboxes.
        adapter.notifyDataSetChanged();
    }
}
