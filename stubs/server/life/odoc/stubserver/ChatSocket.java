// A stand-in for the app's servers (stubs/server): the chat host's Socket.IO (v4) endpoint, served by netty-socketio on a
// loopback port of its own; StubServer hands it every /socket.io/ request. A connection must carry the auth the app
// sends: user_type "2" (patient), its user_id and the chat token the configuration gave that user; or user_type "1",
// a doctor's id and the token doctorToken gave that doctor (a test plays the doctor's side through it).
package life.odoc.stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.AuthTokenResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatSocket {
    private final Store store;
    private SocketIOServer server;
    private int port;
    private final Map<Integer, String> doctorTokens = new HashMap<>();
    private static final ObjectMapper JSON = new ObjectMapper();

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
            client.set("userType", userId != null ? ChatRoutes.PATIENT : ChatRoutes.DOCTOR);
            if (userId == null) userId = doctorOf(auth);
            if (userId == null) return new AuthTokenResult(false, Map.of("message", "not authorized"));
            client.set("userId", userId);
            return AuthTokenResult.AuthTokenResultSuccess;
        });
        addChatEvents();
        addCallEvents();
        server.start();
        store.socket = this;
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

    // --- chat: the doctor's side, and the events of a room (join, messages, typing, delivered and read marks) ---

    /** The chat token of a doctor of some room, made on first use. */
    synchronized String doctorToken(int doctorId) {
        synchronized (store) {
            if (store.rooms.stream().noneMatch(r -> r.get("doctor_id").getAsInt() == doctorId)) throw new IllegalArgumentException("No doctor " + doctorId);
        }
        return doctorTokens.computeIfAbsent(doctorId, id -> UUID.randomUUID().toString());
    }

    private synchronized Integer doctorOf(Object auth) {
        if (!(auth instanceof Map) || !"1".equals(String.valueOf(((Map<?, ?>) auth).get("user_type")))) return null;
        Map<?, ?> a = (Map<?, ?>) auth;
        for (Map.Entry<Integer, String> e : doctorTokens.entrySet()) {
            if (e.getValue().equals(String.valueOf(a.get("token"))) && String.valueOf(e.getKey()).equals(String.valueOf(a.get("user_id")))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The room a payload names (room_id) if the client takes part in it; the sender is told the refusal otherwise. */
    private JsonObject roomOf(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        try {
            int roomId = Integer.parseInt(String.valueOf(data.get("room_id")));
            return ChatRoutes.room(store, roomId, client.get("userId"), client.get("userType"));
        } catch (RuntimeException e) {
            refuse(client, ack, e.getMessage());
            return null;
        }
    }

    private static void refuse(SocketIOClient client, AckRequest ack, String why) {
        if (ack.isAckRequested()) ack.sendAckData(Map.of("success", false, "message", String.valueOf(why)));
    }

    private void addChatEvents() {
        server.addEventListener("join", String.class, (client, name, ack) -> {
            int type = client.get("userType");
            synchronized (store) {
                for (JsonObject room : store.rooms) {
                    boolean party = room.get(type == ChatRoutes.DOCTOR ? "doctor_id" : "patient_id").getAsInt() == (int) client.get("userId");
                    if (party && room.get("room").getAsString().equals(name)) {
                        client.joinRoom(name);
                        return;
                    }
                }
            }
            refuse(client, ack, "Not your room");
        });
        server.addEventListener("chat message", Map.class, (client, data, ack) -> {
            JsonObject room = roomOf(client, data, ack);
            if (room == null) return;
            int type = Integer.parseInt(String.valueOf(data.getOrDefault("message_type_id", 1)));
            JsonObject message;
            try {
                message = ChatRoutes.post(store, room, client.get("userId"), client.get("userType"), type,
                        String.valueOf(data.get("message")), (String) data.get("image_path"));
            } catch (Request.Fail f) {
                refuse(client, ack, f.getMessage());
                return;
            }
            toOthers(client, room, "chat message", message);
            if (ack.isAckRequested()) ack.sendAckData(map(message));
        });
        server.addEventListener("typing status", Map.class, (client, data, ack) -> {
            JsonObject room = roomOf(client, data, ack);
            if (room != null) toOthers(client, room, "typing status", data);
        });
        for (String event : new String[]{"deliver status", "read status"}) {
            server.addEventListener(event, Map.class, (client, data, ack) -> {
                JsonObject room = roomOf(client, data, ack);
                if (room == null) return;
                int lastId = Integer.parseInt(String.valueOf(data.get("last_message_id")));
                ChatRoutes.mark(store, room, client.get("userType"), lastId, event.startsWith("read") ? 2 : 1);
                toOthers(client, room, event, data);
            });
        }
    }

    private void toOthers(SocketIOClient sender, JsonObject room, String event, Object data) {
        server.getRoomOperations(room.get("room").getAsString()).sendEvent(event, sender, data instanceof JsonObject ? map((JsonObject) data) : data);
    }

    /** Sends an event to every client in the room (the server's own news, such as a cancelled visit). */
    void emit(JsonObject room, String event, JsonObject data) {
        server.getRoomOperations(room.get("room").getAsString()).sendEvent(event, map(data));
    }

    private static Map<?, ?> map(JsonObject json) {
        try {
            return JSON.readValue(json.toString(), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
