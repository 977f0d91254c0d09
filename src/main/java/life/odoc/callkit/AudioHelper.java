/*
 * Manages device audio around a call: it snapshots AudioManager settings before a call and puts
 * them back afterwards, takes audio focus for ringing or talking, and chooses where call audio is
 * played. Two broadcast receivers, registered in the constructor, keep wired-headset and Bluetooth
 * SCO state in LiveData, and each event re-runs route selection. On Android O and later, once
 * setConnection has supplied a connection, the route is handed to that connection; otherwise
 * speakerphone and SCO are switched directly and the chosen mode is published.
 * saveCurrentAudioConfiguration must run before restoreAudioConfiguration, which reads the saved
 * snapshot.
 */
package life.odoc.callkit;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.CallAudioState;

import androidx.annotation.IntDef;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

import life.odoc.logger.Log;

class AudioHelper {

    private static final String TAG = "CallKit:AudioHelper";
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SPEAKER = 1;
    public static final int MODE_HEADSET = 2;
    /**
     * Each mode is a distinct bit, so requestAudioOutput can test for the headset bit with a mask.
     */
    public static final int MODE_BLUETOOTH = 4;



    @IntDef({ MODE_DEFAULT, MODE_SPEAKER, MODE_HEADSET, MODE_BLUETOOTH })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioMode {}

    private final AudioManager audioManager;
    /**
     * Null until saveCurrentAudioConfiguration runs; restoreAudioConfiguration reads it without a
     * null check.
     */
    private AudioModeSetting previousAudioMode;
    private final MutableLiveData<Boolean> isHeadsetPlugged = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isBluetoothHeadsetPlugged = new MutableLiveData<>();
    /**
     * Has no initial value and is only written by applyAudioOutput, so it stays unset while
     * routing goes through the connection.
     */
    private final MutableLiveData<Integer> audioMode = new MutableLiveData<>();

    /**
     * Kept so the same request object can be abandoned later; cleared once it has been abandoned.
     */
    private AudioFocusRequest previousFocusRequest;
    private CallKitConnection connection;

    AudioHelper(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        HeadphoneReceiver headphoneReceiver = new HeadphoneReceiver();
        BluetoothHeadphoneReceiver bluetoothHeadphoneReceiver = new BluetoothHeadphoneReceiver();
        // Both flags start as false so that later getValue calls never return null, since
        // requestAudioFocus unboxes them directly.
        isHeadsetPlugged.setValue(false);
        isBluetoothHeadsetPlugged.setValue(false);

        context.registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        context.registerReceiver(bluetoothHeadphoneReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
    }


    public LiveData<Integer> getAudioMode() {
        return audioMode;
    }

    void saveCurrentAudioConfiguration() {
        previousAudioMode = new AudioModeSetting(
                audioManager.isSpeakerphoneOn(),
                audioManager.isMicrophoneMute(),
                audioManager.isBluetoothScoOn(),
                audioManager.getMode()
        );
    }

    void restoreAudioConfiguration() {
        // The mode is restored before focus is released; SCO is only touched if it is on now, so a
        // call that never used Bluetooth leaves it alone.
        audioManager.setMode(previousAudioMode.audioMode);

        abandonAudioFocus();

        if(audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(previousAudioMode.bluetoothSco);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(previousAudioMode.speaker);
        audioManager.setMicrophoneMute(previousAudioMode.microphoneMute);
    }

    void setRingingMode() {
        // Focus is requested with ringtone attributes before the mode switches to ringing.
        requestAudioFocus(true);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
    }

    void setInCommunication() {
        requestAudioFocus(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The route is chosen only after entering communication mode, and the microphone is always
        // unmuted for the new call.
        requestAudioOutput();
        audioManager.setMicrophoneMute(false);
    }

    private void requestAudioFocus(boolean ringtone) {
        // The wired flag is cleared and rebuilt from the current output devices. Bluetooth devices
        // found here only start SCO and do not set the Bluetooth flag, which is left to the SCO
        // receiver. For example, with a wired headset and an A2DP device attached, the wired flag
        // becomes true and SCO is started.
        isHeadsetPlugged.setValue(false);
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for (AudioDeviceInfo device : outputDevices) {
            if(isHeadsetPlugged.getValue() && isBluetoothHeadsetPlugged.getValue()) {
                break;
            }
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_AUX_LINE:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    isHeadsetPlugged.setValue(true);
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    audioManager.startBluetoothSco();
                    break;
            }
        }

        // Any earlier request is released first, so at most one focus request is held at a time.
        abandonAudioFocus();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes =new AudioAttributes.Builder()
                    .setUsage(ringtone ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE: AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            previousFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusChange -> {
                    }).build();
            audioManager.requestAudioFocus(previousFocusRequest);
        } else {
            // Before O the legacy API is used: STREAM_RING while ringing, otherwise stream type 0,
            // which is STREAM_VOICE_CALL.
            audioManager.requestAudioFocus(null, ringtone ?
                    AudioManager.STREAM_RING : 0,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    void requestAudioOutput() {
        requestAudioOutput(MODE_DEFAULT);
    }

    /**
     * Does nothing unless there is a current call. Bluetooth wins when it is flagged and the
     * request is DEFAULT or BLUETOOTH. Otherwise DEFAULT means the headset if one is plugged and
     * the speaker if not, and any mode other than SPEAKER turns the speaker off and is published
     * as MODE_HEADSET. For example, BLUETOOTH with no Bluetooth device gives speaker off and
     * MODE_HEADSET.
     */
    public void applyAudioOutput(@AudioMode int mode) {
            if (CallKit.getInstance() != null && CallKit.getInstance().getCurrentCall() != null) {

                if (Boolean.TRUE.equals(isBluetoothHeadsetPlugged.getValue()) && (mode == MODE_DEFAULT || mode == MODE_BLUETOOTH)) {
                    if(!audioManager.isBluetoothScoOn()) {
                        Log.debug(TAG, "Starting bluetooth SCO");
                        audioManager.startBluetoothSco();
                    }
                    audioManager.setSpeakerphoneOn(false);
                    audioMode.setValue(MODE_BLUETOOTH);
                    Log.debug(TAG, "Setting speakerphone to off and sending audio via BluetoothSco ");
                } else {
                    if(mode == MODE_DEFAULT) {
                        audioManager.setSpeakerphoneOn(Boolean.FALSE.equals(isHeadsetPlugged.getValue()));
                        audioMode.setValue(Boolean.TRUE.equals(isHeadsetPlugged.getValue()) ? MODE_HEADSET : MODE_SPEAKER);
                        Log.debug(TAG, "Setting speakerphoneOn to " + Boolean.FALSE.equals(isHeadsetPlugged.getValue()));
                    } else {
                        audioManager.setSpeakerphoneOn(mode == MODE_SPEAKER);
                        audioMode.setValue(mode == MODE_SPEAKER ? MODE_SPEAKER : MODE_HEADSET);
                        Log.debug(TAG,"Setting speakerphoneOn to " + (mode == MODE_SPEAKER));
                    }
                }
            }
    }

    /**
     * Same choice as applyAudioOutput, but expressed as telecom routes. For example, MODE_HEADSET
     * (2) with a headset plugged gives 2 & 2 == 2, so the wired headset is used. MODE_BLUETOOTH
     * (4) with no Bluetooth device gives 4 & 2 == 0, so the speaker is used.
     */
    void requestAudioOutput(@AudioMode int mode) {
        if(CallKit.getInstance() != null && CallKit.getInstance().getCurrentCall() != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connection != null) {
                if (Boolean.TRUE.equals(isBluetoothHeadsetPlugged.getValue()) && (mode == MODE_DEFAULT || mode == MODE_BLUETOOTH)) {
                    connection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                } else if(mode == MODE_DEFAULT) {
                    // Wired headset when plugged, otherwise speaker
                    connection.setAudioRoute(Boolean.TRUE.equals(isHeadsetPlugged.getValue()) ? CallAudioState.ROUTE_WIRED_HEADSET : CallAudioState.ROUTE_SPEAKER);
                } else if(Boolean.TRUE.equals(isHeadsetPlugged.getValue()) && (mode & MODE_HEADSET) == MODE_HEADSET) {
                    connection.setAudioRoute(CallAudioState.ROUTE_WIRED_HEADSET);
                } else {
                    connection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                }
            } else {
                // Used before O, or while no connection has been set.
                applyAudioOutput(mode);
            }

        }
    }


    private void abandonAudioFocus() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (previousFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(previousFocusRequest);
                previousFocusRequest = null;
            }
        } else {
            // The legacy call passes a null listener to match the null listener used when focus
            // was requested before O.
            audioManager.abandonAudioFocus(null);
        }
    }
    /**
     * Snapshot of the settings that restoreAudioConfiguration puts back.
     */
    private static class AudioModeSetting {
        boolean speaker;
        boolean microphoneMute;
        boolean bluetoothSco;
        int audioMode;

        AudioModeSetting(boolean sp, boolean mm, boolean bs, int audioMode) {
            this.speaker = sp; this.microphoneMute = mm; this.bluetoothSco = bs; this.audioMode = audioMode;
        }
    }

    private class BluetoothHeadphoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0; only the four listed states are logged or acted on.
            switch (intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", 0)) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    Log.debug(TAG, "Bluetooth Headphone connected.");
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    Log.debug(TAG, "Bluetooth Headphone disconnected.");
                    // When SCO drops, it is switched off and stopped so audio does not stay aimed
                    // at a Bluetooth link that is gone.
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    Log.debug(TAG, "Bluetooth Headphone connecting.");
                    break;
                case AudioManager.SCO_AUDIO_STATE_ERROR:
                    Log.debug(TAG, "Bluetooth Headphone error.");
                    break;
            }


            // On P and later, availability comes from the connection's list of supported Bluetooth
            // devices, and the flag is left unchanged while there is no connection.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if(connection != null) {
                    Collection<BluetoothDevice> bluetoothDevices = connection.getCallAudioState().getSupportedBluetoothDevices();

                    isBluetoothHeadsetPlugged.setValue(!bluetoothDevices.isEmpty());
                }
            } else {
                // Older versions treat only state 1, SCO_AUDIO_STATE_CONNECTED, as available.
                isBluetoothHeadsetPlugged.setValue(intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", 0) == 1);
            }

            // Every SCO update re-runs default routing, so audio moves to or from Bluetooth as it
            // appears or disappears.
            requestAudioOutput();
        }
    }



    private class HeadphoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is 1 when a headset is plugged in and 0 when it is removed; a
            // missing extra counts as removed.
            Log.debug(TAG, "Headphone plugged " + (intent.getIntExtra("state", 0) == 0 ? "out" : "in") + ".");
            isHeadsetPlugged.setValue(intent.getIntExtra("state", 0) == 1);
            requestAudioOutput();
        }
    }


    /**
     * While this is null, or below O, routing falls back to applyAudioOutput.
     */
    public void setConnection(CallKitConnection connection) {
        this.connection = connection;
    }
}
