// Stand-in for Twilio Video's RemoteDataTrack (com.twilio:video-android): a track another participant of the
// room published. The JVM has no media, so it carries none.
package com.twilio.video;

public class RemoteDataTrack {
    RemoteDataTrack() {
    }
}
