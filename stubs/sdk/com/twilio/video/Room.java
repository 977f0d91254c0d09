// Stand-in for Twilio Video's Room (com.twilio:video-android) and for the vendor's media service behind it: the
// service's token check is asked over HTTP (see identityOf), and the rooms of this process, by name, hold the
// participants. A join whose token passes puts the participant in the named room beside those already there; what one participant publishes, enables, disables or leaves reaches
// the others. Every event is delivered on the main looper, as the vendor library does.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    /** The service checks the token (off the main thread, as the vendor library does), then the join runs on the main looper. */
    void connect(String accessToken) {
        new Thread(() -> {
            try {
                String identity = identityOf(accessToken);
                main.post(() -> join(identity));
            } catch (TwilioException e) {
                main.post(() -> {
                    left = true;
                    listener.onConnectFailure(this, e);
                });
            }
        }, "twilio-connect").start();
    }

    private void join(String identity) {
        if (left) return;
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
     * The media service checks the access token (a JSON Web Token: its issuer's signature, expiry, and the room its
     * video grant names) and answers the identity it carries. The service is at the system property
     * twilio.video.url (stubs/server sets it when it starts); without it, joining fails as offline.
     */
    private String identityOf(String accessToken) throws TwilioException {
        String service = System.getProperty("twilio.video.url");
        if (service == null) throw new TwilioException("Media service unreachable");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(service + "v1/Rooms/"
                    + URLEncoder.encode(name, "UTF-8") + "/Participants").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("X-Twilio-Token", String.valueOf(accessToken));
            c.setDoOutput(true);
            c.getOutputStream().close();
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            if (status >= 400) throw new TwilioException(answer.optString("message", "Invalid Access Token"));
            return answer.getString("identity");
        } catch (IOException | JSONException e) {
            throw new TwilioException("Media service unreachable");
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
