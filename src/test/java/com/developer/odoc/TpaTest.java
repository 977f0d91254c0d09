/*
 * Walks the health-insurance flow from the Me tab against the test server: sign-in by mobile and
 * code, email registration and verification, password entry, reset and change, then each tile of a
 * policy's home. Most tests reach their screen through a chain of private steps: openInsurance
 * signs the user in through the repository and launches twice, enterCode and enterPassword submit
 * the sign-in steps, openPolicy taps a company in the policy list, and openTile skips the
 * emergency-contact prompt and taps a tile. Results are checked both on screen and in the server's
 * TPA data, read with member or getTpaData, so a passing test shows the change was sent. Every
 * step waits on the main looper through TestApp, since server answers arrive on other threads.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.tpa.activities.TpaClaimListActivity;
import com.developer.odoc.tpa.activities.TpaInsuranceHomeActivity;
import com.developer.odoc.tpa.activities.TpaMapActivity;
import com.developer.odoc.tpa.activities.TpaServiceProviderActivity;
import com.developer.odoc.tpa.activities.TpaUserOnBoardingActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.StatusCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.stream.Stream;

/** Health insurance (TPA), from the Me tab of the insured user: sign-in, policies, claims, hospitals, e-card. */
@RunWith(RobolectricTestRunner.class)
public class TpaTest extends TestApp.ServerTest {
    /**
     * Mobile numbers of two members the server knows: the first has an email and the password used
     * throughout, the second has no email yet.
     */
    private static final String KASUN = "+94772222333";
    private static final String NADEESHA = "+94772222444";

    @Test
    public void theTpaCodeStoresTheSessionAndPoliciesThenAsksForThePassword() throws Exception {
        Activity screen = openInsurance(KASUN);
        screen = SignUpTest.enterMobile(screen, "LK", "772222333");
        // The same wrap-around trick as in the sign-up test gives a four-digit code that is never
        // the real one.
        TestApp.type(screen, R.id.otp_view, String.format("%04d", (Integer.parseInt(server.getLastOtp()) + 1) % 10_000));
        TestApp.waitFor(() -> ShadowToast.showedToast(StatusCode.getStatus(TestApp.top(), StatusCode.WRONG_CODE)));   // the server's refusal
        assertEquals(StatusCode.getStatus(screen, StatusCode.WRONG_CODE), ShadowToast.getTextOfLatestToast());
        // No TPA session is stored after the refused code.
        assertNull(CommonFunctions.getTpaPatientDetail(screen));
        // The right code goes into the same view, which the refusal left ready for another try.
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        screen = TestApp.follow();
        // The server's answers (the session, then the policies) put the password step in the code step's place.
        TestApp.waitFor(() -> TestApp.top().findViewById(R.id.et_password) != null);

        assertTrue(TestApp.visibleText(screen), screen.findViewById(R.id.et_password).isShown());
        assertEquals(KASUN, CommonFunctions.getTpaPatientDetail(screen).getUser().getMobile());
        // The policies of the answer are stored as one string in the TPA preferences, so both
        // policy numbers are checked by substring.
        String policies = screen.getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).getString(Constants.USER_DATA, "");
        assertTrue(policies, policies.contains("UA/GHI/2026/0501") && policies.contains("AIA/IND/2026/0502"));
        // The member's sequence id is stored on its own, next to the policies.
        assertEquals("M1001", screen.getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).getString(Constants.USER_MEMBER_SEQ_ID, ""));
    }

    @Test
    public void backFromTheMobileStepReturnsHome() throws Exception {
        Activity screen = openInsurance(KASUN);
        // Back is pressed on the onboarding screen itself, and follow picks up the home screen the
        // app opens in its place.
        screen.onBackPressed();
        assertTrue(TestApp.follow() instanceof NavigationActivity);
    }

    @Test
    public void thePasswordSignsInToThePolicyListAWrongOneIsShownInline() throws Exception {
        Activity screen = enterCode(openInsurance(KASUN), "772222333");
        // The first password is wrong: the inline error shows and the screen stays the onboarding
        // activity.
        enterPassword(screen, "Medi@2025");
        assertTrue(screen.findViewById(R.id.validation_error).isShown());
        assertTrue(TestApp.follow() instanceof TpaUserOnBoardingActivity);

        // The same screen instance is reused; the right password opens the policy list.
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
        // Remaining balance is the sum insured less the approved claim: 300000 − 40000 = 260000.
        assertEquals("LKR 40000", text(screen, R.id.total_claimed_amount));
        assertEquals("LKR 260000", text(screen, R.id.remaining_balance));
        assertEquals("Kasun Bandara", text(screen, R.id.benefit_drop_down));
        // On opening a policy home, the latest dialog is the emergency-contact prompt, checked by
        // its heading.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.emergency_contact_popup_title), ((TextView) prompt.findViewById(R.id.bottomSheetHeading)).getText().toString());

        // Done with both fields empty marks the name as required and keeps the prompt open.
        TestApp.click(prompt.findViewById(R.id.btn_done));
        assertEquals(screen.getString(R.string.field_required_warning), String.valueOf(((EditText) prompt.findViewById(R.id.emergency_contact_name)).getError()));
        ((EditText) prompt.findViewById(R.id.emergency_contact_name)).setText("Ruwan Perera");
        ((EditText) prompt.findViewById(R.id.emergency_contact_number)).setText("+94771239999");
        TestApp.click(prompt.findViewById(R.id.btn_done));
        // Both values reached the server member's record, and the prompt closed only after that.
        assertEquals("Ruwan Perera", member("M1001").get("emergencyContactName").getAsString());
        assertEquals("+94771239999", member("M1001").get("emergencyContactNo").getAsString());
        assertFalse(prompt.isShowing());

        // The family's members: the son's figures, his claim still pending.
        TestApp.click(screen.findViewById(R.id.benefit_drop_down));
        TestApp.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Sahan Bandara");
        // The figures switch to the chosen member; his claim shows as pending, not claimed.
        assertEquals("LKR 100000", text(screen, R.id.total_insured_amount));
        assertEquals("LKR 30000", text(screen, R.id.pending_amount));
    }

    @Test
    public void aMemberWithNoEmailRegistersItAndChecksTheVerification() throws Exception {
        Activity screen = enterCode(openInsurance(NADEESHA), "772222444");
        // An address without a top-level domain is refused with a toast, and no verification email
        // is sent.
        TestApp.type(screen, R.id.email_input, "nadeesha@example");
        TestApp.click(screen.findViewById(R.id.continue_btn));
        assertEquals(screen.getString(R.string.please_enter_valid_email_text), ShadowToast.getTextOfLatestToast());
        assertNull(server.getLastEmailLink());

        String link = registerEmail(screen);
        // The valid address is saved on the server's member before any verification.
        assertEquals("nadeesha@example.com", server.getUser(NADEESHA).get("email").getAsString());
        // Checking before the link is opened shows the inline error.
        TestApp.click(screen.findViewById(R.id.verified_link));
        assertTrue(screen.findViewById(R.id.validation_error).isShown());
        TestApp.click(screen.findViewById(R.id.resend_link));
        assertEquals("Verification email sent", ShadowToast.getTextOfLatestToast());
        // Resending issues a new link, different from the first.
        assertNotEquals(link, server.getLastEmailLink());
        assertThrows(IOException.class, () -> open(link));   // only the latest link verifies

        // Opening the latest link on the server verifies the address, so the same check now
        // succeeds and Continue leads to the create-password step.
        open(server.getLastEmailLink());
        TestApp.click(screen.findViewById(R.id.verified_link));
        TestApp.click(screen.findViewById(R.id.verified_btn));
        assertEquals(screen.getString(R.string.create_a_password_label), text(screen, R.id.title));
    }

    @Test
    public void theLinkInTheEmailOpensThePasswordStepWhichTakesOnlyAStrongPassword() throws Exception {
        Activity screen = enterCode(openInsurance(NADEESHA), "772222444");
        String page = open(registerEmail(screen));
        // The greedy lead-in makes the capture the last href on the page; a page with no href
        // would come back whole and fail to parse as the app link.
        String appLink = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        // The intent is resolved to the app's own activity so it has a component; TestApp passes
        // over started intents without one, and follow would not open it.
        intent.setComponent(intent.resolveActivity(screen.getPackageManager()));
        screen.startActivity(intent);
        screen = TestApp.follow();
        assertEquals(screen.getString(R.string.create_a_password_label), text(screen, R.id.title));

        TestApp.click(screen.findViewById(R.id.why_need_a_password));
        // The explainer dialog's first visible line is its title.
        assertEquals(screen.getString(R.string.why_a_password_title), TestApp.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
        ShadowDialog.getLatestDialog().dismiss();
        TestApp.type(screen, R.id.et_password, "nadeesha2026");
        // A password of lowercase letters and digits only leaves Continue unclickable.
        assertFalse(screen.findViewById(R.id.continue_btn).isClickable());
        screen = enterPassword(screen, "Nadee@2026");
        assertTrue(screen instanceof TpaServiceProviderActivity);
        // The server now holds the new password for this member.
        assertEquals("Nadee@2026", member("M1002").get("password").getAsString());
        String text = TestApp.visibleText(screen);
        // This member sees only the one policy she belongs to.
        assertTrue(text, text.contains("Union Assurance") && !text.contains("AIA Insurance"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheEightDigitCodeFromTheSms() throws Exception {
        Activity screen = enterCode(openInsurance(KASUN), "772222333");
        TestApp.click(screen.findViewById(R.id.forgot_password));
        // The reset screen shows the account's email masked.
        assertTrue(TestApp.visibleText(screen), TestApp.visibleText(screen).contains("k***n@example.com"));
        TestApp.click(screen.findViewById(R.id.continue_btn));
        String first = server.getLastOtp();
        // The reset code is eight digits, twice the length of the sign-in code.
        assertEquals(8, first.length());
        // Dropping the first digit leaves seven, which the app refuses itself with a toast before
        // calling the server.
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
        // The refused reset left the server's password unchanged.
        assertEquals("Medi@2026", member("M1001").get("password").getAsString());

        // Back returns to the code step, where the latest code from the server is entered.
        TestApp.click(screen.findViewById(R.id.btn_back));
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        TestApp.click(screen.findViewById(R.id.otp_continue_btn));
        enterPassword(screen, "Kasun#2027");
        assertEquals("Kasun#2027", member("M1001").get("password").getAsString());
        // The success dialog's Done leads to the policy list.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        assertTrue(TestApp.follow() instanceof TpaServiceProviderActivity);
    }

    @Test
    public void policyDetailsShowTheBenefitsExclusionsAndNonMedicalsOfThePolicy() throws Exception {
        Activity screen = openTile(R.id.policy_details_layout);
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains(screen.getString(R.string.benefits_title)) && text.contains(screen.getString(R.string.non_medicals_title)));
        // The exclusions are shown only after their title is tapped.
        TestApp.click(screen.getWindow().getDecorView(), screen.getString(R.string.policy_exclusions_title));
        assertTrue(TestApp.visibleText(screen).contains("Cosmetic treatment, dental care other than after an accident, and conditions before the policy start."));
    }

    @Test
    public void subLimitsShowTheTable() throws Exception {
        Activity screen = openTile(R.id.sub_limit_layout);
        assertTrue(TestApp.visibleText(screen).contains(screen.getString(R.string.thyroid_surgery_title)));
    }

    @Test
    public void accountDetailsShowTheHolderAndDependentsEditTheEmergencyContactAndLogOut() throws Exception {
        Activity screen = openTile(R.id.account_details_layout);
        assertEquals("Kasun Bandara", text(screen, R.id.policy_holder_name));
        // The holder's emergency contact starts as the server's value, before the edit below.
        assertEquals("Sunethra Bandara", text(screen, R.id.policy_holder_emg_contact_name));
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains("Nadeesha Bandara") && text.contains("Sahan Bandara") && text.contains("Spouse"));

        TestApp.click(screen.findViewById(R.id.edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.emergency_contact_name)).setText("Ruwan Perera");
        // With only the name filled, Done marks the number as required.
        TestApp.click(edit.findViewById(R.id.btn_done));
        assertEquals(screen.getString(R.string.field_required_warning), String.valueOf(((EditText) edit.findViewById(R.id.emergency_contact_number)).getError()));
        ((EditText) edit.findViewById(R.id.emergency_contact_number)).setText("+94771239999");
        TestApp.click(edit.findViewById(R.id.btn_done));
        assertEquals("Ruwan Perera", member("M1001").get("emergencyContactName").getAsString());
        // The server already has the new name; the extra idle lets the screen refresh with it.
        TestApp.idle();
        assertEquals("Ruwan Perera", text(screen, R.id.policy_holder_emg_contact_name));

        TestApp.click(screen.findViewById(R.id.logout));
        // Logging out goes back to onboarding with the TPA session and the stored policies
        // cleared.
        screen = TestApp.follow();
        assertTrue(screen instanceof TpaUserOnBoardingActivity);
        assertNull(CommonFunctions.getTpaPatientDetail(screen));
        assertEquals("", screen.getSharedPreferences(Constants.TPA_STORE, Context.MODE_PRIVATE).getString(Constants.USER_DATA, ""));
    }

    @Test
    public void thePasswordChangeNeedsTheCurrentPasswordThenAsksToSignInAgain() throws Exception {
        Activity screen = openTile(R.id.account_details_layout);
        TestApp.click(screen.findViewById(R.id.change_password));
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.current_password)).setText("Medi@2025");
        ((EditText) change.findViewById(R.id.new_password)).setText("Kasun#2027");
        TestApp.click(change.findViewById(R.id.btn_done));
        assertEquals(StatusCode.getStatus(screen, StatusCode.WRONG_PASSWORD), ShadowToast.getTextOfLatestToast());
        // The refusal left the stored password as it was.
        assertEquals("Medi@2026", member("M1001").get("password").getAsString());

        ((EditText) change.findViewById(R.id.current_password)).setText("Medi@2026");
        TestApp.click(change.findViewById(R.id.btn_done));
        assertEquals("Kasun#2027", member("M1001").get("password").getAsString());
        // A new dialog, the password-changed message, is now the latest; its Done sends the user
        // back to sign in.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.app_pwd_changed_msg), ((TextView) done.findViewById(R.id.title)).getText().toString());
        TestApp.click(done.findViewById(R.id.btn_done));
        assertTrue(TestApp.follow() instanceof TpaUserOnBoardingActivity);
    }

    @Test
    public void preApprovalsListTheFamilysRequestsUnderThePolicyAndOpenTheirDetails() throws Exception {
        Activity screen = openTile(R.id.pre_approval_layout);
        String text = TestApp.visibleText(screen);
        // Only requests under this policy are listed; the one under the other policy is left out.
        assertTrue(text, text.contains("Cholecystectomy") && text.contains("Nadeesha Bandara") && !text.contains("Knee arthroscopy"));
        // The first row's details button opens the request's details screen.
        TestApp.click(item(screen, R.id.pre_approved_list_recyclerView, 0).findViewById(R.id.view_pre_approved_details));
        screen = TestApp.follow();
        // The approved amount and provider contact come from the selected request.
        assertEquals("150000", text(screen, R.id.approved_amount));
        assertEquals("+94112140000", text(screen, R.id.pro_contact_number));
    }

    @Test
    public void anApprovedClaimShowsItsDetailsAndOpensItsSettlementLetter() throws Exception {
        Activity screen = openTile(R.id.claims_layout);
        String text = TestApp.visibleText(screen);
        // Kasun's and his son's claims under this policy; his claim under the other policy is not listed.
        assertTrue(text, text.contains("Acute bronchitis"));
        // The two rows are counted from the adapter, since the visible text alone could not tell
        // how many rows there are.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.pre_approved_list_recyclerView)).getAdapter().getItemCount());
        TestApp.click(item(screen, R.id.pre_approved_list_recyclerView, 0).findViewById(R.id.view_claim_details));
        screen = TestApp.follow();
        // The details, then the settlement letter the link opens, come from the server while the please-wait dialog shows.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kasun Bandara", text(screen, R.id.patient_name));
        assertEquals("40000", text(screen, R.id.approved_amount));

        TestApp.click(screen.findViewById(R.id.tpa_settlement_link));
        // The viewer intent is read straight from the application, which also removes it from the
        // queue, so no later follow tries to start it.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file the content URI stands for, in the app's cache.
        try (Stream<Path> files = Files.walk(screen.getCacheDir().toPath())) {
            // The file is matched by the URI's last path segment; findFirst().get() throws if no
            // cached file has that name.
            Path file = files.filter(f -> f.getFileName().toString().equals(view.getData().getLastPathSegment())).findFirst().get();
            // ISO-8859-1 maps each byte to one character, so the PDF bytes survive as a string for
            // the substring checks.
            String pdf = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Settlement letter STL-4001") && pdf.contains("approved LKR 40000"));
        }
    }

    @Test
    public void aReimbursementClaimNeedsItsAmountThenIsSubmittedWithItsFileAndListed() throws Exception {
        Activity screen = openTile(R.id.claims_layout);
        TestApp.click(screen.findViewById(R.id.btn_submit_claim));
        screen = TestApp.follow();
        // Facility, invoice number, treatment date and file are given, but no amount yet.
        TestApp.type(screen, R.id.input_healthcare_facility, "Central Hospital");
        TestApp.type(screen, R.id.invoice_number, "INV-77");
        TestApp.click(screen.findViewById(R.id.add_invoice_date_btn));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(3);
        // The date three days back is set through the picker, whose months count from zero, hence
        // the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TestApp.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        TestApp.click(screen.findViewById(R.id.upload_doc_btn));
        // The upload opens the system document picker, whose result is sent back by hand with a
        // file in the app's files directory.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File invoice = new File(screen.getFilesDir(), "invoice.pdf");
        // The content is 16 bytes: eight for "%PDF-1.4", one space, seven for "invoice".
        Files.write(invoice.toPath(), "%PDF-1.4 invoice".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(invoice)));
        TestApp.idle();
        // Without an amount, Submit stays unclickable.
        assertFalse(screen.findViewById(R.id.btn_submit_claim).isClickable());

        TestApp.type(screen, R.id.input_amount, "18500");
        TestApp.click(screen.findViewById(R.id.btn_submit_claim));
        // Following by class waits, because the claim list opens only after the server accepts the
        // claim.
        screen = TestApp.follow(TpaClaimListActivity.class);
        assertEquals(screen.getString(R.string.claim_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen instanceof TpaClaimListActivity);
        assertTrue(TestApp.visibleText(screen).contains("Central Hospital"));
        JsonArray claims = server.getTpaData().getAsJsonArray("claims");
        // The new claim is the last one the server holds.
        JsonObject claim = claims.get(claims.size() - 1).getAsJsonObject();
        assertEquals("18500", claim.get("requestedAmount").getAsString());
        assertEquals("INV-77", claim.get("invoiceNumber").getAsString());
        // The server receives the treatment date as day/month/year.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), claim.get("dateOfTreatement").getAsString());
        // The server records the uploaded file's name and its size, 16 bytes.
        assertEquals("[{\"name\":\"invoice.pdf\",\"size\":16}]", claim.get("files").toString());
    }

    @Test
    public void cashlessHospitalsOfThePolicyAreSearchedFilteredByAreaAndCalled() throws Exception {
        Activity screen = openTile(R.id.cashless_hospital_layout);
        RecyclerView list = screen.findViewById(R.id.cashless_hospitals_recyclerView);
        // All three hospitals of the policy are listed before any search or filter.
        assertEquals(3, list.getAdapter().getItemCount());
        ((SearchView) screen.findViewById(R.id.search)).setQuery("durdans", false);
        TestApp.idle();
        // The search narrows the list to the one matching hospital.
        assertEquals(1, list.getAdapter().getItemCount());
        ((SearchView) screen.findViewById(R.id.search)).setQuery("", false);

        TestApp.click(screen.findViewById(R.id.location_drop_down));
        PopupWindow areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestApp.click(areas.getContentView(), "Kandy");
        assertEquals("Kandy", text(screen, R.id.location_drop_down));
        // One hospital is in the chosen area.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(TestApp.visibleText(screen).contains("Suwasevana Hospital"));

        TestApp.click(item(screen, R.id.cashless_hospitals_recyclerView, 0).findViewById(R.id.call));
        // The call goes through a confirmation; its positive button starts the dialer.
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer gets the hospital's number as a tel URI.
        assertEquals(Uri.parse("tel:+94812222000"), dial.getData());
    }

    @Test
    public void theMapAsksForTheLocationPermissionADenialOpensTheExplainer() throws Exception {
        Activity screen = openTile(R.id.cashless_hospital_layout);
        TestApp.click(item(screen, R.id.cashless_hospitals_recyclerView, 0).findViewById(R.id.location));
        // The tap on the location button requests a permission instead of opening the map, because
        // none is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Both entries are denied, which opens the permission explainer with the map flag set.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        screen = TestApp.follow();
        assertTrue(screen instanceof PermissionRequestActivity);
        assertTrue(screen.getIntent().getBooleanExtra("mapEnablePermission", false));
    }

    @Test
    public void withTheLocationPermissionTheMapLooksUpTheHospitalsAddress() throws Exception {
        // The permissions are granted before the tap, so the map screen opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = openTile(R.id.cashless_hospital_layout);
        TestApp.click(item(screen, R.id.cashless_hospitals_recyclerView, 0).findViewById(R.id.location));
        screen = TestApp.follow();
        assertTrue(screen instanceof TpaMapActivity);
        // The map screen receives the hospital's address as an extra.
        assertEquals("114 Norris Canal Road, Colombo 10", screen.getIntent().getStringExtra("Address"));
        TestApp.click(screen.findViewById(R.id.map_close_icon));
        // The close icon finishes the map screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFamilysECardsShowInTheSliderAndAreShared() throws Exception {
        Activity screen = openTile(R.id.e_card_layout);
        // The slider is the layout's default: the cards are in once its pager holds them.
        ViewPager pager = (ViewPager) ((ViewGroup) screen.findViewById(R.id.slider)).getChildAt(0);
        TestApp.waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.slider).isShown());
        // With three cards the slider shows, and the single zoomable view stays hidden.
        assertFalse(screen.findViewById(R.id.singleImageView).isShown());

        // Robolectric's content resolver takes the cards' MediaStore inserts; these streams take their images.
        for (int id = 1; id <= 3; id++) {
            shadowOf(screen.getContentResolver()).registerOutputStreamSupplier(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), ByteArrayOutputStream::new);
        }
        TestApp.click(screen.findViewById(R.id.share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share is wrapped in a chooser, so the actual send intent is its extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // All three cards are attached through the clip data.
        assertEquals(3, share.getClipData().getItemCount());
    }

    @Test
    public void aSingleECardShowsInTheZoomableView() throws Exception {
        // The second policy has a single card.
        Activity screen = openPolicy("AIA Insurance Lanka Limited");
        // Cancel skips the emergency-contact prompt, the same way openTile does.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        TestApp.click(screen.findViewById(R.id.e_card_layout));
        screen = TestApp.follow();
        ImageView card = screen.findViewById(R.id.singleImageView);
        assertTrue(card.isShown());
        assertFalse(screen.findViewById(R.id.slider).isShown());
        // The card is decoded as a bitmap 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void partnerDiscountsOpenTheirPageWhichClosesTheScreen() throws Exception {
        Activity screen = openTile(R.id.partner_discount_layout);
        WebView page = screen.findViewById(R.id.partner_discounts);
        assertEquals("https://www.health-app.example/loyalty-program-benefits/", shadowOf(page).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name Android; calling pageClosed on
        // it mimics the page closing itself.
        Object android = shadowOf(page).getJavascriptInterface("Android");
        Method pageClosed = android.getClass().getMethod("pageClosed");
        // The bridge's class need not be public, so the method is made accessible before the call.
        pageClosed.setAccessible(true);
        pageClosed.invoke(android);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFaqOpensAnAnswer() throws Exception {
        Activity screen = openTile(R.id.faq_layout);
        // The question's label is the constant itself; tapping it shows its answer.
        TestApp.click(screen.getWindow().getDecorView(), Constants.TPA_FAQ_01);
        assertTrue(TestApp.visibleText(screen).contains(Constants.TPA_FAQ_01_DESCRIPTION));
    }

    // --- steps ---

    private static View item(Activity screen, int list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
        // chained call then fails with a NullPointerException.
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Union Assurance home with its emergency-contact prompt skipped, then a tap on the tile. */
    private Activity openTile(int tile) throws Exception {
        // Every tile opens from the first policy's home.
        Activity screen = openPolicy("Union Assurance");
        // The emergency-contact prompt opens with the home, so it is cancelled before the tile can
        // be tapped.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        TestApp.click(screen.findViewById(tile));
        return TestApp.follow();
    }

    /** The email typed and sent; the verification step shows. Returns the link of the email. */
    private String registerEmail(Activity screen) {
        // The address has a top-level domain, so the app sends the email and shows the
        // verification step.
        TestApp.type(screen, R.id.email_input, "nadeesha@example.com");
        TestApp.click(screen.findViewById(R.id.continue_btn));
        assertTrue(screen.findViewById(R.id.verified_link).isShown());
        // The link returned is the server's latest email link, the one this registration sent.
        return server.getLastEmailLink();
    }

    /** The page a link opens in the browser. */
    private static String open(String link) throws IOException {
        // An HTTP error status makes openStream throw an IOException, which is how the superseded
        // link is seen to be refused.
        try (InputStream in = new URL(link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signed in to health insurance with the password, at the policy list; a tap on the policy opens its home. */
    private Activity openPolicy(String company) throws Exception {
        // The sign-in path always uses the first member and the password the server holds for him.
        Activity screen = enterPassword(enterCode(openInsurance(KASUN), "772222333"), "Medi@2026");
        // The company's name is tapped in the policy list, opening that policy's home.
        TestApp.click(screen.getWindow().getDecorView(), company);
        return TestApp.follow();
    }

    private Activity enterPassword(Activity screen, String password) {
        // The password is typed into the current screen, which may be onboarding or the password
        // step of a reset.
        TestApp.type(screen, R.id.et_password, password);
        // performClick is called directly, not TestApp.click, so that the latest dialog is read
        // before the looper runs and is this tap's please-wait dialog, not an earlier one.
        screen.findViewById(R.id.continue_btn).performClick();
        // The tap's please-wait dialog shows until the server's answer, which may open the next screen.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !wait.isShowing());
        // follow returns the new top when the answer opened a screen, or the same screen when it
        // did not.
        return TestApp.follow();
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView; the text is compared as a plain string.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The member as the server holds it now. */
    private JsonObject member(String memberSeqId) {
        // The server's current member list is searched by sequence id each time, so the result
        // reflects changes made during the test.
        for (JsonElement m : server.getTpaData().getAsJsonArray("members")) {
            if (memberSeqId.equals(m.getAsJsonObject().get("memberSeqId").getAsString())) return m.getAsJsonObject();
        }
        // A member not found gives null, and the callers' get then fails with a
        // NullPointerException.
        return null;
    }

    /** Signs the user in, starts the app and taps Me, then Health insurance. */
    private Activity openInsurance(String mobile) throws Exception {
        // The session is stored before the launch, so the app starts signed in and skips
        // onboarding.
        TestApp.signIn(server, mobile);
        // The configuration of the first start turns health insurance on; the Me tab shows it from the next start.
        TestApp.launch();
        Activity screen = TestApp.launch();
        // Me is tapped by its label in the bottom navigation.
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        // The visible text is the failure message, so a missing Health insurance entry shows what
        // the Me tab held instead.
        assertNotNull(TestApp.visibleText(screen), TestApp.find(screen.getWindow().getDecorView(), "Health insurance"));
        TestApp.click(screen.getWindow().getDecorView(), "Health insurance");
        screen = TestApp.follow();
        // The entry opens TPA onboarding at the mobile step.
        assertTrue(screen instanceof TpaUserOnBoardingActivity);
        return screen;
    }

    /** The TPA mobile number, then the code from the SMS. */
    private Activity enterCode(Activity mobile, String number) {
        Activity screen = SignUpTest.enterMobile(mobile, "LK", number);
        // The code step is the same screen instance enterMobile returned.
        TestApp.type(screen, R.id.otp_view, server.getLastOtp());
        // The server's answers (the session, then the policies) put the next step in the code step's place.
        TestApp.waitFor(() -> screen.findViewById(R.id.otp_view) == null);
        return TestApp.follow();
    }
}
