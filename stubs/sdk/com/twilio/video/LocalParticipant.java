// Stand-in for Twilio Video's LocalParticipant (com.twilio:video-android): this side of a room. What it
// publishes is announced to the other participants of the room (see Room).
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    final String identity;
    final Room room;
    final List<LocalTrack> published = new ArrayList<>();

    LocalParticipant(String identity, Room room) {
        this.identity = identity;
        this.room = room;
    }

    public boolean publishTrack(LocalAudioTrack track) {
        return publish(track);
    }

    public boolean publishTrack(LocalVideoTrack track) {
        return publish(track);
    }

    private boolean publish(LocalTrack track) {
        if (track == null || track.released || track.publisher != null || !room.isConnected()) return false;
        track.publisher = this;
        published.add(track);
        room.toPeers(remote -> remote.announce(track));
        return true;
    }
}
