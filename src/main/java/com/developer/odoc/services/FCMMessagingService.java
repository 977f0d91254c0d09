/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its data keys. A payload
 * carrying "r", "iv" and "uu" is handed to CallKit as an incoming call. Any other payload first
 * triggers a local FORCE_POLL_REQUEST_ACTION broadcast, then goes either to CleverTap's renderer
 * or to the app's own handling. That handling can show an article notification with a downloaded
 * image, show a chat notification and report delivery over the socket or the room repository, or
 * set the launcher badge. Two static listeners, set from elsewhere and shared by every service
 * instance, decide whether chat notifications appear and who hears about delivery.
 */
package com.developer.odoc.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.developer.odoc.AppController;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.SocketService;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import life.odoc.callkit.CallKit;
import life.odoc.logger.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMMsgService";

    /**
     * Delivery listener. While it is set, chat pushes show no system notification, and on the
     * socket path it is told in preference to unreadCallback. It is static, so it outlives any one
     * service instance and stays until it is replaced.
     */
    private static Repository.Callback<JSONObject> callback;

    private static final String ADMIN_CHANNEL_ID = "odoc_admin_channel";
    private static final String CLEVER_TAP_CHANNEL_ID = "odoc_comms_channel";
    private static final String NOTIFICATIONS_ADMIN_CONTENT_CHANNEL_NAME = "odoc_content";
    private static final String NOTIFICATIONS_ADMIN_CONTENT_CHANNEL_DESCRIPTION = "odoc_content_description";
    private static final String NOTIFICATIONS_CLEVER_TAP__CONTENT_CHANNEL_NAME = "odoc_comms_content";
    private static final String NOTIFICATIONS_CLEVER_TAP__CONTENT_CHANNEL_DESCRIPTION = "odoc_comms_content_description";

    private static final String NOTIFICATIONS_CONTENT_TYPE = "content_type";
    private static final String NOTIFICATIONS_ARTICLE = "article";
    private static final String NOTIFICATIONS_CONTENT_DATA = "content_data";
    private static final String NOTIFICATIONS_ARTICLE_TEXT = "article_text";
    private static final String NOTIFICATIONS_ARTICLE_TITLE = "article_title";
    private static final String NOTIFICATIONS_SUMMARY_TEXT = "summary_text";
    private static final String NOTIFICATIONS_IMAGE_URL = "image_url";

    /**
     * Assigned on each non-call message before setupChannels reads it. It stays null if only call
     * pushes have arrived.
     */
    private NotificationManager notificationManager;

    private static final String TYPE_NOTIFICATION_COUNT = "notificationUnreadCount";
    private static final String PROP_TYPE = "type";
    private static final String PROP_UNREAD_COUNT = "unreadCount";

    /**
     * Secondary delivery listener. On the socket path it is told only when callback is null; on
     * the repository path it is always told.
     */
    private static Repository.Callback<JSONObject> unreadCallback;

    /**
     * Keeps a single listener, so a later registration replaces the earlier one. Passing null lets
     * chat pushes show system notifications again.
     */
    public static void deliveryStatusUpdateListener(Repository.Callback<JSONObject> callback) {
        FCMMessagingService.callback = callback;
    }

    public static void unreadCountListener(Repository.Callback<JSONObject> unreadCallback) {
        FCMMessagingService.unreadCallback = unreadCallback;
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A call push is recognised only by the presence of all three keys; their values are not
        // checked here.
        boolean isVoip = remoteMessage.getData().containsKey("r") && remoteMessage.getData().containsKey("iv") && remoteMessage.getData().containsKey("uu");


        if (isVoip) {
            String callerName = remoteMessage.getData().get("n");
            String room = remoteMessage.getData().get("r");
            String ri = remoteMessage.getData().get("ri");
            String uuid = remoteMessage.getData().get("uu");
            // Only the exact string "1" marks a video call. Any other value, or a missing one,
            // means audio.
            boolean isVideoCall = Objects.equals(remoteMessage.getData().get("iv"), "1");
            // When the push starts the process, CallKit may not be set up yet. It is initialised
            // only if a stored patient has a non-zero user id; otherwise the second null check
            // drops the call without notice.
            if (CallKit.getInstance() == null) {
                PatientCreateResponse getPatient = AppController.getInstance().getPatient();
                if (getPatient != null && getPatient.getUser().getId() != 0) {
                    CallKit.init(AppController.getInstance(), false, "https://chat.example/");
                }
            }
            if (CallKit.getInstance() == null) {
                return;
            }
            // ri must hold a decimal integer here. The socket, token and patient id are read from
            // their shared holders at the moment of the call.
            CallKit.getInstance().notifyCall(callerName, room, Integer.parseInt(ri), uuid, isVideoCall, SocketService.getSocket(), RoomRepository.getInstance().getGen3Token(),
                    CommonFunctions.getPatientDetail(getApplicationContext()).getUser().getId());
        } else {
            Log.debug(TAG, "Incoming Firebase Message:" + remoteMessage.toString());
            // Force Chat Handling
            Intent intent = new Intent("FORCE_POLL_REQUEST_ACTION");
            // Sent for every non-call push before any parsing, so listeners poll for new messages
            // even when the payload turns out empty or malformed.
            LocalBroadcastManager.getInstance(FCMMessagingService.this).sendBroadcast(intent);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from API 26. Creating them again on every message does not reset
            // settings the user changed on an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupChannels();
            }

            // Catching Throwable keeps any failure below from escaping onMessageReceived; the log
            // line omits the cause.
            try {
                if (remoteMessage.getData().size() > 0) {

                    // CleverTap inspects a Bundle, so the string map is copied entry by entry.
                    Bundle data = new Bundle();
                    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                        data.putString(entry.getKey(), entry.getValue());
                    }
                    CleverTapAPI.NotificationInfo notificationInfo = CleverTapAPI.getNotificationInfo(data);
                    // Pushes owned by CleverTap are rendered by its SDK and skip all the app
                    // handling below, including the badge count.
                    if(notificationInfo.fromCleverTap) {
                        CleverTapAPI.createNotification(getApplicationContext(), data);
                    } else {
                        try {
                            Map<String, String> params = remoteMessage.getData();
                            JSONObject jSonObject = new JSONObject(params);
                            Log.debug(TAG, jSonObject.toString());
                            // An article needs content_type "article" plus article_text and
                            // summary_text. content_data, image_url and article_title are then
                            // read with getString, which throws if any is absent. That exception
                            // drops the article and also skips the chat handling below, since both
                            // share one try.
                            if (jSonObject.has(NOTIFICATIONS_CONTENT_TYPE)) {
                                if (jSonObject.getString(NOTIFICATIONS_CONTENT_TYPE).equals(NOTIFICATIONS_ARTICLE)) {
                                    if (jSonObject.has(NOTIFICATIONS_ARTICLE_TEXT) && jSonObject.has(NOTIFICATIONS_SUMMARY_TEXT)) {
                                        String url2Launch = jSonObject.getString(NOTIFICATIONS_CONTENT_DATA);
                                        String bigImageUrl = jSonObject.getString(NOTIFICATIONS_IMAGE_URL);
                                        String title = jSonObject.getString(NOTIFICATIONS_ARTICLE_TITLE);
                                        String bigText = jSonObject.getString(NOTIFICATIONS_ARTICLE_TEXT);
                                        String summaryText = jSonObject.getString(NOTIFICATIONS_SUMMARY_TEXT);
                                        showRichNotificationForArticle(url2Launch, bigImageUrl, bigText, title, summaryText);
                                    }
                                }
                            }
                            // A chat message is marked by "mi". "mt" is read only so that its
                            // absence throws; a missing r, ri, title or body does the same, and
                            // the message is then skipped.
                            if (jSonObject.has("mi")) {
                                try {
                                    String mi = jSonObject.getString("mi");
                                    jSonObject.getString("mt");
                                    String r = jSonObject.getString("r");
                                    String ri = jSonObject.getString("ri");
                                    String title = jSonObject.getString("title");
                                    String body = jSonObject.getString("body");
                                    // The body is unescaped first, so a literal backslash followed
                                    // by n in the payload becomes a line break.
                                    if (callback == null)
                                        showGeneralNotification(title, getDecodedString(body));
                                    // Delivery is reported whether or not a notification was
                                    // shown, with the stored patient's id as the receiving user.
                                    updateDeliveryStatus(mi, String.valueOf(CommonFunctions.getPatientDetail(this).getUser().getId()), ri, r);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The badge path runs even after the JSON handling above failed. For
                        // example, type notificationUnreadCount with unreadCount "5" sets the
                        // launcher badge to 5.
                        if (remoteMessage.getData() != null
                                && TYPE_NOTIFICATION_COUNT.equals(remoteMessage.getData().get(PROP_TYPE))) {
                            try {
                                int unreadCount = Integer.parseInt(remoteMessage.getData().get(PROP_UNREAD_COUNT));
                                ShortcutBadger.applyCount(this, unreadCount);
                            }catch (NumberFormatException nfe) {
                                Log.error(TAG, "Failed to parse notificationUnreadCount message data", nfe);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Log.error(TAG, "Error parsing FCM message");
            }
        }

    }

    /**
     * Builds a custom-layout notification for an article. The image is fetched on the calling
     * thread, and both layouts switch between an image variant and a text-only variant depending
     * on whether a bitmap came back. A tap opens url2Launch, or brings NavigationActivity forward
     * when the URL is blank.
     */
    private void showRichNotificationForArticle(String url2Launch, String bigImageUrl, String bigText, String title, String summaryText) {
        Bitmap remote_picture = getBitmapFromUrl(bigImageUrl);
        RemoteViews expandedView = new RemoteViews(getPackageName(),
                R.layout.notification_expanded);
        expandedView.setTextViewText(R.id.notification_expanded_content_title, title);
        expandedView.setTextViewText(R.id.notification_expanded_content_text, bigText);
        // A failed or undecodable download yields null, so the image container is emptied rather
        // than left without a picture.
        if(remote_picture == null) {
            //remove the picture container view
            expandedView.removeAllViews(R.id.notification_info);
        } else {
            expandedView.setImageViewBitmap(R.id.notification_expanded_icon, remote_picture);
        }

        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.notification_collapsed);
        // The collapsed layout holds both variants. The unused one is removed, so only the
        // matching title and text views remain.
        if(remote_picture == null) {
            collapsedView.removeAllViews(R.id.notification_collapsed_with_icon_layout);
            collapsedView.setTextViewText(R.id.notification_collapsed_without_icon_layout_content_title, title);
            collapsedView.setTextViewText(R.id.notification_collapsed_without_icon_layout_content_text, summaryText);
        } else {
            collapsedView.removeAllViews(R.id.notification_collapsed_without_icon_layout);
            collapsedView.setTextViewText(R.id.notification_collapsed_content_title, title);
            collapsedView.setTextViewText(R.id.notification_collapsed_content_text, summaryText);
            collapsedView.setImageViewBitmap(R.id.notification_collapsed_icon, remote_picture);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(getResources().getColor(R.color.colorStartupGuideBackground))
                .setContentText(bigText)
                .setAutoCancel(true)
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        // The custom views already carry the title. Setting it on the builder too is skipped for
        // null or blank titles.
        if (title != null && !title.trim().isEmpty()) {
            notificationBuilder.setContentTitle(title);
        }


        PendingIntent pi;

        // Both intents use request code 0, so an identical earlier PendingIntent is reused. Each
        // URL differs by its data and gets its own, and FLAG_ONE_SHOT lets it fire only once.
        if (url2Launch == null || url2Launch.trim().isEmpty()) {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            pi = PendingIntent.getActivity(this, 0, intent, 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url2Launch));
            pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        notificationBuilder.setContentIntent(pi);

        NotificationManager nmg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A new id per call keeps each notification separate instead of replacing the previous
        // one.
        if (nmg != null)
            nmg.notify(getNotificationId(), notificationBuilder.build());
    }

    /**
     * Plain title-and-body notification on the admin channel. Its tap brings an existing
     * NavigationActivity to the front instead of stacking a new one.
     */
    private void showGeneralNotification(String title, String message) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setColor(getResources().getColor(R.color.colorStartupGuideBackground))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        PendingIntent pi;
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        pi = PendingIntent.getActivity(this, 0, intent, 0);

        notificationBuilder.setContentIntent(pi);

        NotificationManager nmg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nmg != null)
            nmg.notify(getNotificationId(), notificationBuilder.build());
    }

    /**
     * Increments a counter stored under notificationID in the oDocTemporyData preferences and
     * returns it. With nothing stored, the default -1 gives 0, then 1, 2 and so on, across process
     * restarts.
     */
    public int getNotificationId() {
        SharedPreferences tempOdocData = getSharedPreferences("oDocTemporyData", MODE_PRIVATE);
        int notificationID = tempOdocData.getInt("notificationID", -1);
        notificationID += 1;
        SharedPreferences.Editor tempDataEditor = getSharedPreferences("oDocTemporyData", MODE_PRIVATE).edit();
        tempDataEditor.putInt("notificationID", notificationID);
        tempDataEditor.apply();
        return notificationID;
    }

    /**
     * Downloads and decodes an image on the calling thread, with the connection instrumented for
     * Firebase Performance. It returns null for a malformed or null URL, any I/O error, or data
     * BitmapFactory cannot decode. The finally block disconnects whenever a connection was opened,
     * including after the early return.
     */
    public Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            URL urlConnection = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlConnection.openConnection());
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Creates the admin channel at high importance, which both notification builders in this class
     * post to, and the CLEVER_TAP_CHANNEL_ID channel at low importance. notificationManager must
     * be assigned first, or neither channel is created.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {

        NotificationChannel adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID,
                NOTIFICATIONS_ADMIN_CONTENT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(NOTIFICATIONS_ADMIN_CONTENT_CHANNEL_DESCRIPTION);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }


        NotificationChannel cleverTapChannel = new NotificationChannel(CLEVER_TAP_CHANNEL_ID,
                NOTIFICATIONS_CLEVER_TAP__CONTENT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);
        cleverTapChannel.setDescription(NOTIFICATIONS_CLEVER_TAP__CONTENT_CHANNEL_DESCRIPTION);
        cleverTapChannel.enableLights(true);
        cleverTapChannel.setLightColor(Color.RED);
        cleverTapChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(cleverTapChannel);
        }

    }

    /**
     * Called when a new push token is issued; stores it in the app controller.
     *
     * @param s new token
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.debug(TAG, "Token Refreshed: " + s);
        AppController.getInstance().setPushToken(s);
    }

    /**
     * Builds the delivery report for one message, with user_type fixed at 2. It emits the report
     * as a "deliver status" socket event when the socket is connected. Otherwise it hands the
     * report to the room repository, and then passes the same JSON to the listeners.
     */
    private void updateDeliveryStatus(String last_message_id, String user_id, String room_id, String room) {

        int userId, lastMessageId;

        JSONObject jsonObject = new JSONObject();
        try {
            lastMessageId = Integer.parseInt(last_message_id);
            userId = Integer.parseInt(user_id);

            jsonObject.put("last_message_id", lastMessageId);
            jsonObject.put("user_id", userId);
            jsonObject.put("room_id", room_id);
            jsonObject.put("room", room);
            jsonObject.put("user_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (last_message_id != null && user_id != null && room_id != null && room != null) {
            if (SocketService.getSocket() != null && SocketService.getSocket().connected()) {
                SocketService.getSocket().emit("deliver status", jsonObject);
                // On the socket path only one listener is told, and callback takes precedence. On
                // the repository path only unreadCallback is told.
                if (callback != null)
                    callback.onSuccess(jsonObject);
                else if (unreadCallback != null) {
                    unreadCallback.onSuccess(jsonObject);
                }
            } else {
                RoomRepository.getInstance().updateDeliveredMessages(jsonObject);
                if (unreadCallback != null)
                    unreadCallback.onSuccess(jsonObject);
            }
        }
    }


    /**
     * Turns Java-style escapes into characters. For example, a backslash followed by u0041 becomes
     * "A".
     */
    private String getDecodedString(String escaped) {
        return StringEscapeUtils.unescapeJava(escaped);
    }

}
