// Stand-in for Twilio Video's LocalVideoTrack (com.twilio:video-android): the camera track. The JVM has no
// camera, so the capturer yields no frames; the track keeps its enabled state and the views it is shown on.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tvi.webrtc.VideoCapturer;
import tvi.webrtc.VideoSink;

public class LocalVideoTrack extends LocalTrack {
    final VideoCapturer capturer;
    final List<VideoSink> sinks = new ArrayList<>();

    private LocalVideoTrack(boolean enabled, VideoCapturer capturer) {
        super(enabled);
        this.capturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        return new LocalVideoTrack(enabled, capturer);
    }

    public void addSink(VideoSink sink) {
        if (!released && !sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    public void release() {
        super.release();
        sinks.clear();
    }
}
