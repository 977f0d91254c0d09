// A stand-in for the app's servers (stubs/server): medicine delivery and lab tests (partners, lab packages, the
// prescription upload and the files it serves back, delivery requests created, confirmed and listed per user).
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeliveryRoutes {
    private static final String UPLOADS = "/files/v1/externalPrescriptions";
    private static final Pattern FILENAME = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    private final Store store;
    // Delivery requests (MedicineDeliveryRequest plus partnerId and patient_id), and uploaded files by name.
    final List<JsonObject> requests = new ArrayList<>();
    final Map<String, String> uploads = new HashMap<>();
    volatile CountDownLatch partnersHeld;   // while set, the partners list has not answered yet

    private DeliveryRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.seed.getAsJsonArray("deliveryRequests")) {
            JsonObject request = e.getAsJsonObject().deepCopy();
            request.addProperty("patient_id", store.userByMobile(request.remove("patient_mobile").getAsString()).get("id").getAsInt());
            requests.add(request);
        }
    }

    static DeliveryRoutes register(StubServer s, Store store) {
        DeliveryRoutes a = new DeliveryRoutes(store);
        s.route("GET", "/delivery/v1/partners", a::partners);
        s.route("GET", "/delivery/v1/packages", a::packages);
        s.route("GET", "/delivery/v1/requests", a::requests);
        s.route("POST", "/delivery/v1/requests", a::create);
        s.route("PATCH", "/delivery/v1/requests/{id}", a::confirm);
        s.route("POST", UPLOADS, a::upload);
        s.route("GET", UPLOADS + "/{name}", a::file);
        return a;
    }

    private JsonObject partner(int id) {
        for (JsonElement e : store.seed.getAsJsonArray("deliveryPartners")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().deepCopy();
        }
        throw new Request.Fail(400, "Unknown partner " + id);
    }

    private Object partners(Request r) throws InterruptedException {
        store.userOf(r);
        CountDownLatch slow = partnersHeld;
        if (slow != null) slow.await(2, TimeUnit.MINUTES);
        return AppRoutes.gen2(store.seed.getAsJsonArray("deliveryPartners").deepCopy());
    }

    /** The lab packages, each with its health partner. */
    private Object packages(Request r) {
        store.userOf(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("labPackages")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.add("healthPartner", partner(p.remove("partnerId").getAsInt()));
            list.add(p);
        }
        return AppRoutes.gen2(list);
    }

    /** A stored request as the app reads it: the partner in full, the owner left out. */
    private JsonObject view(JsonObject request) {
        JsonObject o = request.deepCopy();
        o.add("partner", partner(o.remove("partnerId").getAsInt()));
        o.remove("patient_id");
        return o;
    }

    /** The user's confirmed orders, newest first; ?gen1Id= keeps those of one consultation. */
    private Object requests(Request r) {
        int user = store.userOf(r);
        String gen1Id = r.query.get("gen1Id");
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                JsonObject q = requests.get(i);
                if (q.get("patient_id").getAsInt() == user && q.get("status").getAsString().equals("confirmed")
                        && (gen1Id == null || gen1Id.equals(String.valueOf(q.get("gen1Id"))))) {
                    list.add(view(q));
                }
            }
        }
        return AppRoutes.gen2(list);
    }

    private Object create(Request r) {
        int user = store.userOf(r);
        String files = r.required("prescriptionAttachmentUrl");
        JsonObject partner = partner(Integer.parseInt(r.required("partnerId")));
        String integration = partner.get("integrationType").getAsString();
        if (integration.equals("urlBanner")) throw new Request.Fail(400, "This partner takes orders on its own site");
        boolean integrated = integration.equals("oPharma") || integration.equals("oLab");
        String address = integrated ? r.required("address") : r.field("address");
        String method = r.field("deliveryMethod");
        if (method != null && !method.equals("standard") && !(method.equals("express") && partner.get("expressDeliveryFee").isJsonPrimitive())) {
            throw new Request.Fail(400, "Unknown delivery method " + method);
        }
        JsonObject q = new JsonObject();
        int id = store.newId();
        boolean medicine = partner.get("type").getAsString().equals("medicineDelivery");
        q.addProperty("id", id);
        q.addProperty("orderId", String.format("%s-%06d", medicine ? "MD" : "LB", id));
        q.addProperty("patient_id", user);
        q.addProperty("partnerId", partner.get("id").getAsInt());
        q.addProperty("status", "created");
        q.addProperty("partnerStatus", integration.equals("oLab") ? "new" : "submitted");
        q.addProperty("prescriptionAttachmentUrl", files);
        q.addProperty("deliveryMethod", method);
        q.addProperty("address", address);
        q.addProperty("latitude", r.field("latitude"));
        q.addProperty("longitude", r.field("longitude"));
        if (r.field("gen1Id") != null) q.addProperty("gen1Id", Integer.parseInt(r.field("gen1Id")));
        q.addProperty("price", 0);
        q.addProperty("confirmedOn", 0);
        q.addProperty("paymentStatus", "pending");
        synchronized (store) {
            requests.add(q);
        }
        return AppRoutes.gen2(view(q));
    }

    /** PATCH {status:"confirmed"} on the user's own request that is not yet confirmed. */
    private Object confirm(Request r) {
        int user = store.userOf(r);
        if (!"confirmed".equals(r.field("status"))) throw new Request.Fail(400, "status must be confirmed");
        synchronized (store) {
            for (JsonObject q : requests) {
                if (!String.valueOf(q.get("id")).equals(r.params.get("id"))) continue;
                if (q.get("patient_id").getAsInt() != user) throw new Request.Fail(403, "Not your request");
                if (!q.get("status").getAsString().equals("created")) throw new Request.Fail(400, "The request is already " + q.get("status").getAsString());
                q.addProperty("status", "confirmed");
                q.addProperty("confirmedOn", Store.now());
                return AppRoutes.gen2(view(q));
            }
        }
        throw new Request.Fail(404, "No such request");
    }

    /** The multipart upload (one part "file"); no token. The file is kept and served at the URL answered. */
    private Object upload(Request r) {
        if (!String.valueOf(r.headers.getFirst("Content-Type")).contains("boundary=")) throw new Request.Fail(400, "Not a multipart upload");
        for (String[] part : r.parts()) {
            Matcher name = FILENAME.matcher(part[0]);
            if (!name.find()) continue;
            String content = new String(part[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (content.isEmpty()) throw new Request.Fail(400, "The file is empty");
            String file = store.newId() + "-" + name.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
            synchronized (store) {
                uploads.put(file, content);
            }
            JsonObject data = new JsonObject();
            data.addProperty("fileUrl", "http://" + r.headers.getFirst("Host") + UPLOADS + "/" + file);
            return AppRoutes.gen2(data);
        }
        throw new Request.Fail(400, "file is required");
    }

    private Object file(Request r) {
        synchronized (store) {
            String content = uploads.get(r.params.get("name"));
            if (content == null) throw new Request.Fail(404, "No such file");
            return content;
        }
    }
}
