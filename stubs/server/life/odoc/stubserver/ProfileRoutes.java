// A stand-in for the app's servers (stubs/server): the Me tab's routes (notification settings, the user's subscriptions, their paying through Store.charge and their cancelling) and the plain web pages (medical history, conditions, SDK).
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds notification settings per patient and a copy of the seeded subscriptions in memory, both
 * under the Store's lock. The subscription routes look at these together with Store.subscriptions
 * from bookings, and a user sees or changes only those whose phoneNumber is the user's mobile. A
 * confirmed action applies only to a subscription in Store.subscriptions, and its status follows
 * Store.charge, which pays only when Store.paid is set.
 */
final class ProfileRoutes {
    private static final String[] SETTINGS = {"Medication", "Diagnostictest", "Comments", "Followup", "Showpreviews", "Vibration", "Sound"};

    private final Store store;
    final Map<Integer, JsonObject> notificationSettings = new HashMap<>();
    final List<JsonObject> subscriptions = new ArrayList<>();

    private ProfileRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.seed.getAsJsonArray("subscriptions")) subscriptions.add(e.getAsJsonObject().deepCopy());
    }

    static ProfileRoutes register(StubServer s, Store store) {
        ProfileRoutes p = new ProfileRoutes(store);
        s.route("POST", "/gen1/apiv9/api/GetNotificationSetting", p::notificationSetting);
        s.route("POST", "/gen1/apiv9/api/UpdateNotificationSetting", p::updateNotificationSetting);
        s.route("GET", "/b2c/v1/subscriptions", p::subscriptions);
        s.route("PATCH", "/b2c/v1/subscriptions/{id}", p::change);
        s.route("GET", "/gen2/emh", r -> p.page("emh"));
        s.route("GET", "/gen2/nhs", r -> p.page("nhs"));
        s.route("GET", "/di", r -> p.page("di"));
        return p;
    }

    /** The caller's PatientId, which must be the token's user. */
    private int patient(Request r) {
        int id = store.userOf(r);
        if (!String.valueOf(id).equals(r.field("PatientId"))) throw new Request.Fail(403, "Not your account");
        return id;
    }

    private JsonObject settingsOf(int id) {
        // A patient with nothing stored yet starts from a copy of the seed's notificationDefaults,
        // so changing it leaves the seed as it was.
        return notificationSettings.computeIfAbsent(id, k -> store.seed.getAsJsonObject("notificationDefaults").deepCopy());
    }

    private Object notificationSetting(Request r) {
        int id = patient(r);
        synchronized (store) {
            JsonObject out = settingsOf(id).deepCopy();
            out.addProperty("PatientId", id);
            out.addProperty("Result", "Success");
            out.addProperty("Message", "");
            return out;
        }
    }

    /** Stores every switch, each 0 or 1. */
    private Object updateNotificationSetting(Request r) {
        int id = patient(r);
        JsonObject changed = new JsonObject();
        for (String key : SETTINGS) {
            String value = r.required(key);
            if (!value.matches("[01]")) throw new Request.Fail(400, key + " must be 0 or 1");
            changed.addProperty(key, Integer.parseInt(value));
        }
        synchronized (store) {
            notificationSettings.put(id, changed);
        }
        JsonObject out = new JsonObject();
        out.addProperty("Result", "Success");
        out.addProperty("Message", "Notification settings updated");
        return out;
    }

    /** A subscription is the user's whose mobile number it was bought with. */
    private boolean owns(JsonObject user, JsonObject subscription) {
        return subscription.get("phoneNumber").getAsString().equals(user.get("mobile").getAsString());
    }

    private Object subscriptions(Request r) {
        int id = store.userOf(r);
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject user = store.user(id);
            List<JsonObject> all = new ArrayList<>(subscriptions);
            all.addAll(store.subscriptions);   // those bought with a package (BookingRoutes)
            for (JsonObject s : all) {
                if (!owns(user, s)) continue;
                JsonObject copy = s.deepCopy();
                copy.addProperty("patientId", id);
                list.add(copy);
            }
        }
        return AppRoutes.gen2(list);
    }

    /**
     * {action:"confirmed"} charges a package bought with BookingRoutes (subscribed when paid); {action:"canceled"}: the
     * subscription, seeded or bought, runs to its end date and is not renewed, once. Only its owner may.
     */
    private Object change(Request r) {
        int id = store.userOf(r);
        String action = r.required("action");
        synchronized (store) {
            List<JsonObject> all = new ArrayList<>(subscriptions);
            all.addAll(store.subscriptions);
            for (JsonObject s : all) {
                if (!r.params.get("id").equals(s.get("id").getAsString())) continue;
                if (!owns(store.user(id), s)) throw new Request.Fail(403, "Not your subscription");
                if (action.equals("confirmed") && store.subscriptions.contains(s)) {
                    boolean paid = store.charge(id, s.getAsJsonObject("b2cPackage").getAsJsonObject("amount").get("value").getAsInt(), "subscription " + s.get("id"));
                    s.addProperty("status", paid ? "subscribed" : "unsubscribed");
                    s.addProperty("lastAction", action);
                    s.addProperty("lastActionMessage", paid ? "Subscribed" : "The payment was declined");
                    return AppRoutes.gen2(s.deepCopy());
                }
                if (!action.equals("canceled")) throw new Request.Fail(400, "Unknown action " + action);
                if (s.get("wasCanceled").getAsBoolean()) throw new Request.Fail(409, "Already canceled");
                s.addProperty("wasCanceled", true);
                s.addProperty("shouldRenew", false);
                s.addProperty("lastAction", "canceled");
                s.addProperty("lastActionMessage", "Canceled by the customer");
                return AppRoutes.gen2(s.deepCopy());
            }
        }
        throw new Request.Fail(404, "No such subscription");
    }

    private Object page(String name) {
        return store.seed.getAsJsonObject("webPages").get(name).getAsString();
    }
}
