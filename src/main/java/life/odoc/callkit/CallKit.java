/*
 * Coordinates one app-level audio or video call at a time between Android's Telecom framework, a
 * token request made through CallKitRepository, and call-event reporting to a server. The flow
 * depends on direction. notifyCall raises an incoming call with Telecom, and placeCall asks
 * Telecom to place an outgoing one. initializeIncomingCall, initializeOutgoingCall or initiateCall
 * then stores the call parameters in shared fields, and startCall turns them into a Call whose
 * event and state LiveData are observed here. State changes drive the Telecom connection, the
 * ringtone and the audio mode, and each event is serialized to JSON and sent over the socket or,
 * when the socket is down, through the repository. init must run before getInstance, and
 * setConnection should supply a connection before the call reaches RINGING or ONGOING, because
 * those states use it.
 */
package life.odoc.callkit;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import io.socket.client.Socket;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CallKit {
    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static CallKit instance = null;

    /**
     * Event codes are decimal strings; onCallEventChange turns them into the numeric "event_id"
     * with Integer.parseInt.
     */
    public static final String DOCTOR_START_GSM_CALL = "0";
    public static final String DOCTOR_START_CALL = "1";
    public static final String DOCTOR_CUT_THE_CALL = "2";
    public static final String DOCTOR_CONNECTED_TO_ROOM = "3";
    public static final String DOCTOR_TIMEOUT = "4";
    public static final String DOCTOR_CONNECTING = "5";
    public static final String DOCTOR_AUDIO_STREAM_CONNECTED = "6";
    public static final String DOCTOR_VIDEO_STREAM_CONNECTED = "7";
    public static final String USER_GOT_CALL = "8";
    public static final String USER_ANSWERED = "9";
    public static final String USER_REJECTED = "10";
    public static final String USER_END_THE_CALL = "11";
    public static final String USER_CONNECTED_TO_ROOM = "12";
    public static final String USER_AUDIO_STREAM_CONNECTED = "13";
    public static final String USER_VIDEO_STREAM_CONNECTED = "14";
    public static final String USER_TIMEOUT = "15";

    /**
     * 45 * 1000 = 45000 ms, the delay before notifyCall's timer reports USER_TIMEOUT for an
     * unanswered incoming call.
     */
    private static final long CALL_TIMEOUT_INTERVAL = 45 * 1000;
    /**
     * State codes are matched only against Call's state stream in onCallStateChange, so sharing
     * string values with event codes does not mix the two switches.
     */
    public static final String PENDING = "1";
    public static final String FINISHED = "2";
    public static final String RINGING = "3";
    public static final String JOINING = "4";
    public static final String ONGOING = "5";
    public static final String CONNECTING = "6";
    public static final String RECONNECTING = "7";

    private final Application appContext;
    private Call currentCall;
    /**
     * Republishes currentCall on every state or event change, and is set to null once the call
     * completes.
     */
    private MutableLiveData<Call> call;

    private boolean isDoctor;

    /**
     * The method references are created once and kept, so the FINISHED branch can remove exactly
     * the instances that were added.
     */
    private final Observer<String> callEventObserver;
    private final Observer<String> callStateObserver;

    private final TelecomManager telecomManager;
    /**
     * Built from CallKitConnectionService and PHONE_ACCOUNT_HANDLE_ID, and attached to every
     * Telecom request so the system routes calls to that service.
     */
    private final PhoneAccountHandle phoneAccountHandle;

    private final FloatingWidgetService floatingWidgetService;
    private Socket socketClient;
    private String gen3Token;
    public String serverEndpoint;

    private static final String TAG = "CallKit:CallKit";
    private static final String ODOC_CALL_URI_SCHEME = "sip";
    public static final String PHONE_ACCOUNT_HANDLE_ID = "oDoc Call";

    public final AudioHelper audioHelper;
    private final RingtonePlayer ringtonePlayer;

    /**
     * The fields from twilioRoom to isDialogCallEnabled hold the pending call's parameters. Each
     * entry point overwrites them before startCall or the event reporters read them.
     */
    private String twilioRoom;
    private int roomId;
    private String identity;
    private String peerUserName;
    private boolean isVideo;
    private String uuid;
    private boolean incomingCallAccepted = false;
    private boolean isDialogCallEnabled = false;

    /**
     * Created only by notifyCall, and cancelled when the call reaches ONGOING or FINISHED.
     */
    private Timer callTimeoutTimer;

    private CallKitConnection connection;

    /**
     * Static and set only on end events; onCallEventChange reports the gap to callStartTime in
     * whole seconds as the call length.
     */
    private static Date callEndTime;
    private Date callStartTime;
    /**
     * Registers the phone account once per instance, so Telecom knows the connection service
     * before any call is placed or reported.
     */
    private CallKit(Application application, boolean isDoctor, String serverEndpoint){
        appContext = application;
        this.isDoctor = isDoctor;
        this.serverEndpoint = serverEndpoint;

        audioHelper = new AudioHelper(application);
        ringtonePlayer = new RingtonePlayer(application);

        floatingWidgetService = new FloatingWidgetService(application);

        call = new MutableLiveData<>();

        callEventObserver = this::onCallEventChange;
        callStateObserver = this::onCallStateChange;

        telecomManager = (TelecomManager) application.getSystemService(Context.TELECOM_SERVICE);
        ComponentName connectionServiceName =
                new ComponentName(application, CallKitConnectionService.class);
        phoneAccountHandle = new PhoneAccountHandle(connectionServiceName, PHONE_ACCOUNT_HANDLE_ID);

        // From Android O the account is self-managed, which means the app draws its own call UI;
        // older versions register only the video capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telecomManager.registerPhoneAccount(
                    PhoneAccount.builder(phoneAccountHandle, PHONE_ACCOUNT_HANDLE_ID)
                            .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED
                                    | PhoneAccount.CAPABILITY_VIDEO_CALLING)
                            .addSupportedUriScheme(ODOC_CALL_URI_SCHEME)
                            .build());
        } else {
            telecomManager.registerPhoneAccount(
                    PhoneAccount.builder(phoneAccountHandle, PHONE_ACCOUNT_HANDLE_ID)
                            .setCapabilities(PhoneAccount.CAPABILITY_VIDEO_CALLING)
                            .addSupportedUriScheme(ODOC_CALL_URI_SCHEME)
                            .build());
        }

        createCallNotificationChannel();
    }

    /**
     * Replaces any earlier instance, along with its phone-account registration state and current
     * call.
     */
    public static void init(Application app, boolean isDoctor, String serverEndpoint){
        instance = new CallKit(app, isDoctor, serverEndpoint);
    }

    public static CallKit getInstance(){
        return instance;
    }

    public Call getCurrentCall(){
        return this.currentCall;
    }

    /**
     * Records the caller-supplied parameters and the start time, then hands off to startCall with
     * the caller's callback.
     */
    public void initiateCall(
            String roomId,
            int id,
            String identity,
            boolean isVideo,
            String peerName,
            String uuid,
            Socket socketClient,
            boolean isCallAccepted,
            boolean isDialogCall,
            String gen3Token,
            final Callback<Call, Throwable> callback
    ){

        this.twilioRoom = roomId;
        this.roomId = id;
        this.identity = identity;
        this.isVideo = isVideo;
        this.peerUserName = peerName;
        this.uuid = uuid;
        this.incomingCallAccepted = isCallAccepted;
        this.isDialogCallEnabled = isDialogCall;
        this.gen3Token = gen3Token;

        this.socketClient = socketClient;

        callStartTime = Calendar.getInstance().getTime();

        startCall(callback);
    }

    /**
     * Reuses currentCall when its uuid matches the pending uuid. Re-adding the same observer with
     * observeForever is ignored by LiveData, and the callback fires synchronously. Otherwise it
     * fetches a token and builds a new Call.
     */
    void startCall(
            final Callback<Call, Throwable> callback
    ) {
        if (currentCall != null && Objects.equals(currentCall.getUuid(), uuid)) {
            currentCall.getCallEvent().observeForever(callEventObserver);
            currentCall.getCallState().observeForever(callStateObserver);
            callback.onComplete(currentCall);
        } else {
            CallKitRepository repo = CallKitRepository.getInstance();

            // The role string is "doctor" or "patient", depending on the isDoctor flag passed to
            // init.
            repo.obtainTwillioToken(twilioRoom, identity, gen3Token, isDoctor ? "doctor" : "patient", new Callback<String, Throwable>() {
                @Override
                public void onComplete(String result) {
                    // The token callback may arrive off the main thread, and
                    // LiveData.observeForever must be called on the main thread, so Call creation
                    // and observer registration are posted there.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // The call is outgoing on the side that places it: the doctor's app, or
                        // an identity "1_" (initializeOutgoingCall).
                        currentCall = new Call(
                                appContext,
                                twilioRoom,
                                result,
                                isDoctor || identity.startsWith("1_"),
                                peerUserName,
                                isVideo,
                                socketClient,
                                uuid,
                                incomingCallAccepted,
                                isDialogCallEnabled,
                                gen3Token,
                                connection,
                                identity
                        );

                        currentCall.getCallEvent().observeForever(callEventObserver);
                        currentCall.getCallState().observeForever(callStateObserver);

                        callback.onComplete(currentCall);
                    });
                }

                @Override
                public void onError(Throwable error) {
                    // The error is forwarded unchanged; currentCall keeps whatever value it had.
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * Wakes the device if the screen is off, then launches the given activity as the call screen.
     */
    public void showCallView(Class<?> activity){
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        Log.debug(TAG, "Screen on : " + isScreenOn);
        if (!isScreenOn) {
            PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(
                    (PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE), TAG + ":CallWakeLock");

            // The timed acquire releases the screen lock by itself after 10000 ms. The CPU lock is
            // held for 45000 ms, the same span as CALL_TIMEOUT_INTERVAL.
            long releaseTime = 10 * 1000;
            screenWakeLock.acquire(releaseTime);

            PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    TAG + ":CallCpuWakeLock");
            cpuWakeLock.acquire(45 * 1000);
        }

        Log.debug(TAG, "Showing call view");
        Intent callIntent = new Intent(appContext, activity);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
        // context rather than from an activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        appContext.startActivity(callIntent);
    }

    public FloatingWidgetService getFloatingWidgetService(){
        return this.floatingWidgetService;
    }

    /**
     * Accepts only the call currently held, so a stale Call cannot clear a newer one; the call
     * LiveData then reports null.
     */
    void callComplete(Call completedCall) {
        if (currentCall != completedCall) {
            throw new RuntimeException("Mismatching calls");
        }

        currentCall = null;
        call.setValue(null);
        Log.debug(TAG, "Call complete, ready to take new call");
    }

    /**
     * Reacts to Call state changes on the main thread. The call LiveData is republished first, so
     * its observers see the change before any side effects run.
     */
    private void onCallStateChange(String newState) {
        call.setValue(currentCall);

        switch (newState) {
            case PENDING:
                // Saves the audio setup so the FINISHED branch can restore it.
                audioHelper.saveCurrentAudioConfiguration();
                break;
            case RINGING:
                // Only the placing side switches the Telecom connection to dialing and asks for
                // ringback.
                if(currentCall.isOutgoingCall){
                    connection.setDialing();
                    connection.setRingbackRequested(true);
                }
                break;
            case RECONNECTING:
                ringtonePlayer.stop();
                ringtonePlayer.play(2);
                break;
            case ONGOING:
                // Cancelling here stops notifyCall's 45-second timeout from firing on a call that
                // was answered.
                if(callTimeoutTimer != null){
                    callTimeoutTimer.cancel();
                }
                connection.setActive();
                connection.setRingbackRequested(false);
                ringtonePlayer.stop();
                audioHelper.setInCommunication();
                break;
            case JOINING:
                if(connection != null) {
                    connection.setRingbackRequested(false);
                }
                break;
            case FINISHED:
                if(callTimeoutTimer != null){
                    callTimeoutTimer.cancel();
                }

                // make sure we stop ringing
                ringtonePlayer.stop();
                if(connection != null) {
                    connection.setRingbackRequested(false);
                }
                // Observers are removed before callComplete sets currentCall to null, because it
                // is the last point where the call is reachable.
                currentCall.getCallEvent().removeObserver(callEventObserver);
                currentCall.getCallState().removeObserver(callStateObserver);
                audioHelper.restoreAudioConfiguration();
                callComplete(currentCall);
                break;
            default:
                // nothing to do
        }
    }

    /**
     * Builds an event payload and sends it. End events stamp callEndTime. For DOCTOR_CUT_THE_CALL,
     * USER_END_THE_CALL, USER_TIMEOUT and "4", "msg" carries the duration. Example: a start at
     * 10:00:00 and an end at 10:02:05 give 125000 ms / 1000 = "125".
     */
    private void onCallEventChange(String newEvent) {
        call.setValue(currentCall);

        switch (newEvent) {
            case DOCTOR_CUT_THE_CALL:
            case DOCTOR_TIMEOUT:
            case USER_END_THE_CALL:
            case USER_TIMEOUT:
                callEndTime = Calendar.getInstance().getTime();
                break;
            default:
                // nothing to do
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("uuid", this.uuid);
            // A non-numeric event makes parseInt throw; the outer catch leaves obj holding only
            // "uuid", and it is still sent.
            obj.put("event_id", Integer.parseInt(newEvent));
            obj.put("room_id", this.roomId);
            if(newEvent.equals(DOCTOR_CUT_THE_CALL)
                    || newEvent.equals(JOINING)
                    || newEvent.equals(USER_END_THE_CALL)
                    || newEvent.equals(USER_TIMEOUT)){
                try{
                    obj.put("msg", String.valueOf((callEndTime.getTime() - callStartTime.getTime())/1000));
                }catch (Exception exp){
                    // Used when the subtraction throws, for example when callStartTime or
                    // callEndTime is null.
                    obj.put("msg", "60");
                    Log.debug(TAG, exp.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no connected socket, the same JSON goes through CallKitRepository, authenticated by
        // gen3Token.
        if (socketClient == null || !socketClient.connected()) {
            Log.debug(TAG, "Socket Connection is not available");
            Log.debug(TAG, obj.toString());
            CallKitRepository repo = CallKitRepository.getInstance();
            repo.sendEvent(obj, gen3Token);
        }else{
            socketClient.emit("call events", obj);
            Log.debug(TAG, obj.toString());
        }
    }

    /**
     * Asks Telecom to place an outgoing call on this app's phone account. The call parameters
     * travel in EXTRA_OUTGOING_CALL_EXTRAS for the connection service to read.
     */
    public void placeCall(
            int userId,
            int toId,
            String room,
            boolean isVideo,
            Socket socketClient,
            String peerName,
            String gen3Token,
            String username,
            int roomId,
            String sipAddress
    ){
        this.socketClient = socketClient;
        this.gen3Token = gen3Token;
        // A fresh uuid is generated for every placed call and passed along only in the extras.
        String uuid = UUID.randomUUID().toString();

        Uri handle = Uri.fromParts("sip", sipAddress, null);

        Bundle telecomExtras = new Bundle();
        telecomExtras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, isVideo);
        // 3 and 0 are the Telecom values VideoProfile.STATE_BIDIRECTIONAL and STATE_AUDIO_ONLY.
        telecomExtras.putInt(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                isVideo ? 3 : 0);
        telecomExtras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
        Bundle fromPhoneUri = new Bundle();
        fromPhoneUri.putInt("user_id", userId);
        fromPhoneUri.putInt("to_id", toId);
        fromPhoneUri.putInt("room_id", roomId);
        fromPhoneUri.putString("room", room);
        fromPhoneUri.putString("uuid", uuid);
        fromPhoneUri.putString("name", username);
        fromPhoneUri.putString("peer_name", peerName);
        telecomExtras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, fromPhoneUri);

        int permissionCheck = ActivityCompat.checkSelfPermission(appContext, Manifest.permission.MANAGE_OWN_CALLS);
        // Without MANAGE_OWN_CALLS the method returns silently, and Telecom is never asked to
        // place the call.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        telecomManager.placeCall(handle, telecomExtras);
    }

    /**
     * Ends any current call, emits a "calling" event with event_id 1 (DOCTOR_START_CALL), stores
     * the parameters and starts the call. It shows CallActivity once the Call exists. socketClient
     * must already be set, because it is dereferenced directly here.
     */
    public void initializeOutgoingCall(
            int userId,
            int toId,
            String room,
            String name,
            int roomId,
            boolean isVideo,
            String uuid,
            String peerName
    ) {
        if(currentCall != null){
            currentCall.endCall();
        }
        // A disconnected socket only triggers a toast; the emit and the call setup still go ahead.
        if(!socketClient.connected()){
            Toast.makeText(appContext,"Network Connection Failed. Please try again!", Toast.LENGTH_SHORT).show();
        }

        String callerId = Long.toString(userId);
        String callerName = name;

        JSONObject obj = new JSONObject();
        try {
            obj.put("device_type", 2);
            obj.put("user_type", 2);
            obj.put("user_id", userId);
            obj.put("to_id", toId);
            obj.put("room", room);
            obj.put("isvideo", isVideo ? "1" : "0");
            obj.put("uuid", uuid);
            obj.put("name", callerName);
            obj.put("type", "calling");
            obj.put("event_id", 1);
            obj.put("room_id", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.debug(TAG, obj.toString());
        socketClient.emit("call events", obj);

        // The "1_" prefix is what makes startCall mark the call as outgoing; for example, userId
        // 42 gives "1_42".
        String identity = "1_" + callerId;
        this.twilioRoom = room;
        this.roomId = roomId;
        this.identity = identity;
        this.isVideo = isVideo;
        this.peerUserName = peerName;
        this.uuid = uuid;

        this.callStartTime = Calendar.getInstance().getTime();

        startCall(new Callback<Call, Throwable>() {
            @Override
            public void onComplete(Call result) {
                showCallView(CallActivity.class);
            }

            @Override
            public void onError(Throwable error) {
                // The toast is wrapped in a try because this callback may run off the main thread.
                try{
                    Toast.makeText(appContext,"Call completed with error", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Log.debug(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Builds the incoming Call directly with a null token; its outgoing flag comes from isDoctor.
     * Because this.uuid was just set to the same uuid, startCall always takes its reuse branch,
     * which only attaches observers, so no token is requested here.
     */
    public void initializeIncomingCall(
            int userId,
            String room,
            int roomId,
            boolean isVideo,
            String peerName,
            String uuid,
            boolean incomingCallAccepted,
            boolean isDialogCall
    ){
        // The "2_" prefix marks the receiving side; for example, userId 42 gives "2_42".
        String identity = "2_" + userId;
        this.twilioRoom = room;
        this.roomId = roomId;
        this.identity = identity;
        this.isVideo = isVideo;
        this.peerUserName = peerName;
        this.uuid = uuid;

        this.callStartTime = Calendar.getInstance().getTime();

        this.incomingCallAccepted = incomingCallAccepted;
        this.isDialogCallEnabled = isDialogCall;
        currentCall = new Call(
                appContext,
                twilioRoom,
                null,
                isDoctor,
                peerUserName,
                isVideo,
                socketClient,
                uuid,
                incomingCallAccepted,
                isDialogCall,
                gen3Token,
                connection,
                identity
        );
        startCall(new Callback<Call, Throwable>() {
            @Override
            public void onComplete(Call result) {

            }

            @Override
            public void onError(Throwable error) {

            }
        });

    }

    public CallKitConnection getConnection() {
        return connection;
    }

    /**
     * A replacement is accepted only when no connection is held or the held one is
     * STATE_DISCONNECTED; otherwise the new connection is dropped and an error is logged.
     * AudioHelper is given the same connection.
     */
    public void setConnection(CallKitConnection connection) {
        if (this.connection != null && this.connection.getState() != Connection.STATE_DISCONNECTED) {
            Log.error(TAG, "Not disconnected call: " + this.connection.getCallerDisplayName(),
                    new Exception("Trying to place an call while having a non disconnected call"));
        } else {
            this.connection = connection;
            audioHelper.setConnection(this.connection);
        }
    }

    /**
     * Handles a call announced from outside. It arms the timeout, reports USER_GOT_CALL, ends any
     * current call and asks Telecom to add an incoming call carrying the room details in
     * EXTRA_INCOMING_CALL_EXTRAS.
     */
    public void notifyCall(
            String peerName,
            String room,
            int id,
            String uuid,
            boolean isVideo,
            Socket socketClient,
            String gen3Token,
            int userId
    ) {

        this.socketClient = socketClient;
        this.gen3Token = gen3Token;
        this.isVideo = isVideo;

        callStartTime = Calendar.getInstance().getTime();
        // If no ONGOING or FINISHED state or later notifyCall cancels it, this runs on the timer's
        // own thread after 45000 ms. It reports USER_TIMEOUT with "45" seconds as the message.
        if(callTimeoutTimer != null){
            callTimeoutTimer.cancel();
        }
        callTimeoutTimer = new Timer();
        callTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("uuid", uuid);
                    obj.put("event_id", Integer.parseInt(USER_TIMEOUT));
                    obj.put("room_id", id);
                    obj.put("msg", "45");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // When the socket is down, the timeout is sent through the repository instead, and
                // the call is not ended from here.
                if (CallKit.this.socketClient != null && CallKit.this.socketClient.connected()) {
                    CallKit.this.socketClient.emit("call events", obj);
                    // LiveData.setValue must run on the main thread, so the call is ended there.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if(currentCall != null)
                            currentCall.endCall();
                    });
                }else{
                    CallKitRepository repo = CallKitRepository.getInstance();
                    repo.sendEvent(obj, CallKit.this.gen3Token);
                }
            }
        }, CALL_TIMEOUT_INTERVAL);

        // uuid and roomId are assigned before reportCallReceive, because that method reads these
        // fields rather than parameters.
        this.uuid = uuid;
        this.roomId = id;
        reportCallReceive();

        if(currentCall != null){
            currentCall.endCall();
        }

        Bundle telecomExtras = new Bundle();
        telecomExtras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, isVideo);
        telecomExtras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);

        Bundle fromPhoneUri = new Bundle();
        fromPhoneUri.putInt("user_id", userId);
        fromPhoneUri.putInt("room_id", id);
        fromPhoneUri.putString("room", room);
        fromPhoneUri.putString("uuid", uuid);
        fromPhoneUri.putString("peer_name", peerName);
        fromPhoneUri.putBoolean("isvideo", isVideo);

        telecomExtras.putBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, fromPhoneUri);
        telecomManager.addNewIncomingCall(phoneAccountHandle, telecomExtras);
    }

    /**
     * Sends USER_GOT_CALL (event_id 8) for the stored uuid and roomId, over the socket when it is
     * connected and through CallKitRepository otherwise.
     */
    private void reportCallReceive(){
        JSONObject obj = new JSONObject();
        try{
            obj.put("uuid", uuid);
            obj.put("event_id", Integer.parseInt(USER_GOT_CALL));
            obj.put("room_id", roomId);

        }catch (JSONException e){
            e.printStackTrace();
        }
        if (socketClient != null && socketClient.connected()) {
            socketClient.emit("call events", obj);
        } else {
            CallKitRepository repo = CallKitRepository.getInstance();
            repo.sendEvent(obj, gen3Token);
        }
    }

    /**
     * Runs only on Android O and later, where notification channels exist. The "odoc_call" channel
     * is high importance, plays the default ringtone with ringtone audio attributes, and shows
     * fully on the lock screen.
     */
    private void createCallNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            CharSequence name = appContext.getString(R.string.call_notification_channel_name);
            String description = appContext.getString(R.string.call_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(
                    "odoc_call",
                    name,
                    importance
            );
            mChannel.setDescription(description);

            mChannel.setSound(ringtoneUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager =
                    appContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * startCall completes a new Call on the main thread and a reused one synchronously on the
     * caller's thread. Errors are passed through as received.
     */
    public interface Callback<T, E extends Throwable> {
        /**
         * Called when request is successfully served
         */
        void onComplete(T result);

        /**
         * Called in case of failure
         */
        void onError(E error);
    }

}
