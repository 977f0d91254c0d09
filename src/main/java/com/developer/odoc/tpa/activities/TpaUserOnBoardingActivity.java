/*
 * Hosts the onboarding fragments in R.id.frameLayout, starting with the mobile-number fragment.
 * openDeepLink runs from onCreate and from onNewIntent, so a link arriving while the activity
 * already exists is handled too. Fragments opened through replaceFragment go onto the back stack;
 * back pops them one by one, and when none remain it finishes and opens NavigationActivity.
 */
package com.developer.odoc.tpa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.developer.odoc.R;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.fragments.tpaFlow.TpaFlowMobileNumberFragment;
import com.developer.odoc.fragments.tpaFlow.twoFactorAuth.TpaCreatePasswordFragment;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;

import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

public class TpaUserOnBoardingActivity extends BaseActivity {

    private static final String TAG = "TpaUserOnBoardingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views are inflated
        // with it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_user_onboarding);

        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,new TpaFlowMobileNumberFragment()).commit();
        openDeepLink(getIntent());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation.
        AnalyticsSingleton.getInstance().logGeneralEvent("tpa_landing");
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStack();
        else{
            finish();
            changeActivity(TpaUserOnBoardingActivity.this,null, NavigationActivity.class);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
        openDeepLink(intent);
    }

    public void replaceFragment(Fragment fragment){
        // Adding to the back stack is what lets onBackPressed pop back to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,fragment).addToBackStack(null).commit();
    }



    void openDeepLink(Intent intent) {

        try {
            Uri data = intent.getData();
            if (data != null && data.getPath() != null) {
                List<String> segments = new ArrayList<String>(data.getPathSegments());
                // Because the check uses contains, https also counts as http. If getScheme returns
                // null the call throws, and the catch below handles it.
                if (!data.getScheme().contains("http")) {
                    // for custom schemes the host is treated as the first path segment
                    segments.add(0, data.getHost());
                }
                if (segments.size() > 1 && segments.get(0).toLowerCase().trim().equals("tpa")) {
                    String screenName = segments.get(1);
                    String status = segments.get(2);
                    if (screenName.equals("email_verification") && status.equals("success")) {
                        replaceFragment(TpaCreatePasswordFragment.newInstance(true, null, null));
                    }

                }
            }
        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }
    }


}
