/*
 * Robolectric tests that drive the doctor booking flow end to end against a stub server: the
 * doctor profile, the session list, slot reservation, package purchase, the review and confirm
 * step, payment, calendar entry, chat and rating. Each test signs a user in, taps a doctor card on
 * the home screen, then walks the booking activity's fragments through the static helpers here,
 * which other test classes reuse. The assertions read both the screen and what the stub server
 * stored (appointments, bookings, charges, subscriptions, rooms, ratings). Helpers idle the main
 * looper after each tap, because the server's answers arrive as queued work and each later step
 * expects them already applied.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.home.DoctorRatingActivity;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.fragments.ConfirmRequestFragment;
import com.developer.odoc.newflow.fragments.DoctorProfileFragment;
import com.developer.odoc.newflow.fragments.SelectAppointmentFragment;
import com.developer.odoc.newflow.fragments.SubscriptionFragment;
import com.developer.odoc.payment.PaymentActivity;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.singleton.LeapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import is.leap.android.aui.Leap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import life.odoc.stubserver.StubServer;

/** Doctors and booking: the profile, the sessions, the reservation, the packages, the review and the booking, the rating. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Jobs.class)
public class BookingTest extends TestApp.ServerTest {
    /**
     * The signed-in user's mobile, used both to sign in and to look up what the server stored for
     * that user.
     */
    private static final String ANN = "+94771234567";

    /** Ann signed in taps the doctor's card on the home tab that lists it. */
    private Activity openDoctor(int doctorId) throws Exception {
        // Sign-in has to come first: the home tabs and the booking calls read the stored user.
        TestApp.signIn(server, ANN);
        return tapDoctor(doctorId);
    }

    /** The app started, the doctor's card tapped on the video tab (the moh tab for Dr. Sunil Jayasinghe); the profile. */
    static Activity tapDoctor(int doctorId) {
        // Payment methods are listed before the card is tapped, so the payment service's default
        // matches the server's by the time any payment screen reads it.
        Activity home = TestApp.launch();
        listPayments(home);
        // Only ids 11, 12 and 14 have a card name here; any other id gives a null name.
        String name = Map.of(11, "Dr. Nimal Silva", 12, "Dr. Kamala Fernando", 14, "Dr. Sunil Jayasinghe").get(doctorId);
        // Doctor 14 is listed on tab index 4 and the others on tab index 1.
        TestApp.click(HomeDoctorsTest.card(HomeDoctorsTest.tab(home, doctorId == 14 ? 4 : 1), name));
        return TestApp.follow();
    }

    @Test
    public void theProfileShowsTheDoctorAndItsNextSessionAndBooksOnTheButton() throws Exception {
        // The profile of doctor 11, as the signed-in user sees it.
        Activity screen = openDoctor(11);

        String text = TestApp.visibleText(screen);
        // Each fixture field has to appear somewhere in the visible text; the languages come as
        // two lines joined by a newline.
        for (String line : new String[]{"Dr. Nimal Silva", "General Practitioner", "MBBS (Colombo)", "SLMC 10234", "English\nSinhala",
                "University of Colombo, Faculty of Medicine", "Family Medicine", "Sri Lanka Colombo", "1,250 reviews", "Request a visit"}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
        // The first session starts 30 minutes after the server did; a slow machine may have spent a minute since.
        String wait = screen.getResources().getQuantityString(R.plurals.next_available_time_minutes, 29, 29);
        // The count is given twice: once to pick the plural form and once as the number put in the
        // text.
        String slower = screen.getResources().getQuantityString(R.plurals.next_available_time_minutes, 28, 28);
        assertTrue(text, text.contains(screen.getString(R.string.doctorProfile_online, wait))
                || text.contains(screen.getString(R.string.doctorProfile_online, slower)));
        // The manner rating bar shows the doctor's stored average; 0.01 is the float tolerance.
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.rb_manner)).getRating(), 0.01);
    }

    /** The doctor's sessions screen, from the profile's button. */
    private Activity openSessions(int doctorId) throws Exception {
        Activity screen = openDoctor(doctorId);
        // The same button id means "Request a visit" on the profile, so tapping it swaps the
        // profile for the session list within the same activity.
        TestApp.click(screen.findViewById(R.id.btn_action));
        return screen;
    }

    /** The session list, or the package list on the package screen. */
    private static RecyclerView sessionList(Activity screen) {
        // The same view id serves both the sessions fragment and the packages fragment, so callers
        // get whichever one is showing.
        return screen.findViewById(R.id.rv_subscriptions);
    }

    /** A tap on the session row, then on "Book this session". */
    static void book(Activity screen, int row) {
        tapRow(screen, row);
        // btn_action now belongs to the session screen, so this second tap books the row that was
        // selected.
        TestApp.click(screen.findViewById(R.id.btn_action));
    }

    private static void tapRow(Activity screen, int row) {
        RecyclerView list = sessionList(screen);
        // Scrolling and then idling lays the row out; without that,
        // findViewHolderForAdapterPosition returns null for rows off the screen.
        list.scrollToPosition(row);
        TestApp.idle();
        TestApp.click(list.findViewHolderForAdapterPosition(row).itemView);
    }

    /** The user's payment methods listed by the app's payment service, as the payment screens ask on opening: its default follows theirs. */
    private static void listPayments(Activity screen) {
        // Queues the app's own list request, the one the payment screens send when they open.
        PaymentIntentService.enqueueWork(screen, new Intent(screen, PaymentIntentService.class).setAction(PaymentIntentService.ACTION_LIST_PAYMENT_OPTIONS));
        // Idles at most 50 passes, and stops as soon as no default payment option is set.
        for (int i = 0; i < 50 && PaymentIntentService.getDefaultPaymentOption() != null; i++) TestApp.idle();
    }

    /** The user adds a Koko account as Me, Payment methods does: the first method, so the default. */
    static void addKoko(Activity screen, String mobile) {
        PaymentsTest.addKoko(screen, mobile);
        // Waits, up to 50 passes, for the new account to become the default, so a later confirm
        // goes to payment rather than to the chooser.
        for (int i = 0; i < 50 && PaymentIntentService.getDefaultPaymentOption() == null; i++) TestApp.idle();
    }

    /** The bookings the user made, as the server stored them (another user's, such as the employer's, aside). */
    static List<JsonObject> bookingsOf(StubServer server, String mobile) {
        // The server stores the patient as "pa_" plus the user's numeric id; a user with id 7
        // becomes "pa_7".
        String customer = "pa_" + server.getUser(mobile).get("id").getAsInt();
        List<JsonObject> made = new ArrayList<>();
        for (JsonObject b : server.getBookings()) {
            // A booking counts only when its customer's patientId matches; bookings stored for
            // other patients are skipped.
            if (customer.equals(b.getAsJsonObject("customer").get("patientId").getAsString())) made.add(b);
        }
        return made;
    }

    private static Object fragment(Activity screen) {
        // Casts to the booking flow activity, so this only works on screens that activity hosts;
        // the current step is whichever fragment sits in its container.
        return ((BookingFlowActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fl_booking_container);
    }

    /** Answers the permission request as the user does: all allowed, or all denied. */
    static void answerPermissions(Activity screen, boolean allow) {
        TestApp.waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);   // asked after the server's answer to the confirm
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // One result for each requested permission, every one the same, as when the user answers a
        // single system dialog.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // On allow, the permissions are granted on the application too, so the app's later
        // self-checks see them granted and not only the result callback.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer permission requests by itself, so the result is delivered
        // straight to the activity.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        TestApp.idle();
    }

    @Test
    public void theSessionsShowTheLowestPriceUpwardsDropTheFullOneAndRefreshOnAPull() throws Exception {
        Activity screen = openDoctor(11);
        // The profile's price: the lowest fee of the doctor's sessions with a free slot (s1101 and s1102).
        assertTrue(TestApp.visibleText(screen), TestApp.visibleText(screen).contains("LKR 1,500 upwards"));
        // From the profile to the session list, where the lowest price reappears with the session
        // type chosen.
        TestApp.click(screen.findViewById(R.id.btn_action));
        assertTrue(fragment(screen) instanceof SelectAppointmentFragment);
        // Two sessions with free slots are listed for doctor 11.
        assertEquals(2, sessionList(screen).getAdapter().getItemCount());
        // Selecting the video type shows the fee formatted from its double value, hence "1500.0"
        // in the resource text.
        TestApp.click(screen.findViewById(R.id.lv_video));
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains(screen.getString(R.string.doctorProfile_price_upwards, "1500.0") + "\nupwards"));

        // Filling s1101 removes its free slot on the server; the app sees it only once it reloads.
        server.fillSession("s1101");
        SwipeRefreshLayout pull = screen.findViewById(R.id.srl_container);
        // SwipeRefreshLayout keeps its refresh listener in a private field; calling it directly
        // stands in for a pull gesture, which the test cannot perform.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        TestApp.idle();
        // After the reload only s1102 is left.
        assertEquals(1, sessionList(screen).getAdapter().getItemCount());
        // The spinner has to stop once the reload finishes.
        assertFalse(pull.isRefreshing());
        // A new profile is opened because the one already on screen keeps the price it loaded.
        text = TestApp.visibleText(tapDoctor(11));   // s1101 full: s1102's fee
        assertTrue(text, text.contains("LKR 2,000 upwards"));
    }

    @Test
    public void aSessionWithNotesAsksFirstThenReservesTheSlotAndOffersTheDoctorsPackages() throws Exception {
        Activity screen = openSessions(11);
        // Row 1 is s1102, the session that has notes for the patient.
        book(screen, 1);
        Dialog notes = ShadowDialog.getLatestDialog();
        String text = TestApp.visibleText(notes.getWindow().getDecorView());
        assertTrue(text, text.contains("Please keep your earlier reports ready."));
        // Nothing is reserved while the notes dialog is open; the reservation waits for the
        // proceed button.
        assertTrue(server.getAppointments(ANN).isEmpty());

        TestApp.click(notes.getWindow().getDecorView(), screen.getString(R.string.doctor_notes_proceed));
        List<JsonObject> held = server.getAppointments(ANN);
        assertEquals(1, held.size());
        // The reservation names the session that was tapped and stays "reserved" until a booking
        // is made.
        assertEquals("s1102", held.get(0).get("sessionId").getAsString());
        assertEquals("reserved", held.get(0).get("state").getAsString());
        // Doctor 11 has packages, so the flow moves on to the package step rather than straight to
        // the review.
        assertTrue(fragment(screen) instanceof SubscriptionFragment);
        assertTrue(TestApp.visibleText(screen).contains("Family care"));
    }

    @Test
    public void confirmingAFreeSessionSavesTheGenderBooksItAddsTheCalendarEventAndOpensTheChatRoom() throws Exception {
        Activity screen = openSessions(12);
        // Doctor 12's first session is free, so the package step is skipped and the review opens.
        book(screen, 0);
        assertTrue(fragment(screen) instanceof ConfirmRequestFragment);
        String text = TestApp.visibleText(screen);
        // The consultation info text is formatted with the count 1.
        assertTrue(text, text.contains("Dr. Kamala Fernando") && text.contains(screen.getString(R.string.confirmRequest_consultationInfo, 1)));
        assertTrue(text, text.contains("Consultation fee") && text.contains("Total"));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The app looks up a calendar before inserting the event; this cursor answers that query,
        // so an event can be written under calendar id 1.
        shadowOf(resolver).setCursor(Uri.parse("content://com.android.calendar/calendars"), new AppCalendar());
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        // The confirm asks for permissions; granting them lets the booking run on.
        answerPermissions(screen, true);
        Intent chat = TestApp.nextScreen();   // opened by the booking's last server answer, which adds the calendar event too

        // Confirming stores a gender for the user on the server.
        assertEquals("female", server.getUser(ANN).get("gender").getAsString());
        JsonObject booking = bookingsOf(server, ANN).get(0);
        assertEquals("BOOKED", booking.get("statusType").getAsString());
        assertEquals("booked", server.getAppointments(ANN).get(0).get("state").getAsString());
        // The newest room is the one this booking made; it has to match the chat info stored with
        // the booking.
        JsonObject room = server.getRooms().get(server.getRooms().size() - 1);
        assertEquals(booking.getAsJsonObject("gen3ChatInitResponse").get("id").getAsInt(), room.get("id").getAsInt());
        assertEquals(12, room.get("doctor_id").getAsInt());
        // A free session creates no charge.
        assertTrue(server.getCharges().isEmpty());
        ShadowContentResolver.InsertStatement event = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals("content://com.android.calendar/events", event.getUri().toString());
        // The appointment's estimated start is an ISO instant; the calendar event uses it in epoch
        // milliseconds.
        long start = Instant.parse(booking.getAsJsonObject("appointment").getAsJsonObject("schedulerAppointment").get("initEstimate").getAsString()).toEpochMilli();
        assertEquals(start, (long) event.getContentValues().getAsLong("dtstart"));
        // The event lasts 30 minutes: 30 × 60,000 = 1,800,000 ms after its start.
        assertEquals(start + 30 * 60_000, (long) event.getContentValues().getAsLong("dtend"));

        assertEquals(HolderMessagesActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the room's name and id as extras.
        assertEquals(room.get("room").getAsString(), chat.getStringExtra(HolderMessagesActivity.ROOM));
        assertEquals(room.get("id").getAsInt(), chat.getIntExtra(HolderMessagesActivity.ROOM_ID, 0));
        // The booking screen closes once the chat opens.
        assertTrue(screen.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leavingTheReviewReleasesTheReservedSlotAndLeapHeardOfTheProfileAndTheReview() throws Exception {
        // Leap's userProperties is a private static map, read by reflection to see what the app
        // reported.
        Field recorded = Leap.class.getDeclaredField("userProperties");
        recorded.setAccessible(true);
        Map<String, String> leap = (Map<String, String>) recorded.get(null);
        // The map is static, so it keeps entries from earlier tests in the same JVM; clearing it
        // makes the assertions below depend on this test alone.
        leap.clear();
        Activity screen = openDoctor(14);
        assertEquals("true", leap.get(LeapSingleton.LEAP_PROPERTY_VIEW_DOCTOR_PROFILE));
        assertFalse(leap.containsKey(LeapSingleton.LEAP_PROPERTY_VIEW_REVIEW_PURCHASE));
        // Doctor 14 is opened directly rather than through openSessions, so the profile flag can
        // be checked before the button is pressed.
        TestApp.click(screen.findViewById(R.id.btn_action));
        book(screen, 0);
        assertTrue(fragment(screen) instanceof ConfirmRequestFragment);
        // The review-purchase property is only set once the review screen shows.
        assertEquals("true", leap.get(LeapSingleton.LEAP_PROPERTY_VIEW_REVIEW_PURCHASE));
        assertEquals(1, server.getAppointments(ANN).size());

        // Going back from the review has to release the reserved slot on the server and return to
        // the session list.
        screen.onBackPressed();
        TestApp.idle();
        assertTrue(server.getAppointments(ANN).isEmpty());
        assertTrue(fragment(screen) instanceof SelectAppointmentFragment);
    }

    @Test
    public void aPackageChosenWithTheEmailIsBoughtFirstAndThenCoversTheBooking() throws Exception {
        // From here on, charges the stub server creates are paid.
        server.setPaid(true);
        Activity screen = openSessions(11);
        // A payment method is added first, otherwise the confirm would open the chooser instead of
        // paying.
        addKoko(screen, ANN);
        book(screen, 0);
        // The package list opens with its no-package entry.
        assertTrue(TestApp.visibleText(screen).contains(screen.getString(R.string.subscription_item_title_no_subscription)));
        // Row 1 is the doctor's package.
        tapRow(screen, 1);
        // "ann@" has no domain, so it fails the email check and nothing is bought.
        TestApp.type(screen, R.id.et_email, "ann@");
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        assertEquals(screen.getString(R.string.subscription_error_email_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getSubscriptions().isEmpty());

        TestApp.type(screen, R.id.et_email, "ann.perera@example.com");
        // A valid email buys the package and moves on to the review, which names the package.
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        assertTrue(fragment(screen) instanceof ConfirmRequestFragment);
        assertTrue(TestApp.visibleText(screen).contains("Family care"));
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        answerPermissions(screen, true);
        Intent chat = TestApp.nextScreen();   // opened by the booking's last server answer

        JsonObject subscription = server.getSubscriptions().get(0);
        assertEquals("subscribed", subscription.get("status").getAsString());
        assertEquals("ann.perera@example.com", subscription.get("email").getAsString());
        assertEquals("BOOKED", bookingsOf(server, ANN).get(0).get("statusType").getAsString());
        List<JsonObject> charges = server.getCharges();
        assertEquals(1, charges.size());
        // Exactly one charge exists, the package's; the booking it covers adds no charge of its
        // own.
        assertEquals(300000, charges.get(0).get("amount").getAsInt());
        assertEquals(HolderMessagesActivity.class.getName(), chat.getComponent().getClassName());

        // Me → Subscriptions lists it after the seeded two; cancelled, it stays subscribed to its end date, and once only.
        Activity list = ProfileTest.meItem(ProfileTest.meTab(server), "Subscriptions");
        RecyclerView rows = list.findViewById(R.id.rv_requests);
        // Passes on the package shown a single time in the list.
        ProfileTest.shownOnce(list, "oDoc Kids");
        // Indices 0 and 1 hold the two seeded subscriptions, so the new one sits at index 2.
        rows.scrollToPosition(2);
        TestApp.idle();
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(TestApp.visibleText(row).contains("Family care subscription"));
        TestApp.click(row, list.getString(R.string.cancel_subscription));
        // Cancelling goes through a confirmation dialog; the positive button carries it out.
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ProfileTest.shownOnce(list, "Cancelled, ends on");
        subscription = server.getSubscriptions().get(0);
        assertEquals("subscribed", subscription.get("status").getAsString());
        // A cancelled subscription stays "subscribed" until its end date, but is flagged as
        // cancelled and set not to renew.
        assertTrue(subscription.get("wasCanceled").getAsBoolean() && !subscription.get("shouldRenew").getAsBoolean());
        // A second cancel of the same id gives back an exception: cancelling works once only.
        assertTrue(ProfileTest.cancel(subscription.get("id").getAsInt()) instanceof Exception);
    }

    @Test
    public void withoutAPackageAnUnpaidChargeFailsTheBookingWithItsTextAndAPaidOneBooks() throws Exception {
        Activity screen = openSessions(11);
        addKoko(screen, ANN);
        book(screen, 0);
        // Row 0 of the package list goes on without a package.
        tapRow(screen, 0);
        // The first confirm leaves the package step; the second one, on the review, books and
        // pays.
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        answerPermissions(screen, true);

        JsonObject failed = bookingsOf(server, ANN).get(0);
        assertEquals("BOOKING_FAILED", failed.get("statusType").getAsString());
        // The server has not set its charges to paid here, so payment verification fails and the
        // booking is stored as failed.
        assertEquals("PAYMENT_VERIFICATION_FAILED", failed.get("status").getAsString());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.visibleText(alert.getWindow().getDecorView()).contains(screen.getString(R.string.error_bookingPaymentFailedMessage)));
        // The failed booking leaves the reservation in place, so the user can try again without
        // reserving anew.
        assertEquals("reserved", server.getAppointments(ANN).get(0).get("state").getAsString());

        // Paid from now on, so the retry succeeds.
        server.setPaid(true);
        // The alert's default action closes it and stays on the review, so the same confirm button
        // can retry.
        TestApp.click(alert.getWindow().getDecorView(), screen.getString(R.string.error_defaultAction));
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        // The retry creates a second booking; index 1 is that one and index 0 the failed one.
        JsonObject booked = bookingsOf(server, ANN).get(1);
        assertEquals("BOOKED", booked.get("statusType").getAsString());
        assertEquals(150000, server.getCharges().get(1).get("amount").getAsInt());
        assertTrue(server.getCharges().get(1).get("paid").getAsBoolean());
    }

    @Test
    public void confirmingWithoutAPaymentMethodWhileThereIsAPriceOpensTheChooser() throws Exception {
        Activity screen = openSessions(14);
        book(screen, 0);
        // Without a payment method the fee cannot be charged, so the confirm starts the payment
        // chooser instead of booking.
        TestApp.click(screen.findViewById(R.id.btn_confirm));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), chooser.getComponent().getClassName());
        // This extra marks the chooser as opened from the confirm step.
        assertTrue(chooser.getBooleanExtra("confirmFragIdentifier", false));
        assertTrue(bookingsOf(server, ANN).isEmpty());
    }

    /** Ann books Dr. Kamala Fernando's free video session; the booking's id. */
    private String bookFreeSession() throws Exception {
        Activity screen = openSessions(12);
        book(screen, 0);
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        answerPermissions(screen, true);
        TestApp.nextScreen();   // the chat it opened, not followed here
        List<JsonObject> bookings = bookingsOf(server, ANN);
        // The user's newest booking is the one just made.
        return bookings.get(bookings.size() - 1).get("id").getAsString();
    }

    @Test
    public void aFullyBookedDoctorsButtonDialsTheHotline() throws Exception {
        // With both of doctor 11's sessions full, the profile button offers the hotline instead of
        // the sessions.
        server.fillSession("s1101");
        server.fillSession("s1102");
        Activity screen = openDoctor(11);
        TestApp.click(screen.getWindow().getDecorView(), "Fully booked");

        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the hotline number as a tel: URI, without placing the call.
        assertEquals("tel:+94110000000", dial.getDataString());
    }

    @Test
    public void duringAConsultationTheButtonOffersToReopenItsChat() throws Exception {
        // A booked free session with doctor 12 leaves a consultation in progress.
        bookFreeSession();
        JsonObject room = server.getRooms().get(server.getRooms().size() - 1);
        // Doctor 11's profile is opened on purpose: the consultation in progress is detected even
        // from another doctor's profile.
        Activity screen = tapDoctor(11);
        TestApp.click(screen.findViewById(R.id.btn_action));
        Dialog offer = ShadowDialog.getLatestDialog();
        // Accepting the offer reopens the existing chat rather than starting a new booking.
        TestApp.click(offer.getWindow().getDecorView(), screen.getString(R.string.doctor_profile_fragment_ongoing_consulation_dialog_done_text));

        Intent chat = TestApp.nextScreen();
        assertEquals(HolderMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.get("id").getAsInt(), chat.getIntExtra(HolderMessagesActivity.ROOM_ID, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSessionTakenMeanwhileIsRefusedAndNothingIsHeld() throws Exception {
        Activity screen = openSessions(14);
        // The session fills after the list is shown, so its row is still there to tap.
        server.fillSession("s1401");
        book(screen, 0);

        // The server refuses the reservation, so the flow stays on the session list, nothing is
        // held and the button can be pressed again.
        assertTrue(fragment(screen) instanceof SelectAppointmentFragment);
        assertTrue(server.getAppointments(ANN).isEmpty());
        assertTrue(screen.findViewById(R.id.btn_action).isEnabled());
    }

    @Test
    public void aDeniedPermissionOpensThePermissionScreenAndBooksNothing() throws Exception {
        Activity screen = openSessions(12);
        book(screen, 0);
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        // Denying every permission stops the booking before anything is sent.
        answerPermissions(screen, false);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The app opens its permission screen instead, and no booking exists.
        assertEquals(PermissionRequestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bookingsOf(server, ANN).isEmpty());
    }

    @Test
    public void anEndedConsultationIsRatedAfterTheAdWithStarsTagsAndTextAndIsNotOfferedAgain() throws Exception {
        // The booking is ended on the server, so a rating is due for it.
        server.endConsultation(bookFreeSession());
        TestApp.launch();
        // The start's background service asks for the ratings to give.
        Activity started = TestApp.follow(DoctorRatingActivity.class);
        assertTrue(started instanceof DoctorRatingActivity);
        // Robolectric makes each activity the root of its task; on Android the rating opens above the home screen.
        ActivityController<DoctorRatingActivity> rating = Robolectric.buildActivity(DoctorRatingActivity.class, started.getIntent());
        // Set before setup, since the activity reads its task position when it is created.
        shadowOf(rating.get()).setIsTaskRoot(false);
        Activity screen = rating.setup().get();
        TestApp.idle();
        // The ad is the most recent popup window; clicking its content closes it.
        PopupWindow ad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ad.isShowing());
        TestApp.click(ad.getContentView());
        assertFalse(ad.isShowing());
        assertTrue(TestApp.visibleText(screen).contains("Dr. Kamala Fernando"));

        // Submitting with no stars only shows a toast and leaves the rating unrated on the server.
        TestApp.click(screen.findViewById(R.id.tv_submit));
        assertEquals(screen.getString(R.string.label_doctorrating13), ShadowToast.getTextOfLatestToast());
        assertEquals("unrated", server.getRatings().get(0).get("state").getAsString());
        ((RatingBar) screen.findViewById(R.id.rb_doctor)).setRating(5);
        TestApp.idle();
        // "Friendly" is a tag chip, picked by its visible text.
        TestApp.click(screen.getWindow().getDecorView(), "Friendly");
        TestApp.type(screen, R.id.et_tags, "Very helpful");
        TestApp.click(screen.findViewById(R.id.tv_submit));

        JsonObject rated = server.getRatings().get(0);
        assertEquals("rated", rated.get("state").getAsString());
        assertEquals(5, rated.get("score").getAsInt());
        // Only the picked chip goes into tags; the typed words are stored as the rating's text.
        assertEquals("[\"Friendly\"]", rated.get("tags").toString());
        assertEquals("Very helpful", rated.get("text").getAsString());
        assertTrue(screen.isFinishing());
        // A fresh launch lands on the home screen again, because the rating has been given.
        assertTrue(TestApp.launch() instanceof NavigationActivity);
    }

    @Test
    public void rebookFromAnEndedChatOpensTheDoctorsSessions() throws Exception {
        String id = bookFreeSession();
        server.endConsultation(id);
        // The room of the ended booking, the newest one the server holds.
        JsonObject room = server.getRooms().get(server.getRooms().size() - 1);
        // The Bookings tab opens the ended consultation's chat.
        HolderMessagesActivity.start(TestApp.top(), room.get("gen1_id").getAsInt(), 12, null, true, room.get("patient_id").getAsInt(), 12,
                room.get("room").getAsString(), room.get("id").getAsInt(), 3, 0, 0, "Ann Perera");
        Activity chat = TestApp.follow();
        // The ended chat's rebook entry leads to the same doctor's sessions.
        TestApp.click(chat.getWindow().getDecorView(), chat.getString(R.string.patient_nav_bar_rebook_label));

        Activity screen = TestApp.follow();
        assertTrue(fragment(screen) instanceof SelectAppointmentFragment);
        // Only one of doctor 12's sessions is offered for rebooking.
        assertEquals(1, sessionList(screen).getAdapter().getItemCount());
        // The rebook is also flagged in the app's temporary preferences for the steps that follow.
        assertTrue(screen.getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("rebookIdentifier", false));
    }

    @Test
    public void aHospitalSessionSendsThePatientShowsTheDelayWhileTheHospitalIsSlowAndLeavingAsksFirstAndDropsIt() throws Exception {
        Activity screen = openSessions(12);
        // Switching to the hospital type lists hospitals; one is picked by name.
        TestApp.click(screen.findViewById(R.id.lv_hospital));
        TestApp.click(screen.getWindow().getDecorView(), "Kandy General Hospital");
        // While held, the server does not answer hospital requests, so the reservation stays
        // pending.
        server.holdHospitals(true);
        TestApp.click(screen.findViewById(R.id.btn_action));
        // Moves the main looper's clock on 10 seconds, so the delayed notice of a slow hospital
        // gets its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(TestApp.visibleText(screen).contains(screen.getString(R.string.echannelling_reservation_delay)));

        screen.onBackPressed();
        TestApp.idle();
        // Leaving while the reservation is pending asks first, in a cancel-appointment dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.visibleText(ask.getWindow().getDecorView()).contains(screen.getString(R.string.cancel_appointment)));
        TestApp.click(ask.getWindow().getDecorView(), screen.getString(R.string.dialog_action_confirm));
        // Confirming returns to the profile right away, without waiting for the server.
        assertTrue(fragment(screen) instanceof DoctorProfileFragment);

        server.holdHospitals(false);
        // Once released, the held request reaches the server; idles up to 10 passes until it shows
        // up.
        for (int i = 0; i < 10 && server.getAppointments(ANN).isEmpty(); i++) TestApp.idle();
        // The hospital request carries the patient's name and mobile.
        JsonObject patient = server.getAppointments(ANN).get(0).getAsJsonObject("externalRequest").getAsJsonObject("patient");
        assertEquals("Ann Perera", patient.get("name").getAsString());
        assertEquals(ANN, patient.get("telNo").getAsString());
        TestApp.idle();   // the app has the answer: the booking that was left does not go on
        assertTrue(fragment(screen) instanceof DoctorProfileFragment);
    }

    @Test
    public void aSessionTappedWhileTheHospitalBooksLeavesTheHospitalSessionOnTheReview() throws Exception {
        Activity screen = openSessions(12);
        TestApp.click(screen.findViewById(R.id.lv_hospital));
        TestApp.click(screen.getWindow().getDecorView(), "Kandy General Hospital");
        server.holdHospitals(true);
        // The hospital reservation is sent, but held, before the video session is chosen.
        TestApp.click(screen.findViewById(R.id.btn_action));
        TestApp.click(screen.findViewById(R.id.lv_video));
        tapRow(screen, 0);   // the free video session
        server.holdHospitals(false);
        // When the held answer comes in, the review opens with the hospital session's amount and
        // not the free video session's.
        TestApp.waitFor(() -> fragment(screen) instanceof ConfirmRequestFragment);
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains("2,500"));
    }

    @Test
    public void bookingForSomeoneElseNeedsTheirNamesAndSendsThemWithTheBooking() throws Exception {
        Activity screen = openSessions(12);
        book(screen, 0);
        // The someone-else form wants a first name; with only the last name typed, the confirm is
        // refused.
        TestApp.click(screen.findViewById(R.id.booking_for_someone_btn));
        TestApp.type(screen, R.id.child_layout_last_name, "Perera");
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        // The missing field shows the required-field error, and no booking is made.
        assertEquals(screen.getString(R.string.field_required_warning), ((EditText) screen.findViewById(R.id.child_layout_first_name)).getError());
        assertTrue(bookingsOf(server, ANN).isEmpty());

        TestApp.type(screen, R.id.child_layout_first_name, "Nila");
        TestApp.type(screen, R.id.child_layout_age, "6");
        ((Spinner) screen.findViewById(R.id.child_layout_patient_gender_spinner)).setSelection(1);
        TestApp.click(screen.findViewById(R.id.btn_confirm));
        answerPermissions(screen, true);

        JsonObject booking = bookingsOf(server, ANN).get(0);
        // JsonParser.parseString is lenient, which allows the unquoted names and single quotes;
        // JsonObject equality ignores key order, and the age compares as the string "6".
        assertEquals(JsonParser.parseString("{age: '6', firstName: Nila, gender: F, lastName: Perera}"), booking.get("patientOverride"));
        // The chat shows the other person's full name, not the account holder's.
        assertEquals("Nila Perera", booking.getAsJsonObject("gen3ChatInitResponse").get("patient_name").getAsString());
    }

    @Test
    public void theReviewOpensForAUserStoredWithoutRoles() throws Exception {
        // The user as sign-in stored it, turned into JSON so a field can be dropped.
        JsonObject stored = new Gson().toJsonTree(TestApp.signIn(server, ANN)).getAsJsonObject();
        Activity screen = tapDoctor(12);
        TestApp.click(screen.findViewById(R.id.btn_action));
        // The stored user loses role_ids after the session list opens and before the booking, so
        // the review has to build from a user without roles.
        stored.getAsJsonObject("user").remove("role_ids");
        CommonFunctions.setPreference(RuntimeEnvironment.getApplication(), Constants.patientDetail, stored.toString());
        book(screen, 0);
        assertTrue(fragment(screen) instanceof ConfirmRequestFragment);
        assertTrue(TestApp.visibleText(screen).contains("Dr. Kamala Fernando"));
    }

    /** The device's calendar provider as the app queries it: it holds the app's calendar (id 1, "Appointments"). */
    private static final class AppCalendar extends BaseCursor {
        @Override
        public int getCount() {
            // One row: the app's calendar.
            return 1;
        }

        @Override
        public boolean moveToFirst() {
            // Claims a first row without any state, since there is only one.
            return true;
        }

        @Override
        public String getString(int column) {
            // Returns the calendar name for every column asked.
            return "Appointments";
        }

        @Override
        public int getInt(int column) {
            // Returns 1 for every integer column, the id included.
            return 1;
        }

        /**
         * There is nothing to release.
         */
        @Override
        public void close() {
        }
    }
}
