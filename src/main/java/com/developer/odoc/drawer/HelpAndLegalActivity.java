/*
 * Shows a help and legal menu whose views are bound by ButterKnife, with the title set to the help
 * string. The FAQ, terms, privacy and refund rows each start TermConditionActivity with a title
 * string and a page address from ODocConfig. The visits row opens NavigationActivity with
 * OPEN_VISITS set to true. The back icon and the system back key both close the screen.
 */
package com.developer.odoc.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.TermCondition.TermConditionActivity;
import com.developer.odoc.utils.CommonFunctions;

import life.odoc.logger.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HelpAndLegalActivity extends ODocUIActivity {

    private static final String TAG = "HelpAndLegalActivity";
    /**
     * Filled in by ButterKnife.bind in initComponents; each id must exist in activity_legal, or
     * binding throws.
     */
    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.iv_home_back)
    ImageView iv_home_back;

    @BindView(R.id.tv_other_visit)
    TextView tv_other_visit;


    @BindView(R.id.tv_termofcondition)
    TextView tv_termofcondition;

    @BindView(R.id.tv_faq)
    TextView tv_faq;

    @BindView(R.id.tv_privacypolicy)
    TextView tv_privacypolicy;

    @BindView(R.id.tv_refundpolicy)
    TextView tv_refundpolicy;


    @BindView(R.id.img_profile)
    ImageView img_profile;

    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.tv_time)
    TextView tv_time;

    @BindView(R.id.ll_visit)
    LinearLayout ll_visit;

    @BindView(R.id.tv_errormsg)
    TextView tv_errormsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.HelpAndLegalActivity_Mode;
        setContentView(R.layout.activity_legal);
        initComponents();
    }

    private void initComponents() {
        // Any failure here, such as a missing view or a null action bar, is only logged, which can
        // leave views unbound and the title unset.
        try {
            ButterKnife.bind(this);
            getSupportActionBar().hide();
            tv_title.setText(getString(R.string.help));
        } catch (Exception e) {
            Log.debug(TAG, "Failed to init", e);
        }
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Opens NavigationActivity with OPEN_VISITS set to true. The role check reads role ids from
     * the stored patient details, so getPatientDetail and its user must be non-null here.
     */
    @OnClick(R.id.tv_other_visit)
    public void gotoothervisit() {
        PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(this);
        if (patientCreateResponse.getUser().getRole_ids() != null && !patientCreateResponse.getUser().getRole_ids().contains("7")) {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("OPEN_VISITS", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("OPEN_VISITS", true);
            startActivity(intent);
        }
    }

    /**
     * Each legal row passes two extras: the title under the literal key Title and the page address
     * under Constants.url.
     */
    @OnClick(R.id.tv_faq)
    public void gotoFaq()
    {
        Intent intent = new Intent(this, TermConditionActivity.class);
        intent.putExtra("Title", getString(R.string.label_legal5));
        intent.putExtra(Constants.url, ODocConfig.FAO);
        startActivity(intent);

    }
    @OnClick(R.id.tv_termofcondition)
    public void gototermcondition() {
        Intent intent = new Intent(this, TermConditionActivity.class);
        intent.putExtra("Title", getString(R.string.label_legal1));
        intent.putExtra(Constants.url, ODocConfig.TERMS);
        startActivity(intent);

    }
    @OnClick(R.id.tv_privacypolicy)
    public void gotoPrivacyPolicy()
    {
        Intent intent = new Intent(this, TermConditionActivity.class);
        intent.putExtra("Title", getString(R.string.label_legal2));
        intent.putExtra(Constants.url, ODocConfig.PRIVACYPOLICY);
        startActivity(intent);

    }

    @OnClick(R.id.tv_refundpolicy)
    public void gotoRefundPolicy()
    {

        Intent intent = new Intent(this, TermConditionActivity.class);
        intent.putExtra("Title", getString(R.string.label_legal3));
        intent.putExtra(Constants.url,ODocConfig.REFUNDPOLICY);
        startActivity(intent);
    }

    @OnClick(R.id.iv_home_back)
    public void onBack()
    {
        onBackPressed();
    }

    /**
     * The back icon also routes here, so both ways of leaving end in finish().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
