/*
 * Drives the signed-in home screen under Robolectric against the inherited stub server. It covers
 * each home tab's doctor list, search, ad banners, the flags the configuration writes, deep links,
 * the socket toasts, and the notifier message bus. Most tests start with home(), which signs in
 * ANN, launches the app and idles. Rows are then reached through helpers that scroll the tab's
 * RecyclerView one position at a time, because a row off screen has no view to read. The two bus
 * tests build a second Notifier as the doctor's side and destroy it before they end.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.drawer.AdsWebViewActivity;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.medicineDelivery.CreateReportActivity;
import com.developer.odoc.medicineDelivery.DeliveryStatusActivity;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.fragments.HomeCategoriesFragment;
import com.developer.odoc.newflow.fragments.HomeFragment;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.ui.AdsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import life.odoc.messaging.DeliveryListener;
import life.odoc.messaging.Message;
import life.odoc.messaging.MessageTransport;
import life.odoc.messaging.Notifier;
import life.odoc.messaging.SubscriberOutcome;

import life.odoc.stubserver.StubServer;

/** The home tabs and their doctor lists: categories per platform, search, ads, the tabs' flags, deep links. */
@RunWith(RobolectricTestRunner.class)
public class HomeDoctorsTest extends TestApp.ServerTest {
    /**
     * Every home() sign-in uses this number. The bus tests also take this user's id from the
     * sign-in response, to address messages to them.
     */
    private static final String ANN = "+94771234567";

    @Test
    public void theVideoTabListsItsDoctorsByCategoryWithWaitAndPriceAndACardOpensTheProfile() throws Exception {
        // The video tab is the HomeFragment whose platformsArray is exactly {1}. listText reads
        // its whole list, not just the rows that fit on screen.
        Activity screen = home();
        View tab = tab(screen, 1);
        String text = listText(tab);

        assertTrue(text, text.contains("General Practitioners") && text.contains("Dr. Nimal Silva"));
        assertTrue(text, text.contains("Children's Health") && text.contains("Dr. Kamala Fernando"));
        // Doctors who belong only to other platforms must not leak into this tab's categories.
        assertFalse(text, text.contains("Ravi Kumar") || text.contains("Sunil Jayasinghe"));
        assertTrue(text, text.contains("LKR 1,500 upwards"));

        // card() returns the nearest clickable ancestor of the name line, so the click lands on
        // the whole card as a finger would.
        TestApp.click(card(tab, "Dr. Nimal Silva"));
        screen = TestApp.follow();
        assertTrue(screen instanceof BookingFlowActivity);
        // The extra defaults to 0 when it is missing, so a booking screen started without the
        // doctor fails here instead of passing by accident.
        assertEquals(11, screen.getIntent().getIntExtra("doctorId", 0));
        assertTrue(screen.getIntent().getBooleanExtra("doctorProfile", false));
    }

    @Test
    public void theSearchBoxFiltersNamesAndSpecialitiesAndASearchThatMatchesNothingKeepsTheWholeList() throws Exception {
        View tab = tab(home(), 1);

        // The search waits out the watcher's pause before the list is read again. Without that
        // wait the list would still show every doctor.
        search(tab, "paediatric");
        String text = listText(tab);
        assertTrue(text, text.contains("Dr. Kamala Fernando"));
        assertFalse(text, text.contains("Dr. Nimal Silva"));
        // A term that matches nothing restores every doctor instead of leaving an empty list.
        search(tab, "xyzzy");
        text = listText(tab);
        assertTrue(text, text.contains("Dr. Kamala Fernando") && text.contains("Dr. Nimal Silva"));
    }

    @Test
    public void theTabsFollowTheConfiguredPlatformsAndTheHomeRestartsWhenTheyChange() throws Exception {
        // The configured platforms leave out the one behind the moh tab, so the home must drop
        // that tab.
        server.setConsultantPlatforms("odoc", "heartaid");
        Activity screen = home();

        String tabs = TestApp.visibleText(screen.findViewById(R.id.bnv_menu));
        assertTrue(tabs, tabs.contains(screen.getString(R.string.physical_tab)) && tabs.contains(screen.getString(R.string.bookings)));
        assertFalse(tabs, tabs.contains(screen.getString(R.string.moh_tab)));
        // Dropping the tab is also recorded in this preference, which the app reads when it builds
        // the tabs again.
        assertTrue(screen.getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("moh_remove_identifier", false));
        // With this configuration the platform 8 doctors get a tab of their own, so tab() must
        // find a fragment whose array is exactly {8}.
        String text = listText(tab(screen, 8));
        assertTrue(text, text.contains("Heart Care") && text.contains("Dr. Ravi Kumar"));
    }

    @Test
    public void theConfigurationAndRegionStringsSetThePaymentsTheInsuranceAndTheHotlines() throws Exception {
        Activity screen = home();

        // The configuration response is written to backendFlags. Each payment switch here comes
        // from that response, and the defaults are chosen so that a missing key fails the
        // assertion.
        SharedPreferences flags = screen.getSharedPreferences("backendFlags", Context.MODE_PRIVATE);
        assertTrue(flags.getBoolean("IsPaymentEnabledStripe", false) && flags.getBoolean("IsPaymentEnabledMintPay", false));
        assertFalse(flags.getBoolean("IsPaymentEnabledOoredoo", true));
        assertEquals("Pay in three instalments with Koko.", flags.getString("kokoDescription", null));
        assertEquals("+94110000001", flags.getString(Constants.ODOC_TPA_SUPPORT_PHONE_NUMBER, null));
        assertTrue(screen.getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean(Constants.ODOC_TPA_ENABLE, false));
        // The hotline lives in a static field of ODocConfig, so it keeps its value from one launch
        // to the next within this JVM.
        assertEquals("+94110000000", ODocConfig.ODOC_SUPPORT_PHONE_NUMBER);

        // A number of a region the service has no hotline for.
        TestApp.signIn(server, "+447700900123");
        TestApp.launch();
        assertEquals("Not Available", ODocConfig.ODOC_SUPPORT_PHONE_NUMBER);
    }

    @Test
    public void viewAllOpensTheCategoryWithItsOwnSearchAndATapOpensTheProfile() throws Exception {
        Activity screen = home();
        // row() scrolls until some row's visible text contains the category title, then returns
        // that laid-out row.
        View row = row(tab(screen, 1), "Top Rated");
        TestApp.click(row.findViewById(R.id.ll_viewAll));
        // View all shows a HomeCategoriesFragment inside the same activity, which is why the page
        // is looked up among this screen's fragments.
        View page = categoriesPage(screen);

        String text = TestApp.visibleText(page);
        assertTrue(text, text.contains("Top Rated") && text.contains("Dr. Nimal Silva") && text.contains("Dr. Kamala Fernando"));
        // The categories page has its own et_search, so it is searched separately from the tab's
        // box.
        search(page, "kamala");
        text = TestApp.visibleText(page);
        assertFalse(text, text.contains("Dr. Nimal Silva"));
        // startingWith matches the start of the name line, and clickable climbs to the row that
        // takes the tap.
        TestApp.click(clickable(startingWith(page, "Dr. Kamala Fernando")));
        screen = TestApp.follow();
        assertTrue(screen instanceof BookingFlowActivity);
        assertEquals(12, screen.getIntent().getIntExtra("doctorId", 0));
    }

    @Test
    public void theAdBannersOpenTheirTargetsAndShowTheirPictureFromTheCdn() throws Exception {
        Activity screen = home();
        View video = tab(screen, 1);

        AdsView medicine = ad(video, 0);
        // The banner picture loads asynchronously, so the loop idles up to 50 times while the
        // ImageView has no drawable. If it is still empty after that, the next line fails.
        for (int i = 0; i < 50 && ((ImageView) medicine.findViewById(R.id.banner)).getDrawable() == null; i++) TestApp.idle();
        assertNotNull(((ImageView) medicine.findViewById(R.id.banner)).getDrawable());
        TestApp.click(medicine.findViewById(R.id.banner));
        // getNextStartedActivity removes the intent from the application shadow's queue, so each
        // later call sees only activities started after this one.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateReportActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("medicineDelivery", opened.getStringExtra("deliveryPartnerType"));

        // The second ad on the video tab targets a web page, which opens in the app's own web view
        // screen with the URL as an extra.
        TestApp.click(ad(video, 1).findViewById(R.id.banner));
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdsWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.health-app.example/wellness", opened.getStringExtra("linkUrl"));

        // The physical tab shows platforms 2 and 8 together. tab() compares arrays in order, so
        // {8, 2} would not match.
        View physical = tab(screen, 2, 8);
        TestApp.click(ad(physical, 0).findViewById(R.id.banner));
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A target with an external link is handed to the system as a plain view intent, not to an
        // activity of the app.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.health-app.example/heart-camp"), opened.getData());
        // An ad whose target the app does not know does nothing.
        TestApp.click(ad(physical, 1).findViewById(R.id.banner));
        // null means that no activity was started after the previous ad's start was taken off the
        // queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theBookingsTabShowsABulletWhileTheUserIsInAConsultation() throws Exception {
        // This user, unlike ANN, is in a consultation on the stub server.
        TestApp.signIn(server, "+94771112233");
        Activity screen = TestApp.launch();

        // The bottom navigation's first child holds the item views. The second-to-last item is the
        // one this test expects to be the bookings tab.
        ViewGroup items = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.bnv_menu)).getChildAt(0);
        String bookings = TestApp.visibleText(items.getChildAt(items.getChildCount() - 2));
        // The bullet is the character U+2022, which is added to the tab's label text.
        assertTrue(bookings, bookings.contains(screen.getString(R.string.bookings)) && bookings.contains("\u2022"));
    }

    @Test
    public void theHomeScreenToastsWhenTheSocketConnectsAndWhenItIsLost() throws Exception {
        home();
        // The configuration starts the socket service; the system reports the network, and the service connects on it.
        TestApp.reportNetwork();
        // waitFor polls until the toast has been shown. The assertion after it reports the failure
        // if it never was.
        TestApp.waitFor(() -> ShadowToast.showedToast("Server Connected!"));
        assertTrue(ShadowToast.showedToast("Server Connected!"));

        // Stopping the server drops the socket. A fresh stub is then assigned to the inherited
        // field, so server refers to a live instance again.
        server.stop();
        server = new StubServer();
        String lost = "Lost Connection. We are trying to connect you again!";
        TestApp.waitFor(() -> ShadowToast.showedToast(lost));
        assertTrue(ShadowToast.showedToast(lost));
    }

    @Test
    public void aHomeOpenedOverAnotherLeavesNoListenerBehindOnceBothAreGone() throws Exception {
        Activity first = home();
        // This is the repository singleton's cached LiveData for 1. Both homes register on this
        // same instance.
        LiveData<?> doctors = DoctorRepository.getInstance().getCache(1);
        // The count also includes observers left by earlier tests' screens in this JVM, so only
        // the difference is checked.
        int listening = listeners(doctors);
        // Opening the platform link starts a second home on top of the first.
        Activity second = open("odoc://platform/odoc");
        // Destroying a home clears its view models, as the system does.
        ((FragmentActivity) first).getViewModelStore().clear();
        ((FragmentActivity) second).getViewModelStore().clear();
        // Worked example: the first home makes the count base + 1, the second makes it base + 2,
        // and clearing both must bring it back to base, which is listening - 1.
        assertEquals(listening - 1, listeners(doctors));
    }

    @Test
    public void deepLinksOpenATabACategoryOrAPartnerScreen() throws Exception {
        home();
        Activity screen = open("odoc://platform/heartaid");
        // The link to the platform 8 tab selects pager page 2.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.vp_container)).getCurrentItem());

        // The web link carries the category name encoded in its path, with %20 for the space, and
        // opens the categories page for it.
        screen = open("https://www.health-app.example/platform/odoc/category/Top%20Rated");
        String text = TestApp.visibleText(categoriesPage(screen));
        assertTrue(text, text.contains("Top Rated") && text.contains("Dr. Kamala Fernando"));

        // The ads link goes straight to the report screen with the lab-visit partner type.
        screen = open("odoc://ads/labVisitPartner");
        assertTrue(screen instanceof CreateReportActivity);
        assertEquals("labVisit", screen.getIntent().getStringExtra("deliveryPartnerType"));

        open("odoc://healthpartners/history");
        // The history link's activity passes on to the delivery status screen, so follow() takes
        // that next start.
        assertTrue(TestApp.follow() instanceof DeliveryStatusActivity);
    }

    @Test
    public void aDeepLinkToAnUnknownPlatformStaysOnTheVideoTab() throws Exception {
        home();
        Activity screen = open("odoc://platform/dentistry");
        assertTrue(screen instanceof NavigationActivity);
        // A platform with no tab leaves the pager on its first page and does not close the home.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp_container)).getCurrentItem());
    }

    @Test
    public void aBranchLinkReportsItsParametersAndOpensItsTab() throws Exception {
        home();
        // Clearing the log first means the match below can only come from this link.
        ShadowLog.clear();
        Activity screen = open("https://health-app.app.link/platform/moh?campaign=clinic-week");

        // The moh link selects pager page 1, because here the default configuration keeps that
        // tab.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_container)).getCurrentItem());
        // The link's query parameters are logged as JSON under this tag, which the test searches
        // for the campaign value.
        assertTrue(ShadowLog.getLogsForTag("BRANCH SDK").stream().anyMatch(l -> l.msg.contains("\"campaign\":\"clinic-week\"")));
    }

    @Test
    public void theMessageBusDeliversQueuedMessagesAndAcksAndAForcePollPollsAtOnce() throws Exception {
        // The sign-in response carries the numeric user id, which message() puts in the message's
        // to-id.
        int ann = TestApp.signIn(server, ANN).getUser().getId();
        // Idling lets startup create the app's notifier before the test reads it through
        // reflection.
        TestApp.idle();
        // AppController's private notifier field is the signed-in user's inbox.
        Notifier inbox = (Notifier) field(AppController.getInstance(), "notifier");
        List<Message> received = new ArrayList<>();
        List<SubscriberOutcome> outcomes = new ArrayList<>();
        // The handler keeps each message's outcome without acknowledging it, so the first message
        // stays in hand until the test acknowledges it.
        inbox.subscribe("chat", (message, outcome) -> {
            received.add(message);
            outcomes.add(outcome);
        });
        Notifier doctor = doctor();
        List<Message> submitted = new ArrayList<>();
        List<Message> delivered = new ArrayList<>();
        // The same listener records both messages' submissions and deliveries, in the order they
        // happen.
        DeliveryListener onDelivered = listener(submitted, delivered);

        doctor.sendMessage(message(ann, "first"), onDelivered);
        TestApp.waitFor(() -> received.size() == 1);
        // Ann's poll waits while a message is in hand; the second one waits on the server.
        doctor.sendMessage(message(ann, "second"), onDelivered);
        // Both messages have reached the server once onSubmitted has fired twice, even though the
        // inbox holds only one.
        TestApp.waitFor(() -> submitted.size() == 2);
        TestApp.idle();
        // The inbox has not polled again while the first message is still unacknowledged, so the
        // second message is still waiting.
        assertEquals(1, received.size());
        // The force-poll broadcast makes the inbox poll at once, and only while that poll is
        // pending can the second message arrive.
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent(Notifier.FORCE_POLL_REQUEST_ACTION));
        TestApp.waitFor(() -> received.size() == 2);
        // Message.getData() wraps the payload, and the inner getData() is the map that message()
        // filled.
        assertEquals("second", received.get(1).getData().getData().get("text"));

        // Acknowledging the outcomes is what lets the server report each message as delivered to
        // the sender.
        outcomes.forEach(SubscriberOutcome::success);
        TestApp.waitFor(() -> delivered.size() == 2);
        assertEquals(Message.State.DELIVERED, delivered.get(0).getState());
        // The doctor's notifier keeps running until it is destroyed, so it would otherwise carry
        // over into later tests.
        doctor.destroy();
    }

    // --- helpers ---

    /** The doctor's side of the message bus, once its setup is done (a message sent before it is refused). */
    private static Notifier doctor() {
        // It uses the app's own HTTP client and the general URL with a single trailing slash
        // removed. It sends as sender dr_11 from its own device id.
        Notifier doctor = new Notifier.Builder(AppController.getInstance())
                .messageTransport(new MessageTransport(AppController.getInstance().getHttpClient()))
                .url(ODocConfig.GEN3_GENERAL_URL().replaceAll("/$", "")).senderId("dr_11").deviceId("doctor-device").build();
        AtomicBoolean registered = new AtomicBoolean();
        // The callback receives the registration result. waitFor returns only once it has been set
        // to true.
        doctor.startListening(registered::set);
        TestApp.waitFor(registered::get);
        return doctor;
    }

    /**
     * The lists are filled in callback order. A failed message is recorded nowhere, so a failure
     * shows up only as a wait that never ends.
     */
    private static DeliveryListener listener(List<Message> submitted, List<Message> delivered) {
        return new DeliveryListener() {
            @Override
            public void onSubmitted(Message m) {
                submitted.add(m);
            }

            @Override
            public void onDelivered(Message m) {
                delivered.add(m);
            }

            @Override
            public void onFailed(Message m) {
            }
        };
    }

    private Activity home() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        // Idling lets the home's startup requests and list loading finish before the tests read
        // any views.
        TestApp.idle();
        return screen;
    }

    /** The view of the home tab showing exactly these platforms. */
    static View tab(Activity screen, int... platforms) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // Arrays.equals compares length and order, so a tab showing {2, 8} is not returned for
            // {2} or for {8, 2}.
            if (f instanceof HomeFragment && Arrays.equals(((HomeFragment) f).platformsArray, platforms)) return f.getView();
        }
        // If no fragment matches, the test fails with the requested array in the message, instead
        // of returning null.
        throw new AssertionError("No tab of " + Arrays.toString(platforms));
    }

    private static Message message(int to, String text) {
        // The payload is a map of string to object. Only the text key is set, and tests read it
        // back from the received message.
        Map<String, Object> data = new TreeMap<>();
        data.put("text", text);
        Message message = new Message();
        message.setToId(String.valueOf(to));
        message.setTopic("chat");
        // A lifetime of 5 × 60,000 = 300,000 ms, or five minutes. The expiry test idles six
        // minutes to pass it.
        message.setTtl(5 * 60_000);
        message.getData().setData(data);
        return message;
    }

    /** The observers of the data (earlier tests' screens of this JVM stay too). */
    private static int listeners(LiveData<?> data) throws ReflectiveOperationException {
        // LiveData keeps its observers in the private mObservers map, so reflection counts every
        // registered observer, active or not.
        Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((SafeIterableMap<?, ?>) field.get(data)).size();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField only searches the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens the link as the system does: the activity whose intent filter takes it starts with it. */
    private static Activity open(String link) {
        // The view action with the browsable category is what a link tapped in a browser carries,
        // so only filters that accept browsable links can match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the intent with flags 0 picks the activity whose manifest filter takes the
        // link. null fails with the link as the message.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(link, target);
        // Naming the resolved class makes the intent explicit, so the start goes to exactly that
        // activity.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, as it would on a
        // device.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity screen = TestApp.follow();
        // Running two seconds of the main looper's clock lets delayed tasks posted at start, such
        // as the tab switch, run before the test reads the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.idle();
        return screen;
    }

    /** Types the text; the list follows once typing has paused (the watcher reads the real clock). */
    private static void search(View page, String text) throws InterruptedException {
        ((EditText) page.findViewById(R.id.et_search)).setText(text);
        // The watcher measures its pause on the real clock, so a real sleep is needed. Idling the
        // Robolectric looper alone would not end the pause.
        Thread.sleep(200);
        TestApp.idle();
    }

    private static View categoriesPage(Activity screen) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // The first HomeCategoriesFragment in the manager is returned. If there is none, the
            // test fails.
            if (f instanceof HomeCategoriesFragment) return f.getView();
        }
        throw new AssertionError("No categories page");
    }

    /** The list's row showing this text, scrolled into view. */
    private static View row(View tab, String text) {
        RecyclerView list = tab.findViewById(R.id.rv_categories);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only laid-out positions have views, so each position is scrolled to before its text
            // is read.
            View row = scrollTo(list, i);
            if (TestApp.visibleText(row).contains(text)) return row;
        }
        throw new AssertionError("No row " + text);
    }

    /** The n-th ad banner of the list, scrolled into view. */
    private static AdsView ad(View tab, int n) {
        RecyclerView list = tab.findViewById(R.id.rv_categories);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = scrollTo(list, i);
            // n counts down only on ad rows. With n = 1, the first ad makes n 0 and is passed
            // over, and the second ad is returned.
            if (row instanceof AdsView && n-- == 0) return (AdsView) row;
        }
        throw new AssertionError("No ad " + n);
    }

    private static View scrollTo(RecyclerView list, int position) {
        // The scroll only takes effect once layout runs, which the idle triggers.
        // findViewByPosition returns the view for that adapter position after that.
        list.scrollToPosition(position);
        TestApp.idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The text of every row of the tab's list, scrolled through from the top, one view per line. */
    private static String listText(View tab) {
        RecyclerView list = tab.findViewById(R.id.rv_categories);
        StringBuilder text = new StringBuilder();
        // The rows' texts are joined without separators, so the assertions use contains on names
        // and titles.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) text.append(TestApp.visibleText(scrollTo(list, i)));
        // Scrolling back to the top means later lookups and clicks on the tab start from the first
        // row.
        scrollTo(list, 0);
        return text.toString();
    }

    /** The doctor card whose name line starts with this text (the list scrolled to it). */
    static View card(View tab, String name) {
        RecyclerView list = tab.findViewById(R.id.rv_categories);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and then searched for the name line, so a card
            // far down the list is still found.
            View view = startingWith(scrollTo(list, i), name);
            if (view != null) return clickable(view);
        }
        throw new AssertionError("No card of " + name);
    }

    private static View clickable(View view) {
        // A missing match becomes an assertion failure here, instead of a NullPointerException in
        // the loop.
        assertNotNull(view);
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }

    private static View startingWith(View view, String text) {
        // Hidden views are skipped through isShown, so a collapsed or gone TextView with the same
        // text cannot match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return view;
        // The search is depth first in child order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = startingWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aMessageLeftUnprocessedPastItsLifetimeNoLongerHoldsBackTheNextOne() throws Exception {
        int ann = TestApp.signIn(server, ANN).getUser().getId();
        TestApp.idle();
        Notifier inbox = (Notifier) field(AppController.getInstance(), "notifier");
        List<Message> received = new ArrayList<>();
        // The handler records messages but never acknowledges them, so the first message stays
        // unprocessed.
        inbox.subscribe("chat", (message, outcome) -> received.add(message));
        Notifier doctor = doctor();
        List<Message> submitted = new ArrayList<>();
        DeliveryListener onSubmitted = listener(submitted, new ArrayList<>());

        doctor.sendMessage(message(ann, "first"), onSubmitted);
        TestApp.waitFor(() -> received.size() == 1);
        doctor.sendMessage(message(ann, "second"), onSubmitted);
        // Both messages are on the server once both submissions are reported. The second is then
        // held behind the first.
        TestApp.waitFor(() -> submitted.size() == 2);
        // The first message is never processed; its five minutes run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // The second message arrives only after the first has expired. Other messages may also be
        // in the list, so it is searched rather than indexed.
        TestApp.waitFor(() -> received.stream().anyMatch(m -> "second".equals(m.getData().getData().get("text"))));
        assertTrue(received.stream().anyMatch(m -> "second".equals(m.getData().getData().get("text"))));
        doctor.destroy();
    }

    @Test
    public void withoutTheVideoPlatformEachTabShowsItsOwnPlatform() throws Exception {
        // Without platform 1 no tab groups platforms, and the moh tab shows only its own platform.
        server.setConsultantPlatforms("moh", "heartaid");
        Activity screen = home();
        ViewPager pager = screen.findViewById(R.id.vp_container);

        // TestApp.click with a label clicks the bottom navigation item with that text.
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.moh_tab));
        // The current page's fragment is taken from the pager's adapter at the selected position.
        HomeFragment page = (HomeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(Arrays.equals(new int[]{4}, page.platformsArray));
        // This configuration leaves the pager with four pages.
        assertEquals(4, pager.getAdapter().getCount());
    }
}
