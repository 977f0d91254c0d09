// Stand-in for Twilio Video's RemoteAudioTrackPublication (com.twilio:video-android): an audio track another
// participant published.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    final RemoteAudioTrack track = new RemoteAudioTrack();

    RemoteAudioTrackPublication() {
    }
}
