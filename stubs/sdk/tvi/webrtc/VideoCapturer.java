// Stand-in for WebRTC's VideoCapturer (tvi.webrtc, shipped inside Twilio Video): the camera source that a local
// video track is created from. The JVM has no camera, so the stand-in track captures nothing from it.
package tvi.webrtc;

public interface VideoCapturer {
}
