/*
 * An abstract chat screen that rebuilds a message list from the repository's chat history and
 * keeps it current from socket events. Each history record becomes a Message with text, an image,
 * a document or a media URL, and is prepended to messagesAdapter; image and document URLs are
 * Base64-encoded JSON requests appended to a CDN base. The sender's own text, image and document
 * messages are tracked in notReadMessages until delivery and read events move them to states 1 and
 * 2. onResume reloads the history and registers an FCM callback that forwards read receipts over
 * the socket, and onPause and onDestroy undo that registration. A subclass must assign
 * messagesAdapter before onStart and should call changeSenderId before the first load.
 */
package com.developer.odoc.chatkit.activties;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.chatkit.models.ChatConsultation;
import com.developer.odoc.chatkit.models.IncomingMsg;
import com.developer.odoc.chatkit.models.Message;
import com.developer.odoc.chatkit.models.MessageData;
import com.developer.odoc.chatkit.models.ReadDeliveredMessage;
import com.developer.odoc.chatkit.models.User;
import com.developer.odoc.chatkit.utils.AppUtils;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.services.FCMMessagingService;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import life.odoc.logger.Log;

import okhttp3.OkHttpClient;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import util.FileManager;

public abstract class ThreadActivity extends AppCompatActivity
        implements MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener,
        DateFormatter.Formatter {

    private static final String TAG = "ThreadActivity";
    private static final int HTTP_TIMEOUT = 120; //in seconds;
    /**
     * Base prefix for every media URL built here; a Base64 string or a decoded file path is
     * appended to it.
     */
    private static final String CLOUD_FRONT_URL = "https://media-cdn.example/";
    /**
     * Bucket named in the JSON request for chat images and documents; the static bucket below is
     * passed to FileManager for message types 5, 6 and 7.
     */
    private static final String GEN3_BUCKET = "prod-chat-bucket";
    private static final String GEN3_STATIC_BUCKET = "static-live-bucket";

    /**
     * Gson target types are built once and reused by the socket listeners.
     */
    private static final Type INCOMING_MSG_TYPE = new TypeToken<IncomingMsg>() {}.getType();
    private static final Type READ_DELIVERED_MSG_TYPE = new TypeToken<ReadDeliveredMessage>() {}.getType();

    /**
     * Must be assigned by the subclass before onStart, which installs this activity as its
     * date-header formatter; the methods here use it without a null check.
     */
    protected MessagesListAdapter<Message> messagesAdapter;
    /**
     * Set in onCreateOptionsMenu, so onSelectionChanged depends on the options menu having been
     * created first.
     */
    private Menu menu;
    private int selectionCount;
    /**
     * Stored as strings but parsed with Integer.parseInt at each use, so they must stay numeric;
     * both start at "0" until changeSenderId runs.
     */
    protected String senderId = "0";
    protected String doctorId = "0";
    protected int roomId = 0;
    protected String room;
    private RoomRepository roomRepository = RoomRepository.getInstance();
    /**
     * True from onResume until onPause or onDestroy; while false, live messages and forwarded read
     * receipts are dropped.
     */
    private boolean isActivityVisible = false;
    protected ImageLoader imageLoader;
    private Picasso picasso;

    /**
     * Holds the sender's own messages of types 1, 2 and 14 whose read state was not 2 when loaded,
     * keyed by message id; the delivery and read listeners walk this map to refresh adapter rows.
     */
    protected HashMap<String, Message> notReadMessages = new HashMap<>();
    /**
     * Holds every history record from the last load, across all consultations and before the
     * sender filter; only its last entry is used, to pick the id for the read receipt.
     */
    private final List<MessageData> messageDataList = new ArrayList<>();
    /**
     * Holds the last consultation seen in the most recent history load, and live messages are
     * attached to it; it stays null until a load returns at least one consultation.
     */
    private ChatConsultation lastCaughtChatConsultation;


    /**
     * Derives a client from the app-wide OkHttpClient with newBuilder, so it shares that client's
     * pool and dispatcher apart from the overrides. It also builds a Picasso owned by this
     * activity, which onDestroy shuts down. It registers the FCM read-receipt callback, which
     * onResume registers again and onPause clears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All loads share one client and Picasso instance, with 120-second connect, read and
        // write timeouts and retry on connection failure.
        OkHttpClient client = com.developer.odoc.AppController.getInstance().getHttpClient().newBuilder()
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        picasso = new Picasso.Builder(ThreadActivity.this)
                .downloader(new OkHttp3Downloader(client))
                .build();
        // Ignores the payload argument and shows the placeholder drawable until Picasso has loaded
        // the URL into the view.
        imageLoader = (imageView, url, payload) -> {
            picasso.load(url).placeholder(R.drawable.image_placeholder).into(imageView);
        };
        FCMMessagingService.deliveryStatusUpdateListener(callback);
    }

    /**
     * Installs format(Date) for date headers here, so messagesAdapter must already exist when the
     * activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.messagesAdapter.setDateHeadersFormatter(this);
    }

    /**
     * Keeps the menu for onSelectionChanged and calls it with 0, so delete and copy start hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        this.onSelectionChanged(0);
        return true;
    }

    /**
     * Sets the identity and room used by later history loads, socket filtering and read receipts.
     * If it has not run by the time onResume triggers loadMessages, the request goes out with room
     * 0 and user 0.
     */
    public void changeSenderId(int senderId, int roomId, String room, int doctorId) {
        this.senderId = String.valueOf(senderId);
        this.roomId = roomId;
        this.room = room;
        this.doctorId = String.valueOf(doctorId);
    }

    /**
     * Delete calls only the adapter, and nothing is sent to the repository or socket. Copy puts
     * the selected messages' text on the clipboard through getMessageStringFormatter, then shows a
     * toast. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                this.messagesAdapter.deleteSelectedMessages();
                break;
            case R.id.action_copy:
                this.messagesAdapter.copySelectedMessagesText(this, getMessageStringFormatter(), true);
                AppUtils.showToast(this, R.string.copied_message, true);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * While a selection is active, back clears it instead of leaving; onSelectionChanged keeps
     * selectionCount in step.
     */
    @Override
    public void onBackPressed() {
        if (selectionCount == 0) {
            super.onBackPressed();
        } else {
            messagesAdapter.unselectAllItems();
        }
    }

    /**
     * Left empty because loadMessages fetches the whole history in one request, so there is no
     * further page to fetch.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    /**
     * Records the count for onBackPressed and shows the delete and copy actions only while at
     * least one message is selected.
     */
    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
        menu.findItem(R.id.action_delete).setVisible(count > 0);
        menu.findItem(R.id.action_copy).setVisible(count > 0);
    }

    /**
     * Requests the full history for roomId and the sender, rebuilds both collections, and prepends
     * each kept record to the adapter. A read receipt for the last record follows. Errors and
     * failures are ignored, and nothing happens when the network check fails.
     */
    protected void loadMessages() {
        //load messages api
        if (CommonFunctions.isNetworkAvailable(this)) {
            roomRepository.getChatHistory(new Repository.Callback<List<ChatConsultation>>() {
                @Override
                public void onSuccess(List<ChatConsultation> data) {
                    if(data!=null){
                        // Both collections are cleared only when the result is non-null, so a null
                        // response leaves the previous state in place.
                        notReadMessages.clear();
                        messageDataList.clear();
                        for (int i = 0; i < data.size(); i++) {
                            ChatConsultation chatConsultation = data.get(i);
                            // This is overwritten on each pass, so after the loop it holds the
                            // last consultation in the list.
                            lastCaughtChatConsultation = chatConsultation;
                            List<MessageData> chats = chatConsultation.getChats();
                            for (int j = 0; j < chats.size(); j++) {
                                MessageData messageData = chats.get(j);
                                // Each record is added before the filter below, so records between
                                // other users still count when the last id is picked.
                                messageDataList.add(messageData);
                                // Example: with senderId "12", a record from 12 or to 12 is kept,
                                // one from 0 to 0 is kept, and one from 5 to 9 is skipped.
                                if (messageData.getFrom() == Integer.parseInt(senderId)) {
                                    addChatMessages(messageData, chatConsultation);
                                } else if (messageData.getTo() == Integer.parseInt(senderId)) {
                                    addChatMessages(messageData, chatConsultation);
                                } else if (messageData.getTo() == 0 && messageData.getFrom() == 0) {
                                    addChatMessages(messageData, chatConsultation);
                                }
                            }
                        }
                        // Uses the last record in list order, whether it was kept or not; an id of
                        // 0 sends nothing.
                        if (!messageDataList.isEmpty()) {
                            MessageData messageData = messageDataList.get(messageDataList.size() - 1);
                            if (messageData.getId() != 0) {
                                updateReadStatus(messageData.getId());
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {}

                @Override
                public void onFail(String errorMessage) {}
            }, roomId, Integer.parseInt(senderId));
        }
    }

    /**
     * Converts one history record into a Message whose author is a User carrying only the id, then
     * prepends it to the adapter. The message type decides how text and URLs are filled.
     */
    private void addChatMessages(MessageData messageData, ChatConsultation chatConsultation) {
        User user = new User(String.valueOf(messageData.getFrom()), "", null, false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        // A timestamp that does not match the UTC pattern is printed and leaves date null, whereas
        // the live path falls back to the current time.
        try {
            date = sdf.parse(messageData.getCreatedAt());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Message message = new Message(String.valueOf(messageData.getId()), user, null, date, messageData.getMessageType(), chatConsultation);
        switch (messageData.getMessageType()) {
            case 1:
                // Text for type 1 is stored Java-escaped, so it is unescaped first; type 14 and
                // the default case keep the raw text.
                message.setText(getDecodedString(messageData.getMessage()));
                // Read state is copied only for the sender's own messages; for other messages the
                // Message keeps whatever default it has.
                if (messageData.getFrom() == Integer.parseInt(senderId)) {
                    message.setIsReadDoctor(messageData.getIs_read_doctor());
                }
                break;
            case 2:
                // Thumbnail request: a JSON object naming the bucket, the image key and a resize
                // into a 400 by 600 box with fit inside, Base64-encoded and appended to the CDN
                // base.
                JSONObject json = new JSONObject();
                try {
                    json.put("bucket", GEN3_BUCKET);
                    json.put("key", messageData.getImagePath());
                    JSONObject edits = new JSONObject();
                    JSONObject resize = new JSONObject();
                    resize.put("width", 400);
                    resize.put("height", 600);
                    resize.put("fit", "inside");
                    edits.put("resize", resize);
                    json.put("edits", edits);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = CLOUD_FRONT_URL + Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
                message.setImage(new Message.Image(url));

                // The same bucket and key without edits gives the full-size image URL.
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("bucket", GEN3_BUCKET);
                    json2.put("key", messageData.getImagePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url2 = CLOUD_FRONT_URL + Base64.encodeToString(json2.toString().getBytes(), Base64.DEFAULT);
                message.setFullImageUrl(url2);
                if (messageData.getFrom() == Integer.parseInt(senderId)) {
                    message.setIsReadDoctor(messageData.getIs_read_doctor());
                }
                break;
            case 14:
                message.setText(messageData.getMessage());

                // A document URL uses the unresized bucket-and-key request, just like the
                // full-size image.
                JSONObject json3 = new JSONObject();
                try {
                    json3.put("bucket", GEN3_BUCKET);
                    json3.put("key", messageData.getImagePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url3 = CLOUD_FRONT_URL + Base64.encodeToString(json3.toString().getBytes(), Base64.DEFAULT);
                message.setDocumentUrl(url3);
                if (messageData.getFrom() == Integer.parseInt(senderId)) {
                    message.setIsReadDoctor(messageData.getIs_read_doctor());
                }
                break;
            case 5:
            case 6:
            case 7:
                // A value that already matches Android's web URL pattern is used as is; anything
                // else goes through FileManager.decodeFileUrl with the static bucket and CDN base.
                // These types never enter notReadMessages.
                message.setText(Patterns.WEB_URL.matcher(messageData.getMessage()).matches() ? messageData.getMessage() : FileManager.decodeFileUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, messageData.getMessage()));
                break;
            default:
                message.setText(messageData.getMessage());
                break;
        }
        // Example: a type-2 message sent by the sender with read state 1 is stored under its id
        // string. One with read state 2 is skipped, and a type-5 message is never stored.
        if (messageData.getFrom() == Integer.parseInt(senderId) && (message.getMessageType() == 1 || message.getMessageType() == 2 || message.getMessageType() == 14)) {
            if (message.getIsReadDoctor() != 2) {
                this.notReadMessages.put(message.getId(), message);
            }
        }
        // Prepends with scrolling. Records arrive in history order, so the last one processed ends
        // up at the adapter's start.
        messagesAdapter.addToStart(message, true);
    }

    /**
     * Handles a new-message socket event on the UI thread, because the handler touches the
     * adapter. args[0] is parsed as an IncomingMsg, filtered, and turned into a Message attached
     * to lastCaughtChatConsultation. Unlike the history path, this path never adds to
     * notReadMessages.
     */
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                JSONObject data = (JSONObject) args[0];
                IncomingMsg msgObj = CustomGson.gson.fromJson(data.toString(), INCOMING_MSG_TYPE);
                // Example: with doctorId "7" and senderId "12", a message from 7, to 7, from 0 to
                // 0, or from 0 to 12 passes; one from 12 to 30 is dropped.
                if (msgObj.getFrom() == Integer.parseInt(doctorId) || msgObj.getTo() == Integer.parseInt(doctorId) || (msgObj.getTo() == 0 && msgObj.getFrom() == 0) || (msgObj.getTo() == Integer.parseInt(senderId) && msgObj.getFrom() == 0)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date;
                    try {
                        // An unparsable time falls back to the current time, so the message can
                        // still be shown.
                        date = sdf.parse(msgObj.getCreatedAt());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        date = Calendar.getInstance().getTime();
                    }

                    Message message = null;
                    User sender = new User(String.valueOf(msgObj.getFrom()), "", null, true);
                    // Any image path makes this an attachment. Type 14 in either messageType or
                    // message_type_id gives a document without the resize edits. Anything else
                    // becomes a type-2 image with a thumbnail and a full-size URL, whatever its
                    // declared type.
                    if (msgObj.getImagePath() != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("bucket", GEN3_BUCKET);
                            json.put("key", msgObj.getImagePath());
                            if (msgObj.getMessageType() != 14 && msgObj.getMessage_type_id() != 14) {
                                JSONObject edits = new JSONObject();
                                JSONObject resize = new JSONObject();
                                resize.put("width", 400);
                                resize.put("height", 600);
                                resize.put("fit", "inside");
                                edits.put("resize", resize);
                                json.put("edits", edits);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String url = CLOUD_FRONT_URL + Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
                        if (msgObj.getMessageType() != 14 && msgObj.getMessage_type_id() != 14) {
                            message = new Message(String.valueOf(msgObj.getId()), sender, msgObj.getMessage(), date, 2, lastCaughtChatConsultation);
                            message.setImage(new Message.Image(url));

                            JSONObject json2 = new JSONObject();
                            try {
                                json2.put("bucket", GEN3_BUCKET);
                                json2.put("key", msgObj.getImagePath());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String url2 = CLOUD_FRONT_URL + Base64.encodeToString(json2.toString().getBytes(), Base64.DEFAULT);
                            message.setFullImageUrl(url2);
                        } else {
                            message = new Message(String.valueOf(msgObj.getId()), sender, msgObj.getMessage(), date, 14, lastCaughtChatConsultation);
                            message.setDocumentUrl(url);
                        }
                    } else {
                        // For user_type 3, a message addressed to the sender keeps its own type.
                        // Any other becomes a message only when its type is 3, 15 or 16; otherwise
                        // message stays null and nothing is shown.
                        if (msgObj.getUser_type() == 3) {
                            if (msgObj.getTo() == Integer.parseInt(senderId)) {
                                message = new Message(String.valueOf(msgObj.getId()), sender, msgObj.getMessage(), date, msgObj.getMessageType(), lastCaughtChatConsultation);
                            } else {
                                if (msgObj.getMessageType() == 3) {
                                    message = new Message(String.valueOf(msgObj.getId()), sender, msgObj.getMessage(), date, 3, lastCaughtChatConsultation);
                                }
                                if (msgObj.getMessageType() == 15) {
                                    message = new Message(String.valueOf(msgObj.getId()), sender, msgObj.getMessage(), date, 15, lastCaughtChatConsultation);
                                }
                                if (msgObj.getMessageType() == 16) {
                                    message = new Message(String.valueOf(msgObj.getId()), sender, msgObj.getMessage(), date, 16, lastCaughtChatConsultation);
                                }
                            }

                        } else if (msgObj.getMessageType() == 5) {
                            // Uses the same web-URL-or-decode rule as the history path for types
                            // 5, 6 and 7.
                            String voiceUrl = Patterns.WEB_URL.matcher(msgObj.getMessage()).matches() ? msgObj.getMessage() : FileManager.decodeFileUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, msgObj.getMessage());
                            message = new Message(String.valueOf(msgObj.getId()), sender, voiceUrl, date, 5, lastCaughtChatConsultation);
                        } else if (msgObj.getMessageType() == 6) {
                            String videoUrl = Patterns.WEB_URL.matcher(msgObj.getMessage()).matches() ? msgObj.getMessage() : FileManager.decodeFileUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, msgObj.getMessage());
                            message = new Message(String.valueOf(msgObj.getId()), sender, videoUrl, date, 6, lastCaughtChatConsultation);
                        } else if (msgObj.getMessageType() == 7) {
                            String pdfURl = Patterns.WEB_URL.matcher(msgObj.getMessage()).matches() ? msgObj.getMessage() : FileManager.decodeFileUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, msgObj.getMessage());
                            message = new Message(String.valueOf(msgObj.getId()), sender, pdfURl, date, 7, lastCaughtChatConsultation);
                        } else {
                            // Every remaining type without an image path is shown as type-1 text
                            // after unescaping.
                            String decodedMessage = getDecodedString(msgObj.getMessage());
                            message = new Message(String.valueOf(msgObj.getId()), sender, decodedMessage, date, 1, lastCaughtChatConsultation);
                        }
                    }
                    // Messages are skipped while the screen is hidden; onResume clears the adapter
                    // and reloads the history when the network is up.
                    if (message != null && isActivityVisible) {
                        // The sender's own image and document messages are not added from the
                        // socket; the sender's text and other types are.
                        if (!(senderId.equals(String.valueOf(msgObj.getFrom())) && (message.getMessageType() == 2 || message.getMessageType() == 14))) {
                            messagesAdapter.addToStart(message, true);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles a delivery event: every tracked message still at state 0 moves to 1 and its row is
     * refreshed, while messages at 1 or 2 are left alone. Replacing the value of an existing key
     * is not a structural change to a HashMap, so the loop is not interrupted. Any exception,
     * including a cast failure on args[0], is logged and dropped.
     */
    public Emitter.Listener deliveryStatusMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    ReadDeliveredMessage deliveryStatus = new Gson().fromJson(data.toString(), READ_DELIVERED_MSG_TYPE);
                    for (Map.Entry<String, Message> item : notReadMessages.entrySet()) {
                        if (item.getValue().getIsReadDoctor() == 0) {
                            Message msg = item.getValue();
                            msg.setIsReadDoctor(1);
                            notReadMessages.put(item.getKey(), msg);
                            messagesAdapter.update(item.getKey(), msg);
                        }
                    }
                } catch (Exception ex) {
                    Log.debug(TAG, ex.toString());
                }
            });
        }
    };

    /**
     * Handles a read event: every tracked message not yet at state 2 moves to 2 and its row is
     * refreshed. The entries stay in notReadMessages afterwards and are passed over on later
     * events, because they are already at 2.
     */
    public Emitter.Listener readStatusMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    ReadDeliveredMessage readStatus = new Gson().fromJson(data.toString(), READ_DELIVERED_MSG_TYPE);
                    for (Map.Entry<String, Message> item : notReadMessages.entrySet()) {
                        if (item.getValue().getIsReadDoctor() != 2) {
                            Message msg = item.getValue();
                            msg.setIsReadDoctor(2);
                            notReadMessages.put(item.getKey(), msg);
                            messagesAdapter.update(item.getKey(), msg);
                        }
                    }
                } catch (Exception ex) {
                    Log.debug(TAG, ex.toString());
                }
            });
        }
    };

    /**
     * Builds the copied text as name, text and time in the form "name: text (time)". The time is
     * written as abbreviated month, day, weekday, "at" and a 12-hour clock with AM or PM, and a
     * message without text shows [attachment].
     */
    private MessagesListAdapter.Formatter<Message> getMessageStringFormatter() {
        return message -> {
            String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", java.util.Locale.getDefault())
                    .format(message.getCreatedAt());

            String text = message.getText();
            if (text == null) text = "[attachment]";

            return String.format(Locale.getDefault(), "%s: %s (%s)",
                    message.getUser().getName(), text, createdAt);
        };
    }

    /**
     * This round-trips through Date.toString(), parsing it with the English locale. If that parse
     * fails, the header shows the current time's toString() instead. The output pattern is
     * abbreviated month, day and four-digit year.
     */
    @Override
    public String format(Date date) {
        String newDate;
        SimpleDateFormat dt = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
        try {
            Date mydate = dt.parse(date.toString());
            SimpleDateFormat dt1 = new SimpleDateFormat("MMM dd, yyyy");
            newDate = dt1.format(mydate);
        } catch (Exception ex) {
            ex.printStackTrace();
            newDate = String.valueOf(Calendar.getInstance().getTime());
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(newDate);
        ForegroundColorSpan cs = new ForegroundColorSpan(Color.rgb(0, 0, 0));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        ssb.setSpan(cs, 0, newDate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(bss, 0, newDate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb.toString();
    }

    /**
     * Marks the screen visible, then clears the adapter and reloads the full history when
     * connected, so a resume rebuilds the list rather than adding records a second time. It also
     * re-registers the FCM callback that onPause cleared. Exceptions from any step are logged and
     * swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            isActivityVisible = true;
            if (isNetworkAvailable()) {
                messagesAdapter.clear();
                loadMessages();
            }
            FCMMessagingService.deliveryStatusUpdateListener(callback);
        } catch (Exception ex) {
            Log.debug(TAG, ex.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
        try {
            FCMMessagingService.deliveryStatusUpdateListener(null);
        } catch (Exception ex) {
            Log.debug(TAG, ex.toString());
        }
    }

    /**
     * Also shuts down the activity's own Picasso instance; the app-wide OkHttp client it was
     * derived from is not touched here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityVisible = false;
        if (picasso != null) {
            picasso.shutdown();
        }
        try {
            FCMMessagingService.deliveryStatusUpdateListener(null);
        } catch (Exception ex) {
            Log.debug(TAG, ex.toString());
        }
    }

    /**
     * Forwards JSON from FCMMessagingService unchanged as a "read status" socket event, but only
     * while the screen is visible and SocketService has a socket. Errors and failures are ignored.
     */
    private Repository.Callback<JSONObject> callback = new Repository.Callback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            if (isActivityVisible){
                if(SocketService.getSocket()!=null){
                    SocketService.getSocket().emit("read status", json);
                }
            }
        }

        @Override
        public void onError(Exception ex) {

        }

        @Override
        public void onFail(String errorMessage) {

        }
    };

    /**
     * Sends a read receipt for the given last message id with the sender, room id, room name and a
     * fixed user_type of 2. A JSON error is printed and the object built so far is still emitted;
     * with no socket, nothing is sent.
     */
    private void updateReadStatus(int msgId) {
        JSONObject json = new JSONObject();
        try {
            json.put("last_message_id", msgId);
            json.put("user_id", Integer.parseInt(senderId));
            json.put("room_id", roomId);
            json.put("room", room);
            json.put("user_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(SocketService.getSocket()!=null){
            SocketService.getSocket().emit("read status", json);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Turns Java escape sequences in stored text into real characters; for example, a backslash
     * followed by n becomes a line break. Null input stays null.
     */
    private String getDecodedString(String message) {
        return StringEscapeUtils.unescapeJava(message);
    }

}
