// A stand-in for the app's servers (stubs/server): the chat (gen3) routes and the visits (gen1) around them: the
// user's rooms, a room's history, file uploads, delivered and read marks, cancelling a visit, support requests, the
// visit history with a doctor and a visit's reminder settings. The socket side (ChatSocket) shares the messages.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatRoutes {
    static final int ONGOING = 1, CANCELLED = 2, ENDED = 3;
    static final int DOCTOR = 1, PATIENT = 2, SYSTEM = 3;
    private final Store store;
    private final JsonObject visits;   // gen1 visit records by PatientStatusId (a room's gen1_id)
    private final Map<Integer, JsonObject> reminders = new HashMap<>();
    final List<JsonObject> supportRequests = new ArrayList<>();

    private ChatRoutes(Store store) {
        this.store = store;
        visits = store.seed.getAsJsonObject("chatVisits");
        synchronized (store) {
            for (JsonElement e : store.seed.getAsJsonArray("chatRooms")) {
                JsonObject room = e.getAsJsonObject().deepCopy();
                room.addProperty("patient_id", store.userByMobile(room.remove("patient_mobile").getAsString()).get("id").getAsInt());
                store.rooms.add(room);
            }
            for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("chatMessages").entrySet()) {
                JsonObject room = roomById(store, Integer.parseInt(e.getKey()));
                int doctor = room.get("doctor_id").getAsInt(), patient = room.get("patient_id").getAsInt();
                for (JsonElement m : e.getValue().getAsJsonArray()) {
                    JsonObject message = m.getAsJsonObject().deepCopy();
                    int userType = message.get("user_type").getAsInt();
                    message.addProperty("id", store.newId());
                    message.addProperty("room_id", room.get("id").getAsInt());
                    message.addProperty("from", userType == DOCTOR ? doctor : userType == PATIENT ? patient : 0);
                    message.addProperty("to", userType == DOCTOR ? patient : userType == PATIENT ? doctor : 0);
                    message.add("messageType", message.get("message_type_id"));
                    for (String key : new String[]{"is_read_doctor", "is_read_user"}) {
                        if (!message.has(key)) message.addProperty(key, 0);
                    }
                    store.messages.computeIfAbsent(room.get("id").getAsInt(), k -> new ArrayList<>()).add(message);
                }
            }
        }
    }

    static void register(StubServer s, Store store) {
        ChatRoutes c = new ChatRoutes(store);
        s.route("GET", "/api/v1/chat/rooms", c::rooms);
        s.route("GET", "/api/v1/chat/history", c::history);
        s.route("GET", "/api/v1/chat/pending_bookings", c::pendingBookings);
    }

    // --- rooms and messages, shared with ChatSocket ---

    static JsonObject roomById(Store store, int id) {
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("id").getAsInt() == id) return room;
            }
        }
        throw new Request.Fail(404, "No such room " + id);
    }

    /** The room with this id that the user (a patient, or a doctor) takes part in; 404 or 403 otherwise. */
    static JsonObject room(Store store, int roomId, int userId, int userType) {
        JsonObject room = roomById(store, roomId);
        if (room.get(userType == DOCTOR ? "doctor_id" : "patient_id").getAsInt() != userId) throw new Request.Fail(403, "Not your room");
        return room;
    }

    /** Stores a message of a party of an ongoing room: a new id, the time, not yet delivered or read. */
    static JsonObject post(Store store, JsonObject room, int from, int userType, int type, String text, String path) {
        if (room.get("status").getAsInt() != ONGOING) throw new Request.Fail(409, "The consultation is over");
        boolean byDoctor = userType == DOCTOR;
        JsonObject m = new JsonObject();
        m.addProperty("id", store.newId());
        m.addProperty("room_id", room.get("id").getAsInt());
        m.addProperty("from", from);
        m.addProperty("to", room.get(byDoctor ? "patient_id" : "doctor_id").getAsInt());
        m.addProperty("message", text);
        m.addProperty("message_type_id", type);
        m.addProperty("messageType", type);
        if (path != null) m.addProperty("image_path", path);
        m.addProperty("user_type", userType);
        m.addProperty("is_read_doctor", 0);
        m.addProperty("is_read_user", 0);
        m.addProperty("createdAt", Instant.ofEpochMilli(Store.now()).toString().replaceFirst("(\\.\\d{3})?Z$", ".000Z"));
        synchronized (store) {
            store.messages.computeIfAbsent(room.get("id").getAsInt(), k -> new ArrayList<>()).add(m);
        }
        return m;
    }

    /** The reader marks the other side's messages up to lastId as delivered (1) or read (2); never lowers a mark. */
    static void mark(Store store, JsonObject room, int userType, int lastId, int level) {
        String key = userType == DOCTOR ? "is_read_doctor" : "is_read_user";
        synchronized (store) {
            for (JsonObject m : store.messages.getOrDefault(room.get("id").getAsInt(), List.of())) {
                boolean theirs = m.get("user_type").getAsInt() != userType;
                if (theirs && m.get("id").getAsInt() <= lastId && m.get(key).getAsInt() < level) m.addProperty(key, level);
            }
        }
    }

    private int unread(JsonObject room) {
        int count = 0;
        for (JsonObject m : store.messages.getOrDefault(room.get("id").getAsInt(), List.of())) {
            if (m.get("user_type").getAsInt() == DOCTOR && m.get("is_read_user").getAsInt() < 2) count++;
        }
        return count;
    }

    // --- routes ---

    /** The chat-token holder, who must be the user the query names (?id=). */
    private int caller(Request r) {
        int id = store.gen3UserOf(r);
        if (!String.valueOf(id).equals(r.query.get("id"))) throw new Request.Fail(403, "Not your account");
        return id;
    }

    /** The patient's rooms, newest first, each with its unread count. */
    private Object rooms(Request r) {
        int id = caller(r);
        if (!"0".equals(r.query.get("is_doctor"))) throw new Request.Fail(403, "Patients only");
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("patient_id").getAsInt() != id) continue;
                JsonObject copy = room.deepCopy();
                copy.addProperty("unread", unread(room));
                list.add(copy);
            }
        }
        list.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** A room's consultation with its messages (oldest first). */
    private Object history(Request r) {
        int id = caller(r);
        JsonObject room = room(store, Integer.parseInt(r.query.getOrDefault("room_id", "0")), id, PATIENT);
        JsonObject c;
        synchronized (store) {
            c = room.deepCopy();
            c.addProperty("unread_count_user", unread(room));
            c.addProperty("is_med_requested", room.has("is_med_requested") ? room.get("is_med_requested").getAsInt() : 0);
            c.addProperty("is_lab_requested", room.has("is_lab_requested") ? room.get("is_lab_requested").getAsInt() : 0);
            JsonArray chats = new JsonArray();
            store.messages.getOrDefault(room.get("id").getAsInt(), List.of()).forEach(m -> chats.add(m.deepCopy()));
            c.add("chats", chats);
        }
        JsonArray out = new JsonArray();
        out.add(c);
        return out;
    }

    /** The patient's ongoing consultations. */
    private Object pendingBookings(Request r) {
        int id = caller(r);
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("patient_id").getAsInt() == id && room.get("status").getAsInt() == ONGOING) list.add(room.deepCopy());
            }
        }
        return list;
    }
}
