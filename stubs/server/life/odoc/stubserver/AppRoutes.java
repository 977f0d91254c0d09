// A stand-in for the app's servers (stubs/server): the routes the home screen's start calls (app version,
// configuration, region strings, terms and help pages, consultation state, pending ratings, push-token registration).
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class AppRoutes {
    private final Store store;

    private AppRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer s, Store store) {
        AppRoutes a = new AppRoutes(store);
        s.route("GET", "/gen1/apiv9/api/GetApplicationVersion", a::appVersion);
        s.route("POST", "/gen1/apiv9/api/IsInConsultation", a::inConsultation);
        s.route("GET", "/customer/v1/configuration", a::configuration);
        s.route("GET", "/strings/v1/regionStrings", a::regionStrings);
        s.route("GET", "/users/v1/references/termsAndConditions", r -> a.page("termsAndConditions"));
        s.route("GET", "/static/{page}", r -> a.page(r.params.get("page").replace(".html", "")));
        s.route("GET", "/booking/v1/ratings", a::ratings);
        s.route("POST", "/api/v1/voiptoken", a::voipToken);
    }

    private static JsonObject gen1(JsonObject payload) {
        JsonObject o = payload.deepCopy();
        o.addProperty("Result", "Success");
        o.addProperty("Message", "");
        return o;
    }

    static JsonObject gen2(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("isArray", data.isJsonArray());
        return o;
    }

    private Object appVersion(Request r) {
        store.userOf(r);
        synchronized (store) {
            JsonObject version = gen1(store.seed.getAsJsonObject("appVersion"));
            version.addProperty("Versioncode", store.appVersionCode);
            return version;
        }
    }

    private Object inConsultation(Request r) {
        int id = store.userOf(r);
        synchronized (store) {
            for (JsonObject c : store.consultations) {
                if (c.get("PatientId").getAsInt() == id && c.get("IsInConsultation").getAsBoolean()) return gen1(c);
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("IsInConsultation", false);
        none.addProperty("PatientId", id);
        return gen1(none);
    }

    /** The customer configuration, with the user's chat token (gen3AuthToken). */
    private Object configuration(Request r) {
        int id = store.userOf(r);
        JsonObject config = store.seed.getAsJsonObject("configuration").deepCopy();
        config.addProperty("gen3AuthToken", store.gen3Token(id));
        return gen2(config);
    }

    /** The strings of the region whose calling code starts the phone number (the longest match). */
    private Object regionStrings(Request r) {
        store.userOf(r);
        if (!"customer".equals(r.query.get("user"))) throw new Request.Fail(400, "user must be customer");
        String phone = String.valueOf(r.query.get("phoneNumber")).replace("+", "").trim();
        Map.Entry<String, JsonElement> best = null;
        for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("regionStrings").entrySet()) {
            if (phone.startsWith(e.getKey()) && (best == null || e.getKey().length() > best.getKey().length())) best = e;
        }
        if (best == null) throw new Request.Fail(404, "No strings for " + phone);
        return gen2(best.getValue());
    }

    private Object page(String name) {
        JsonElement html = store.seed.getAsJsonObject("policies").get(name);
        if (html == null) throw new Request.Fail(404, "No page " + name);
        return html.getAsString();
    }

    /** The user's ratings, filtered by ?state= (the app asks for "unrated" ones at start). */
    private Object ratings(Request r) {
        String customer = "pa_" + store.userOf(r);
        String state = r.query.get("state");
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject rating : store.ratings) {
                if (rating.get("customerId").getAsString().equals(customer)
                        && (state == null || rating.get("state").getAsString().equals(state))) {
                    list.add(rating.deepCopy());
                }
            }
        }
        return gen2(list);
    }

    /** Registers the device's push token for the chat-token holder. */
    private Object voipToken(Request r) {
        int id = store.gen3UserOf(r);
        if (!String.valueOf(id).equals(r.field("user_id"))) throw new Request.Fail(403, "Not your account");
        String token = r.required("token");
        synchronized (store) {
            store.pushTokens.put(id, token);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "Token saved");
        return o;
    }
}
