// Part of the Twilio Video stand-in (com.twilio:video-android): what the local audio and video tracks share.
// A track keeps its enabled state; while it is published, each change reaches the other participants of the
// room as the vendor's service would pass it on.
package com.twilio.video;

abstract class LocalTrack {
    private boolean enabled;
    boolean released;
    LocalParticipant publisher;

    LocalTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public void enable(boolean enable) {
        if (released || enabled == enable) return;
        enabled = enable;
        if (publisher != null) publisher.room.toPeers(remote -> remote.enabledChanged(this));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        released = true;
    }
}
