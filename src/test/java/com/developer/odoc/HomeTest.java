/*
 * Checks how a signed-in user's session starts and ends, run under Robolectric against the
 * inherited stub server. It covers the home tabs, the terms page for a user who has not yet
 * accepted the latest terms, the return to sign-up when the refresh token is refused, logout from
 * the Me tab, the update prompt, and the long-press dialog that overrides the server URL. Each
 * test signs in first and then launches. When the launch passes through server answers before the
 * expected screen, follow is given the activity class it waits for.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.drawer.ViewPolicyActivity;
import com.developer.odoc.signupFlow.UserOnBoardingFlowActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start of a signed-in user: the home tabs, the terms first, the session kept or ended, the update prompt, the server URL. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestApp.ServerTest {
    /**
     * Every test except the terms test and the expired-session test signs in with this number.
     */
    private static final String ANN = "+94771234567";

    @Test
    public void aSignedInUserStartsAtTheHomeTabs() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();

        assertTrue(screen instanceof NavigationActivity);
        String tabs = TestApp.visibleText(screen.findViewById(R.id.bnv_menu));
        // The tab labels are checked by containment in the menu's visible text, so their order is
        // not tested.
        for (int tab : new int[]{R.string.video_tab, R.string.moh_tab, R.string.physical_tab, R.string.bookings, R.string.me}) {
            assertTrue(tabs, tabs.contains(screen.getString(tab)));
        }
    }

    @Test
    public void aUserWhoHasNotAcceptedTheLatestTermsAgreesToThemFirst() throws Exception {
        // On the stub server, this number's user has not accepted the latest terms.
        int id = TestApp.signIn(server, "+94770000201").getUser().getId();
        TestApp.launch();
        Activity screen = TestApp.follow(ViewPolicyActivity.class);   // the start's state check opens it on the server's answer

        assertTrue(screen instanceof ViewPolicyActivity);
        // The whole URL must match, including its query parameters and their order.
        assertEquals(ODocConfig.USERS_URL() + "references/termsAndConditions?app=customer&regionDomainId=2",
                shadowOf((WebView) screen.findViewById(R.id.view_policy_web_view)).getLastLoadedUrl());
        TestApp.click(screen.findViewById(R.id.view_policy_agree_btn));
        screen = TestApp.follow(NavigationActivity.class);
        assertTrue(screen instanceof NavigationActivity);
        // Agreeing updates the server's record of the user and the patient details stored on the
        // device.
        assertEquals(1, server.getUserInfo(id).get("has_accepted_latest_terms").getAsInt());
        assertEquals(1, CommonFunctions.getPatientDetail(screen).getUserInfo().getHas_accepted_latest_terms());
    }

    @Test
    public void aSessionTheServerNoLongerTakesEndsAtTheSignUp() throws Exception {
        PatientCreateResponse session = TestApp.signIn(server, ANN);
        // The access token has run out on the device; the server refuses the refresh token.
        JsonObject stored = new Gson().toJsonTree(session).getAsJsonObject();
        // Setting the access token's expiry to "1" marks it as long past, so the launch has to try
        // a refresh.
        stored.getAsJsonObject("auth").addProperty("auth_token_expire_at", "1");
        CommonFunctions.setPreference(RuntimeEnvironment.getApplication(), Constants.patientDetail, stored.toString());
        // With the refresh token refused, the launch logs out and clears the stored patient
        // details.
        server.expireToken(session.getAuth().getRefreshToken());

        TestApp.launch();
        Activity screen = TestApp.follow(UserOnBoardingFlowActivity.class);   // after the refused refresh and the server's logout
        assertTrue(screen instanceof UserOnBoardingFlowActivity);
        assertNull(CommonFunctions.getPatientDetail(screen));
    }

    @Test
    public void theMeTabLogsOutAfterTheConfirmation() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        // The Me tab's menu is the nav_view's first child. Scrolling to its last item lays out the
        // log out row before the click by text.
        RecyclerView menu = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.nav_view)).getChildAt(0);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        TestApp.idle();
        // The click finds the view by its text anywhere in the window, so the row must be laid out
        // first.
        TestApp.click(screen.getWindow().getDecorView(), "Log out");
        // The confirmation sheet is the newest dialog. It is checked by its message before the
        // confirming button is tapped.
        Dialog sheet = ShadowDialog.getLatestDialog();

        assertEquals(screen.getString(R.string.label_logout_call1), ((TextView) sheet.findViewById(R.id.deleteMsg)).getText().toString());
        TestApp.click(sheet.findViewById(R.id.btn_delete_yes));
        screen = TestApp.follow();
        assertTrue(screen instanceof UserOnBoardingFlowActivity);
        assertNull(CommonFunctions.getPatientDetail(screen));
        // Logging out also ends the session on the server, not just on the device.
        assertFalse(server.isSignedIn(ANN));
    }

    @Test
    public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        // The server reports an app version that the test expects to be newer than the installed
        // one.
        server.setAppVersion(31826);
        TestApp.signIn(server, ANN);
        TestApp.launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(prompt.isShowing());
        // The prompt cannot be cancelled, so Back or a tap outside it does not dismiss it.
        assertFalse(shadowOf(prompt).isCancelable());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.label_appupdate1), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        TestApp.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button opens the app's store page by this package name.
        assertEquals(Uri.parse("market://details?id=com.developer.odoc"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void aLongPressOnTheTabsOpensTheServerUrlDialogWhichTakesOnlyAUrl() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        // The long press on the bottom navigation opens the URL dialog. The idle lets it show.
        screen.findViewById(R.id.bnv_menu).performLongClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The URL field is found by its prefilled text, which is the current base URL.
        EditText url = (EditText) TestApp.find(dialog.getWindow().getDecorView(), server.getBaseUrl());

        url.setText("not a url");
        // Text that is not a URL keeps the dialog open after the positive button.
        TestApp.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(dialog.isShowing());
        String typed = server.getBaseUrl().replace("/", "").replace("http:", "http://");
        url.setText(typed);
        TestApp.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // The accepted URL is stored under AppController.SERVER_URL_PREFERENCE in this screen's
        // preferences file. It is also set as the static override in ODocConfig.
        assertEquals(typed, screen.getSharedPreferences("drawer.NavigationActivity", Context.MODE_PRIVATE)
                .getString(AppController.SERVER_URL_PREFERENCE, null));
        assertEquals(typed, ODocConfig.devServiceUrlOverride);
    }
}
