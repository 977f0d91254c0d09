/*
 * Drives end-to-end call scenarios under Robolectric against the test server from
 * TestApp.ServerTest, playing the remote side through server calls (call pushes, call events,
 * stored call records) and through a Twilio Room opened by the inner Doctor listener. Each test
 * signs a user in with home(), delivers a push by starting FCMMessagingService with an FCM intent,
 * lets ring() fetch the ringing notification, and brings up CallActivity through tap() or
 * callScreen() with its permission request answered as granted. Assertions read the current
 * CallKit call's state, the screen's visible text, the server's video joins and the event ids
 * stored per call uuid through events() and event(). setUp must run first so Telecom accepts the
 * calls, and tearDown ends any open call, leaves the doctor's room and closes the chat socket.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telecom.CallAudioState;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.services.FCMMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import life.odoc.callkit.Call;
import life.odoc.callkit.CallActivity;
import life.odoc.callkit.CallKit;

/**
 * Calls with the doctor in room 301 (Ann's ongoing consultation with Dr. Nimal Silva). The test plays the doctor's
 * side (the call push, the doctor's Twilio room, the doctor's call events) and the system's: Telecom through
 * Robolectric's call request mode, the notification taps and the permission answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends TestApp.ServerTest {
    /**
     * ANN is the user whose answered calls reach the room; NUWAN is a second account that receives
     * a push for the same room and never gets in.
     */
    private static final String ANN = "+94771234567";
    private static final String NUWAN = "+94775550101";
    /**
     * The room id passed to doctorCalls, getCalls and the doctor's video token; its video room is
     * always checked under the name "room-301".
     */
    private static final int ROOM = 301;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null in tests that never open the doctor's room, which is why tearDown checks it before
     * disconnecting.
     */
    private Doctor doctor;
    /**
     * The call screen set by tap, callScreen, callFromTheChat or callAndAnswer; hangUp and imageOf
     * read their views from it, so one of those must run first.
     */
    private Activity screen;
    /**
     * The id of whichever user home() last signed in, not only ANN's; the expected video
     * identities are built as "1_" or "2_" plus this id.
     */
    private int annId;

    @Before
    public void setUp() throws Exception {
        // With every call request allowed, the shadow records the incoming and outgoing calls that
        // ring() and callFromTheChat assert on.
        shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        // Granted up front so the call screen's permission request can be answered as all granted
        // and the ringing notification can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.MANAGE_OWN_CALLS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void tearDown() {
        // A call left open would keep polling doc_canceled after the server is gone.
        if (CallKit.getInstance() != null && CallKit.getInstance().getCurrentCall() != null) {
            CallKit.getInstance().getCurrentCall().endCall();
        }
        // The doctor's room is left before the socket closes, so a test that ends mid-call does
        // not leave a Twilio participant in the room.
        if (doctor != null) doctor.room.disconnect();
        TestApp.idle();
        if (SocketService.getSocket() != null) SocketService.getSocket().close();
    }

    @Test
    public void aDoctorsCallRingsAndAnsweringJoinsTheDoctorInTheVideoRoom() throws Exception {
        home(ANN);
        doctor = new Doctor();
        // The returned map is the push's data; its "uu" entry is the call's uuid, the key events()
        // is given throughout.
        Map<String, String> push = server.doctorCalls(ROOM, true);
        push(push);

        Notification ringing = ring();
        assertEquals("Incoming Carelink Call", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dr.Nimal Silva is calling", ringing.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Answer", ringing.actions[0].title.toString());
        assertEquals("Reject", ringing.actions[1].title.toString());

        // Action 0 is the one asserted above as Answer.
        screen = tap(ringing, 0);
        // "5" is the state every connected scenario waits for before checking the screen for
        // Connected.
        TestApp.waitFor(() -> "5".equals(call().getCallState().getValue()));
        String text = TestApp.visibleText(screen);
        assertTrue(text, text.contains("Nimal Silva") && text.contains("Connected"));
        // Answering a doctor's call joins with a "2_" identity, while a call placed from the chat
        // joins as "1_"; the doctor sees exactly one participant.
        assertEquals(List.of("2_" + annId), doctor.joined);
        // The server lists joins in arrival order: the doctor's "1_11" was made in the constructor
        // above, before the push.
        assertEquals(List.of("1_11", "2_" + annId), server.getVideoJoins("room-301"));
        // Events are stored asynchronously, so the test waits for the last expected id before
        // comparing the whole sequence.
        TestApp.waitFor(() -> events(push.get("uu")).contains(14));
        assertEquals(List.of(1, 8, 9, 12, 13, 14), events(push.get("uu")));
    }

    @Test
    public void aVideoCallPlacedFromTheChatRingsAndConnectsWhenTheDoctorJoins() throws Exception {
        callFromTheChat();
        assertTrue(TestApp.visibleText(screen).contains("Ringing"));
        // The placed call is the room's first stored call; the server marks the patient as caller
        // and keeps the uuid CallKit generated.
        JsonObject placed = server.getCalls(ROOM).get(0);
        assertEquals("patient", placed.get("caller").getAsString());
        assertEquals(call().getUuid(), placed.get("uuid").getAsString());

        // The doctor connects only after the patient has placed the call, so the join order below
        // is the reverse of the answered-push test.
        doctor = new Doctor();
        TestApp.waitFor(() -> "5".equals(call().getCallState().getValue()));
        assertEquals(List.of("1_" + annId), doctor.joined);
        assertEquals(List.of("1_" + annId, "1_11"), server.getVideoJoins("room-301"));
        assertTrue(TestApp.visibleText(screen).contains("Connected"));
    }

    @Test
    public void inCallControlsMuteStopTheVideoRouteToTheSpeakerAndMinimiseToTheBubble() throws Exception {
        home(ANN);
        doctor = new Doctor();
        // Leaves the call in state "5" with the video flag set.
        callAndAnswer(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chronometer).getVisibility());
        TestApp.click(screen.findViewById(R.id.ib_call_audio));
        assertEquals(R.drawable.aud_disabled2, imageOf(R.id.ib_call_audio));
        TestApp.click(screen.findViewById(R.id.ib_call_video));
        assertEquals(R.drawable.video_disabled, imageOf(R.id.ib_call_video));
        TestApp.click(screen.findViewById(R.id.ib_call_video_source));

        // The speaker tap alone is not enough here: the connection must be told the new audio
        // route before the speakerphone check.
        TestApp.click(screen.findViewById(R.id.ib_call_speaker));
        // Telecom routes the call's audio to the speaker, as the tap asked, and tells the connection.
        CallKit.getInstance().getConnection().onCallAudioStateChanged(
                new CallAudioState(false, CallAudioState.ROUTE_SPEAKER, CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER));
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Without overlay permission the minimise tap cannot add the floating bubble that is
        // clicked below.
        ShadowSettings.setCanDrawOverlays(true);
        TestApp.click(screen.findViewById(R.id.ib_minimize));
        assertTrue(screen.isFinishing());
        // The bubble is the last view added to the window manager; clicking it must start
        // CallActivity again.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TestApp.click(windows.get(windows.size() - 1));
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDoctorCancellingARingingCallStopsTheRinging() throws Exception {
        home(ANN);
        // No Doctor is created here: the room is never joined, only the ringing is checked.
        Map<String, String> push = server.doctorCalls(ROOM, true);
        push(push);
        ring();
        // A call event sent while the phone rings; the call must be cleared and the notification
        // with tag "life.odoc.callkit" and id 0 removed.
        server.doctorCallEvent(push.get("uu"), 2);
        TestApp.waitFor(() -> call() == null);
        assertEquals(null, notifications().getNotification("life.odoc.callkit", 0));
    }

    @Test
    public void aTokenForAnotherUsersRoomIsRefusedAndHangingUpEndsTheCall() throws Exception {
        home(NUWAN);
        doctor = new Doctor();
        // A push for Ann's room reaches Nuwan's device.
        Map<String, String> push = server.doctorCalls(ROOM, true);
        push(push);
        screen = tap(ring(), 0);
        // The answer is tapped, yet the call never reaches the connected state "5".
        assertTrue(!"5".equals(call().getCallState().getValue()));
        assertEquals(List.of("1_11"), server.getVideoJoins("room-301"));
        assertTrue(doctor.joined.isEmpty());
        hangUp();
        assertTrue(screen.isFinishing());
        assertEquals(null, call());
        // Only the first event is stored; none of the ids an answered call adds appear.
        assertEquals(List.of(1), events(push.get("uu")));
    }

    @Test
    public void anExpiredTokenCannotJoinTheRoom() throws Exception {
        home(ANN);
        doctor = new Doctor();
        // Set before doctorCalls so it applies to the video token issued for this call.
        server.setVideoTokenLifetime(0);
        Map<String, String> push = server.doctorCalls(ROOM, true);
        push(push);
        screen = tap(ring(), 0);
        assertTrue(!TestApp.visibleText(screen).contains("Connected"));
        assertEquals(List.of("1_11"), server.getVideoJoins("room-301"));
        assertTrue(doctor.joined.isEmpty());
        hangUp();
        TestApp.waitFor(() -> events(push.get("uu")).contains(11));
        // The sequence stops at 11 after hangUp, without the 12 and 13 a connected call stores.
        assertEquals(List.of(1, 8, 9, 11), events(push.get("uu")));
    }

    @Test
    public void theDoctorDecliningACallPlacedFromTheChatEndsIt() throws Exception {
        callFromTheChat();
        // The doctor's app declines: the server relays the call's events on the socket.
        server.doctorCallEvent(call().getUuid(), 10);
        TestApp.waitFor(() -> call() == null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePushTokenIsRegisteredWhenTheSocketConnectsAndAgainWhenFcmRenewsIt() throws Exception {
        home(ANN);
        // home() registered this token; it reaches the server once the chat socket connects.
        assertEquals("fcm-ann-1", server.getPushToken(ANN));
        // A renewal goes through the same ACTION_NEW_TOKEN path and must replace the stored token.
        newPushToken("fcm-ann-2");
        TestApp.waitFor(() -> "fcm-ann-2".equals(server.getPushToken(ANN)));
    }

    @Test
    public void withTheSocketDownTheCallEventsGoOverHttpAndHangingUpStoresTheDuration() throws Exception {
        home(ANN);
        // Closing the socket before the call makes the events travel over HTTP; only their
        // presence, not their order, is checked.
        SocketService.getSocket().close();
        doctor = new Doctor();
        String uuid = callAndAnswer(false);
        hangUp();
        TestApp.waitFor(() -> events(uuid).contains(11));
        assertTrue(events(uuid).containsAll(List.of(1, 8, 9, 12, 13, 11)));
        // The hang-up event 11 carries the call duration in seconds or more, never negative.
        assertTrue(event(uuid, 11).get("duration").getAsInt() >= 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectingTheCallEndsItAndReportsTheRejection() throws Exception {
        home(ANN);
        Map<String, String> push = server.doctorCalls(ROOM, true);
        push(push);
        // Action 1 is the one asserted as Reject in the first test; the rejected call still opens
        // and then finishes the call screen.
        screen = tap(ring(), 1);
        TestApp.waitFor(() -> events(push.get("uu")).contains(10));
        // A rejected call stores 10 in place of the 9 an answered call stores.
        assertEquals(List.of(1, 8, 10), events(push.get("uu")));
        assertTrue(screen.isFinishing());
        assertEquals(null, call());
        assertEquals(null, notifications().getNotification("life.odoc.callkit", 0));
    }

    @Test
    public void aCallNobodyAnswersTimesOutAfter45Seconds() throws Exception {
        home(ANN);
        Map<String, String> push = server.doctorCalls(ROOM, true);
        push(push);
        // The full-screen intent opens the screen as the system would without any tap, so the
        // incoming actions stay shown.
        screen = callScreen(shadowOf(ring().fullScreenIntent).getSavedIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_incoming_actions).getVisibility());
        // 40 s of looper time is still under the no-answer limit: the call remains in the ringing
        // state "3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("3", call().getCallState().getValue());
        // CallKit's no-answer Timer runs on its own thread in real time (45 s): wait for it, the clock held.
        for (int i = 0; i < 110 && call() != null; i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, call());
        assertEquals(null, notifications().getNotification("life.odoc.callkit", 0));
        assertEquals(List.of(1, 8, 15), events(push.get("uu")));
        // The no-answer event 15 carries a duration like the hang-up event.
        assertTrue(event(push.get("uu"), 15).has("duration"));
        assertTrue(screen.isFinishing());
    }

    // --- the doctor's and the system's sides ---

    /** The doctor's app in the room of the call: it publishes its microphone and camera, and sees who joins. */
    private final class Doctor implements Room.Listener {
        /**
         * Connected with the doctor's own token for ROOM under the room name the server's join
         * list uses.
         */
        final Room room;
        /**
         * Identities of participants seen in the room, both those present at connect and those
         * joining later, so the list is the same whichever side enters first.
         */
        final List<String> joined = new ArrayList<>();
        String failure;

        Doctor() throws Exception {
            room = Video.connect(app, new ConnectOptions.Builder(server.doctorVideoToken(ROOM)).roomName("room-301").build(), this);
            // The local participant appears once the connection is made, so tests start only after
            // the doctor is in the room.
            TestApp.waitFor(() -> room.getLocalParticipant() != null);
        }

        @Override
        public void onConnected(Room room) {
            room.getRemoteParticipants().forEach(p -> joined.add(p.getIdentity()));
            // Publishing a microphone and a camera gives the patient's side remote tracks to
            // render.
            room.getLocalParticipant().publishTrack(LocalAudioTrack.create(app, true));
            room.getLocalParticipant().publishTrack(LocalVideoTrack.create(app, true, null));
        }

        @Override
        public void onConnectFailure(Room room, TwilioException e) {
            failure = e.getMessage();
        }

        @Override
        public void onParticipantConnected(Room room, RemoteParticipant participant) {
            joined.add(participant.getIdentity());
        }

        @Override
        public void onReconnecting(Room room, TwilioException e) { }

        @Override
        public void onReconnected(Room room) { }

        @Override
        public void onDisconnected(Room room, TwilioException e) { }

        @Override
        public void onParticipantDisconnected(Room room, RemoteParticipant participant) { }

        @Override
        public void onRecordingStarted(Room room) { }

        @Override
        public void onRecordingStopped(Room room) { }
    }

    /** The user, signed in with a push token, at home with the chat socket connected (the system reports the network). */
    private Activity home(String mobile) throws Exception {
        // The same token value is registered for any number signed in, which the token test relies
        // on.
        newPushToken("fcm-ann-1");
        annId = TestApp.signIn(server, mobile).getUser().getId();
        Activity screen = TestApp.launch();
        TestApp.reportNetwork();
        // Waits for the socket to connect and for the server to hold the push token, so pushes and
        // socket events work from the first step.
        TestApp.waitFor(() -> SocketService.getSocket() != null && SocketService.getSocket().connected() && server.getPushToken(mobile) != null);
        return screen;
    }

    /** FCM hands the app a new registration token. */
    private void newPushToken(String token) {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
    }

    /** FCM delivers a data push to the app. */
    private void push(Map<String, String> data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Each data entry becomes a string extra, as FCM hands data pushes to the service.
        data.forEach(intent::putExtra);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        // The explicit component makes the service handle the intent; startCommand delivers it
        // like the system would, then the pending work is run.
        Robolectric.buildService(FCMMessagingService.class, intent.setClass(app, FCMMessagingService.class)).create().startCommand(0, 1);
        TestApp.idle();
    }

    /** Telecom shows the self-managed incoming call: the app posts its ringing notification. */
    private Notification ring() {
        // The push must first have made Telecom record an incoming call; otherwise there is no
        // connection to show.
        assertNotNull(shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).getLastIncomingCall());
        // The test plays Telecom's callback that tells the self-managed connection to show its UI,
        // which is when the notification is posted.
        CallKit.getInstance().getConnection().onShowIncomingCallUi();
        Notification n = notifications().getNotification("life.odoc.callkit", 0);
        assertNotNull(n);
        return n;
    }

    /** A tap on the notification's action; the call screen asks for its permissions and the system grants them at once. */
    private Activity tap(Notification n, int action) throws Exception {
        // Sending the action's PendingIntent records the activity it starts, which becomes the
        // call screen.
        n.actions[action].actionIntent.send();
        return callScreen(shadowOf(app).getNextStartedActivity());
    }

    /** The call screen as Android starts it; the system answers its permission request at once (all were granted). */
    private static Activity callScreen(Intent intent) {
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, intent).create().start();
        Activity screen = controller.get();
        // A screen that finishes while starting makes no permission request, so it is returned as
        // it is.
        if (screen.isFinishing()) return screen;
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // One grant per requested permission, matching the request's length.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The rest of the lifecycle runs only after the answer, so the screen resumes with its
        // permissions granted.
        controller.postCreate(null).resume().visible();
        TestApp.idle();
        return screen;
    }

    /** Ann opens the chat of room 301 as the Bookings tab opens it and taps the video call button; the call rings. */
    private void callFromTheChat() throws Exception {
        Activity home = home(ANN);
        HolderMessagesActivity.start(home, 7301, 11, null, true, annId, 11, "room-301", ROOM, 1, 0, 1, "Ann Perera");
        Activity chat = TestApp.follow();
        TestApp.click(chat.findViewById(R.id.ib_video_call));
        // The video-call tap must place an outgoing self-managed call with Telecom.
        assertNotNull(shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).getLastOutgoingCall());
        screen = callScreen(TestApp.nextScreen());
        // "3" is the ringing state the placed call reaches before the doctor joins.
        TestApp.waitFor(() -> "3".equals(call().getCallState().getValue()));
    }

    /** The doctor calls (video or audio), the phone rings, Ann answers and the call connects; returns the call's uuid. */
    private String callAndAnswer(boolean video) throws Exception {
        Map<String, String> push = server.doctorCalls(ROOM, video);
        push(push);
        screen = tap(ring(), 0);
        TestApp.waitFor(() -> "5".equals(call().getCallState().getValue()));
        return push.get("uu");
    }

    /** A tap on hang up, and Yes in the dialog that asks. */
    private void hangUp() {
        TestApp.click(screen.findViewById(R.id.ib_call_hangup));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmed hang-up queued before the caller asserts.
        TestApp.idle();
    }

    private int imageOf(int id) {
        // Tests compare icons by the drawable resource they were created from.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The last stored event of the call with this id. */
    private JsonObject event(String uuid, int eventId) {
        // Stays null when no call with this uuid has the event; when the event occurs more than
        // once, the later loop iterations overwrite it, so the last one is returned.
        JsonObject found = null;
        for (JsonObject call : server.getCalls(ROOM)) {
            if (!call.get("uuid").getAsString().equals(uuid)) continue;
            for (JsonElement e : call.getAsJsonArray("events")) {
                if (e.getAsJsonObject().get("event_id").getAsInt() == eventId) found = e.getAsJsonObject();
            }
        }
        return found;
    }

    private static Call call() {
        // Null whenever no call is current, which the waits and asserts on ending calls use.
        return CallKit.getInstance().getCurrentCall();
    }

    /** The event ids the server stored for the call, in order. */
    private List<Integer> events(String uuid) {
        // The first stored call with this uuid wins; an unknown uuid gives an empty list, so waits
        // on contains() just keep polling.
        for (JsonObject call : server.getCalls(ROOM)) {
            if (call.get("uuid").getAsString().equals(uuid)) {
                List<Integer> ids = new ArrayList<>();
                for (JsonElement e : call.getAsJsonArray("events")) ids.add(e.getAsJsonObject().get("event_id").getAsInt());
                return ids;
            }
        }
        return List.of();
    }

    @Test
    public void theNetworkReportedToAnAnsweredCallKeepsAnnInTheRoomWithHerMicrophone() throws Exception {
        home(ANN);
        doctor = new Doctor();
        callAndAnswer(true);
        // The system reports the default network to the call's callback (Android does so as it is registered).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only callbacks whose class name starts with Call's name, so Call itself or its nested
        // and anonymous classes, receive the network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (callback.getClass().getName().startsWith(Call.class.getName())) callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        TestApp.idle();
        // After the network report the doctor still sees exactly one remote participant, so the
        // patient stayed in the room.
        assertEquals(1, doctor.room.getRemoteParticipants().size());
        TestApp.click(screen.findViewById(R.id.ib_call_audio));
        assertEquals(R.drawable.aud_disabled2, imageOf(R.id.ib_call_audio));
    }
}
