// Stand-in for Twilio Video's VideoView (com.twilio:video-android): a plain View that video tracks are attached
// to. No frames reach it on the JVM (see tvi.webrtc.VideoSink).
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tvi.webrtc.VideoSink;

public class VideoView extends View implements VideoSink {
    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
