// A stand-in for the app's servers (stubs/server): the chat host's Socket.IO (v4) endpoint, served by netty-socketio on a
// loopback port of its own; StubServer hands it every /socket.io/ request. A connection must carry the auth the app
// sends: user_type "2" (patient), its user_id and the chat token the configuration gave that user.
package life.odoc.stubserver;

import com.corundumstudio.socketio.AuthTokenResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

final class ChatSocket {
    private final Store store;
    private SocketIOServer server;
    private int port;

    ChatSocket(Store store) {
        this.store = store;
    }

    void start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Long-polling only: the HTTP front relays plain requests, not WebSocket upgrades.
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);
        server.getNamespace("").addAuthTokenListener((auth, client) -> {
            Integer userId = userOf(auth);
            if (userId == null) return new AuthTokenResult(false, Map.of("message", "not authorized"));
            client.set("userId", userId);
            return AuthTokenResult.AuthTokenResultSuccess;
        });
        addCallEvents();
        server.start();
    }

    /** The user whose auth {user_type, user_id, token} is valid; null otherwise. */
    private Integer userOf(Object auth) {
        if (!(auth instanceof Map)) return null;
        Map<?, ?> a = (Map<?, ?>) auth;
        Integer holder = store.gen3Holder(String.valueOf(a.get("token")));
        boolean valid = "2".equals(String.valueOf(a.get("user_type"))) && holder != null
                && String.valueOf(holder).equals(String.valueOf(a.get("user_id")));
        return valid ? holder : null;
    }

    // --- calls: a party's "call events" are stored with the call (CallRoutes) and relayed to the room's other side ---

    private void addCallEvents() {
        server.addEventListener("call events", Map.class, (client, data, ack) -> {
            try {
                JsonObject call = CallRoutes.record(store, client.get("userId"), new Gson().toJsonTree(data).getAsJsonObject());
                relayCall(call, client);
            } catch (RuntimeException e) {
                System.err.println("[stubserver] call events refused: " + e.getMessage());
            }
        });
    }

    /** Sends the call's events [{uuid, event_id}] to the clients of the room's patient and those in the room, but the sender. */
    void relayCall(JsonObject call, SocketIOClient sender) {
        JsonObject room = CallRoutes.room(store, call.get("room_id").getAsInt());
        List<Map<String, Object>> events;
        synchronized (store) {
            events = CallRoutes.relayed(call);
        }
        for (SocketIOClient client : server.getAllClients()) {
            boolean party = room.get("patient_id").getAsInt() == (int) client.get("userId")
                    || client.getAllRooms().contains(room.get("room").getAsString());
            if (party && (sender == null || !client.getSessionId().equals(sender.getSessionId()))) {
                client.sendEvent("call events", events);
            }
        }
    }

    int port() {
        return port;
    }

    void stop() {
        if (server != null) server.stop();
    }
}
