/*
 * Runs one audio or video call from start to end: it makes the local tracks, joins a Twilio room,
 * publishes its state and events through LiveData, and tears everything down when the call ends.
 * initiate() must run first, because it creates the local audio and video tracks that the accept,
 * toggle and teardown paths use. Outgoing calls join the room at once and wait for the peer.
 * Incoming calls ring, then accept or reject, and a dialog-enabled incoming call also polls the
 * server for a cancellation. The ring timer, the socket listener, the room listener, the network
 * callback and the cancellation poll all end in endCall(), which sets ENDED, disconnects the room,
 * releases the tracks, destroys the telecom connection and unregisters the network callback when
 * allowed. Any call to setCallState or setCallEvent clears every pending message on the shared
 * handler, and that is what cancels the ring timeout.
 */
package life.odoc.callkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.List;

import life.odoc.callkit.model.DocCancelled;
import life.odoc.logger.Log;

import org.json.JSONArray;

public class Call {
    static final int RING_TIMEOUT_MS = 45000;
    /**
     * Gson needs this reflective list type to turn the socket's JSON array into typed CallEvent
     * model objects, since a plain List.class would lose the element type.
     */
    private static final Type INCOMING_EVENT_TYPE = new TypeToken<List<life.odoc.callkit.model.CallEvent>>() {
    }.getType();
    private static final String TAG = "CallKit:Call";
    private final MutableLiveData<String> callEvent;
    private final MutableLiveData<String> callState;
    private final Context context;
    private final CallKitConnection connection;
    private final MutableLiveData<VideoTrackEvent> peerVideoTrack = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isMicEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isVideoEnabled = new MutableLiveData<>();
    private final String identity;
    private final String twilioRoom;
    private ConnectivityManager connectivityManager;
    private LocalVideoTrack localVideoTrack;
    private LocalAudioTrack localAudioTrack;
    private Room room;
    private CameraCapturerCompat cameraCaptureCompat;
    private String twilioToken;
    private String gen3Token;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * Call, and the ring-timeout runnable runs there.
     */
    private Handler handler = new Handler();
    private Socket socketClient;
    private String uuid;
    final boolean isOutgoingCall;
    final boolean isVideo;
    final boolean isDialogCallEnabled;
    String peerUserName;
    private boolean incomingCallAccepted;
    /**
     * Handles socket "call events" messages. The parsed list's last entry decides the outcome: if
     * its uuid matches this call and its event_id is 10, the string "10" (CALL_USER_DISMISSED) is
     * published and the call ends.
     */
    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // The work is moved to the main looper because LiveData.setValue may only be called on
            // the main thread, and socket callbacks arrive on another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JSONArray data = (JSONArray) args[0];
                    Gson gson = new Gson();
                    List<life.odoc.callkit.model.CallEvent> listEvents = gson.fromJson(data.toString(), INCOMING_EVENT_TYPE);
                    life.odoc.callkit.model.CallEvent eventOld = listEvents.get(listEvents.size() - 1);
                    if (eventOld.getUuid().equals(uuid)) {
                        if (eventOld.getEvent_id() == 10) {
                            // Writing to the LiveData directly skips setCallEvent, so no handler
                            // messages are cleared and no reaction to the previous event runs
                            // before endCall.
                            callEvent.setValue(String.valueOf(eventOld.getEvent_id()));
                            endCall();
                        }
                    }
                }
            });
        }
    };
    /**
     * Starts true, so a network becoming available releases nothing unless hangup() finds no
     * network and clears it.
     */
    private boolean finsihWhenInternetAvailable = true;

    /**
     * Only stores the call parameters and starts the listeners here; no media or room work happens
     * until initiate(). isCallAccept matters only for incoming calls that have the dialog
     * disabled.
     */
    Call(Context context, String twilioRoom, String twilioToken,
         boolean isOutgoingCall, String userName, boolean isVideo, Socket socketClient, String uuid,
         boolean isCallAccept, boolean isDialogCallEnabled, String gen3Token, CallKitConnection connection, String identity) {
        this.context = context;
        this.isOutgoingCall = isOutgoingCall;
        this.twilioToken = twilioToken;
        this.twilioRoom = twilioRoom;
        this.isVideo = isVideo;
        this.peerUserName = userName;
        this.callEvent = new MutableLiveData<>();
        this.callState = new MutableLiveData<>();
        this.socketClient = socketClient;
        // A null socket is allowed; the call then never receives server-side dismiss events.
        if (this.socketClient != null) {
            this.socketClient.on("call events", onNewMessage);
        }
        this.uuid = uuid;
        this.incomingCallAccepted = isCallAccept;
        this.isDialogCallEnabled = isDialogCallEnabled;
        this.callState.setValue(CallState.INITIAL);
        this.gen3Token = gen3Token;
        this.connection = connection;
        this.identity = identity;
        // The network callback registered below is what lets an outgoing hangup made while offline
        // finish its cleanup once a network returns.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // listening for network change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        } else {
            NetworkRequest nwRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();

            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(nwRequest, networkCallback);
            }
        }

        // Starts the recursive cancellation poll, only for incoming calls that show their own
        // dialog.
        if (!isOutgoingCall && isDialogCallEnabled) {
            checkDocCancelled();
        }

    }

    // Returns true if any network is connected, or if there is no context to check with
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return true;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] allNetworks = connectivityManager.getAllNetworks();
        // The first network reported CONNECTED returns true; an empty network array falls through
        // to false.
        for (Network network : allNetworks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                return true;
            }
        }
        return false;
    }

    LocalVideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    LiveData<VideoTrackEvent> getPeerVideoTrack() {
        return peerVideoTrack;
    }

    /**
     * Media is created before any room work. Video calls open the front camera and an enabled
     * video track, and every call creates an enabled audio track. The two paths then split:
     * outgoing calls connect straight away and ring the peer once connected, while incoming calls
     * enter RINGING and arm the ring timeout.
     */
    void initiate() {
        if (isVideo) {
            cameraCaptureCompat = new CameraCapturerCompat(context, CameraCapturerCompat.Source.FRONT_CAMERA);
            localVideoTrack = LocalVideoTrack.create(context, true, cameraCaptureCompat);
            isVideoEnabled.setValue(true);
        } else {
            isVideoEnabled.setValue(false);
        }

        localAudioTrack = LocalAudioTrack.create(context, true);
        isMicEnabled.setValue(true);
        // Clears any remote video left from before, so observers begin with no peer video.
        peerVideoTrack.setValue(null);

        if (isOutgoingCall) {
            setCallEvent(CallEvent.LOCAL_MEDIA);
            setCallState(CallState.BACKGROUND);
            connectToRoom(new CallKit.Callback<Room, Throwable>() {
                @Override
                public void onComplete(Room room) {
                    Log.debug(TAG, "Successfully connected to room, sending ring message...");
                    // The event is set before peerRinging on purpose: setCallEvent clears the
                    // handler, and peerRinging then arms the timeout, so the order keeps the timer
                    // alive.
                    setCallEvent(CallEvent.RINGING);
                    peerRinging();
                }

                @Override
                public void onError(Throwable e) {
                    gotoError(e);
                }
            });
        } else {
            setCallState(CallState.RINGING);
            // Armed after setCallState on purpose, because setCallState clears the handler; any
            // later state or event change, such as accept() setting ACTIVE, cancels this timeout
            // again.
            handler.postDelayed(this::timeoutCall, 45000);
            // With the dialog disabled, the answer is already known from the constructor flag, so
            // the call accepts or rejects straight away rather than waiting for the user.
            if (!isDialogCallEnabled) {
                if (incomingCallAccepted) {
                    accept();
                } else {
                    busy();
                }
            }
        }
    }

    /**
     * Needs room to be set already. Audio is always published, while video is published only on
     * video calls, which are the only ones that create localVideoTrack.
     */
    private void addMediaTracksToRoom() {
        if (room.getLocalParticipant() != null) {
            room.getLocalParticipant().publishTrack(localAudioTrack);
            Log.debug(TAG, "Added local audio track");

            if (isVideo) {
                room.getLocalParticipant().publishTrack(localVideoTrack);
                Log.debug(TAG, "Added local video track");
            }
        }
    }

    /**
     * Valid only for incoming calls. ACTIVE is set before the room connect starts, so the ring
     * timeout is cancelled even if connecting fails. On an incoming call the local tracks are
     * published as soon as the room connects, without waiting for the peer.
     */
    public void accept() {
        Log.debug(TAG, "User requested to accept call");
        if (isOutgoingCall) {
            throw new RuntimeException("Attempted to accept call while not ringing");
        }

        connection.dismissCallNotifications();
        setCallState(CallState.ACTIVE);
        setCallEvent(CallEvent.CALL_USER_ACCEPTED);

        connectToRoom(new CallKit.Callback<Room, Throwable>() {
            @Override
            public void onComplete(Room room) {
                setCallEvent(CallEvent.CALL_USER_ROOM_CONNECTED);
                addMediaTracksToRoom();
            }

            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }
        });
    }

    /**
     * Runs when a remote participant joins. For an outgoing call this is the point where local
     * media is first published, and setting ACTIVE cancels the ring timeout.
     */
    private void peerAccept() {
        Log.debug(TAG, "Peer accept recieved");
        setCallState(CallState.ACTIVE);
        addMediaTracksToRoom();
    }

    private void peerRinging() {
        setCallState(CallState.RINGING);
        handler.postDelayed(this::timeoutCall, 45000);
    }

    /**
     * Telecom is told REMOTE first, so the later check in endCall finds the connection already
     * disconnected and does not destroy it a second time.
     */
    void peerHangup() {
        destroyConnection(new DisconnectCause(DisconnectCause.REMOTE));
        endCall();
    }

    void hangup() {
        Log.debug(TAG, "User requested hangup");

        // On an outgoing call, the network is checked at hangup time. With no network, the flag
        // turns false, so endCall keeps the network callback registered and onAvailable finishes
        // the release later.
        if (isOutgoingCall) {
            setCallEvent(CallEvent.CALL_END);
            finsihWhenInternetAvailable = isNetworkAvailable(context);
        } else {
            setCallEvent(CallEvent.CALL_DOC_DISCONNECT);
        }

        destroyConnection(new DisconnectCause(DisconnectCause.LOCAL));
        endCall();
    }

    /**
     * Rejects an incoming call: the dismissed event is sent first, then the connection is marked
     * REJECTED and the call ends.
     */
    public void busy() {
        setCallEvent(CallEvent.CALL_USER_DISMISSED);
        destroyConnection(new DisconnectCause(DisconnectCause.REJECTED));
        endCall();
    }

    /**
     * Can run more than once, from hangup, timeouts, socket events, polling and the room listener.
     * Each step tolerates a repeat: disconnectRoom checks for null, and the connection is
     * destroyed only while it is not yet disconnected.
     */
    public void endCall() {
        setCallState(CallState.ENDED);
        disconnectRoom();
        if (connection != null && connection.getState() != Connection.STATE_DISCONNECTED) {
            destroyConnection(new DisconnectCause(DisconnectCause.UNKNOWN));
        }
        // When false, the callback stays registered until onAvailable has released the room and
        // set the flag back to true.
        if (finsihWhenInternetAvailable) {
            unregisterNetworkCallback();
        }
    }

    private void unregisterNetworkCallback() {
        if (connectivityManager == null) return;
        // Unregistering a callback twice, or one never registered, throws
        // IllegalArgumentException; it is caught so that repeated endCall runs stay harmless.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "Network callback not registered");
        }
    }

    /**
     * Needs a non-null connection. It marks the telecom connection disconnected with the given
     * cause, hides notifications, destroys it, and clears CallKit's reference so no later code
     * reuses it.
     */
    private void destroyConnection(DisconnectCause disconnectCause) {
        connection.setDisconnected(disconnectCause);
        connection.dismissCallNotifications();
        connection.destroy();
        CallKit.getInstance().setConnection(null);
    }


    /**
     * Fires after the 45000 ms delay unless the handler was cleared first. Only a call still in
     * RINGING or BACKGROUND is ended; any other state means the call moved on, so the timeout is
     * ignored. A null state also ends it without action.
     */
    private void timeoutCall() {
        String state = getCallState().getValue();
        if (state == null) return;
        switch (state) {
            case CallState.RINGING:
            case CallState.BACKGROUND:
                if (isOutgoingCall) {
                    // Which side gave up decides the event: an outgoing call reports that its peer
                    // never answered, and an incoming call reports that the local user never
                    // answered.
                    setCallEvent(CallEvent.CALL_DOC_NOT_INTERESTED);
                } else {
                    setCallEvent(CallEvent.CALL_USER_NOT_INTERESTED);
                }

                destroyConnection(new DisconnectCause(DisconnectCause.ERROR));
                endCall();
                break;
            default:
                Log.debug(TAG, "Call in " + state + ", disregarding ring timeout");
        }
    }

    LiveData<Boolean> getIsMicEnabled() {
        return isMicEnabled;
    }

    LiveData<Boolean> getIsVideoEnabled() {
        return isVideoEnabled;
    }

    LiveData<Integer> getAudioMode() {
        return CallKit.getInstance().audioHelper.getAudioMode();
    }

    /**
     * Reads the current mode, with null treated as 0, and picks the route to request. Mode 1
     * requests 6, modes 2 and 4 request 1, and any other mode, 0 included, requests 2.
     */
    public void toggleAudioMode() {
        int audioMode = getAudioMode().getValue() == null ? 0 : getAudioMode().getValue();
        // picks the next audio output from the current one
        int route = 2;

        switch (audioMode) {
            case 1:
                route = 6;
                break;

            case 2:
            case 4:
                route = 1;
                break;
        }

        if (CallKit.getInstance() != null) {
            CallKit.getInstance().audioHelper.requestAudioOutput(route);
        }

    }

    /**
     * Toggles the track, then reads its enabled state back, so the LiveData shows the track's real
     * state and not the value that was asked for.
     */
    void toggleMic() {
        localAudioTrack.enable(!localAudioTrack.isEnabled());
        isMicEnabled.setValue(localAudioTrack.isEnabled());
    }

    /**
     * Needs localVideoTrack, so it works only on a video call after initiate().
     */
    void toggleVideo() {
        localVideoTrack.enable(!localVideoTrack.isEnabled());
        isVideoEnabled.setValue(localVideoTrack.isEnabled());
    }

    /**
     * Needs cameraCaptureCompat, which only video calls create in initiate().
     */
    void toggleCamera() {
        cameraCaptureCompat.switchCamera();
    }

    /**
     * Only frees the room and the local tracks; state, events and the telecom connection stay as
     * they were.
     */
    void gotoError(@NonNull Throwable throwable) {
        Log.debug(TAG, "Call error", throwable);
        disconnectRoom();
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * With no token, one is fetched first, requesting the role "doctor" for outgoing calls and
     * "patient" for incoming ones. It is stored in twilioToken, so later connects reuse it. Either
     * way, room is assigned right away from Video.connect, before the connection completes, so
     * disconnectRoom can also stop a connect still in progress.
     */
    private void connectToRoom(CallKit.Callback<Room, Throwable> callback) {
        if (twilioToken == null) {
            CallKitRepository.getInstance().obtainTwillioToken(twilioRoom, identity, gen3Token, isOutgoingCall ? "doctor" : "patient", new CallKit.Callback<String, Throwable>() {
                @Override
                public void onComplete(String s) {
                    twilioToken = s;
                    ConnectOptions connectionOptionsRetry = new ConnectOptions.Builder(twilioToken)
                            .roomName(twilioRoom)
                            .build();
                    room = Video.connect(context, connectionOptionsRetry, new TwilioRoomListener(callback));
                }

                @Override
                public void onError(Throwable e) {
                    Log.warning(TAG, "Error getting twilio token");
                    // A failed token fetch goes to the same error callback as a failed room
                    // connect, which leads to gotoError.
                    callback.onError(e);
                }
            });
        } else {
            ConnectOptions connectOptions = new ConnectOptions.Builder(twilioToken)
                    .roomName(twilioRoom)
                    .build();

            room = Video.connect(context, connectOptions, new TwilioRoomListener(callback));
        }
    }

    /**
     * Each resource is checked for null on its own, so this is safe before initiate() and safe to
     * call again.
     */
    private void disconnectRoom() {
        if (room != null) {
            room.disconnect();
        }
        if (localAudioTrack != null) {
            localAudioTrack.release();
        }
        if (localVideoTrack != null) {
            localVideoTrack.release();
        }
    }

    public LiveData<String> getCallEvent() {
        return callEvent;
    }

    /**
     * Clears all pending handler messages, which cancels any ring timeout, and then acts on the
     * event that was current before this change, not the new one. For example, on an outgoing call
     * whose current event is "11", setting "2" ends the call, and if the current event was "10",
     * the connection is destroyed as BUSY.
     */
    public void setCallEvent(@CallEvent String callEvent) {
        handler.removeCallbacksAndMessages(null);
        String preEvent = this.callEvent.getValue();
        this.callEvent.setValue(callEvent);
        // The first event ever set has no earlier event to act on.
        if (preEvent == null) return;
        switch (preEvent) {
            case CallEvent.CALL_DOC_DISCONNECT:
                if (isOutgoingCall) {
                    this.endCall();
                }
                break;
            case CallEvent.CALL_USER_DISMISSED:
                if (isOutgoingCall) {
                    destroyConnection(new DisconnectCause(DisconnectCause.BUSY));
                    endCall();
                }
                break;
        }
    }

    public LiveData<String> getCallState() {
        return callState;
    }

    /**
     * Each state change also cancels the pending ring timeout, since it clears the whole handler.
     */
    public void setCallState(@CallState String callState) {
        handler.removeCallbacksAndMessages(null);
        this.callState.setValue(callState);
    }

    /**
     * Polls again and again: a reply that succeeds but has no event, or a failed request, sends a
     * new request as long as the state is INITIAL, RINGING or ACTIVE. Any other state stops the
     * poll, and so does a false success flag. A reply that carries an event ends the call on the
     * main thread.
     */
    private void checkDocCancelled() {
        CallKitRepository.getInstance().checkCallCancelled(uuid, gen3Token, new CallKitRepository.Callback<DocCancelled>() {
            @Override
            public void onSuccess(DocCancelled responseData) {
                try {
                    // A null state value throws here; the catch below logs it, which also stops
                    // the poll.
                    if ((getCallState().getValue().equals(CallState.INITIAL)
                            || getCallState().getValue().equals(CallState.RINGING)
                            || getCallState().getValue().equals(CallState.ACTIVE)) && responseData.getSuccess()) {
                        if (responseData.getEvent() == null) {
                            checkDocCancelled();
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> endCall());
                        }
                    }
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            }

            @Override
            public void onFail(String error) {
                try {
                    if (getCallState().getValue().equals(CallState.INITIAL)
                            || getCallState().getValue().equals(CallState.RINGING)
                            || getCallState().getValue().equals(CallState.ACTIVE)) {
                        checkDocCancelled();
                    }
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }
            }
        });
    }

    @StringDef({CallEvent.CALL_DOC, CallEvent.CALL_END, CallEvent.CALL_DOC_NOT_INTERESTED, CallEvent.LOCAL_MEDIA,
            CallEvent.RINGING, CallEvent.PEER_MEDIA_AUDIO, CallEvent.PEER_MEDIA_VIDEO, CallEvent.CALL_USER_ACCEPTED,
            CallEvent.CALL_USER_DISMISSED, CallEvent.CALL_USER_NOT_INTERESTED, CallEvent.CALL_DOC_DISCONNECT,
            CallEvent.CALL_USER_ROOM_CONNECTED, CallEvent.PEER_MEDIA_AUDIO_SUBSCRIBE,
            CallEvent.PEER_MEDIA_VIDEO_SUBSCRIBE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallEvent {
        String CALL_DOC = "1";
        String CALL_END = "2";
        String CALL_DOC_NOT_INTERESTED = "4";
        String LOCAL_MEDIA = "5";
        String PEER_MEDIA_AUDIO = "6";
        String PEER_MEDIA_VIDEO = "7";
        String RINGING = "3";
        String CALL_USER_ACCEPTED = "9";
        String CALL_USER_DISMISSED = "10";
        String CALL_USER_NOT_INTERESTED = "15";
        String CALL_DOC_DISCONNECT = "11";
        String CALL_USER_ROOM_CONNECTED = "12";
        String PEER_MEDIA_AUDIO_SUBSCRIBE = "13";
        String PEER_MEDIA_VIDEO_SUBSCRIBE = "14";
    }

    @StringDef({CallState.INITIAL, CallState.ACTIVE, CallState.BACKGROUND, CallState.ENDED, CallState.RECONNECTING,
            CallState.RINGING, CallState.CONNECTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
        String INITIAL = "1";
        String ACTIVE = "4";
        String BACKGROUND = "6";
        String ENDED = "2";
        String RECONNECTING = "7";
        String RINGING = "3";
        String CONNECTED = "5";
    }

    // listens for network state changes; the first time a network becomes
    // available while the flag is unset, the room and local tracks are released
    ConnectivityManager.NetworkCallback networkCallback =
            new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    Log.debug(TAG, "Network Available");
                    if (!finsihWhenInternetAvailable) {
                        // Finishes the cleanup that an offline outgoing hangup left pending: it
                        // releases the media, sets the flag back, and unregisters, so this happens
                        // at most once.
                        disconnectRoom();
                        finsihWhenInternetAvailable = true;
                        unregisterNetworkCallback();
                    }
                }

                @Override
                public void onLost(Network network) {
                    Log.debug(TAG, "Network UnAvailable");

                }
            };

    /**
     * Pairs a remote video track with what happened to it, so observers of peerVideoTrack can
     * attach, detach, show or hide that track.
     */
    public static class VideoTrackEvent {
        final RemoteVideoTrack videoTrack;
        public final Event event;

        VideoTrackEvent(RemoteVideoTrack videoTrack, Event event) {
            this.videoTrack = videoTrack;
            this.event = event;
        }

        public enum Event {
            ADDED, REMOVED, ENABLED, DISABLED
        }
    }

    /**
     * One instance is made for each connect attempt. It turns room callbacks into the caller's
     * callback and into state changes, and it passes the remote participant's track events to
     * PeerParticipantListener.
     */
    private class TwilioRoomListener implements Room.Listener {
        private final CallKit.Callback<Room, Throwable> callBack;
        LocalParticipant localParticipant;
        RemoteParticipant peerParticipant;
        PeerParticipantListener peerParticipantListener = new PeerParticipantListener();

        TwilioRoomListener(CallKit.Callback<Room, Throwable> callback) {
            this.callBack = callback;
        }

        @Override
        public void onConnected(@NonNull Room room) {
            Log.debug(TAG, "Connected to room");
            // The callback runs before the participant scan below, so addMediaTracksToRoom or
            // peerRinging acts before any listener is attached to participants already in the
            // room.
            callBack.onComplete(room);

            localParticipant = room.getLocalParticipant();

            // Only the first remote participant already present is tracked; the loop stops after
            // one.
            for (RemoteParticipant participant : room.getRemoteParticipants()) {
                peerParticipant = participant;
                peerParticipant.setListener(peerParticipantListener);
                break;
            }
        }

        @Override
        public void onConnectFailure(@NonNull Room room, @NonNull TwilioException e) {
            Log.debug(TAG, "Failed to connect to room", e);
            callBack.onError(e);
        }

        @Override
        public void onReconnecting(@NonNull Room room, @NonNull TwilioException twilioException) {
            // RECONNECTING and CONNECTED are not among the states that keep the cancellation poll
            // running, so a reconnect cycle stops that poll.
            setCallState(CallState.RECONNECTING);
            Log.debug(TAG, "Reconnecting to room", twilioException);
        }

        @Override
        public void onReconnected(@NonNull Room room) {
            setCallState(CallState.CONNECTED);
            Log.debug(TAG, "Reconnected to room");
        }

        @Override
        public void onDisconnected(@NonNull Room room, @Nullable TwilioException e) {
            Log.debug(TAG, "Disconnected from room", e);
            // Any room disconnect sets ENDED, whether or not an exception came with it, and
            // whether it was local or remote.
            setCallState(CallState.ENDED);
        }

        @Override
        public void onParticipantConnected(@NonNull Room room, @NonNull RemoteParticipant participant) {
            Log.debug(TAG, "Participant" + participant.getIdentity() + " connected to room");
            // A newly joined participant replaces the one tracked before, and peerAccept moves the
            // call to ACTIVE and publishes local media.
            peerParticipant = participant;
            peerParticipant.setListener(peerParticipantListener);
            peerAccept();
        }

        @Override
        public void onParticipantDisconnected(@NonNull Room room, @NonNull RemoteParticipant participant) {
            Log.debug(TAG, "Participant" + participant.getIdentity() + " disconnected from room");
            // The call ends only when the last remote participant leaves, so one of several
            // leaving keeps it going.
            if (room.getRemoteParticipants().size() == 0) {
                peerHangup();
            }
        }

        @Override
        public void onRecordingStarted(@NonNull Room room) {
        }

        @Override
        public void onRecordingStopped(@NonNull Room room) {
        }
    }

    /**
     * Turns remote track subscriptions into call state, call events and peerVideoTrack updates;
     * data-track and most publication callbacks are ignored.
     */
    private class PeerParticipantListener implements RemoteParticipant.Listener {
        @Override
        public void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " published audio track");
        }

        @Override
        public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " unpublished audio track");
        }

        @Override
        public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " audio track subscribed");
            // On audio-only calls the peer's audio marks the call CONNECTED, while video calls
            // wait for the video subscription.
            if (!isVideo) {
                setCallState(CallState.CONNECTED);
            }

            // The event depends on the call direction: outgoing calls report PEER_MEDIA_AUDIO,
            // incoming ones PEER_MEDIA_AUDIO_SUBSCRIBE.
            if (isOutgoingCall) {
                setCallEvent(CallEvent.PEER_MEDIA_AUDIO);
            } else {
                setCallEvent(CallEvent.PEER_MEDIA_AUDIO_SUBSCRIBE);
            }
        }

        @Override
        public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException e) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " audio track subscription failed");
        }

        @Override
        public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " audio track unsubscribed");
        }

        @Override
        public void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " published video track");

        }

        @Override
        public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " unpublished video track");

        }

        @Override
        public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " video track subscribed");
            setCallState(CallState.CONNECTED);
            // Observers receive ADDED before the event below is set, and the outgoing or incoming
            // split picks the event the same way as for audio.
            peerVideoTrack.setValue(new VideoTrackEvent(remoteVideoTrack, VideoTrackEvent.Event.ADDED));
            if (isOutgoingCall) {
                setCallEvent(CallEvent.PEER_MEDIA_VIDEO);
            } else {
                setCallEvent(CallEvent.PEER_MEDIA_VIDEO_SUBSCRIBE);
            }
        }

        @Override
        public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException e) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " video track subscription failed");
        }

        @Override
        public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " video track unsubscribed");
            // Sends REMOVED with the same track object, so observers can detach that exact track.
            peerVideoTrack.setValue(new VideoTrackEvent(remoteVideoTrack, VideoTrackEvent.Event.REMOVED));
        }

        @Override
        public void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " enabled audio track");
        }

        @Override
        public void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " disabled audio track");
        }

        @Override
        public void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " enabled video track");
            // ENABLED and DISABLED carry the track taken from the publication, so observers can
            // show or hide the peer video without re-subscribing.
            peerVideoTrack.setValue(new VideoTrackEvent(remoteVideoTrackPublication.getRemoteVideoTrack(), VideoTrackEvent.Event.ENABLED));
        }

        @Override
        public void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
            Log.debug(TAG, "Participant" + remoteParticipant.getIdentity() + " disabled video track");
            peerVideoTrack.setValue(new VideoTrackEvent(remoteVideoTrackPublication.getRemoteVideoTrack(), VideoTrackEvent.Event.DISABLED));
        }

        @Override
        public void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
        }

        @Override
        public void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
        }

        @Override
        public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException e) {
        }

        @Override
        public void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
        }

        @Override
        public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
        }

    }
}
