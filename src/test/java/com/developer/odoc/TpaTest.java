package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.tpa.activities.TpaServiceProviderActivity;
import com.developer.odoc.tpa.activities.TpaUserOnBoardingActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.hbb20.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.odoc.stubserver.StubServer;

/** Health insurance (TPA), from the Me tab of the insured user: sign-in, policies, claims, hospitals, e-card. */
@RunWith(RobolectricTestRunner.class)
public class TpaTest {
    private static final String KASUN = "+94772222333";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTpaCodeStoresTheSessionAndPoliciesThenAsksForThePassword() throws Exception {
        Activity screen = enterCode(openInsurance(KASUN), "772222333");

        assertTrue(TestApp.visibleText(screen), screen.findViewById(R.id.et_password).isShown());
        assertEquals(KASUN, CommonFunctions.getTpaPatientDetail(screen).getUser().getMobile());
        String policies = screen.getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).getString(Constants.USER_DATA, "");
        assertTrue(policies, policies.contains("UA/GHI/2026/0501") && policies.contains("AIA/IND/2026/0502"));
        assertEquals("M1001", screen.getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).getString(Constants.USER_MEMBER_SEQ_ID, ""));
    }

    @Test
    public void backFromTheMobileStepReturnsHome() throws Exception {
        Activity screen = openInsurance(KASUN);
        screen.onBackPressed();
        assertTrue(TestApp.follow() instanceof NavigationActivity);
    }

    // --- steps ---

    /** Signs the user in, starts the app and taps Me, then Health insurance. */
    private Activity openInsurance(String mobile) throws Exception {
        TestApp.signIn(server, mobile);
        // The configuration of the first start turns health insurance on; the Me tab shows it from the next start.
        TestApp.launch();
        Activity screen = TestApp.launch();
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        assertNotNull(TestApp.visibleText(screen), TestApp.find(screen.getWindow().getDecorView(), "Health insurance"));
        TestApp.click(screen.getWindow().getDecorView(), "Health insurance");
        screen = TestApp.follow();
        assertTrue(screen instanceof TpaUserOnBoardingActivity);
        return screen;
    }

    /** The TPA mobile number, then the code from the SMS. */
    private Activity enterCode(Activity screen, String number) {
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("LK");
        TestApp.type(screen, R.id.et_phone, number);
        TestApp.click(screen.findViewById(R.id.fragment_mobile_fab_next));
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        return TestApp.follow();
    }
}
