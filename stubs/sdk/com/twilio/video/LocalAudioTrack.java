// Stand-in for Twilio Video's LocalAudioTrack (com.twilio:video-android): the microphone track. The JVM has no
// microphone; the track keeps its enabled state and passes it on while published (see LocalTrack).
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends LocalTrack {
    private LocalAudioTrack(boolean enabled) {
        super(enabled);
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }
}
