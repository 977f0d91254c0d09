/*
 * Runs the full-screen call screen for the call held by CallKit. onCreate asks for audio and
 * camera permissions, starts the call once all are granted unless its state is already "5", and
 * derives LiveData from the call's state string. That LiveData sets the title text, the enabled
 * state and visibility of the incoming and in-call button groups, and, through stateHandler, the
 * volume stream, title color and timer. A ConnectivityManager callback, registered in onResume and
 * removed in onPause, drives a network banner. Minimizing enters picture-in-picture or falls back
 * to a floating widget; leaving picture-in-picture finishes and relaunches the activity, passing
 * the elapsed chronometer time as an extra so the timer keeps counting.
 */
package life.odoc.callkit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.RECORD_AUDIO;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.twilio.video.VideoView;

import java.util.HashMap;
import java.util.List;

import life.odoc.callkit.Call.VideoTrackEvent;
import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

public class CallActivity extends AppCompatActivity {

    private static final String TAG = "CallKit:CallActivity";
    /**
     * Intent extra key for the milliseconds already elapsed on the call timer;
     * onPictureInPictureModeChanged writes it when leaving picture-in-picture and onCreate reads
     * it.
     */
    private static final String CHRONOMETER_START_TIME = "CHRONOMETER_START_TIME";

    /* To check if permission dialog is shown or not */
    private boolean requestingPermission = false;

    /**
     * Elapsed call time read from CHRONOMETER_START_TIME; stateHandler subtracts it from the
     * current clock when it sets the chronometer base, so a relaunched screen continues the count
     * instead of starting at zero.
     */
    private long elapsedMillis;

    /* Floating Widget Service */
    private FloatingWidgetService floatingWidgetService;

    /* Connecting Animation Handler */
    private Handler connectingAnimationHandler;

    /* Network Status props */
    private ImageButton ibAudioMode;
    private TextView tvNetworkStatus;
    /**
     * Main-thread handler that hides the "Network Connected" banner after a delay; each callback
     * clears its pending messages first, so an older hide cannot run after a later loss.
     */
    private Handler networkStatusHandler;
    private ConnectivityManager.NetworkCallback connectivityCallback;
    /**
     * True while connectivityCallback is registered; prevents double registration and
     * unregistering a callback that is not registered.
     */
    private boolean networkStatusMonitoring = false;
    /**
     * Last connectivity reported by connectivityCallback; stateHandler reads it to pick orange or
     * red for states "6" and "7".
     */
    private boolean isNetworkConnected = false;

    /* Chronometer props */
    private boolean timerStarted = false;
    /**
     * Set only when the extra is non-zero, so a zero value behaves the same as a missing extra.
     */
    private boolean hasChronometerStartTime = false;

    /* PIP Mode */
    private boolean hasPipFeature;


    /**
     * Null means the intent requested no action; true accepts and false sends busy at the end of
     * onCreate.
     */
    private Boolean shouldAnswerCall = null;

    /* UI Props */
    private ImageView ivCaller;
    private TextView tvTitle;
    private TextView tvUserName;
    private TextView tvDisabledVideo;
    private TextView tvTitleStatus;
    private ImageButton ibAudio;
    private ImageButton ibVideo;
    ImageButton ibCameraSource;
    private VideoView vvPrimary;
    private VideoView vvThumbnail;
    private Chronometer chronometer;
    private ConstraintLayout clIncomingActions;
    private ConstraintLayout clInCallActions;
    private Group grpTitle;

    /**
     * Picture-in-picture flag; both visibility mediators combine it with the call state, so both
     * button groups hide while in that mode.
     */
    private MutableLiveData<Boolean> isPip;
    private LiveData<String> callStatusText;
    private LiveData<VideoTrackEvent> peerVideoTrack;

    private LiveData<Boolean> incomingControlsEnabled;
    private LiveData<Boolean> inCallControlsEnabled;
    /**
     * Each mediator is recomputed when either the call state or isPip changes.
     */
    private LiveData<Boolean> inCallControlsVisible;
    private LiveData<Boolean> incomingControlsVisible;

    /**
     * Call fetched from CallKit in onCreate; every binding and button action goes through it.
     */
    private Call currentCall;


    /* Floating thumbnail properties */
    private float vvThumbnailX;
    /**
     * Offset between the thumbnail's position and the finger's raw screen coordinates, captured on
     * ACTION_DOWN so the view keeps the same point under the finger while dragged.
     */
    private float vvThumbnailY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags let the call screen appear over the lock screen, turn the display on
        // and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_call);

        isPip = new MutableLiveData<>();

        // isInPictureInPictureMode needs API 24; older devices record no picture-in-picture
        // support, so setMinimization skips that path there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isPip.setValue(isInPictureInPictureMode());
            hasPipFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } else {
            isPip.setValue(false);
            hasPipFeature = false;
        }

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // Action extras are honored only when take_action_on_call is set; a missing
            // answer_call reads as false, which leads to busy.
            if (intentExtras.getBoolean("take_action_on_call")) {
                boolean shouldAnswerCall = intentExtras.getBoolean("answer_call");
                this.shouldAnswerCall = shouldAnswerCall;
            }

            // Example: a relaunch with 65000 here gives a chronometer base of now minus 65000 ms,
            // so the display starts at 01:05.
            elapsedMillis = intentExtras.getLong(CHRONOMETER_START_TIME, 0);
            if (elapsedMillis != 0) {
                hasChronometerStartTime = true;
            }
        }

        floatingWidgetService = CallKit.getInstance().getFloatingWidgetService();

        networkStatusHandler = new Handler();
        connectingAnimationHandler = new Handler();

        currentCall = CallKit.getInstance().getCurrentCall();

        String[] permissions = {RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, CAMERA};
        // Set before the request so onUserLeaveHint does not minimize the screen while permissions
        // are pending; the callbacks clear it again, except somePermissionsDenied.
        requestingPermission = true;

        Log.debug(TAG, "Requesting permissions");
        PermissionHelper.getInstance().requestPermission(this, permissions,
                new PermissionHelper.Callback() {
                    @Override
                    public void permissionsGranted(HashMap<String, Integer> permissionsResultMap) {
                        Log.debug(TAG, "Permissions granted");
                        requestingPermission = false;
                    }

                    @Override
                    public void allPermissionsGranted() {
                        Log.debug(TAG, "All permissions granted");
                        // The call starts only after every permission is granted. A null state
                        // starts it, and state "5" skips it so a recreated screen does not start
                        // the call a second time.
                        if (currentCall.getCallState().getValue() == null || !currentCall.getCallState().getValue().equals("5")) {
                            currentCall.initiate();
                        }
                        requestingPermission = false;
                    }

                    @Override
                    public void allPermissionsRevoked() {
                        Log.debug(TAG, "All permissions revoked");
                        requestingPermission = false;
                    }

                    @Override
                    public void somePermissionsDenied(List<String> deniedPermissions) {
                        Log.debug(TAG, "Some permissions denied");
                    }
                });


        // Observers and initViews run only when a call with a state LiveData exists; otherwise the
        // view fields stay null.
        if (currentCall != null && currentCall.getCallState() != null) {

            // Transformations.map reruns getStatusDescription on each state change, which also
            // restarts or stops the dot animation as a side effect.
            callStatusText = Transformations.map(currentCall.getCallState(), input -> getStatusDescription(input, getResources()));

            // The mapped value ignores the state and depends only on call fields, but it re-emits
            // on each state change.
            incomingControlsEnabled = Transformations.map(currentCall.getCallState(), input -> (!currentCall.isOutgoingCall && currentCall.isDialogCallEnabled));

            // In-call buttons are enabled only in states "5" and "7".
            inCallControlsEnabled = Transformations.map(currentCall.getCallState(), input -> (input.equals("5") || input.equals("7")));

            // Incoming controls show only for a call that is not outgoing, in state "3", and
            // outside picture-in-picture; both sources apply this rule, so a change to either one
            // updates visibility.
            MediatorLiveData<Boolean> incomingVisible = new MediatorLiveData<>();
            incomingVisible.addSource(currentCall.getCallState(), callState -> {
                Log.debug(TAG, "New state posted state = " + callState + " isPip = " + isPip.getValue());
                boolean decision = !currentCall.isOutgoingCall && callState.equals("3") && !isPip.getValue();
                Log.debug(TAG, "Setting incoming call controls visibility to " + decision);
                incomingVisible.setValue(decision);
            });
            incomingVisible.addSource(isPip, isPip -> {
                Log.debug(TAG, "New isPip = " + isPip + " state = " + currentCall.getCallState().getValue());
                String callState = currentCall.getCallState().getValue();
                // "3".equals tolerates a null state, because this source can fire before any state
                // has been posted.
                boolean decision = !currentCall.isOutgoingCall && "3".equals(callState) && !isPip;
                Log.debug(TAG, "Setting incoming call controls visibility to " + decision);
                incomingVisible.setValue(decision);
            });
            incomingControlsVisible = incomingVisible;


            MediatorLiveData<Boolean> inCallVisible = new MediatorLiveData<>();
            inCallVisible.addSource(currentCall.getCallState(), callState -> {
                Log.debug(TAG, "New state posted state = " + callState + " isPip = " + isPip.getValue());
                // An outgoing call shows in-call controls in every state, so hang-up and the
                // toggles are there from the start; an incoming call shows them only in "5" or
                // "7".
                boolean decision = (currentCall.isOutgoingCall || callState.equals("5") || callState.equals("7")) && !isPip.getValue();
                Log.debug(TAG, "Setting in-call controls visibility to " + decision);
                inCallVisible.setValue(decision);
            });
            inCallVisible.addSource(isPip, isPip -> {
                Log.debug(TAG, "New isPip = " + isPip + " state = " + currentCall.getCallState().getValue());
                String callState = currentCall.getCallState().getValue();
                boolean decision = (currentCall.isOutgoingCall || "5".equals(callState) || "7".equals(callState)) && !isPip;
                Log.debug(TAG, "Setting in-call controls visibility to " + decision);
                inCallVisible.setValue(decision);
            });
            inCallControlsVisible = inCallVisible;


            initViews();

            // Observed after initViews because stateHandler uses chronometer and tvTitleStatus,
            // which initViews binds.
            currentCall.getCallState().observe(this, this::stateHandler);

        }


        // These callbacks arrive off the main thread, so each UI change is posted through
        // runOnUiThread.
        connectivityCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> {
                    isNetworkConnected = true;
                    if (tvNetworkStatus != null) {
                        tvNetworkStatus.setBackgroundColor(getResources()
                                .getColor(R.color.network_success_background));
                        tvNetworkStatus.setText("Network Connected");
                    }
                    // Drops any earlier scheduled hide before scheduling a new one; after 1500 ms
                    // the banner is removed and the title shown again.
                    networkStatusHandler.removeCallbacksAndMessages(null);
                    networkStatusHandler.postDelayed(() -> {
                        if (tvNetworkStatus != null) {
                            tvNetworkStatus.setVisibility(View.GONE);
                        }
                        if (tvTitle != null) {
                            tvTitle.setVisibility(View.VISIBLE);
                        }
                    }, 1500);
                });
            }

            @Override
            public void onLost(Network network) {
                // Losing one network does not mean the device is offline; the banner shows only
                // when no active network remains connected. registerNetworkMonitoring also calls
                // this directly with a null network.
                if (!checkAnyConnectionAvailable()) {
                    runOnUiThread(() -> {
                        isNetworkConnected = false;
                        tvTitle.setVisibility(View.INVISIBLE);
                        tvNetworkStatus.setVisibility(View.VISIBLE);
                        tvNetworkStatus.setBackgroundColor(getResources()
                                .getColor(R.color.network_error_background));
                        tvNetworkStatus.setText("Network Disconnected");
                        networkStatusHandler.removeCallbacksAndMessages(null);
                    });
                }
            }

            @Override
            public void onUnavailable() {
                if (!checkAnyConnectionAvailable()) {
                    runOnUiThread(() -> {
                        isNetworkConnected = false;
                        tvNetworkStatus.setVisibility(View.VISIBLE);
                        tvNetworkStatus.setBackgroundColor(getResources()
                                .getColor(R.color.network_error_background));
                        tvNetworkStatus.setText("Network Disconnected");
                        networkStatusHandler.removeCallbacksAndMessages(null);
                    });
                }
            }
        };

        // Runs after the observers exist, so an accept or busy requested by the intent reaches the
        // screen through the same state observers.
        if (shouldAnswerCall != null) {
            if (shouldAnswerCall) {
                currentCall.accept();
            } else {
                currentCall.busy();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean checkAnyConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected());
    }


    /**
     * Does nothing while already registered. If no network is active or connecting, the lost
     * handler runs right away so the banner appears without waiting for a callback.
     */
    private void registerNetworkMonitoring() {
        if (!networkStatusMonitoring) {
            networkStatusMonitoring = true;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                connectivityCallback.onLost(null);
            }
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build(),
                    connectivityCallback);
        }
    }

    /**
     * Monitoring covers only the resumed period; changes during a pause appear only after this
     * re-checks on resume.
     */
    protected void onResume() {
        super.onResume();
        registerNetworkMonitoring();
    }

    protected void onPause() {
        // The flag is cleared before unregistering so the next onResume registers a fresh request.
        if (networkStatusMonitoring) {
            networkStatusMonitoring = false;
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(connectivityCallback);
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending progressAnimation so it no longer touches tvTitle after the activity
        // is destroyed.
        connectingAnimationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds views and connects them to currentCall; needs currentCall and every derived LiveData
     * from onCreate to be set first.
     */
    private void initViews() {
        ImageButton conversionButton = findViewById(R.id.ib_call_accept);
        ImageButton disconnectButton = findViewById(R.id.ib_call_busy);
        clIncomingActions = findViewById(R.id.cl_incoming_actions);

        ImageButton fabHangup = findViewById(R.id.ib_call_hangup);
        ibAudio = findViewById(R.id.ib_call_audio);
        ibCameraSource = findViewById(R.id.ib_call_video_source);
        ibVideo = findViewById(R.id.ib_call_video);
        ibAudioMode = findViewById(R.id.ib_call_speaker);

        clInCallActions = findViewById(R.id.cl_in_call_actions);

        vvPrimary = findViewById(R.id.vv_primary);
        vvThumbnail = findViewById(R.id.vv_thumbnail);

        tvTitle = findViewById(R.id.tv_title_type);
        tvUserName = findViewById(R.id.tv_user_name);
        tvNetworkStatus = findViewById(R.id.tv_network_status);
        tvTitleStatus = findViewById(R.id.tv_title_status);
        tvDisabledVideo = findViewById(R.id.tv_video_disabled);

        chronometer = findViewById(R.id.chronometer);
        grpTitle = findViewById(R.id.grp_title);


        ImageButton ibMinimize = findViewById(R.id.ib_minimize);
        ibMinimize.setOnClickListener((view) -> setMinimization());


        // A long press hangs up immediately; a normal tap asks for confirmation first.
        fabHangup.setOnLongClickListener(view -> {
            currentCall.hangup();
            return true;
        });
        fabHangup.setOnClickListener(view -> {
            AlertDialog alertDialog = new AlertDialog.Builder(CallActivity.this)
                    .setMessage("Are you sure you want to end the call ?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        currentCall.hangup();
                    }).setNegativeButton("No", (dialog, which) -> {

                    })
                    .create();
            alertDialog.show();
        });


        // On the incoming group, one button sends busy and the other accepts.
        disconnectButton.setOnClickListener(v -> currentCall.busy());

        conversionButton.setOnClickListener(view -> currentCall.accept());

        ibCameraSource.setOnClickListener(view -> currentCall.toggleCamera());

        callStatusText.observe(this, s -> tvTitle.setText(s));


        // The local thumbnail follows the in-call controls, so it hides whenever they do.
        inCallControlsVisible.observe(this, aBoolean -> {
            clInCallActions.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            vvThumbnail.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
        });

        // Name and title are hidden in picture-in-picture to leave the small window to the video.
        isPip.observe(this, aBoolean -> {
            tvUserName.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
            tvTitle.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
        });
        // When dialog calls are disabled, the incoming group stays hidden whatever the visibility
        // stream emits.
        if (currentCall.isDialogCallEnabled) {
            incomingControlsVisible.observe(this, aBoolean -> clIncomingActions.setVisibility(aBoolean ? View.VISIBLE : View.GONE));
        } else {
            incomingControlsVisible.observe(this, aBoolean -> clIncomingActions.setVisibility(View.GONE));
        }
        inCallControlsEnabled.observe(this, clInCallActions::setEnabled);
        incomingControlsEnabled.observe(this, clIncomingActions::setEnabled);

        // Audio-only calls disable the video and camera-switch buttons and dim the camera switch
        // to 45% opacity.
        ibVideo.setEnabled(currentCall.isVideo);
        ibCameraSource.setEnabled(currentCall.isVideo);
        ibCameraSource.setAlpha(currentCall.isVideo ? 1.0f : 0.45f);


        tvUserName.setText(currentCall.peerUserName);
        tvDisabledVideo.setText(getString(R.string.video_disabled, currentCall.peerUserName));


        currentCall.getIsMicEnabled().observe(this, aBoolean -> ibAudio.setImageResource((aBoolean) ? R.drawable.aud_record : R.drawable.aud_disabled2));
        currentCall.getIsVideoEnabled().observe(this, aBoolean -> ibVideo.setImageResource(aBoolean ? R.drawable.video : R.drawable.video_disabled));
        // Mode 4 shows the bluetooth icon, mode 2 the disabled-sound icon, and any other value the
        // enabled-sound icon.
        currentCall.getAudioMode().observe(this, audioMode -> {
            int imageResId;
            switch (audioMode) {
                case 4:
                    imageResId = R.drawable.sound_bluetooth;
                    break;
                case 2:
                    imageResId = R.drawable.sound_disabled;
                    break;
                default:
                    imageResId = R.drawable.sound_enabled;
                    break;
            }
            ibAudioMode.setImageResource(imageResId);
        });

        ibAudio.setOnClickListener(view -> {
            currentCall.toggleMic();
        });

        ibVideo.setOnClickListener(view -> currentCall.toggleVideo());
        ibAudioMode.setOnClickListener(view -> currentCall.toggleAudioMode());

        ibCameraSource.setOnClickListener(view -> currentCall.toggleCamera());


        // Video sinks are wired only for video calls; for audio calls the primary view receives no
        // track.
        if (currentCall.isVideo) {
            peerVideoTrack = currentCall.getPeerVideoTrack();
            peerVideoTrack.observe(this, new Observer<VideoTrackEvent>() {
                @Override
                public void onChanged(VideoTrackEvent trackEvent) {
                    Log.debug(TAG, "Peer video track status changed");
                    tvDisabledVideo.setVisibility(View.GONE);
                    // With no peer event yet, the local camera fills the primary view. REMOVED
                    // detaches the peer track, and DISABLED keeps it attached but shows the
                    // disabled-video text. Any other event moves the local track to the thumbnail
                    // and renders the peer in the primary view.
                    if (trackEvent == null) {
                        currentCall.getLocalVideoTrack().addSink(vvPrimary);
                    } else if (trackEvent.event == VideoTrackEvent.Event.REMOVED || trackEvent.event == VideoTrackEvent.Event.DISABLED) {
                        if (trackEvent.event == VideoTrackEvent.Event.DISABLED) {
                            tvDisabledVideo.setVisibility(View.VISIBLE);
                        } else {
                            trackEvent.videoTrack.removeSink(vvPrimary);
                        }
                    } else {
                        currentCall.getLocalVideoTrack().removeSink(vvPrimary);
                        trackEvent.videoTrack.addSink(vvPrimary);
                        currentCall.getLocalVideoTrack().addSink(vvThumbnail);
                    }
                }
            });
        }

        // The thumbnail can be dragged around the screen; see onVVThumbnailTouch.
        vvThumbnail.setOnTouchListener(this::onVVThumbnailTouch);
    }


    /* Cycles zero to three trailing dots on the status title while a transitional state is shown */
    final Runnable progressAnimation = new Runnable() {
        @Override
        public void run() {
            // Removes each known label from the title and takes the shortest remainder as the
            // number of trailing dots. Example: for a title made of the ringing label plus two
            // dots, the count is 2 and rises to 3, so three dots are shown; at 3 it wraps to 0, so
            // the dots cycle 1, 2, 3, none.
            String statusString = tvTitle.getText().toString();
            final String connectingFormat = getResources().getString(R.string.label_connecting);
            final String reconnectingFormat = getResources().getString(R.string.label_reconnecting);
            final String ringingFormat = getResources().getString(R.string.label_ringing);

            int lcCount = Math.min(
                    statusString.replace(connectingFormat, "").length(),
                    statusString.replace(reconnectingFormat, "").length()
            );

            lcCount = Math.min(
                    lcCount,
                    statusString.replace(ringingFormat, "").length()
            );

            // A remainder over 3 means the title is not an animated label, so the runnable stops
            // rescheduling itself.
            if (lcCount <= 3) {

                if (lcCount == 3) {
                    lcCount = 0;
                } else {
                    lcCount++;
                }

                String appendStr = "";
                for (int i = 0; i < (lcCount % 4); i++) {
                    appendStr += ".";
                }

                // Every period is stripped before the dots are added back, including any period
                // inside the label itself.
                statusString = statusString.replaceAll("\\.", "");
                tvTitle.setText(statusString.concat(appendStr));

                // Reposts itself every 450 ms; getStatusDescription clears the handler on each
                // state change, so only one chain runs at a time.
                connectingAnimationHandler.postDelayed(this, 450L);
            }

        }
    };

    /**
     * Applies per-state effects beyond the title text: volume-key stream, title color, starting
     * the timer, and closing the screen on "2". Other states change nothing.
     */
    private void stateHandler(@NonNull final String callState) {
        switch (callState) {
            case "3":
                // Volume keys adjust the DTMF stream for outgoing calls and the ring stream for
                // incoming ones.
                if (currentCall.isOutgoingCall) {
                    setVolumeControlStream(AudioManager.STREAM_DTMF);
                } else {
                    setVolumeControlStream(AudioManager.STREAM_RING);
                }
                tvTitleStatus.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                break;
            case "5":
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                // timerStarted stops the base from being reset when the state returns to "5", for
                // example after "7".
                if (!timerStarted) {
                    chronometer.setVisibility(View.VISIBLE);
                    if (hasChronometerStartTime) {
                        chronometer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
                    } else {
                        chronometer.setBase(SystemClock.elapsedRealtime());
                    }
                    chronometer.start();
                    timerStarted = true;
                }
                tvTitleStatus.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                break;
            case "4":
                tvTitleStatus.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                break;
            case "6":
            case "7":
                // The color reflects connectivity only at the moment the state changes; it is not
                // updated when the network later returns.
                tvTitleStatus.setTextColor(getResources().getColor(isNetworkConnected ? android.R.color.holo_orange_light : android.R.color.holo_red_dark));
                break;
            case "2":
                chronometer.stop();
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionHelper so it can call back the Callback given in
        // onCreate.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back minimizes the call instead of closing it.
     */
    @Override
    public void onBackPressed() {
        setMinimization();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Skipped while the permission request is pending.
        if (!requestingPermission) {
            setMinimization();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.debug(TAG, "Configuration changed");
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // Entering picture-in-picture updates isPip and hides the title group. Leaving it finishes
        // and starts a new instance carrying the elapsed time. Example: base 100000 and now 160000
        // give 60000; with no timer started, 0 is sent and the new screen counts from its own
        // start. The new intent has no take_action_on_call, so the call is not accepted or
        // rejected again.
        if (isInPictureInPictureMode) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode);
            isPip.setValue(isInPictureInPictureMode);
            grpTitle.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        } else {
            long currentChronometerTime = timerStarted ? SystemClock.elapsedRealtime() - chronometer.getBase() : 0;
            finish();
            Intent intent = new Intent(CallActivity.this, CallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(CHRONOMETER_START_TIME, currentChronometerTime);
            startActivity(intent);
        }
    }


    /**
     * Called by the state map on every change. "1" and an incoming "3" show the call-type label
     * with video or audio, and any unknown state falls back to the disconnected label.
     */
    protected String getStatusDescription(@NonNull final String callState, @NonNull Resources res) {
        final String CALL_TYPE = res.getString(currentCall.isVideo ?
                R.string.label_call_type_video : R.string.label_call_type_audio);

        connectingAnimationHandler.removeCallbacksAndMessages(null);

        // States "6", "4", "7" and "3" start the dot animation. The first tick comes 450 ms later,
        // after the returned text has been set on tvTitle, which the animation reads.
        if (callState.equals("6")
                || callState.equals("4")
                || callState.equals("7")
                || callState.equals("3")) {
            connectingAnimationHandler.postDelayed(progressAnimation, 450L);
        }

        switch (callState) {
            case "1":
                return res.getString(R.string.label_call_type, CALL_TYPE);
            case "6":
                return res.getString(R.string.label_connecting);
            case "3":
                if (!currentCall.isOutgoingCall) {
                    return res.getString(R.string.label_call_type, CALL_TYPE);
                }
                return res.getString(R.string.label_ringing);
            case "4":
                return res.getString(R.string.label_connecting);
            case "5":
                return res.getString(R.string.label_connected);
            case "7":
                return res.getString(R.string.label_reconnecting);
            case "2":
                return res.getString(R.string.label_disconnected);
            default:
                return res.getString(R.string.label_disconnected);
        }
    }

    /**
     * Picture-in-picture needs API 26 and the feature, and uses a 3:4 portrait window. Otherwise
     * the floating widget is shown and the activity finishes; without overlay permission, only a
     * toast appears and the screen stays open.
     */
    protected void setMinimization() {
        boolean canDrawOverlay = Settings.canDrawOverlays(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasPipFeature) {
            PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            Rational aspectRatio = new Rational(3, 4);
            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        } else if (canDrawOverlay) {
            floatingWidgetService.show();
            finish();
        } else {
            Toast.makeText(this, "Please allow drawing over other apps permission", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ACTION_DOWN records the offset and ACTION_MOVE applies it; returning true claims the gesture
     * so move events keep arriving, and other actions return false. Example: view at x 200, finger
     * at raw 250, offset -50; when the finger moves to 300, the view goes to 250.
     */
    private boolean onVVThumbnailTouch(@NonNull View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                vvThumbnailX = view.getX() - motionEvent.getRawX();
                vvThumbnailY = view.getY() - motionEvent.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(motionEvent.getRawX() + vvThumbnailX);
                view.setY(motionEvent.getRawY() + vvThumbnailY);

                break;
            default:
                return false;
        }

        return true;
    }
}
