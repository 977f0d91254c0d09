// A stand-in for the app's servers (stubs/server): the call routes of the chat host (Twilio access tokens, call events,
// the doctor-cancelled poll), and the check Twilio's media service makes of an access token when a participant joins a
// room (the Twilio Video stand-in in stubs/sdk asks it here, at the system property twilio.video.url). Access tokens
// are JWTs (HS256) signed with this server's own key; calls and their events are kept in store.calls by uuid.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CallRoutes {
    static final int DOCTOR_START_CALL = 1;
    static final int DOCTOR_CUT_THE_CALL = 2;
    static final int DOCTOR_TIMEOUT = 4;
    /** How long a doc_canceled poll is held open when the doctor has not cancelled. */
    static final long POLL_MILLIS = 20_000;

    private final Store store;
    private final byte[] secret = new byte[32];
    private final String keySid = "SK" + UUID.randomUUID().toString().replace("-", "");
    private final String accountSid = "AC" + UUID.randomUUID().toString().replace("-", "");
    /** Seconds an access token lasts. */
    long tokenLifetime = 3600;
    /** Each accepted join of a media room: {room, identity, at}. */
    final List<JsonObject> joins = new ArrayList<>();

    private CallRoutes(Store store) {
        this.store = store;
        new SecureRandom().nextBytes(secret);
    }

    static CallRoutes register(StubServer s, Store store) {
        CallRoutes c = new CallRoutes(store);
        s.route("GET", "/api/v1/{role}/twilio/token", c::token);
        s.route("POST", "/api/v1/callevents", c::event);
        s.route("GET", "/api/v1/callevents/doc_canceled/{uuid}", c::docCanceled);
        s.route("POST", "/twilio/v1/Rooms/{room}/Participants", c::join);
        return c;
    }

    static JsonObject room(Store store, int roomId) {
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("id").getAsInt() == roomId) return room;
            }
        }
        throw new Request.Fail(404, "No such room " + roomId);
    }

    /** A Twilio Video token for the patient's own identity ("1_" or "2_" and the user id) in a room of theirs. */
    private Object token(Request r) throws GeneralSecurityException {
        int user = store.gen3UserOf(r);
        if (!r.params.get("role").equals("patient")) throw new Request.Fail(403, "Not a " + r.params.get("role"));
        String name = r.query.get("room");
        String identity = String.valueOf(r.query.get("identity"));
        JsonObject room = null;
        synchronized (store) {
            for (JsonObject each : store.rooms) {
                if (each.get("room").getAsString().equals(name)) room = each;
            }
        }
        if (room == null) throw new Request.Fail(404, "No such room " + name);
        if (room.get("patient_id").getAsInt() != user) throw new Request.Fail(403, "Not your room");
        if (!identity.equals("1_" + user) && !identity.equals("2_" + user)) throw new Request.Fail(403, "Not your identity");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", mint(identity, name, tokenLifetime));
        return o;
    }

    /** An access token naming the identity, granting the room, expiring after the given seconds. */
    String mint(String identity, String room, long lifetime) throws GeneralSecurityException {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        header.addProperty("cty", "twilio-fpa;v=1");
        long now = Store.now() / 1000;
        JsonObject video = new JsonObject();
        video.addProperty("room", room);
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", identity);
        grants.add("video", video);
        JsonObject claims = new JsonObject();
        claims.addProperty("jti", keySid + "-" + now);
        claims.addProperty("iss", keySid);
        claims.addProperty("sub", accountSid);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + lifetime);
        claims.add("grants", grants);
        String signed = base64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + base64(sign(signed));
    }

    private byte[] sign(String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The media service's check of a joining participant's token: signature, expiry, room grant; answers the identity. */
    private Object join(Request r) throws GeneralSecurityException {
        String token = String.valueOf(r.headers.getFirst("X-Twilio-Token"));
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), decode(parts[2]))) {
            throw new Request.Fail(401, 20101, "Invalid Access Token");
        }
        JsonObject claims = JsonParser.parseString(new String(decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() * 1000 <= Store.now()) throw new Request.Fail(401, 20104, "Access Token expired");
        JsonObject grants = claims.getAsJsonObject("grants");
        String room = r.params.get("room");
        if (!grants.getAsJsonObject("video").get("room").getAsString().equals(room)) {
            throw new Request.Fail(403, 20103, "Access Token does not grant room " + room);
        }
        JsonObject joined = new JsonObject();
        joined.addProperty("room", room);
        joined.addProperty("identity", grants.get("identity").getAsString());
        joined.addProperty("at", Instant.now().toString());
        synchronized (store) {
            joins.add(joined);
        }
        return joined;
    }

    private static byte[] decode(String part) {
        try {
            return Base64.getUrlDecoder().decode(part);
        } catch (IllegalArgumentException e) {
            throw new Request.Fail(401, 20101, "Invalid Access Token");
        }
    }

    /** A call event sent over HTTP (when the app's socket is down). */
    private Object event(Request r) {
        record(store, store.gen3UserOf(r), r.body());
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /**
     * Stores a patient's call event {uuid, event_id, room_id, msg?} with its call; "calling" (an outgoing call) opens
     * the call. msg, when given, is the call's duration in seconds. Returns the call.
     */
    static JsonObject record(Store store, int userId, JsonObject e) {
        JsonObject room = room(store, intOf(e, "room_id"));
        if (room.get("patient_id").getAsInt() != userId) throw new Request.Fail(403, "Not your room");
        String uuid = e.has("uuid") && !e.get("uuid").isJsonNull() ? e.get("uuid").getAsString() : "";
        synchronized (store) {
            JsonObject call = store.calls.get(uuid);
            if (call == null && e.has("type") && e.get("type").getAsString().equals("calling") && !uuid.isEmpty()) {
                call = open(store, room, uuid, e.has("isvideo") && "1".equals(e.get("isvideo").getAsString()), "patient");
            }
            if (call == null) throw new Request.Fail(404, "No such call " + uuid);
            if (call.get("room_id").getAsInt() != room.get("id").getAsInt()) throw new Request.Fail(403, "Not this room's call");
            add(store, call, intOf(e, "event_id"), "patient", e.has("msg") ? e.get("msg").getAsString() : null);
            return call;
        }
    }

    private static int intOf(JsonObject e, String key) {
        try {
            return e.get(key).getAsInt();
        } catch (RuntimeException x) {
            throw new Request.Fail(400, key + " is required");
        }
    }

    static JsonObject open(Store store, JsonObject room, String uuid, boolean video, String caller) {
        JsonObject call = new JsonObject();
        call.addProperty("uuid", uuid);
        call.addProperty("room_id", room.get("id").getAsInt());
        call.addProperty("room", room.get("room").getAsString());
        call.addProperty("video", video);
        call.addProperty("caller", caller);
        call.add("events", new JsonArray());
        store.calls.put(uuid, call);
        return call;
    }

    static void add(Store store, JsonObject call, int eventId, String by, String msg) {
        JsonObject event = new JsonObject();
        event.addProperty("event_id", eventId);
        event.addProperty("by", by);
        if (msg != null) event.addProperty("duration", Integer.parseInt(msg.trim()));
        event.addProperty("at", Instant.now().toString());
        call.getAsJsonArray("events").add(event);
        store.notifyAll();
    }

    /** The doctor calls the room's patient: a new call, and the push that goes to the patient's device. */
    Map<String, String> doctorCalls(int roomId, boolean video) {
        JsonObject room = room(store, roomId);
        synchronized (store) {
            JsonObject call = open(store, room, UUID.randomUUID().toString(), video, "doctor");
            add(store, call, DOCTOR_START_CALL, "doctor", null);
            Map<String, String> push = new LinkedHashMap<>();
            push.put("n", room.get("doctor_name").getAsString().replaceFirst("^Dr\\. ", ""));
            push.put("r", room.get("room").getAsString());
            push.put("ri", String.valueOf(roomId));
            push.put("uu", call.get("uuid").getAsString());
            push.put("iv", video ? "1" : "0");
            return push;
        }
    }

    /** The call's events as the socket relays them: [{uuid, event_id}], oldest first. */
    static List<Map<String, Object>> relayed(JsonObject call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : call.getAsJsonArray("events")) {
            list.add(Map.of("uuid", call.get("uuid").getAsString(), "event_id", e.getAsJsonObject().get("event_id").getAsInt()));
        }
        return list;
    }

    /** Held open until the doctor cuts the call or it times out on their side, or for POLL_MILLIS at most. */
    private Object docCanceled(Request r) throws InterruptedException {
        int user = store.gen3UserOf(r);
        String uuid = r.params.get("uuid");
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        long until = Store.now() + POLL_MILLIS;
        synchronized (store) {
            JsonObject call = store.calls.get(uuid);
            if (call == null) throw new Request.Fail(404, "No such call " + uuid);
            if (room(store, call.get("room_id").getAsInt()).get("patient_id").getAsInt() != user) {
                throw new Request.Fail(403, "Not your call");
            }
            while (Store.now() < until) {
                for (JsonElement e : call.getAsJsonArray("events")) {
                    int id = e.getAsJsonObject().get("event_id").getAsInt();
                    if (e.getAsJsonObject().get("by").getAsString().equals("doctor") && (id == DOCTOR_CUT_THE_CALL || id == DOCTOR_TIMEOUT)) {
                        JsonObject event = new JsonObject();
                        event.addProperty("uuid", uuid);
                        event.addProperty("event_id", id);
                        o.add("event", event);
                        return o;
                    }
                }
                store.wait(Math.max(1, until - Store.now()));
            }
        }
        o.add("event", null);
        return o;
    }
}
