/*
 * Drives the sign-up screens through Robolectric against a test server that each test starts
 * fresh, and asserts both what the screens show and what the server and stored preferences hold
 * afterwards. Two static helpers, pickLanguage and enterMobile, reach the mobile step and the code
 * step; TpaTest reuses enterMobile. Each test starts from the launcher with TestApp.launch, so
 * nothing carries over between tests except through the server instance the base class owns. A
 * code is read back from the server with getLastOtp after enterMobile has made the request.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.drawer.ViewPolicyActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.StatusCode;
import com.hbb20.CountryCodePicker;
import com.mukesh.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sign-up as a new user goes through it: language, mobile number, the code sent by SMS, the name. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends TestApp.ServerTest {

    @Test
    public void aNewUserPicksHerLanguageThenGetsACodeForHerNumber() {
        // The language is picked by its shown label, and the stored preference is expected to hold
        // "Tamil" for it.
        Activity screen = pickLanguage("தமிழ்");

        assertEquals("Tamil", CommonFunctions.getPreference(screen, "LanguageName", ""));
        // The locale of the returned screen's resources shows the pick was applied to the
        // configuration, not only stored.
        assertEquals("ta", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        screen = enterMobile(screen, "LK", "77 123 4000");
        // The typed number had spaces and no country code; the server receives it with the
        // picker's code and no spaces: "77 123 4000" under LK becomes "+94771234000".
        assertEquals("+94771234000", server.getLastOtpMobile());
        // The code step's label is formatted with the number without its leading plus.
        assertTrue(TestApp.visibleText(screen).contains(screen.getString(R.string.label_signup16, "94771234000")));
    }

    @Test
    public void theCodeFromTheSmsSignsAKnownUserInToTheHomeTabs() {
        Activity screen = enterMobile(pickLanguage("සිංහල"), "LK", "771234567");
        // Typing the full code from the server into the OTP view is enough to submit it; the test
        // taps no button.
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        // Following by class waits, because the home screen opens only after the server answers
        // the code.
        screen = TestApp.follow(NavigationActivity.class);

        assertTrue(screen instanceof NavigationActivity);
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains("Ann Perera") && text.contains(screen.getString(R.string.me)));
        // The user's id is read from the server, so the checks below compare the server's language
        // setting and the stored session against the same account.
        int id = server.getUser("+94771234567").get("id").getAsInt();
        assertEquals(1, server.getUserInfo(id).getAsJsonObject("language").get("id").getAsInt());
        // The stored patient detail holds the same id as the server, which shows the session was
        // written to preferences.
        assertEquals(id, CommonFunctions.getPatientDetail(screen).getUser().getId());
    }

    @Test
    public void aNewUserGivesHerFullNameAndIsAskedToAcceptTheTerms() {
        Activity screen = enterMobile(pickLanguage("English"), "LK", "771234001");
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        TestApp.waitFor(() -> TestApp.top().findViewById(R.id.fragment_profile_first_name) != null);   // the code's answer opens the name step
        // Only the first name is typed, so the first tap on Next must fail on the last name.
        TestApp.type(screen, R.id.fragment_profile_first_name, "Nimal");
        TestApp.click(screen.findViewById(R.id.fragment_profile_fab_next));
        // The missing last name is marked on its field and nothing is sent: the server's first
        // name is still empty.
        assertEquals("Field required!", String.valueOf(((EditText) screen.findViewById(R.id.fragment_profile_last_name)).getError()));
        assertEquals("", server.getUser("+94771234001").get("first_name").getAsString());
        TestApp.type(screen, R.id.fragment_profile_last_name, "Silva");
        TestApp.click(screen.findViewById(R.id.fragment_profile_fab_next));
        // Following by class waits for the policy screen, which opens only after the server takes
        // the name.
        screen = TestApp.follow(ViewPolicyActivity.class);

        // Both names reached the server, and the stored session holds the first name, so the local
        // copy was updated from the answer.
        assertEquals("Nimal", server.getUser("+94771234001").get("first_name").getAsString());
        assertEquals("Silva", server.getUser("+94771234001").get("last_name").getAsString());
        assertEquals("Nimal", CommonFunctions.getPatientDetail(screen).getUser().getFirst_name());
        assertTrue(screen instanceof ViewPolicyActivity);
    }

    @Test
    public void theMobileStepRefusesAnEmptyMalformedOrLandlineNumber() {
        Activity screen = pickLanguage("English");
        EditText phone = screen.findViewById(R.id.et_phone);

        // An empty number gets its own message; the next two checks share a different one.
        enterMobile(screen, "LK", "");
        assertEquals(screen.getString(R.string.error_signup1), String.valueOf(phone.getError()));
        // "77123" is too short for LK and is refused on the device.
        enterMobile(screen, "LK", "77123");
        assertEquals(screen.getString(R.string.error_signup3), String.valueOf(phone.getError()));
        // The field still holds the previous error message, and the next refusal uses the same
        // text, so it is cleared first: otherwise enterMobile's wait and this assertion would pass
        // on the stale error alone.
        phone.setError(null);
        enterMobile(screen, "LK", "112345678");
        assertEquals(screen.getString(R.string.error_signup3), String.valueOf(phone.getError()));
        // None of the three refused numbers reached the server, since no code was ever requested.
        assertNull(server.getLastOtp());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheAppsMessageAndClearedForAnotherTry() {
        Activity screen = enterMobile(pickLanguage("English"), "LK", "771234567");
        // The wrong code is the real one plus one, wrapped at 10000 and padded to four digits, so
        // it always differs and keeps the length: "9999" becomes "0000", "0412" becomes "0413".
        String wrong = String.format("%04d", (Integer.parseInt(server.getLastOtp()) + 1) % 10_000);
        TestApp.type(screen, R.id.otp_view, wrong);
        TestApp.waitFor(() -> ShadowToast.showedToast(StatusCode.getStatus(screen, StatusCode.WRONG_CODE)));   // the server's refusal

        assertEquals(StatusCode.getStatus(screen, StatusCode.WRONG_CODE), ShadowToast.getTextOfLatestToast());
        // After the refusal the OTP view is empty, ready for another try.
        assertEquals("", ((OtpView) screen.findViewById(R.id.otp_view)).getOTP());
        // No session was stored for the refused code.
        assertNull(CommonFunctions.getPatientDetail(screen));
    }

    /** The first screen: the language is picked and Next starts the sign-up again in it, at the mobile number. */
    static Activity pickLanguage(String name) {
        Activity screen = TestApp.launch();
        // The tap goes to the first shown text view with this label, or to the nearest clickable
        // view above it.
        TestApp.click(screen.getWindow().getDecorView(), name);
        TestApp.click(screen.findViewById(R.id.fragment_language_fab_next));
        // The screen is read from the current controller after the tap, since the app may have
        // replaced the instance on screen.
        return TestApp.top();
    }

    /** The country is picked in the code picker, the number typed, and Next tapped. */
    static Activity enterMobile(Activity screen, String country, String number) {
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode(country);
        // The number is typed after the country is set, so the picker's code applies to it.
        TestApp.type(screen, R.id.et_phone, number);
        EditText phone = screen.findViewById(R.id.et_phone);
        TestApp.click(screen.findViewById(R.id.fragment_mobile_fab_next));
        // A number the step takes goes to the server, whose answer opens the code step; one it refuses is marked on the field.
        TestApp.waitFor(() -> screen.findViewById(R.id.otp_view) != null || phone.getError() != null);
        // follow returns whatever is on top afterwards: the code step on success, or the same
        // screen with the error on its field.
        return TestApp.follow();
    }

    @Test
    public void turningTheDeviceOnTheMobileStepStaysOnIt() {
        Activity screen = pickLanguage("English");
        // recreate stands in for a configuration change such as turning the device; the idle lets
        // the rebuilt activity settle.
        screen.recreate();
        TestApp.idle();

        // The rebuilt instance is fetched again, because the old reference points at the destroyed
        // one.
        screen = TestApp.top();
        assertNotNull(screen.findViewById(R.id.et_phone));
        // The language picker's Next button is absent, so the flow did not fall back to the first
        // step.
        assertNull(screen.findViewById(R.id.fragment_language_fab_next));
    }
}
