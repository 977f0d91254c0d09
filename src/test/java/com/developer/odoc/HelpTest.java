/*
 * Robolectric tests of the screens behind the Me tab and of stand-alone web screens, each opened
 * either through ProfileTest's helpers or built directly with Robolectric.buildActivity. No page
 * is really loaded. The tests read ShadowWebView's last loaded URL and last evaluated script, and
 * pageCalls fakes a finished load and then invokes a named JavaScript interface method by
 * reflection. Started intents are read with nextStarted, which consumes them one at a time. Shared
 * preferences, the SDK singleton and Leap's static property map are then checked for the values
 * the screens wrote.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Search.SearchArticleSectionActivity;
import com.developer.odoc.Search.WebArticleSectionActivity;
import com.developer.odoc.TermCondition.TermConditionActivity;
import com.developer.odoc.drawer.AdsWebViewActivity;
import com.developer.odoc.drawer.ConditionsActivity;
import com.developer.odoc.drawer.EMHActivity;
import com.developer.odoc.drawer.HelpAndLegalActivity;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.drawer.ParentAppGuideActivity;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.utils.CommonFunctions;

import is.leap.android.aui.Leap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import life.odoc.patientsdk.OdocPatientSdk;
import life.odoc.patientsdk.oDocSirawataActivity;

/** Help, legal and web pages behind the Me tab, the permission explainer, the ad page, the patient SDK and Leap's properties. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends TestApp.ServerTest {

    /**
     * Goes through ProfileTest's Me tab and returns the screen opened by the entry with this
     * title.
     */
    private Activity meItem(String title) throws Exception {
        return ProfileTest.meItem(ProfileTest.meTab(server), title);
    }

    private static ShadowWebView web(Activity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id));
    }

    /**
     * Shorthand for screens whose WebView has the id wvEMH, which the medical history, ad and SDK
     * tests all use.
     */
    private static void pageCalls(Activity screen, String bridge, String method, String... args) throws Exception {
        pageCalls(screen, R.id.wvEMH, bridge, method, args);
    }

    /** The page finishes loading, and then calls the app's JavaScript interface as its script would. */
    private static void pageCalls(Activity screen, int id, String bridge, String method, String... args) throws Exception {
        WebView view = screen.findViewById(id);
        ShadowWebView page = shadowOf(view);
        // Fires the page-finished callback with the last loaded URL first, so anything a screen
        // does on load, such as evaluating a token script, happens before the bridge call.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        Object target = page.getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is a String, so the method is looked up with that many String parameters;
        // a method with any other signature throws NoSuchMethodException.
        java.util.Arrays.fill(types, String.class);
        Method m = target.getClass().getMethod(method, types);
        // Lets the call go through even when the interface object's class is not public.
        m.setAccessible(true);
        m.invoke(target, (Object[]) args);
        // Runs whatever the bridge method posted before the test checks its effects.
        TestApp.idle();
    }

    private static Intent nextStarted() {
        // Takes the next intent the application started and removes it, so the checks must follow
        // the order in which the activities were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void helpAndLegalOpensEachPolicyPageAndTheOtherVisits() throws Exception {
        Activity help = meItem("Help and legal");
        assertTrue(help instanceof HelpAndLegalActivity);

        TestApp.click(help.findViewById(R.id.tv_faq));
        Activity page = TestApp.follow();
        // The FAQ row opens an in-app page, unlike the policy rows below, which are checked only
        // through the intent they start.
        assertTrue(page instanceof TermConditionActivity);
        assertEquals(help.getString(R.string.label_legal5), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ODocConfig.FAO, web(page, R.id.advancedWebView).getLastLoadedUrl());
        int[] rows = {R.id.tv_termofcondition, R.id.tv_privacypolicy, R.id.tv_refundpolicy};
        String[] urls = {ODocConfig.TERMS, ODocConfig.PRIVACYPOLICY, ODocConfig.REFUNDPOLICY};
        // The two arrays pair each row with its URL by index; every click must start an activity
        // that carries that URL under Constants.url.
        for (int i = 0; i < rows.length; i++) {
            TestApp.click(help.findViewById(rows[i]));
            assertEquals(urls[i], nextStarted().getStringExtra(Constants.url));
        }

        TestApp.click(help.findViewById(R.id.tv_other_visit));
        NavigationActivity home = (NavigationActivity) TestApp.follow();
        assertTrue(home.getIntent().getBooleanExtra("OPEN_VISITS", false));
        // The OPEN_VISITS extra leaves the home's pager on page 3.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.vp_container)).getCurrentItem());
    }

    @Test
    public void theConditionsLibraryLoadsItsPage() throws Exception {
        Activity conditions = meItem("Conditions");
        assertTrue(conditions instanceof ConditionsActivity);
        assertEquals("https://api.example/gen2//nhs/", web(conditions, R.id.wvConditions).getLastLoadedUrl());
    }

    @Test
    public void theMedicalHistoryPageGetsThePatientAndTokenAndClosesItself() throws Exception {
        Activity emh = meItem("Medical history");
        assertTrue(emh instanceof EMHActivity);
        ShadowWebView page = web(emh, R.id.wvEMH);
        assertEquals("https://api.example/gen2/emh", page.getLastLoadedUrl());

        // After the simulated load, pageClosed both leaves the token script evaluated and finishes
        // the screen.
        pageCalls(emh, "Android", "pageClosed");
        String script = page.getLastEvaluatedJavascript();
        // The script has the form token(json); cutting the leading token( and the final character
        // leaves the JSON object.
        JSONObject init = new JSONObject(script.substring("token(".length(), script.length() - 1));
        assertEquals("Ann", init.getString("name"));
        assertEquals("female", init.getString("gender"));
        // The id is pa_ followed by the user's numeric id on the server.
        assertEquals("pa_" + server.getUser(ProfileTest.ANN).get("id").getAsInt(), init.getString("id"));
        assertEquals(CommonFunctions.getPatientDetail(emh).getAuth().getAuthToken(), init.getString("token"));
        assertTrue(emh.isFinishing());
    }

    @Test
    public void healthArticlesAreFilteredAndASectionOpensItsPage() throws Exception {
        Activity search = meItem("Health articles");
        assertTrue(search instanceof SearchArticleSectionActivity);
        assertTrue(TestApp.visibleText(search).contains("High blood pressure"));

        // Typing dia narrows the popular articles to exactly the two shown below.
        TestApp.type(search, R.id.editSearch, "dia");
        String shown = TestApp.visibleText(search.findViewById(R.id.popular_recyclerview));
        assertEquals("Diabetes\nDiarrhoea\n", shown);
        TestApp.click(search.findViewById(R.id.popular_recyclerview), "Diabetes");
        Activity article = TestApp.follow();
        assertTrue(article instanceof WebArticleSectionActivity);
        assertEquals("https://www.health-app.example/articles/diabetes.html", web(article, R.id.webView).getLastLoadedUrl());
    }

    @Test
    public void theExplainerNamesWhatIsDeniedAndClosesOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // As the booking review opens it when the camera or microphone is denied.
        ActivityController<PermissionRequestActivity> explainer = Robolectric.buildActivity(PermissionRequestActivity.class,
                new Intent(app, PermissionRequestActivity.class)).setup();
        // Built with no extras, and with neither permission granted, so the message names both.
        Activity screen = explainer.get();
        assertEquals("Please enable the camera and microphone so that you can talk to a doctor.",
                ((TextView) screen.findViewById(R.id.enable_message)).getText().toString());
        TestApp.click(screen.findViewById(R.id.requestpermission));
        // The button sends the user to the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A pause and resume makes the screen check again; with only the camera granted, it now
        // asks for the microphone alone.
        explainer.pause().resume();
        assertEquals("Enable microphone", ((TextView) screen.findViewById(R.id.requestpermission)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        explainer.pause().resume();
        // Once both permissions are granted, the next resume finishes the explainer.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAdPageSendsDownloadsToTheSystemAndClosesItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As a home ad opens it.
        Activity ad = Robolectric.buildActivity(AdsWebViewActivity.class, new Intent(app, AdsWebViewActivity.class)
                .putExtra(AdsWebViewActivity.LINK_URL, "https://ads.example/offer")).setup().get();
        ShadowWebView page = web(ad, R.id.wvEMH);
        assertEquals("https://ads.example/offer", page.getLastLoadedUrl());

        // The empty strings fill the user agent and content disposition arguments; the download
        // becomes a view intent on the file's URL.
        page.getDownloadListener().onDownloadStart("https://ads.example/offer.pdf", "", "", "application/pdf", 10);
        assertEquals(Uri.parse("https://ads.example/offer.pdf"), nextStarted().getData());
        pageCalls(ad, "Android", "pageClosed");
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theSdkScreenOpensTheSdkPageWhoseEventsReachTheApp() throws Exception {
        Activity guide = meItem("Parent app guide");
        assertTrue(guide instanceof ParentAppGuideActivity);
        TestApp.type(guide, R.id.activity_parent_app_guide_phone_number, "+94771234567");
        TestApp.type(guide, R.id.activity_parent_app_guide_first_name, "Ann");
        TestApp.type(guide, R.id.activity_parent_app_guide_auth_token, "t-1");
        TestApp.type(guide, R.id.activity_parent_app_guide_app_id, "partner-app");
        TestApp.click(guide.findViewById(R.id.activity_parent_app_guide_submit_btn));
        // Submitting the form shows a dialog, and its positive button opens the SDK screen.
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Activity sdk = TestApp.follow();
        assertTrue(sdk instanceof oDocSirawataActivity);
        ShadowWebView page = web(sdk, R.id.wvEMH);
        assertEquals("https://dev.gen2.health-portal.example/di", page.getLastLoadedUrl());

        // A page of another origin gets no token.
        page.getWebViewClient().onPageFinished(null, "https://other.example/di");
        // Null means no script has been evaluated at all, so the other origin received nothing.
        assertNull(page.getLastEvaluatedJavascript());
        // The token event stores t-2 in preferences and in the SDK, yet the init script read next
        // still carries the t-1 typed on the form.
        pageCalls(sdk, "mobile", "backToDevice", "{\"eventName\":\"authTokenUpdated\",\"token\":\"t-2\"}");
        // The regex keeps what lies between token( and the closing bracket.
        JSONObject init = new JSONObject(page.getLastEvaluatedJavascript().replaceAll("^token\\((.*)\\)$", "$1"));
        assertEquals("partner-app", init.getString("appId"));
        assertEquals("t-1", init.getString("authToken"));
        assertEquals("dev", init.getString("productionMode"));
        assertEquals("t-2", sdk.getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("token", null));
        assertEquals("t-2", OdocPatientSdk.getInstance().getAuthToken());

        pageCalls(sdk, "mobile", "addPrescriptionMetaData", "pa_1001");
        pageCalls(sdk, "mobile", "addLabMetaData", "pa_1001");
        // After both meta-data calls for the same patient, the stored JSON maps that patient to
        // true-true.
        assertEquals("{\"pa_1001\":\"true-true\"}", sdk.getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("odoc_delivery_requested_meta_data", null));
        pageCalls(sdk, "mobile", "callCustomerCare", "+94110000000");
        // callCustomerCare starts an intent with a tel: URI built from the number it is given.
        assertEquals(Uri.parse("tel:+94110000000"), nextStarted().getData());
        pageCalls(sdk, "mobile", "openExternalLink", "https://www.health-app.example/");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        pageCalls(sdk, "mobile", "pageClosed");
        assertTrue(sdk.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registrationSendsTheUsersPropertiesToLeap() throws Exception {
        // Registers a new number from the language choice onward, then enters the OTP the server
        // last sent.
        Activity screen = SignUpTest.enterMobile(SignUpTest.pickLanguage("English"), "LK", "771234002");
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        TestApp.waitFor(() -> TestApp.top().findViewById(R.id.fragment_profile_first_name) != null);   // the code's answer opens the name step
        TestApp.type(screen, R.id.fragment_profile_first_name, "Kumari");
        TestApp.type(screen, R.id.fragment_profile_last_name, "Dias");
        TestApp.click(screen.findViewById(R.id.fragment_profile_fab_next));

        // Leap keeps the properties in a static field, so it is read with a null target.
        Field recorded = Leap.class.getDeclaredField("userProperties");
        recorded.setAccessible(true);
        Map<String, String> properties = (Map<String, String>) recorded.get(null);
        TestApp.waitFor(() -> properties.containsKey("user_first_name"));   // set on the server's answer to the names
        assertEquals("Kumari", properties.get("user_first_name"));
        assertEquals("Dias", properties.get("user_last_name"));
        assertEquals("English", properties.get("user's_preferred_language"));
        assertEquals("true", properties.get("user_finished_registration_process,_lands_on_homepage_for_the_1st_time"));
        // No doctor profile was opened during registration, so that property is never set.
        assertFalse(properties.containsKey("view_doctor_profile"));
    }
}
