/*
 * Hosts the sign-up flow in one frame, picks its first fragment and applies the saved locale to
 * the activity's context. A language choice calls restartInLocale, which sets a static flag and
 * recreates the activity. The next onCreate reads the flag to jump to the mobile number step, then
 * clears it.
 */
package com.developer.odoc.signupFlow;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.developer.odoc.R;
import com.developer.odoc.fragments.signUpFlow.SignUpFlowLanguageFragment;
import com.developer.odoc.fragments.signUpFlow.SignUpFlowMobileNumberFragment;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.utils.LanguageHelper;

public class UserOnBoardingFlowActivity extends AppCompatActivity {
    /**
     * Static so it outlives recreate(); it is true only between restartInLocale and the next
     * onCreate.
     */
    private static boolean languageSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_onboaring_flow);
        // After a locale restart it opens the mobile number step. On a fresh launch it shows the
        // language picker; otherwise the restored fragment is kept.
        if (savedInstanceState == null || languageSelected) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, languageSelected ? new SignUpFlowMobileNumberFragment() : new SignUpFlowLanguageFragment()).commit();
        }
        // Cleared at once, so a later rotation or restore keeps the restored fragment instead of
        // replacing it.
        languageSelected = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSingleton.getInstance().logGeneralEvent("register_landing");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before resources load, so layouts and strings use the chosen
        // locale.
        super.attachBaseContext(LanguageHelper.updateLocale(base));
    }

    public void restartInLocale() {
        languageSelected = true;
        recreate();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops a fragment step first; the activity closes only when the back stack is empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else
            super.onBackPressed();
    }
}
