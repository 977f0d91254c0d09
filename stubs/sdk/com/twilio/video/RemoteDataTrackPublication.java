// Stand-in for Twilio Video's RemoteDataTrackPublication (com.twilio:video-android). The app publishes no data
// tracks, so none is ever announced.
package com.twilio.video;

public class RemoteDataTrackPublication {
    RemoteDataTrackPublication() {
    }
}
