// Stand-in for WebRTC's VideoSink (tvi.webrtc, shipped inside Twilio Video): what a video track is shown on.
// The JVM has no camera and no decoder, so no frames are delivered; a track only keeps its sinks.
package tvi.webrtc;

public interface VideoSink {
}
