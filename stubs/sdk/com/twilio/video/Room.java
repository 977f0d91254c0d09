// Stand-in for Twilio Video's Room (com.twilio:video-android) and for the vendor's media service behind it: the
// rooms of this process, by name, are the service. Joining checks the access token and puts the participant in
// the named room beside those already there; what one participant publishes, enables, disables or leaves reaches
// the others. Every event is delivered on the main looper, as the vendor library does.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Room {
    /** The service: each room name's connections, one per participant. Touched on the main looper only. */
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final String name;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocalParticipant localParticipant;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private boolean connected;
    private volatile boolean left;

    Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    public void disconnect() {
        if (left) return;
        left = true;
        main.post(() -> leave(null));
    }

    boolean isConnected() {
        return connected;
    }

    void connect(String accessToken) {
        main.post(() -> join(accessToken));
    }

    private void join(String accessToken) {
        if (left) return;
        String identity;
        try {
            identity = identityOf(accessToken);
        } catch (TwilioException e) {
            left = true;
            listener.onConnectFailure(this, e);
            return;
        }
        List<Room> room = ROOMS.computeIfAbsent(name, key -> new ArrayList<>());
        // A second connection under one identity takes the place of the first.
        for (Room other : new ArrayList<>(room)) {
            if (other.localParticipant.identity.equals(identity)) {
                other.left = true;
                other.leave(new TwilioException("Participant disconnected because of duplicate identity"));
            }
        }
        List<Room> peers = new ArrayList<>(room);
        localParticipant = new LocalParticipant(identity, this);
        for (Room peer : peers) {
            remoteParticipants.add(new RemoteParticipant(peer.localParticipant));
            peer.remoteParticipants.add(new RemoteParticipant(localParticipant));
        }
        room.add(this);
        connected = true;
        listener.onConnected(this);
        for (Room peer : peers) {
            RemoteParticipant joined = peer.remoteFor(localParticipant);
            if (joined != null) peer.listener.onParticipantConnected(peer, joined);
        }
        // What the others published before this side joined is announced once the listeners are set.
        for (RemoteParticipant remote : getRemoteParticipants()) main.post(remote::announceAll);
    }

    private void leave(TwilioException reason) {
        if (connected) {
            connected = false;
            List<Room> room = ROOMS.get(name);
            room.remove(this);
            if (room.isEmpty()) ROOMS.remove(name);
            for (Room peer : room) {
                RemoteParticipant gone = peer.remoteFor(localParticipant);
                if (gone == null) continue;
                peer.remoteParticipants.remove(gone);
                main.post(() -> peer.listener.onParticipantDisconnected(peer, gone));
            }
            remoteParticipants.clear();
        }
        main.post(() -> listener.onDisconnected(this, reason));
    }

    /** Runs the action, on the main looper, on this participant as each other participant of the room sees it. */
    void toPeers(Consumer<RemoteParticipant> action) {
        List<Room> room = ROOMS.get(name);
        if (!connected || room == null) return;
        for (Room peer : room) {
            RemoteParticipant self = peer == this ? null : peer.remoteFor(localParticipant);
            if (self != null) main.post(() -> action.accept(self));
        }
    }

    private RemoteParticipant remoteFor(LocalParticipant participant) {
        for (RemoteParticipant remote : remoteParticipants) {
            if (remote.source == participant) return remote;
        }
        return null;
    }

    /**
     * The access token is a JSON Web Token; its claims carry the identity under "grants", may limit the video
     * grant to one room, and may expire ("exp", in seconds). The signature is the issuer's to check.
     */
    private String identityOf(String accessToken) throws TwilioException {
        String[] parts = accessToken == null ? new String[0] : accessToken.split("\\.");
        if (parts.length != 3) throw new TwilioException("Invalid Access Token");
        try {
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (claims.has("exp") && claims.getLong("exp") * 1000 <= System.currentTimeMillis()) {
                throw new TwilioException("Access Token expired");
            }
            JSONObject grants = claims.getJSONObject("grants");
            String identity = grants.getString("identity");
            JSONObject video = grants.optJSONObject("video");
            if (identity.isEmpty()) throw new TwilioException("Access Token has no identity");
            if (video != null && video.has("room") && !video.getString("room").equals(name)) {
                throw new TwilioException("Access Token does not grant room " + name);
            }
            return identity;
        } catch (JSONException | IllegalArgumentException e) {
            throw new TwilioException("Invalid Access Token");
        }
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
