// Stand-in for Twilio Video's Video (com.twilio:video-android): joins a room of the in-process service (see Room).
// The room is returned at once; the listener hears onConnected, or onConnectFailure, on the main looper.
package com.twilio.video;

import android.content.Context;

import java.util.UUID;

public class Video {
    private Video() {
    }

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        // Without a name the service opens a new room.
        String name = connectOptions.roomName != null ? connectOptions.roomName : UUID.randomUUID().toString();
        Room room = new Room(name, roomListener);
        room.connect(connectOptions.accessToken);
        return room;
    }
}
