// Stand-in for Twilio Video's RemoteVideoTrack (com.twilio:video-android): the video another participant of the
// room publishes, kept with the views it is shown on.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

import tvi.webrtc.VideoSink;

public class RemoteVideoTrack {
    final List<VideoSink> sinks = new ArrayList<>();

    RemoteVideoTrack() {
    }

    public void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }
}
