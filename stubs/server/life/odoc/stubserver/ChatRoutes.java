// A stand-in for the app's servers (stubs/server): the chat (gen3) routes and the visits (gen1) around them: the
// user's rooms, a room's history, file uploads and the CDN that serves the files, delivered and read marks, cancelling
// a visit, support requests, the visit history with a doctor and a visit's reminder settings. The socket side
// (ChatSocket) shares the messages.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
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
    private final Map<String, byte[]> uploads = new HashMap<>();   // chat files by image_path: as sent, or a placeholder

    private ChatRoutes(Store store) throws IOException {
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
                    String path = message.has("image_path") ? message.get("image_path").getAsString() : null;
                    if (path != null) uploads.put(path, path.endsWith(".pdf") ? TpaRoutes.pdf(List.of()) : HomeRoutes.png(0x9E9E9E));
                    for (String key : new String[]{"is_read_doctor", "is_read_user"}) {
                        if (!message.has(key)) message.addProperty(key, 0);
                    }
                    store.messages.computeIfAbsent(room.get("id").getAsInt(), k -> new ArrayList<>()).add(message);
                }
            }
        }
    }

    static void register(StubServer s, Store store) throws IOException {
        ChatRoutes c = new ChatRoutes(store);
        s.route("GET", "/api/v1/chat/rooms", c::rooms);
        s.route("GET", "/api/v1/chat/history", c::history);
        s.route("POST", "/api/v1/chat/file_upload", c::fileUpload);
        s.route("GET", "/{cdnKey}", c::file);   // before HomeRoutes' CDN pictures, which it leaves the other keys to
        s.route("PUT", "/api/v1/chat/rooms/{consultId}", c::markRequested);
        s.route("POST", "/api/v1/chat/deliver_status", c::deliverStatus);
        s.route("POST", "/gen1/apiv9/api/CancelAppointment", c::cancel);
        s.route("POST", "/customer/v1/supportRequests", c::supportRequest);
        s.route("POST", "/gen1/apiv9/api/GetUpcomingRecentDoctorVisit", c::visits);
        s.route("POST", "/gen1/apiv9/api/GetReminderSetting", c::reminder);
        s.route("POST", "/gen1/apiv9/api/InsertUpdateReminderSetting", c::saveReminder);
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

    /** Each file of a multipart upload (parts from_id, to_id, room_id, message_type_id 2 or 14, file[]) becomes a message. */
    private Object fileUpload(Request r) {
        int id = store.gen3UserOf(r);
        if (!String.valueOf(r.headers.getFirst("Content-Type")).contains("boundary=")) throw new Request.Fail(400, "A multipart body is required");
        Map<String, String> fields = new HashMap<>();
        List<String[]> files = new ArrayList<>();   // each file's extension and its bytes (as ISO-8859-1 text)
        for (String[] part : r.parts()) {
            String head = part[0];
            String name = head.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
            String value = part[1];
            if (head.contains("filename=")) files.add(new String[]{head.contains("application/pdf") ? ".pdf" : ".jpg", value});
            else fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        if (!String.valueOf(id).equals(fields.get("from_id"))) throw new Request.Fail(403, "Not your account");
        if (files.isEmpty()) throw new Request.Fail(400, "file is required");
        int kind = Integer.parseInt(fields.getOrDefault("message_type_id", "0").trim());
        if (kind != 2 && kind != 14) throw new Request.Fail(400, "message_type_id must be 2 or 14");
        JsonObject room = room(store, Integer.parseInt(fields.getOrDefault("room_id", "0").trim()), id, PATIENT);
        for (String[] file : files) {
            String path = "chat/" + room.get("id").getAsInt() + "/" + store.newId() + file[0];
            synchronized (store) {
                uploads.put(path, file[1].getBytes(StandardCharsets.ISO_8859_1));
            }
            JsonObject message = post(store, room, id, PATIENT, kind, fields.getOrDefault("message", ""), path);
            if (store.socket != null) store.socket.emit(room, "chat message", message);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", files.size() + " file(s) uploaded");
        return o;
    }

    /** The CDN's chat files. */
    private Object file(Request r) {
        try {
            String key = HomeRoutes.cdnKey(r);
            synchronized (store) {
                return uploads.get(key);
            }
        } catch (RuntimeException e) {
            return null;   // not a chat file's key
        }
    }

    /** The patient's app reports a pushed message delivered while its socket is down. */
    private Object deliverStatus(Request r) {
        int id = store.gen3UserOf(r);
        if (!String.valueOf(id).equals(r.field("user_id"))) throw new Request.Fail(403, "Not your account");
        JsonObject room = room(store, Integer.parseInt(r.required("room_id")), id, PATIENT);
        mark(store, room, PATIENT, Integer.parseInt(r.required("last_message_id")), 1);
        if (store.socket != null) store.socket.emit(room, "deliver status", r.body());
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        return o;
    }

    private static JsonObject gen1(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Message", message);
        return o;
    }

    /** The user's room of a gen1 visit (PatientStatusId). */
    private JsonObject visitRoom(int userId, int patientStatusId) {
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("gen1_id").getAsInt() != patientStatusId) continue;
                if (room.get("patient_id").getAsInt() != userId) throw new Request.Fail(403, "Not your visit");
                return room;
            }
        }
        throw new Request.Fail(404, "No such visit " + patientStatusId);
    }

    /** Cancels an ongoing visit: the room is cancelled, the consultation over, and the room's sides are told. */
    private Object cancel(Request r) {
        int id = store.userOf(r);
        JsonObject room = visitRoom(id, Integer.parseInt(r.required("PatientStatusId")));
        synchronized (store) {
            if (room.get("status").getAsInt() != ONGOING) return gen1("Fail", "This visit has already ended.");
            room.addProperty("status", CANCELLED);
            room.addProperty("can_cancel", 0);
            room.addProperty("updatedAt", Instant.ofEpochMilli(Store.now()).toString());
            for (JsonObject c : store.consultations) {
                if (c.has("PatientStatusId") && c.get("PatientStatusId").getAsInt() == room.get("gen1_id").getAsInt()) {
                    c.addProperty("IsInConsultation", false);
                }
            }
        }
        if (store.socket != null) store.socket.emit(room, "cancel status", room);
        return gen1("Success", "The visit has been cancelled.");
    }

    /** Stores a message to customer care and echoes its text. */
    private Object supportRequest(Request r) {
        int id = store.userOf(r);
        JsonElement data = r.body().get("data");
        JsonElement body = data != null && data.isJsonObject() ? data.getAsJsonObject().get("body") : null;
        if (body == null || body.isJsonNull() || body.getAsString().isBlank()) throw new Request.Fail(400, "body is required");
        JsonObject request = new JsonObject();
        request.addProperty("id", store.newId());
        request.addProperty("userId", id);
        request.add("body", body);
        synchronized (store) {
            store.supportRequests.add(request);
        }
        return AppRoutes.gen2(request.deepCopy());
    }

    /** The user's visits (one per room, newest first) as gen1 RecentDoctorVisit records. */
    private Object visits(Request r) {
        int id = store.userOf(r);
        if (!String.valueOf(id).equals(r.field("PatientId"))) throw new Request.Fail(403, "Not your account");
        List<JsonObject> rooms = new ArrayList<>();
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("patient_id").getAsInt() == id) rooms.add(room);
            }
        }
        rooms.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString()));
        JsonArray recent = new JsonArray();
        for (JsonObject room : rooms) {
            int status = room.get("status").getAsInt();
            String[] name = room.get("doctor_name").getAsString().split(" ", 3);
            JsonObject v = visit(room.get("gen1_id").getAsInt());
            long start = Instant.parse(room.get("createdAt").getAsString()).getEpochSecond();
            if (!v.has("Starttime")) v.addProperty("Starttime", start);
            if (!v.has("Endtime")) v.addProperty("Endtime", start);
            v.addProperty("DoctorID", room.get("doctor_id").getAsInt());
            v.addProperty("Title", name[0]);
            v.addProperty("FirstName", name.length > 1 ? name[1] : "");
            v.addProperty("LastName", name.length > 2 ? name[2] : "");
            v.addProperty("Speciality", room.has("speciality") ? room.get("speciality").getAsString() : "");
            v.addProperty("PatientStatusId", room.get("gen1_id").getAsInt());
            v.addProperty("ChatThreadId", room.get("room").getAsString());
            v.addProperty("StatusID", status);
            v.addProperty("Status", status == ONGOING ? "InProgress" : status == CANCELLED ? "Cancelled" : "Completed");
            recent.add(v);
        }
        JsonObject o = gen1("Success", "");
        o.add("UpcomingDoctorVisit", new JsonArray());
        o.add("RecentDoctorVisit", recent);
        return o;
    }

    /** The gen1 record of a visit (a copy; the seed's, or an empty one for a visit booked since). */
    private JsonObject visit(int patientStatusId) {
        JsonElement v = visits.get(String.valueOf(patientStatusId));
        JsonObject copy = v == null ? new JsonObject() : v.getAsJsonObject().deepCopy();
        if (!copy.has("AppointmentId")) copy.addProperty("AppointmentId", patientStatusId);
        return copy;
    }

    /** A visit's reminder settings: the saved ones, or none set; follow-up needs the visit's follow-up date. */
    private Object reminder(Request r) {
        int id = store.userOf(r);
        JsonObject room = visitRoom(id, Integer.parseInt(r.required("PatientStatusId")));
        int psid = room.get("gen1_id").getAsInt();
        JsonObject o = gen1("Success", "");
        synchronized (store) {
            JsonObject saved = reminders.get(psid);
            o.addProperty("PatientId", id);
            o.addProperty("PatientStatusId", psid);
            o.addProperty("MedicationStatus", saved != null && saved.get("MedicationStatus").getAsInt() == 1);
            o.addProperty("MedicationDuration", saved == null ? "" : saved.get("MedicationDuration").getAsString());
            o.addProperty("FollowupdateStatus", saved != null && saved.get("FollowupdateStatus").getAsInt() == 1);
            o.addProperty("Followupduration", saved == null ? "" : saved.get("Followupduration").getAsString());
        }
        JsonObject v = visit(psid);
        o.addProperty("FollowUpDate", v.has("Followupdate") ? v.get("Followupdate").getAsLong() : 0L);
        return o;
    }

    private Object saveReminder(Request r) {
        int id = store.userOf(r);
        if (!String.valueOf(id).equals(r.field("PatientId"))) throw new Request.Fail(403, "Not your account");
        JsonObject room = visitRoom(id, Integer.parseInt(r.required("PatientStatusId")));
        int psid = room.get("gen1_id").getAsInt();
        if (!r.required("AppointmentId").equals(visit(psid).get("AppointmentId").getAsString())) {
            throw new Request.Fail(400, "The appointment is not this visit's");
        }
        JsonObject saved = new JsonObject();
        for (String key : new String[]{"MedicationStatus", "FollowupdateStatus"}) {
            String value = r.required(key);
            if (!value.equals("0") && !value.equals("1")) throw new Request.Fail(400, key + " must be 0 or 1");
            saved.addProperty(key, Integer.parseInt(value));
        }
        for (String key : new String[]{"MedicationDuration", "Followupduration"}) {
            String value = r.field(key);
            saved.addProperty(key, value == null ? "" : value);
        }
        synchronized (store) {
            reminders.put(psid, saved);
        }
        return gen1("Success", "Reminder saved");
    }

    /** Marks a consultation's prescription (is_med_requested) or lab request (is_lab_requested) as requested. */
    private Object markRequested(Request r) {
        int id = store.gen3UserOf(r);
        JsonObject room = null;
        synchronized (store) {
            for (JsonObject candidate : store.rooms) {
                if (candidate.get("consult_id").getAsString().equals(r.params.get("consultId"))) room = candidate;
            }
            if (room == null) throw new Request.Fail(404, "No such consultation");
            if (room.get("patient_id").getAsInt() != id) throw new Request.Fail(403, "Not your consultation");
            boolean any = false;
            for (String key : new String[]{"is_med_requested", "is_lab_requested"}) {
                if ("1".equals(r.field(key))) {
                    room.addProperty(key, 1);
                    any = true;
                }
            }
            if (!any) throw new Request.Fail(400, "is_med_requested or is_lab_requested is required");
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        return o;
    }
}
