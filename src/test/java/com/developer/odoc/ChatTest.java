package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.drawer.NavigationActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import life.odoc.stubserver.StubServer;

/** Visits and chat: the Bookings tab, the chat with the doctor (played through the chat socket), its items and actions. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String ANN = "+94771234567";
    private static final int NIMAL = 11;
    private StubServer server;
    private Socket doctor;
    private Activity home;
    private final BlockingQueue<Object[]> doctorHeard = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        if (doctor != null) doctor.close();
        if (SocketService.getSocket() != null) SocketService.getSocket().close();
        server.stop();
    }

    @Test
    public void theBookingsTabListsTheVisitsWithTheirStatusAndUnreadCountAndOpensTheChat() throws Exception {
        Activity screen = bookings();
        String text = TestApp.visibleText(screen);

        assertTrue(text, text.contains("Dr. Nimal Silva\nAnn Perera\nOngoing\n2\nDr. Kamala Fernando\nAnn Perera\nEnded\nDr. Nimal Silva\nAnn Perera\nCancelled\n"));
        tapRow(screen, "Dr. Kamala Fernando");
        screen = TestApp.follow();
        assertTrue(screen instanceof HolderMessagesActivity);
        assertTrue(TestApp.visibleText(screen).contains("Your son is fine; keep him warm."));
    }

    @Test
    public void theChatLoadsItsHistorySendsToTheDoctorAndShowsTheDoctorsSide() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        assertTrue(TestApp.visibleText(chat).contains("Call me if the fever goes up."));
        Map<String, Object> read = heard("read status");
        assertEquals(1001, ((Number) read.get("user_id")).intValue());
        List<JsonObject> history = server.getChatMessages(301);
        assertEquals(2, history.get(history.size() - 1).get("is_read_user").getAsInt());

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("The fever is lower today.");
        TestApp.click(input.getButton());
        Map<String, Object> sent = heard("chat message");
        assertEquals("The fever is lower today.", sent.get("message"));
        assertEquals(1001, ((Number) sent.get("from")).intValue());
        List<JsonObject> stored = server.getChatMessages(301);
        JsonObject last = stored.get(stored.size() - 1);
        assertEquals("The fever is lower today.", last.get("message").getAsString());
        assertEquals(0, last.get("is_read_doctor").getAsInt());

        doctorSays("deliver status", status(last));
        assertEquals(R.drawable.delivered_icon, shadowOf(statusIcon(chat).getDrawable()).getCreatedFromResId());
        doctorSays("read status", status(last));
        assertEquals(R.drawable.read_icon, shadowOf(statusIcon(chat).getDrawable()).getCreatedFromResId());
        assertEquals(2, server.getChatMessages(301).get(stored.size() - 1).get("is_read_doctor").getAsInt());

        doctorSays("typing status", new JSONObject().put("room_id", 301).put("is_typing", 1).put("user_id", NIMAL).put("room", "room-301"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.typing_loader).getVisibility());
        doctorSays("chat message", new JSONObject().put("room_id", 301).put("room", "room-301").put("message", "Good. Keep resting.").put("message_type_id", 1));
        assertTrue(TestApp.visibleText(chat).contains("Good. Keep resting."));
        assertEquals("Good. Keep resting.", server.getChatMessages(301).get(stored.size()).get("message").getAsString());
    }

    @Test
    public void aLongPressSelectsAMessageToCopyOrDeleteAndACancelledChatTakesNoInput() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        View bubble = TestApp.find(chat.getWindow().getDecorView(), "Call me if the fever goes up.");
        while (!bubble.isLongClickable()) bubble = (View) bubble.getParent();
        bubble.performLongClick();
        TestApp.idle();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Call me if the fever goes up."));
        bubble.performLongClick();
        TestApp.idle();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_delete));
        TestApp.idle();
        assertFalse(TestApp.visibleText(chat).contains("Call me if the fever goes up."));

        TestApp.click(chat.findViewById(R.id.ib_back));
        assertTrue(chat.isFinishing());
        tapRow(home, "Cancelled");
        chat = (HolderMessagesActivity) TestApp.follow();
        assertFalse(((MessageInput) chat.findViewById(R.id.input)).getInputEditText().isEnabled());
    }

    /** Opens the Bookings tab, connects the doctor's side and opens the first visit with this doctor. */
    private HolderMessagesActivity openChat(String doctorName) throws Exception {
        Activity screen = home = bookings();
        connectDoctor();
        tapRow(screen, doctorName);
        Activity chat = TestApp.follow();
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        waitFor(() -> messages.getChildCount() > 0);
        return (HolderMessagesActivity) chat;
    }

    /** A tap (touch down and up) on the first row of the Bookings list that shows this text. */
    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rv_consultations);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.find(row, text) == null) continue;
            long t = SystemClock.uptimeMillis();
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            TestApp.idle();
            return;
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Connects Dr. Nimal Silva's side of the chat (the doctor's app) to the chat socket and joins room 301. */
    private void connectDoctor() throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.auth = Map.of("user_type", "1", "user_id", String.valueOf(NIMAL), "token", server.doctorChatToken(NIMAL));
        doctor = IO.socket(server.getBaseUrl(), options);
        for (String event : new String[]{"chat message", "deliver status", "read status", "typing status", "cancel status"}) {
            doctor.on(event, args -> doctorHeard.add(new Object[]{event, args[0]}));
        }
        doctor.connect();
        waitFor(doctor::connected);
        doctor.emit("join", "room-301");
    }

    /** The next event of this name the doctor's side received (others before it are passed over), as a map. */
    private Map<String, Object> heard(String event) throws Exception {
        for (int i = 0; i < 100; i++) {
            TestApp.idle();
            Object[] next = doctorHeard.poll(100, TimeUnit.MILLISECONDS);
            if (next != null && next[0].equals(event)) return new Gson().fromJson(next[1].toString(), Map.class);
        }
        throw new AssertionError("The doctor heard no " + event);
    }

    /** The doctor's side sends an event, and the app shows what it does. */
    private void doctorSays(String event, JSONObject data) {
        doctor.emit(event, data);
        for (int i = 0; i < 3; i++) TestApp.idle();
    }

    private static JSONObject status(JsonObject message) throws Exception {
        return new JSONObject().put("last_message_id", message.get("id").getAsInt()).put("user_id", NIMAL)
                .put("room_id", 301).put("room", "room-301").put("user_type", 1);
    }

    /** The delivered or read tick of the newest outgoing text. */
    private static ImageView statusIcon(Activity chat) {
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        return messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.outgoing_message_status);
    }

    /**
     * Signs Ann in and starts the app twice (the first start brings the chat token with the configuration, after the
     * Bookings tab has asked for its list), connects the chat socket as the system's network callback does, and opens
     * the Bookings tab.
     */
    private Activity bookings() throws Exception {
        TestApp.signIn(server, ANN);
        TestApp.launch();
        TestApp.follow();
        Activity screen = TestApp.launch();
        assertTrue(screen instanceof NavigationActivity);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        waitFor(() -> SocketService.getSocket() != null && SocketService.getSocket().connected());
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.bookings));
        RecyclerView list = screen.findViewById(R.id.rv_consultations);
        waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    /** Idles the main looper until the condition holds (server answers and socket events come from other threads). */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) TestApp.idle();
        assertTrue(condition.getAsBoolean());
    }
}
