/*
 * Robolectric tests that drive the Me tab and its profile and settings screens against a
 * StubServer, checking both what each screen shows and what the stub server then holds. The static
 * helpers sign in, launch the app, open the Me tab or a drawer item, and follow each started
 * activity, so every test begins with a sign-in followed by navigation. The tests share the server
 * field inherited from TestApp.ServerTest, and one test replaces it. Toast results are read
 * through ShadowToast, which tap resets before each click. Waits are bounded loops of
 * TestApp.idle, so a missing reply shows up as a failed assertion rather than a hang.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.drawer.NotificationsActivity;
import com.developer.odoc.drawer.ProfileActivity;
import com.developer.odoc.drawer.SystemLanguageActivity;
import com.developer.odoc.newflow.SubscriptionsStatusActivity;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.repositories.B2cSubsRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.profile.ChangeGenderActivity;
import com.developer.odoc.profile.PreferredLanguageActivity;
import com.developer.odoc.profile.UpdateAddressActivity;
import com.developer.odoc.profile.UpdateDOBActivity;
import com.developer.odoc.profile.UpdateEmailActivity;
import com.developer.odoc.profile.UpdateNameActivity;
import com.developer.odoc.utils.CommonFunctions;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import life.odoc.stubserver.StubServer;

/** The Me tab's profile and settings: the profile and its edits, the languages, feedback, notification settings, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestApp.ServerTest {
    /**
     * Phone number used both to sign in and to look up the user's record on the stub server; the
     * tests expect the stub to hold this user with the name, email, address, gender and birth date
     * that the first test checks.
     */
    static final String ANN = "+94771234567";

    /** Signs Ann in, starts the app and opens the Me tab. */
    static Activity meTab(StubServer server) throws Exception {
        // Signing in comes before launch so that the launched app starts as this user; the Me tab
        // is then picked by its title in the bottom menu.
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        return screen;
    }

    /** Taps the Me drawer item with this title (scrolled into view) and follows the screen it opens. */
    static Activity meItem(Activity screen, String title) {
        // The drawer list is taken as the first child of nav_view; rows off the screen are not
        // laid out, so the loop scrolls one position at a time and idles so the RecyclerView binds
        // them, stopping once the title is found or every position has been tried.
        RecyclerView menu = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; TestApp.find(menu, title) == null && i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            TestApp.idle();
        }
        // If the title never appeared, the click still runs here and the test fails at this point.
        TestApp.click(menu, title);
        return TestApp.follow();
    }

    /**
     * Opens the profile through the fa_profile view on the Me tab; the cast throws
     * ClassCastException if a different screen was started.
     */
    private ProfileActivity profile() throws Exception {
        Activity screen = meTab(server);
        TestApp.click(screen.findViewById(R.id.fa_profile));
        return (ProfileActivity) TestApp.follow();
    }

    /** Taps a row of the profile and follows the edit screen it opens. */
    private Activity edit(ProfileActivity profile, int row) {
        TestApp.click(profile.findViewById(row));
        return TestApp.follow();
    }

    /** Back on the profile once the edit screen has closed itself, as Android resumes the screen below. */
    private String backOn(Activity edit, ProfileActivity profile) {
        // Idling the main looper for three seconds lets a delayed finish of the edit screen run;
        // Robolectric does not resume the activity below by itself, so onResume is called by hand
        // and the profile rereads its details before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(edit.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        return TestApp.visibleText(profile);
    }

    /** The screen's text once it shows this (a reply may take a moment), or as it is after some seconds. */
    static String shownOnce(Activity screen, String text) {
        // At most 20 idle rounds; the text is returned whether or not it appeared, so the caller's
        // assertion message shows what the screen held instead.
        for (int i = 0; i < 20 && !TestApp.visibleText(screen).contains(text); i++) TestApp.idle();
        return TestApp.visibleText(screen);
    }

    /**
     * Reads the record as the stub server holds it now, so each call sees the latest saved value.
     */
    private JsonObject ann() {
        return server.getUser(ANN);
    }

    @Test
    public void theMeButtonOpensTheProfileFromTheStoredDetails() throws Exception {
        ProfileActivity profile = profile();

        String shown = TestApp.visibleText(profile);
        // The first and last name are expected on separate lines of the visible text, and the
        // birth date in the "Jan 31, 1990" form.
        for (String value : new String[]{"Ann\nPerera", ANN, "ann@example.com", "12 Lake Road, Colombo", "Female", "Jan 31, 1990"}) {
            assertTrue(shown, shown.contains(value));
        }
    }

    @Test
    public void aFamilyMembersProfileComesFromTheServerAndCannotBeEdited() throws Exception {
        TestApp.signIn(server, ANN);
        // The family member's id is read from the stub server's record for that second number, and
        // the profile is opened with it as the PatientId extra.
        int nila = server.getUser("+94771234568").get("id").getAsInt();
        // As the family list opens it (FamilyMemberAdapter).
        Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("PatientId", nila)).setup().get();
        TestApp.idle();

        String shown = TestApp.visibleText(profile);
        assertTrue(shown, shown.contains("Nila\nPerera") && shown.contains("Jun 15, 2018"));
        // On another patient's profile the email row must start nothing: getNextStartedActivity
        // returns null when no activity was started.
        TestApp.click(profile.findViewById(R.id.ll_email));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Types the text into the field and taps the button; the toast that follows, or null. */
    private static String enter(Activity edit, int field, int button, String text) {
        TestApp.type(edit, field, text);
        return tap(edit.findViewById(button));
    }

    /** Taps the view; the toast that follows, once it has come (a server reply may take a moment), or null. */
    static String tap(View view) {
        // Clearing earlier toasts first makes the loop wait for a new one; without the reset an
        // earlier toast would end the wait at once and be returned.
        ShadowToast.reset();
        TestApp.click(view);
        // Up to 20 idle rounds for a server reply; after that the result is null.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) TestApp.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the row's edit screen, where the mistake is refused and the value is saved on the server and shown back. */
    private void savesAndShowsBack(int row, Class<?> screen, int field, int button, String mistake, int refusal,
                                   String value, String key, String shown) throws Exception {
        ProfileActivity profile = profile();
        Activity edit = edit(profile, row);
        assertTrue(screen.isInstance(edit));
        // The stored value before any input, compared after the mistake to show that refused input
        // never reached the server.
        String before = ann().get(key).getAsString();

        assertEquals(edit.getString(refusal), enter(edit, field, button, mistake));
        assertEquals(before, ann().get(key).getAsString());
        // The toast from the valid entry is not checked here; the stored value and the profile
        // text are.
        enter(edit, field, button, value);
        // The stored value is expected trimmed: " Anne " is saved as "Anne".
        assertEquals(value.trim(), ann().get(key).getAsString());
        assertTrue(backOn(edit, profile).contains(shown));
    }

    @Test
    public void theNameIsSavedAndShownBackButNotBlank() throws Exception {
        // A name of one space is refused with error_signup10, and the spaces around " Anne " test
        // the trimming.
        savesAndShowsBack(R.id.tv_name, UpdateNameActivity.class, R.id.etFirstName, R.id.btn_done, " ", R.string.error_signup10,
                " Anne ", "first_name", "Anne\nPerera");
    }

    @Test
    public void theEmailIsCheckedThenSavedAndShownBack() throws Exception {
        // An email address with nothing after the last word past the at sign is refused with
        // please_enter_valid_email_text before anything is sent.
        savesAndShowsBack(R.id.ll_email, UpdateEmailActivity.class, R.id.et_email, R.id.iv_next, "ann@example",
                R.string.please_enter_valid_email_text, "ann.perera@example.com", "email", "ann.perera@example.com");
    }

    @Test
    public void theAddressIsSavedAndShownBackButNotEmpty() throws Exception {
        // An empty address is refused with error_signupAddress.
        savesAndShowsBack(R.id.ll_address, UpdateAddressActivity.class, R.id.etAddress, R.id.btn_done, "", R.string.error_signupAddress,
                "4 Hill Street, Kandy", "address", "4 Hill Street, Kandy");
    }

    @Test
    public void withTheServerOutOfReachAnEditShowsTheErrorAndStays() throws Exception {
        Activity edit = edit(profile(), R.id.tv_name);
        // The server is stopped after the edit screen has loaded, so only the save request goes
        // unanswered; the field then holds a new StubServer instance.
        server.stop();
        server = new StubServer();
        TestApp.type(edit, R.id.etFirstName, "Anne");
        TestApp.click(edit.findViewById(R.id.btn_done));
        // Waits until the server error toast has been shown, and the edit screen must then still
        // be open.
        TestApp.waitFor(() -> ShadowToast.showedToast(edit.getString(R.string.msg_server_error)));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theDateOfBirthIsSavedAndShownBack() throws Exception {
        ProfileActivity profile = profile();
        Activity edit = edit(profile, R.id.ll_dob);
        assertTrue(edit instanceof UpdateDOBActivity);

        ((SingleDateAndTimePicker) edit.findViewById(R.id.dp_bithdate)).setDefaultDate(new GregorianCalendar(1991, 1, 20).getTime());
        assertEquals(edit.getString(R.string.label_profile15), tap(edit.findViewById(R.id.btn_done)));
        assertEquals("1991-02-20", ann().get("dob").getAsString());
        assertTrue(backOn(edit, profile).contains("Feb 20, 1991"));
    }

    @Test
    public void theGenderIsSavedAndShownBack() throws Exception {
        ProfileActivity profile = profile();
        Activity edit = edit(profile, R.id.ll_gender);
        assertTrue(edit instanceof ChangeGenderActivity);

        // The male icon is chosen first; done then saves "male" and the profile shows "Male".
        TestApp.click(edit.findViewById(R.id.iv_male));
        assertEquals(edit.getString(R.string.label_profile12), tap(edit.findViewById(R.id.tv_done)));
        assertEquals("male", ann().get("gender").getAsString());
        assertTrue(backOn(edit, profile).contains("Male"));
    }

    @Test
    public void theAppLanguageIsSavedOnTheServerAndTheAppStartsAgainInIt() throws Exception {
        Activity screen = meTab(server);
        Activity languages = meItem(screen, "Language");
        assertTrue(languages instanceof SystemLanguageActivity);
        String shown = shownOnce(languages, "English");
        // The three languages are listed by their names in their own scripts.
        assertTrue(shown, shown.contains("සිංහල") && shown.contains("English") && shown.contains("தமிழ்"));

        // The Sinhala row is found by its text anywhere in the window.
        TestApp.click(languages.getWindow().getDecorView(), "සිංහල");
        assertEquals(languages.getString(R.string.langauge_change_success_msg), tap(languages.findViewById(R.id.btn_done)));
        int id = ann().get("id").getAsInt();
        // Choosing Sinhala is expected to store language id 1 on the server, the same id in the
        // locally stored patient detail, and the English name in the LanguageName preference.
        assertEquals(1, server.getUserInfo(id).getAsJsonObject("language").get("id").getAsInt());
        assertEquals("Sinhala", CommonFunctions.getPreference(languages, "LanguageName", ""));
        assertEquals(1, (int) CommonFunctions.getPatientDetail(languages).getUserInfo().getLanguage().getId());
        assertTrue(languages.isFinishing());
        // The language screen finishes and a NavigationActivity is started, which is the app
        // starting again in the new language.
        assertTrue(TestApp.follow() instanceof NavigationActivity);
    }

    @Test
    public void feedbackShowsTheHotlineAndIsStoredAsASupportRequest() throws Exception {
        meTab(server);
        // The Me tab is built at the start, before the region's hotline has come: it shows at the next start.
        Activity screen = TestApp.launch();
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        meItem(screen, "Feedback");
        // The feedback popup is the most recent dialog Robolectric has seen.
        Dialog popup = ShadowDialog.getLatestDialog();
        String hotline = TestApp.visibleText(popup.getWindow().getDecorView());
        assertTrue(hotline, hotline.contains("+94110000000"));

        // Sending with an empty field is refused with error_feedback and leaves the popup open.
        assertEquals(screen.getString(R.string.error_feedback), tap(popup.findViewById(R.id.tv_send)));
        ((EditText) popup.findViewById(R.id.et_feedback)).setText("  The video was clear.  ");
        // The surrounding spaces are trimmed before storing, and the popup closes on success.
        assertEquals(screen.getString(R.string.message_feedback), tap(popup.findViewById(R.id.tv_send)));
        assertFalse(popup.isShowing());
        List<JsonObject> stored = server.getSupportRequests(ANN);
        // Exactly one stored request shows that the refused empty send stored nothing.
        assertEquals(1, stored.size());
        assertEquals("The video was clear.", stored.get(0).get("body").getAsString());
    }

    @Test
    public void thePreferredConsultationLanguageIsChosenFromTheProfileAndSaved() throws Exception {
        ProfileActivity profile = profile();
        Activity languages = edit(profile, R.id.tv_preferred_language);
        assertTrue(languages instanceof PreferredLanguageActivity);
        View list = languages.findViewById(R.id.rv_languages);
        // Waits for the language list to load before choosing from it.
        shownOnce(languages, "Tamil");

        TestApp.click(list, "English");
        // Choosing English is answered with the choose_language toast; the test then picks Tamil.
        assertEquals(languages.getString(R.string.choose_language), tap(languages.findViewById(R.id.btn_done)));
        TestApp.click(list, "Tamil");
        TestApp.click(languages.findViewById(R.id.btn_done));
        // Waits up to 20 rounds for the screen to finish after saving.
        for (int i = 0; i < 20 && !languages.isFinishing(); i++) TestApp.idle();

        // Tamil is expected as language id 3 on the server and by name in the local patient
        // detail.
        assertEquals(3, server.getUserInfo(ann().get("id").getAsInt()).getAsJsonObject("language").get("id").getAsInt());
        assertEquals("Tamil", CommonFunctions.getPatientDetail(languages).getUserInfo().getLanguage().getName());
        assertTrue(languages.isFinishing());
    }

    @Test
    public void notificationSettingsLoadFromTheServerAndAreSavedOnLeaving() throws Exception {
        Activity settings = meItem(meTab(server), "Notifications");
        assertTrue(settings instanceof NotificationsActivity);
        SwitchCompat all = settings.findViewById(R.id.stc_allnotification);
        SwitchCompat sound = settings.findViewById(R.id.stc_sound);
        // The switches are set from the server's reply, so the loop waits until the sound switch
        // is checked.
        for (int i = 0; i < 20 && !sound.isChecked(); i++) TestApp.idle();
        assertTrue(all.isChecked() && sound.isChecked());

        TestApp.click(sound);
        // Turning one kind off also clears the switch for all notifications.
        assertFalse(all.isChecked());
        // The settings are saved when the back arrow is tapped, and the toast text is compared as
        // a literal string.
        assertEquals("Notification settings updated", tap(settings.findViewById(R.id.iv_home_back)));
        assertTrue(settings.isFinishing());
        JsonObject stored = server.getNotificationSettings(ann().get("id").getAsInt());
        // The server stores each setting as 1 or 0: only Sound is now 0, and Medication stays 1.
        assertEquals(0, stored.get("Sound").getAsInt());
        assertEquals(1, stored.get("Medication").getAsInt());
    }

    @Test
    public void aSubscriptionIsCancelledAfterTheConfirmationAndTheListReloads() throws Exception {
        Activity list = meItem(meTab(server), "Subscriptions");
        assertTrue(list instanceof SubscriptionsStatusActivity);
        String shown = shownOnce(list, "oDoc Kids");
        assertTrue(shown, shown.contains("oDoc Kids subscription") && shown.contains("Next billing date: 01 Jan 2027")
                && shown.contains("oDoc Mind subscription") && shown.contains("Discontinued"));

        // The cancel text is clicked wherever it appears in the window, which is only on the
        // active subscription.
        TestApp.click(list.getWindow().getDecorView(), list.getString(R.string.cancel_subscription));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog names the subscription, and cancelling happens only on its
        // positive button.
        assertTrue(TestApp.visibleText(confirm.getWindow().getDecorView()).contains("Do you want to cancel the oDoc Kids subscription?"));
        TestApp.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        shown = shownOnce(list, "Cancelled, ends on");
        // 701 is the stub server's id for that subscription; after cancelling, the reloaded list
        // shows the end date, and the cancel button is gone.
        assertTrue(server.getSubscription(701).get("wasCanceled").getAsBoolean());
        assertTrue(shown, shown.contains("Cancelled, ends on 01 Jan 2027") && !shown.contains(list.getString(R.string.cancel_subscription)));
    }

    @Test
    public void onlyItsOwnerMayCancelASubscription() throws Exception {
        // A different stored user signs in, so cancelling subscription 701 must fail through
        // onError and leave it uncancelled on the server.
        TestApp.signIn(server, "+94770000301");
        assertTrue(cancel(701) instanceof Exception);
        assertFalse(server.getSubscription(701).get("wasCanceled").getAsBoolean());
    }

    /** The signed-in user's cancel of the subscription with this id: the subscription, or the error. */
    static Object cancel(int id) throws InterruptedException {
        // The callback may run on another thread; the AtomicReference holds either the
        // Subscription or the Exception, so the caller tells the outcome by its type.
        AtomicReference<Object> result = new AtomicReference<>();
        B2cSubsRepository.getInstance().cancelSubscription(id, new Repository.Callback<Subscription>() {
            @Override
            public void onSuccess(Subscription subscription) {
                result.set(subscription);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        });
        // TestApp.await returns what the callback set.
        return TestApp.await(result);
    }

    @Test
    public void aFamilyMembersProfileLeavesTheUsersStoredDetails() throws Exception {
        // The signed-in user's own id, taken from the details that signIn returns.
        int own = TestApp.signIn(server, ANN).getUser().getId();
        int nila = server.getUser("+94771234568").get("id").getAsInt();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("PatientId", nila)).setup().get();
        TestApp.idle();

        assertTrue(TestApp.visibleText(profile).contains("Nila\nPerera"));
        // Opening a family member's profile must leave the locally stored patient detail as the
        // signed-in user's, not the member's.
        assertEquals(own, CommonFunctions.getPatientDetail(profile).getUser().getId());
    }

    @Test
    public void aProfileWithoutAPreferredLanguageListsTheLanguagesToChooseFrom() throws Exception {
        // The signed-in details are turned into JSON, their language is removed from user_info,
        // and the result is passed as the patientDetail extra, so the screen opens for a profile
        // with no preferred language.
        JsonObject stored = new Gson().toJsonTree(TestApp.signIn(server, ANN)).getAsJsonObject();
        stored.getAsJsonObject("user_info").remove("language");
        // As the profile's language row opens it.
        Activity languages = Robolectric.buildActivity(PreferredLanguageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreferredLanguageActivity.class)
                        .putExtra(Constants.patientDetail, stored.toString())).setup().get();

        String shown = shownOnce(languages, "Tamil");
        assertTrue(shown, shown.contains("Tamil") && shown.contains("English"));
    }
}
