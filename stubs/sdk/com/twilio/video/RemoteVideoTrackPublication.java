// Stand-in for Twilio Video's RemoteVideoTrackPublication (com.twilio:video-android): a video track another
// participant published.
package com.twilio.video;

public class RemoteVideoTrackPublication {
    private final RemoteVideoTrack track = new RemoteVideoTrack();

    RemoteVideoTrackPublication() {
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return track;
    }
}
