/*
 * Exercises the Bookings list and the chat screen end to end against the test server, with the
 * doctor's app played by a second socket.io client. bookings() signs the patient in, launches the
 * app, connects its chat socket and opens the Bookings tab; openChat() then connects the doctor's
 * socket and taps a row into HolderMessagesActivity. The doctor socket's listeners queue every
 * received event in doctorHeard, which heard() drains in order, while doctorSays() emits events
 * and idles so the app reacts. Attachments come from a fake picker: shared() creates sized cache
 * files that PickedFiles and the resolver expose under content Uris, and attach() and pickImages()
 * hand them back as activity results. Assertions check both the screens and the server's stored
 * messages, rooms and support requests.
 */
package com.developer.odoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.OpenableColumns;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.content.Context;
import android.content.ClipboardManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.medicineDelivery.MedicineDeliveryRequestActivity;
import com.developer.odoc.services.FCMMessagingService;
import com.developer.odoc.utils.CommonFunctions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import io.socket.client.IO;
import io.socket.client.Socket;
import util.TimeUtils;

/** Visits and chat: the Bookings tab, the chat with the doctor (played through the chat socket), its items and actions. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TestApp.ServerTest {
    private static final String ANN = "+94771234567";
    private static final int NIMAL = 11;
    /**
     * The doctor's socket, null until connectDoctor runs; tearDown closes it only when set.
     */
    private Socket doctor;
    /**
     * The Bookings screen opened by openChat, kept so a test can tap another visit after leaving
     * the chat.
     */
    private Activity home;
    /**
     * Filled from the socket client's threads and read with timeouts by heard(), so events are
     * kept in the order they arrived.
     */
    private final BlockingQueue<Object[]> doctorHeard = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // A new process: no chat screen of an earlier test listens for delivered messages.
        FCMMessagingService.deliveryStatusUpdateListener(null);
    }

    @After
    public void tearDown() {
        // Both sockets are closed so no connection carries events into the next test.
        if (doctor != null) doctor.close();
        if (SocketService.getSocket() != null) SocketService.getSocket().close();
    }

    @Test
    public void theBookingsTabListsTheVisitsWithTheirStatusAndUnreadCountAndOpensTheChat() throws Exception {
        Activity screen = bookings();
        String text = TestApp.visibleText(screen);

        // No default error toast means the bookings request succeeded before the list was read.
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.error_bookingDefaultMessage)));
        // Rows appear in this order, and only the ongoing visit shows an unread count, 2.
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
        // Opening the chat makes the app send a read status as the signed-in user, id 1001.
        Map<String, Object> read = heard("read status");
        assertEquals(1001, ((Number) read.get("user_id")).intValue());
        List<JsonObject> history = server.getChatMessages(301);
        // After that read status the server marks the newest history message with is_read_user 2.
        assertEquals(2, history.get(history.size() - 1).get("is_read_user").getAsInt());

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("The fever is lower today.");
        TestApp.click(input.getButton());
        // The send emits a chat message from user 1001 with the typed text.
        Map<String, Object> sent = heard("chat message");
        assertEquals("The fever is lower today.", sent.get("message"));
        assertEquals(1001, ((Number) sent.get("from")).intValue());
        List<JsonObject> stored = server.getChatMessages(301);
        JsonObject last = stored.get(stored.size() - 1);
        assertEquals("The fever is lower today.", last.get("message").getAsString());
        // The new message stays unread by the doctor (0) until the doctor's side reports it.
        assertEquals(0, last.get("is_read_doctor").getAsInt());

        // A deliver status for the newest message switches its tick to the delivered icon, and a
        // read status then to the read icon, stored as is_read_doctor 2.
        doctorSays("deliver status", status(last));
        assertEquals(R.drawable.delivered_icon, shadowOf(statusIcon(chat).getDrawable()).getCreatedFromResId());
        doctorSays("read status", status(last));
        assertEquals(R.drawable.read_icon, shadowOf(statusIcon(chat).getDrawable()).getCreatedFromResId());
        assertEquals(2, server.getChatMessages(301).get(stored.size() - 1).get("is_read_doctor").getAsInt());

        // A typing status from the doctor shows the typing loader.
        doctorSays("typing status", new JSONObject().put("room_id", 301).put("is_typing", 1).put("user_id", NIMAL).put("room", "room-301"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.typing_loader).getVisibility());
        doctorSays("chat message", new JSONObject().put("room_id", 301).put("room", "room-301").put("message", "Good. Keep resting.").put("message_type_id", 1));
        assertTrue(TestApp.visibleText(chat).contains("Good. Keep resting."));
        // The doctor's reply is stored right after the patient's message, at index stored.size().
        assertEquals("Good. Keep resting.", server.getChatMessages(301).get(stored.size()).get("message").getAsString());
    }

    @Test
    public void aLongPressSelectsAMessageToCopyOrDeleteAndACancelledChatTakesNoInput() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        View bubble = TestApp.find(chat.getWindow().getDecorView(), "Call me if the fever goes up.");
        while (!bubble.isLongClickable()) bubble = (View) bubble.getParent();
        bubble.performLongClick();
        TestApp.idle();
        // Copy must put the message text on the clipboard; a second long press then deletes the
        // message from the list.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Call me if the fever goes up."));
        bubble.performLongClick();
        TestApp.idle();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_delete));
        TestApp.idle();
        assertFalse(TestApp.visibleText(chat).contains("Call me if the fever goes up."));

        // Back finishes the chat; the cancelled visit then opens with its input disabled.
        TestApp.click(chat.findViewById(R.id.ib_back));
        assertTrue(chat.isFinishing());
        tapRow(home, "Cancelled");
        chat = (HolderMessagesActivity) TestApp.follow();
        assertFalse(((MessageInput) chat.findViewById(R.id.input)).getInputEditText().isEnabled());
    }

    @Test
    public void attachedImagesAndAPdfAreConfirmedUploadedAndComeBackInTheHistory() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        int before = server.getChatMessages(301).size();
        // Both files start empty; their content is written afterwards, which works because
        // PickedFiles reads the length and the resolver opens the file only when asked.
        Uri throat = shared(chat, "throat.jpg", 0), report = shared(chat, "report.pdf", 0);
        // A real 24 by 12 picture, so the uploaded image can later be recognised by its width.
        ImageIO.write(new BufferedImage(24, 12, BufferedImage.TYPE_INT_RGB), "png", new File(chat.getCacheDir(), "throat.jpg"));
        // A minimal PDF header, compared byte for byte with the downloaded file at the end.
        byte[] pdf = "%PDF-1.4\n%\u00e2\u00e3\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(new File(chat.getCacheDir(), "report.pdf").toPath(), pdf);
        // Two images are picked: the picture above and a 4096-byte file of zeros.
        pickImages(chat, throat, shared(chat, "rash.jpg", 4096));

        PopupWindow confirmation = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Both picks are listed in the confirmation popup before anything is uploaded.
        assertEquals(2, ((RecyclerView) confirmation.getContentView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        TestApp.click(confirmation.getContentView().findViewById(R.id.ok_btn));
        // The two images are stored as two messages, and the doctor hears one with an image_path.
        TestApp.waitFor(() -> server.getChatMessages(301).size() == before + 2);
        assertNotNull(heard("chat message").get("image_path"));

        // The negative button is the Document choice, which opens the system document picker.
        Intent picker = attach(chat, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(report));
        TestApp.waitFor(() -> server.getChatMessages(301).size() == before + 3);
        List<JsonObject> stored = server.getChatMessages(301);
        // The first image is stored with type 2 and the PDF with type 14, its path kept with the
        // .pdf extension.
        assertEquals(2, stored.get(before).get("message_type_id").getAsInt());
        assertEquals(14, stored.get(before + 2).get("message_type_id").getAsInt());
        assertTrue(stored.get(before + 2).get("image_path").getAsString().endsWith(".pdf"));

        TestApp.click(chat.findViewById(R.id.ib_back));
        tapRow(home, "Dr. Nimal Silva");
        // The chat is reopened from the Bookings list so the messages come back from the history,
        // not from the ones just sent.
        RecyclerView messages = TestApp.follow().findViewById(R.id.messagesList);
        TestApp.waitFor(() -> messages.getAdapter().getItemCount() > before);
        // Row 0, the newest, is the PDF shown as an outgoing document.
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.outgoing_document_msg).getVisibility());
        // The files come back from the CDN addresses the app builds: the image in its bubble, the doctor's seeded one
        // as a placeholder (16 wide), and the PDF's bytes where its download fetches them.
        TestApp.waitFor(() -> shownWidth(row(messages, 2)) == 24);
        TestApp.waitFor(() -> shownWidth(row(messages, 10)) == 16);
        // The document's dialog offers the download on its negative button; the last
        // DownloadManager request holds the built address.
        TestApp.click(row(messages, 0).findViewById(R.id.outgoing_document_msg));
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        DownloadManager downloads = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri url = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri();
        okhttp3.Request get = new okhttp3.Request.Builder().url(url.toString()).build();
        // Fetching that address with the app's own HTTP client must return exactly the bytes
        // written above.
        try (okhttp3.Response file = AppController.getInstance().getHttpClient().newCall(get).execute()) {
            assertArrayEquals(pdf, file.body().bytes());
        }
    }

    /** The width of the picture an image row's bubble shows (0 while it shows none). */
    private static int shownWidth(View row) {
        // A placeholder that is not a bitmap counts as no picture, 0 wide.
        Drawable shown = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    @Test
    public void attachmentsOverThirtyMegabytesAreRefusedBeforeTheUpload() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        int before = server.getChatMessages(301).size();
        // 31 × 1024 × 1024 = 32,505,856 bytes; setLength makes the file that size without writing
        // its content.
        pickImages(chat, shared(chat, "scan.jpg", 31 * 1024 * 1024));

        assertEquals(chat.getString(R.string.max_total_file_size_limit), ShadowToast.getTextOfLatestToast());
        // The refusal comes before the confirmation popup and before any upload, so the stored
        // message count stays the same.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(before, server.getChatMessages(301).size());
    }

    @Test
    public void theDoctorsItemsShowByTypeAndTheirPdfsOpen() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        // Rows are read by position from the newest: row 10 is the oldest line, the visit start.
        assertTrue(TestApp.visibleText(row(messages, 10)).startsWith("Visit started "));
        // Row 7 is a call lasting 3 minutes, row 2 a missed call, row 4 an investigation request.
        assertEquals(chat.getString(R.string.call_duration_mins, "3"), ((TextView) row(messages, 7).findViewById(R.id.call_message_duration)).getText().toString());
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.missed_call_msg).getVisibility());
        assertTrue(TestApp.visibleText(row(messages, 4)).contains("Dr. Nimal Silva sent you an investigation request"));
        // Tapping the doctor's image in row 6 opens it in a dialog.
        TestApp.click(row(messages, 6).findViewById(R.id.incoming_image_msg));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        View prescription = row(messages, 5);
        String text = TestApp.visibleText(prescription);
        assertTrue(text, text.contains("Dr. Nimal Silva sent you a prescription") && text.contains(chat.getString(R.string.request_delivery)));
        // No PDF reader: the Play Store search, or the download through the DownloadManager.
        TestApp.click(prescription.findViewById(R.id.view_prescription_btn));
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Uri.parse("http://play.google.com/store/search?q=pdf&c=apps"), shadowOf(chat).getNextStartedActivity().getData());
        TestApp.click(prescription.findViewById(R.id.view_prescription_btn));
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        DownloadManager downloads = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("https://files.example/prescriptions/7301.pdf"), shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri());
        // A receiver for ACTION_DOWNLOAD_COMPLETE is registered when the download starts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        // With a reader: a chooser.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://files.example/leave/7301.pdf"), "application/pdf");
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "org.example.pdf";
        reader.activityInfo.name = "Viewer";
        // Registering a viewer for exactly this intent makes the medical-leave button offer a
        // chooser instead of the dialog.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(view, reader);
        TestApp.click(row(messages, 3).findViewById(R.id.view_medical_leave_btn));
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent for the leave PDF.
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void cancellingTheOngoingVisitFromTheChatEndsItOnTheServer() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        TestApp.click(chat.findViewById(R.id.ib_cancel));
        // The cancellation dialog is a custom layout, so its confirm button is found by id.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // The doctor hears the cancel status 2, and the server's room takes the same status.
        assertEquals(2, ((Number) heard("cancel status").get("status")).intValue());

        assertEquals(2, server.getChatRoom(301).get("status").getAsInt());
        // The cancel button is relabelled for rebooking.
        assertEquals(chat.getString(R.string.patient_nav_bar_rebook_label), ((TextView) chat.findViewById(R.id.ib_cancel)).getText().toString());
        // Five seconds of looper time later the chat screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theServerRefusesCancellingAnEndedVisitAndMessagesToAnotherRoom() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        AtomicReference<Object> answer = new AtomicReference<>();
        // The signed-in patient's own token, used to call the cancel service directly.
        String token = CommonFunctions.getPatientDetail(chat).getAuth().getAuthToken();
        // 7302 targets visit room 302, which the test expects to stay at status 3, and the server
        // answers with Result "Fail".
        new WebService(token, ODocConfig.SERVICE_URL() + ODocConfig.CancelAppointMent, new JSONObject().put("PatientStatusId", 7302), false, chat)
                .getData(1, new WebService.OnResult() {
                    public void OnSuccess(JSONObject result) {
                        answer.set(result);
                    }

                    public void OnFail(String message) {
                        answer.set(message);
                    }
                });
        assertEquals("Fail", ((JSONObject) TestApp.await(answer)).getString("Result"));
        assertEquals(3, server.getChatRoom(302).get("status").getAsInt());

        int before = server.getChatMessages(302).size();
        // Cleared so await() waits for the socket's acknowledgement, not the earlier web result.
        answer.set(null);
        // The doctor's socket joined only room-301; its message to room 302 is acknowledged with
        // an error and not stored.
        doctor.emit("chat message", new Object[]{new JSONObject().put("room_id", 302).put("room", "room-302").put("message", "Hello")},
                args -> answer.set(args[0]));
        assertEquals("Not your room", ((JSONObject) TestApp.await(answer)).getString("message"));
        assertEquals(before, server.getChatMessages(302).size());
    }

    @Test
    public void customerCareFromTheChatDialsTheHotlineOrSendsAMessageTheServerStores() throws Exception {
        openChat("Dr. Nimal Silva");
        // The customer-care button is on the chat, the top activity.
        TestApp.click(TestApp.top().findViewById(R.id.ib_customer_care));
        Activity care = TestApp.follow();
        // The support button dials the support number held by the app.
        TestApp.click(care.findViewById(R.id.call_support_button));
        Intent dial = shadowOf(care).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+94110000000"), dial.getData());

        // An empty send only shows the feedback error; the typed text is then stored by the server
        // as a support request.
        TestApp.click(care.findViewById(R.id.sendButton));
        assertEquals(care.getString(R.string.error_feedback), ShadowToast.getTextOfLatestToast());
        TestApp.type(care, R.id.customer_support_edit_text, "My prescription has not arrived.");
        TestApp.click(care.findViewById(R.id.sendButton));
        TestApp.waitFor(() -> care.getString(R.string.message_feedback).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("My prescription has not arrived.", server.getSupportRequests().get(0).get("body").getAsString());
    }

    @Test
    public void theVisitHistoryWithTheDoctorOpensAVisitsRemindersWhichTheServerKeeps() throws Exception {
        openChat("Dr. Nimal Silva");
        TestApp.click(TestApp.top().findViewById(R.id.ib_info));
        Activity history = TestApp.follow();
        RecyclerView visits = history.findViewById(R.id.rv_vists);
        // Both visits with the doctor are listed before the rows are read.
        TestApp.waitFor(() -> visits.getChildCount() == 2);
        Toolbar toolbar = history.findViewById(R.id.toolbar);
        assertEquals("Nimal Silva", toolbar.getTitle().toString());
        String rows = TestApp.visibleText(visits);
        // (?s) lets . cross newlines, so the regex checks the order: the in-progress visit, a
        // 1,500.00 fee, then the cancelled one.
        assertTrue(rows, rows.matches("(?s).*InProgress\n.*LKR 1,500\\.00\n.*Cancelled\n.*"));

        // The second row is the cancelled visit.
        TestApp.click(visits.getChildAt(1));
        Activity reminders = TestApp.follow();
        CompoundButton medication = reminders.findViewById(R.id.stc_medication);
        // The cancelled visit has no follow-up date: the server's settings turn the follow-up off.
        TestApp.waitFor(() -> !reminders.findViewById(R.id.stc_follow_up_visit).isEnabled());
        assertFalse(medication.isChecked());
        // Medication is switched on and the third status option chosen; going back saves them and
        // shows the saved toast.
        TestApp.click(medication);
        TestApp.click(reminders.findViewById(R.id.tv_medication_status3));
        TestApp.click(reminders.findViewById(R.id.iv_home_back));
        TestApp.waitFor(reminders::isFinishing);
        assertEquals(reminders.getString(R.string.label_reminder_setting1), ShadowToast.getTextOfLatestToast());

        // Reopening the same visit must load the saved settings from the server: medication on and
        // the third option highlighted.
        TestApp.click(visits.getChildAt(1));
        Activity again = TestApp.follow();
        TestApp.waitFor(() -> ((CompoundButton) again.findViewById(R.id.stc_medication)).isChecked());
        assertEquals(R.drawable.white_round_bg, shadowOf(again.findViewById(R.id.tv_medication_status3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void requestDeliveryOnAPrescriptionOpensTheRequestWithItsFile() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
        // Row 5 is the prescription; its delivery request carries the file address, the visit id
        // 7301, the consultation id and the partner type.
        TestApp.click(row(chat.findViewById(R.id.messagesList), 5).findViewById(R.id.prescription_request_delivery_btn));

        Intent request = shadowOf(chat).getNextStartedActivity();
        assertEquals(MedicineDeliveryRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("https://files.example/prescriptions/7301.pdf", request.getStringExtra("fileUrl"));
        assertEquals(7301, request.getIntExtra("gen1Id", 0));
        assertEquals("C301", request.getStringExtra("consultationID"));
        assertEquals("medicineDelivery", request.getStringExtra("deliveryPartnerType"));
    }

    @Test
    public void requestDeliveryOnAPrescriptionAlreadyRequestedOpensItsOrder() throws Exception {
        HolderMessagesActivity chat = openChat("Dr. Kamala Fernando");
        // Row 1 of the other doctor's chat is a prescription whose delivery was already requested,
        // so its button shows the confirmation label.
        Button button = row(chat.findViewById(R.id.messagesList), 1).findViewById(R.id.prescription_request_delivery_btn);
        assertEquals(chat.getString(R.string.confirmation), button.getText().toString());
        TestApp.click(button);

        // It opens the existing order, with its id, its partner and the flag that it was started
        // from the chat.
        Intent order = TestApp.nextScreen();
        assertEquals(MedicineDeliveryRequestActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("MD-000901", order.getStringExtra("orderId"));
        assertEquals("oPharma", order.getStringExtra("deliveryPartnerName"));
        assertTrue(order.getBooleanExtra("initiatedFromChat", false));
    }

    @Test
    public void aChatPushNotifiesReportsDeliveredAndRaisesTheUnreadCountAndAnArticlePushNotifies() throws Exception {
        Activity screen = bookings();
        connectDoctor();
        doctorSays("chat message", new JSONObject().put("room_id", 301).put("room", "room-301").put("message", "Are you feeling better?").put("message_type_id", 1));
        List<JsonObject> stored = server.getChatMessages(301);
        int id = stored.get(stored.size() - 1).get("id").getAsInt();
        // The service is built and called directly, so the RemoteMessage handling is exercised
        // without an intent.
        FCMMessagingService push = Robolectric.buildService(FCMMessagingService.class).create().get();

        // "mi" is the stored message's id; the app must report that id as delivered to the doctor.
        push.onMessageReceived(message("mi", String.valueOf(id), "mt", "1", "r", "room-301", "ri", "301", "title", "Dr. Nimal Silva", "body", "Are you feeling better?"));
        assertEquals(id, ((Number) heard("deliver status").get("last_message_id")).intValue());
        // The delivery alone sets is_read_user to 1, where opening the chat sets 2.
        assertEquals(1, server.getChatMessages(301).get(stored.size() - 1).get("is_read_user").getAsInt());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Dr. Nimal Silva", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
        // The unread count of the ongoing visit rises from 2 to 3 on the Bookings screen.
        TestApp.waitFor(() -> TestApp.visibleText(screen).contains("Ongoing\n3\n"));

        // An article push posts a second notification; its image address points at the test
        // server.
        push.onMessageReceived(message("content_type", "article", "content_data", "https://www.health-app.example/articles/fever",
                "image_url", server.getBaseUrl() + "none.png", "article_title", "Fever in children", "article_text", "When to see a doctor.",
                "summary_text", "When to see a doctor."));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments are read as key and value pairs, so an even count is expected.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    /** Opens the Bookings tab, connects the doctor's side and opens the first visit with this doctor. */
    private HolderMessagesActivity openChat(String doctorName) throws Exception {
        // The Bookings screen is kept in home for tests that go back and tap another row.
        Activity screen = home = bookings();
        connectDoctor();
        tapRow(screen, doctorName);
        Activity chat = TestApp.follow();
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        // Waits until the history has produced rows, so callers can read them at once.
        TestApp.waitFor(() -> messages.getChildCount() > 0);
        return (HolderMessagesActivity) chat;
    }

    /** Taps the attachment button and picks Image (positive) or Document (negative); returns the picker the app asked for. */
    private static Intent attach(Activity chat, int which) {
        MessageInput input = chat.findViewById(R.id.input);
        // The attachment button is the first child of MessageInput.
        TestApp.click(input.getChildAt(0));
        // This chooser is a framework AlertDialog, not the AppCompat one the other dialogs use.
        TestApp.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
        // The picker is the intent the app started for a result, which the caller answers with
        // receiveResult.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Picks images with the camera permission granted: the gallery hands these files back. */
    private static void pickImages(Activity chat, Uri... files) {
        // Granted before the tap so the Image choice goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent picker = attach(chat, DialogInterface.BUTTON_POSITIVE);
        Intent picked = new Intent();
        // The first file creates the ClipData and the others are added, as a multi-select picker
        // returns them.
        picked.setClipData(new ClipData("images", new String[]{"image/jpeg"}, new ClipData.Item(files[0])));
        for (int i = 1; i < files.length; i++) picked.getClipData().addItem(new ClipData.Item(files[i]));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, picked);
        TestApp.idle();
    }

    /** A file of this size as a picker hands it back: a content Uri of the picking app's provider. */
    private static Uri shared(Context context, String name, long size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The length is set, not written, so even 31 MiB costs no write of content.
            out.setLength(size);
        }
        Uri uri = Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + name);
        // Registered on each call; the provider answers the name and size queries for every picked
        // Uri.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        // Each read opens a new stream, so it sees whatever the file holds at that moment.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The picking app's provider, as far as the app asks it: a picked file's name and size (its bytes are registered with the resolver). */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "org.example.files";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri's last segment is the file's name in the cache directory, as shared() builds
            // it.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // One row with the name and the file's length at query time.
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The chat's row at this adapter position (0 is the newest), scrolled into view. */
    private static View row(RecyclerView messages, int position) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the holder before it is
        // looked up.
        messages.scrollToPosition(position);
        TestApp.idle();
        return messages.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap (touch down and up) on the first row of the Bookings list that shows this text. */
    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rv_consultations);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.find(row, text) == null) continue;
            // A down and an up 50 ms apart at the row's centre, dispatched to the list so it
            // handles them as a tap on that row.
            long t = SystemClock.uptimeMillis();
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            TestApp.idle();
            return;
        }
        // Only rows currently laid out are searched; no match fails the test.
        throw new AssertionError("No row shows " + text);
    }

    /** Connects Dr. Nimal Silva's side of the chat (the doctor's app) to the chat socket and joins room 301. */
    private void connectDoctor() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives the doctor a connection of its own, apart from the app's socket in the
        // same process.
        options.forceNew = true;
        // The server authenticates the doctor's side by user type "1", the doctor's id and a chat
        // token issued for that id.
        options.auth = Map.of("user_type", "1", "user_id", String.valueOf(NIMAL), "token", server.doctorChatToken(NIMAL));
        doctor = IO.socket(server.getBaseUrl(), options);
        for (String event : new String[]{"chat message", "deliver status", "read status", "typing status", "cancel status"}) {
            // Each event is queued with its name so heard() can skip the ones it is not waiting
            // for.
            doctor.on(event, args -> doctorHeard.add(new Object[]{event, args[0]}));
        }
        doctor.connect();
        TestApp.waitFor(doctor::connected);
        // Joining room-301 is what lets the doctor's side hear the patient's events for that
        // visit.
        doctor.emit("join", "room-301");
    }

    /** The next event of this name the doctor's side received (others before it are passed over), as a map. */
    private Map<String, Object> heard(String event) throws Exception {
        // Up to 100 polls of 100 ms, about 10 s, each after running the app's pending work; events
        // of other names are dropped on the way.
        for (int i = 0; i < 100; i++) {
            TestApp.idle();
            Object[] next = doctorHeard.poll(100, TimeUnit.MILLISECONDS);
            // The JSON is parsed by Gson into a Map, where numbers become doubles, which is why
            // callers read them through Number.
            if (next != null && next[0].equals(event)) return new Gson().fromJson(next[1].toString(), Map.class);
        }
        throw new AssertionError("The doctor heard no " + event);
    }

    /** The doctor's side sends an event, and the app shows what it does. */
    private void doctorSays(String event, JSONObject data) {
        doctor.emit(event, data);
        // Three idles let the app run the socket callback and the UI work it posts.
        for (int i = 0; i < 3; i++) TestApp.idle();
    }

    private static JSONObject status(JsonObject message) throws Exception {
        // The status names the message up to which the doctor's side has delivered or read.
        return new JSONObject().put("last_message_id", message.get("id").getAsInt()).put("user_id", NIMAL)
                .put("room_id", 301).put("room", "room-301").put("user_type", 1);
    }

    /** The delivered or read tick of the newest outgoing text. */
    private static ImageView statusIcon(Activity chat) {
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        // Position 0 is the newest message, the patient's last sent text.
        return messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.outgoing_message_status);
    }

    /**
     * Signs Ann in and starts the app (its first start; the configuration then starts the chat socket's service),
     * connects the chat socket as the system's network callback does, and opens the Bookings tab.
     */
    private Activity bookings() throws Exception {
        TestApp.signIn(server, ANN);
        TestApp.launch();
        // The first start leads on to the navigation screen, which the test follows.
        Activity screen = TestApp.follow();
        assertTrue(screen instanceof NavigationActivity);
        TestApp.reportNetwork();
        TestApp.waitFor(() -> SocketService.getSocket() != null && SocketService.getSocket().connected());
        // The Bookings tab is picked by its label on the bottom menu.
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.bookings));
        RecyclerView list = screen.findViewById(R.id.rv_consultations);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    @Test
    public void leavingAVisitsRemindersWhileOfflineClosesTheScreen() throws Exception {
        openChat("Dr. Nimal Silva");
        TestApp.click(TestApp.top().findViewById(R.id.ib_info));
        RecyclerView visits = TestApp.follow().findViewById(R.id.rv_vists);
        TestApp.waitFor(() -> visits.getChildCount() == 2);
        TestApp.click(visits.getChildAt(1));
        Activity reminders = TestApp.follow();
        TestApp.waitFor(() -> !reminders.findViewById(R.id.stc_follow_up_visit).isEnabled());

        ConnectivityManager cm = (ConnectivityManager) reminders.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline when leaving the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.click(reminders.findViewById(R.id.iv_home_back));
        assertTrue(reminders.isFinishing());
    }

    @Test
    public void aVisitStartedLineShowsItsTwelveHourTimeOnADeviceInAnotherLanguage() throws Exception {
        // The defaults are process-wide, so they are restored in finally for the tests that
        // follow.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(Locale.FRANCE);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            HolderMessagesActivity chat = openChat("Dr. Nimal Silva");
            String text = TestApp.visibleText(row(chat.findViewById(R.id.messagesList), 10));
            // The visit started at 09:00 UTC, 18:00 in Tokyo.
            assertTrue(text, text.startsWith("Visit started 06:00:00 "));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aVisitThatEndedLateYesterdayIsNotLabelledToday() {
        // The time is set to 00:00 today and moved back one minute, so it falls in the 23:59
        // minute of yesterday; seconds keep their current value.
        Calendar lateYesterday = Calendar.getInstance();
        lateYesterday.set(Calendar.HOUR_OF_DAY, 0);
        lateYesterday.set(Calendar.MINUTE, 0);
        lateYesterday.add(Calendar.MINUTE, -1);
        String label = TimeUtils.getUserFriendlyTime(lateYesterday.getTimeInMillis());
        assertFalse(label, label.startsWith("Today"));
    }
}
