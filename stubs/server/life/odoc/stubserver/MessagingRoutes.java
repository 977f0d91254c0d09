// A stand-in for the app's servers (stubs/server): the long-poll message bus of life.odoc.messaging (setup, send,
// long poll, ack) under GEN3_GENERAL_URL. Each registered user's messages wait in its queue until it acks them;
// the sender then hears the ack in its own next poll. A long poll answers at once when something waits, else
// when something arrives or after HOLD_MS.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MessagingRoutes {
    private static final long HOLD_MS = 5_000;
    private final Map<String, String> devices = new HashMap<>();            // user id -> device token
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>();  // user id -> messages not yet acked
    private final Map<String, List<String>> acks = new HashMap<>();         // sender id -> acked UUIDs not yet reported

    static void register(StubServer s, Store store) {
        MessagingRoutes m = new MessagingRoutes();
        s.route("POST", "/api/v1/setup", m::setup);
        s.route("POST", "/api/v1/send", m::send);
        s.route("POST", "/api/v1/longpoll", m::longPoll);
        s.route("POST", "/api/v1/poll", m::longPoll);
        s.route("POST", "/api/v1/ack", m::ack);
    }

    private synchronized Object setup(Request r) {
        String user = r.required("userID");
        JsonObject data = r.body().getAsJsonObject("data");
        if (data == null || !user.equals(data.get("userID").getAsString())) throw new Request.Fail(400, "data.userID must be userID");
        devices.put(user, data.get("deviceToken").getAsString());
        inboxes.computeIfAbsent(user, u -> new ArrayList<>());
        acks.computeIfAbsent(user, u -> new ArrayList<>());
        return pollResult(user);
    }

    /** Queues the message for its recipient, stamped with the time it was taken. */
    private synchronized Object send(Request r) {
        JsonObject message = r.body().getAsJsonObject("message");
        if (message == null || !message.has("UUID") || !message.has("toUserID") || !message.has("fromUserID")) {
            throw new Request.Fail(400, "message with UUID, fromUserID and toUserID is required");
        }
        String from = message.get("fromUserID").getAsString();
        String to = message.get("toUserID").getAsString();
        if (!devices.containsKey(from)) throw new Request.Fail(403, "Sender not registered");
        if (!devices.containsKey(to)) throw new Request.Fail(404, "Recipient not registered");
        message.addProperty("timestamp", Store.now());
        inboxes.get(to).add(message);
        notifyAll();
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private synchronized Object longPoll(Request r) {
        String user = registered(r);
        long until = Store.now() + HOLD_MS;
        try {
            while (live(user).isEmpty() && acks.get(user).isEmpty() && Store.now() < until) {
                wait(Math.max(1, until - Store.now()));
            }
        } catch (InterruptedException e) {
            // The server is stopping: the poll ends with what there is.
            Thread.currentThread().interrupt();
        }
        return pollResult(user);
    }

    /** The recipient has processed the message: it leaves the queue and its sender hears of it. */
    private synchronized Object ack(Request r) {
        String user = registered(r);
        String uuid = r.required("UUID");
        JsonObject found = null;
        for (JsonObject m : inboxes.get(user)) {
            if (m.get("UUID").getAsString().equals(uuid)) found = m;
        }
        if (found == null) throw new Request.Fail(404, "No such message");
        inboxes.get(user).remove(found);
        List<String> senderAcks = acks.get(found.get("fromUserID").getAsString());
        if (senderAcks != null) senderAcks.add(uuid);
        notifyAll();
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private String registered(Request r) {
        String user = r.required("userID");
        if (!devices.containsKey(user)) throw new Request.Fail(403, "Not registered");
        return user;
    }

    /** The user's queued messages whose TTL has not run out; expired ones are dropped. */
    private List<JsonObject> live(String user) {
        List<JsonObject> inbox = inboxes.get(user);
        inbox.removeIf(m -> m.has("TTL") && m.get("TTL").getAsLong() > 0
                && m.get("timestamp").getAsLong() + m.get("TTL").getAsLong() < Store.now());
        return inbox;
    }

    /** {"data":{"inbox":[...],"ackUUIDs":[...]}}; the acks are reported once. */
    private JsonObject pollResult(String user) {
        JsonArray inbox = new JsonArray();
        live(user).forEach(m -> inbox.add(m.deepCopy()));
        JsonArray ackUUIDs = new JsonArray();
        acks.get(user).forEach(ackUUIDs::add);
        acks.get(user).clear();
        JsonObject data = new JsonObject();
        data.add("inbox", inbox);
        data.add("ackUUIDs", ackUUIDs);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }
}
