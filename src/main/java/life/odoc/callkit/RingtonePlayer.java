/*
 * Plays the default ringtone with vibration and a bundled connecting tone. Each tone is kept going
 * by a Runnable on a Handler that runs every 100 ms while its flag is set. play and stop take a
 * bitmask of ToneType values. A boolean per tone records which loops are active, and the running
 * job reads it on every tick.
 */
package life.odoc.callkit;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import life.odoc.logger.Log;

public class RingtonePlayer {

    private static final String TAG = "CallKit:RingtonePlayer";

    private final Ringtone ringTone;
    private final Ringtone conenctingTone;
    private boolean playingRingtone = false;
    private boolean playingConnectingTone = false;

    private final Handler mHandler;
    private final Vibrator vibrator;
    private final Runnable ringtonePlayJob;
    private final Runnable connectingPlayJob;

    @Retention(RetentionPolicy.SOURCE)
    @interface ToneType {
        /**
         * Separate bits so both tones can be requested together: RING | CONNECTING is 3.
         */
        int RING = 1;
        int CONNECTING = 1 << 1;
    }

    RingtonePlayer(Context context) {
        ringTone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
        conenctingTone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.connecting_tone));


        // Bound to the Looper of the thread that builds the player, so construction must happen on
        // a thread with a Looper.
        mHandler = new Handler();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        ringtonePlayJob = new Runnable() {
            @Override
            public void run() {
                // The flag field is read on each run, so after stop clears it the next tick
                // neither re-posts nor restarts the tone; each ringing tick vibrates for 40 ms.
                playTone(this, ringTone, playingRingtone, 40);
            }
        };

        connectingPlayJob = new Runnable() {
            @Override
            public void run() {
                // Zero vibration, so the connecting tone never vibrates.
                playTone(this, conenctingTone, playingConnectingTone, 0);
            }
        };
    }

    public void play(@ToneType int tones) {
        Log.debug(TAG, "Playing ringtone " + tones);
        
        if ((tones & ToneType.RING) > 0) {
            // Ringing audio mode is applied on every RING request, even when the ringtone loop is
            // already running.
            CallKit.getInstance().audioHelper.setRingingMode();
            if (!playingRingtone) {
                // Removing before posting keeps at most one copy of the job queued.
                mHandler.removeCallbacks(ringtonePlayJob);
                mHandler.post(ringtonePlayJob);
                playingRingtone = true;
            }
        }

        if ((tones & ToneType.CONNECTING) > 0) {

            if (!playingConnectingTone) {
                mHandler.removeCallbacks(connectingPlayJob);
                mHandler.post(connectingPlayJob);
                playingConnectingTone = true;
            }
        }
    }

    public void stop() {
        stop(ToneType.RING | ToneType.CONNECTING);
    }


    public void stop(@ToneType int tones) {
        if ((tones & ToneType.RING) > 0) {
            // Clearing the flag ends the loop, but a tick already queued still vibrates once
            // before it stops re-posting.
            playingRingtone = false;
            if (ringTone != null) {
                ringTone.stop();
            }
        }
        if ((tones & ToneType.CONNECTING) > 0) {
            playingConnectingTone = false;
            if (conenctingTone != null) {
                conenctingTone.stop();
            }
        }
    }

    // Re-posts itself every 100 ms while the tone is active, vibrating and restarting the tone if it stopped
    private void playTone(Runnable thisRunnable, Ringtone toneType, boolean soundPlaying, long vibration) {
        // Vibration happens before the flag check, so it runs even on the final tick.
        if (vibration > 0) {
            vibrator.vibrate(vibration);
        }
        if (soundPlaying) {
            mHandler.postDelayed(thisRunnable, 100);
        }

        // The tone is restarted only after it finishes, which makes a non-looping tone repeat; a
        // null tone is skipped while the loop keeps ticking.
        if (soundPlaying && toneType != null && !toneType.isPlaying()) {
            try {
                toneType.play();
            } catch (Exception e) {
                // A failure to play is only logged, and the loop carries on with the next tick.
                Log.debug("RINGTONE_PLAYER", "random crash", e);
            }
        }
    }
}
