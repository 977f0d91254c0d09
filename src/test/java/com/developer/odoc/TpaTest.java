package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.tpa.activities.TpaInsuranceHomeActivity;
import com.developer.odoc.tpa.activities.TpaServiceProviderActivity;
import com.developer.odoc.tpa.activities.TpaUserOnBoardingActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.StatusCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import life.odoc.stubserver.StubServer;

/** Health insurance (TPA), from the Me tab of the insured user: sign-in, policies, claims, hospitals, e-card. */
@RunWith(RobolectricTestRunner.class)
public class TpaTest {
    private static final String KASUN = "+94772222333";
    private static final String NADEESHA = "+94772222444";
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

    @Test
    public void thePasswordSignsInToThePolicyListAWrongOneIsShownInline() throws Exception {
        Activity screen = enterCode(openInsurance(KASUN), "772222333");
        enterPassword(screen, "Medi@2025");
        assertTrue(screen.findViewById(R.id.validation_error).isShown());
        assertTrue(TestApp.follow() instanceof TpaUserOnBoardingActivity);

        screen = enterPassword(screen, "Medi@2026");
        assertTrue(screen instanceof TpaServiceProviderActivity);
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains("Union Assurance") && text.contains("AIA Insurance Lanka Limited"));
    }

    @Test
    public void aPolicyOpensItsHomeWithTheMembersFiguresAndAsksForAnEmergencyContact() throws Exception {
        Activity screen = openPolicy("Union Assurance");

        assertTrue(screen instanceof TpaInsuranceHomeActivity);
        // Kasun's sum insured less his approved claim; his son's claim is still pending.
        assertEquals("LKR 300000", text(screen, R.id.total_insured_amount));
        assertEquals("LKR 40000", text(screen, R.id.total_claimed_amount));
        assertEquals("LKR 260000", text(screen, R.id.remaining_balance));
        assertEquals("Kasun Bandara", text(screen, R.id.benefit_drop_down));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.emergency_contact_popup_title), ((TextView) prompt.findViewById(R.id.bottomSheetHeading)).getText().toString());

        TestApp.click(prompt.findViewById(R.id.btn_done));
        assertEquals(screen.getString(R.string.field_required_warning), String.valueOf(((EditText) prompt.findViewById(R.id.emergency_contact_name)).getError()));
        ((EditText) prompt.findViewById(R.id.emergency_contact_name)).setText("Ruwan Perera");
        ((EditText) prompt.findViewById(R.id.emergency_contact_number)).setText("+94771239999");
        TestApp.click(prompt.findViewById(R.id.btn_done));
        assertEquals("Ruwan Perera", member("M1001").get("emergencyContactName").getAsString());
        assertEquals("+94771239999", member("M1001").get("emergencyContactNo").getAsString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aMemberWithNoEmailRegistersItAndChecksTheVerification() throws Exception {
        Activity screen = enterCode(openInsurance(NADEESHA), "772222444");
        TestApp.type(screen, R.id.email_input, "nadeesha@example");
        TestApp.click(screen.findViewById(R.id.continue_btn));
        assertEquals(screen.getString(R.string.please_enter_valid_email_text), ShadowToast.getTextOfLatestToast());
        assertNull(server.getLastEmailLink());

        String link = registerEmail(screen);
        assertEquals("nadeesha@example.com", server.getUser(NADEESHA).get("email").getAsString());
        TestApp.click(screen.findViewById(R.id.verified_link));
        assertTrue(screen.findViewById(R.id.validation_error).isShown());
        TestApp.click(screen.findViewById(R.id.resend_link));
        assertEquals("Verification email sent", ShadowToast.getTextOfLatestToast());
        assertNotEquals(link, server.getLastEmailLink());

        open(server.getLastEmailLink());
        TestApp.click(screen.findViewById(R.id.verified_link));
        TestApp.click(screen.findViewById(R.id.verified_btn));
        assertEquals(screen.getString(R.string.create_a_password_label), text(screen, R.id.title));
    }

    @Test
    public void theLinkInTheEmailOpensThePasswordStepWhichTakesOnlyAStrongPassword() throws Exception {
        Activity screen = enterCode(openInsurance(NADEESHA), "772222444");
        String page = open(registerEmail(screen));
        String appLink = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        intent.setComponent(intent.resolveActivity(screen.getPackageManager()));
        screen.startActivity(intent);
        screen = TestApp.follow();
        assertEquals(screen.getString(R.string.create_a_password_label), text(screen, R.id.title));

        TestApp.click(screen.findViewById(R.id.why_need_a_password));
        assertEquals(screen.getString(R.string.why_a_password_title), TestApp.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
        ShadowDialog.getLatestDialog().dismiss();
        TestApp.type(screen, R.id.et_password, "nadeesha2026");
        assertFalse(screen.findViewById(R.id.continue_btn).isClickable());
        screen = enterPassword(screen, "Nadee@2026");
        assertTrue(screen instanceof TpaServiceProviderActivity);
        assertEquals("Nadee@2026", member("M1002").get("password").getAsString());
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains("Union Assurance") && !text.contains("AIA Insurance"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheEightDigitCodeFromTheSms() throws Exception {
        Activity screen = enterCode(openInsurance(KASUN), "772222333");
        TestApp.click(screen.findViewById(R.id.forgot_password));
        assertTrue(TestApp.visibleText(screen), TestApp.visibleText(screen).contains("k***n@example.com"));
        TestApp.click(screen.findViewById(R.id.continue_btn));
        String first = server.getLastOtp();
        assertEquals(8, first.length());
        TestApp.type(screen, R.id.otp_view, first.substring(1));
        TestApp.click(screen.findViewById(R.id.otp_continue_btn));
        assertEquals(screen.getString(R.string.please_enter_8_digits_number_text), ShadowToast.getTextOfLatestToast());
        TestApp.click(screen.findViewById(R.id.tv_resencode));
        assertEquals("Reset code has been sent!", ShadowToast.getTextOfLatestToast());

        // The first code no longer holds once a new one was sent.
        TestApp.type(screen, R.id.otp_view, first);
        TestApp.click(screen.findViewById(R.id.otp_continue_btn));
        assertEquals(screen.getString(R.string.reset_create_a_password_label), text(screen, R.id.title));
        enterPassword(screen, "Kasun#2027");
        assertEquals(StatusCode.getStatus(screen, StatusCode.WRONG_CODE), ShadowToast.getTextOfLatestToast());
        assertEquals("Medi@2026", member("M1001").get("password").getAsString());

        TestApp.click(screen.findViewById(R.id.btn_back));
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        TestApp.click(screen.findViewById(R.id.otp_continue_btn));
        enterPassword(screen, "Kasun#2027");
        assertEquals("Kasun#2027", member("M1001").get("password").getAsString());
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        assertTrue(TestApp.follow() instanceof TpaServiceProviderActivity);
    }

    // --- steps ---

    /** The email typed and sent; the verification step shows. Returns the link of the email. */
    private String registerEmail(Activity screen) {
        TestApp.type(screen, R.id.email_input, "nadeesha@example.com");
        TestApp.click(screen.findViewById(R.id.continue_btn));
        assertTrue(screen.findViewById(R.id.verified_link).isShown());
        return server.getLastEmailLink();
    }

    /** The page a link opens in the browser. */
    private static String open(String link) throws IOException {
        try (InputStream in = new URL(link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signed in to health insurance with the password, at the policy list; a tap on the policy opens its home. */
    private Activity openPolicy(String company) throws Exception {
        Activity screen = enterPassword(enterCode(openInsurance(KASUN), "772222333"), "Medi@2026");
        TestApp.click(screen.getWindow().getDecorView(), company);
        return TestApp.follow();
    }

    private Activity enterPassword(Activity screen, String password) {
        TestApp.type(screen, R.id.et_password, password);
        TestApp.click(screen.findViewById(R.id.continue_btn));
        return TestApp.follow();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The member as the server holds it now. */
    private JsonObject member(String memberSeqId) {
        for (JsonElement m : server.getTpaData().getAsJsonArray("members")) {
            if (memberSeqId.equals(m.getAsJsonObject().get("memberSeqId").getAsString())) return m.getAsJsonObject();
        }
        return null;
    }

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
