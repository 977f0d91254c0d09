// A stand-in for the app's servers (stubs/server): the home screen's routes: the doctors of a platform grouped by
// their categories, the on-demand doctors, their availabilities (wait and price), the home ads, and the CDN that
// serves their pictures. Doctors, categories and ads come from seed.json.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

final class HomeRoutes {
    private static final List<String> PLATFORMS = Arrays.asList("odoc", "ecl", "moh", "heartaid");
    private final Store store;
    private final BookingRoutes booking;   // the sessions the availabilities are computed from

    private HomeRoutes(Store store, BookingRoutes booking) {
        this.store = store;
        this.booking = booking;
    }

    static void register(StubServer s, Store store, BookingRoutes booking) {
        HomeRoutes h = new HomeRoutes(store, booking);
        s.route("POST", "/gen1/apiv9/api/GetHomeScreenDoctors", h::homeScreenDoctors);
        s.route("POST", "/gen1/apiv9/api/GetImmediateDoctors", h::immediateDoctors);
        s.route("GET", "/consultant/v1/availabilities", h::availabilities);
        s.route("GET", "/ads/v1/advertisements", h::ads);
        s.route("GET", "/{cdnKey}", h::picture);
        // The seed's consultations in progress, in the shape IsInConsultation answers with.
        for (JsonElement e : store.seed.getAsJsonArray("ongoingConsultations")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("PatientId", store.userByMobile(c.remove("patient_mobile").getAsString()).get("id").getAsInt());
            c.addProperty("IsInConsultation", true);
            store.consultations.add(c);
        }
    }

    private JsonArray seedList(String key) {
        return store.seed.getAsJsonArray(key);
    }

    /** The patient the body names must be the token's holder. */
    private void checkPatient(Request r) {
        int id = store.userOf(r);
        if (!String.valueOf(id).equals(r.required("PatientId"))) throw new Request.Fail(403, "Not your account");
    }

    /** The doctors of the platforms asked for ("ecl,heartaid" names two), each with its categories as rowTitles. */
    private Object homeScreenDoctors(Request r) {
        checkPatient(r);
        JsonArray doctors = new JsonArray();
        for (String platform : r.required("Platform").split(",")) {
            if (!PLATFORMS.contains(platform.trim())) throw new Request.Fail(400, "Unknown platform " + platform);
            for (JsonElement e : seedList("doctors")) {
                JsonObject d = e.getAsJsonObject();
                if (d.getAsJsonArray("platforms").contains(new JsonPrimitive(platform.trim()))) {
                    doctors.add(doctorInfo(r, d, platform.trim()));
                }
            }
        }
        return gen1Doctors(doctors);
    }

    /** The doctors whose next appointment is within the seed's on-demand wait, on their first platform. */
    private Object immediateDoctors(Request r) {
        checkPatient(r);
        int limit = store.seed.get("onDemandWaitMinutes").getAsInt();
        JsonArray doctors = new JsonArray();
        for (JsonElement e : seedList("doctors")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject a = d.getAsJsonObject("availability");
            if (a != null && a.get("wait_minutes").getAsInt() <= limit) {
                doctors.add(doctorInfo(r, d, d.getAsJsonArray("platforms").get(0).getAsString()));
            }
        }
        return gen1Doctors(doctors);
    }

    private static JsonObject gen1Doctors(JsonArray doctors) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", "Success");
        o.addProperty("Message", "");
        o.add("Doctors", doctors);
        return o;
    }

    private JsonObject doctorInfo(Request r, JsonObject d, String platform) {
        JsonObject o = new JsonObject();
        o.addProperty("DoctorID", d.get("id").getAsInt());
        o.addProperty("PrimaryId", d.get("id").getAsInt());
        o.addProperty("Title", d.get("title").getAsString());
        o.addProperty("FirstName", d.get("first_name").getAsString());
        o.addProperty("LastName", d.get("last_name").getAsString());
        o.addProperty("Platform", platform);
        o.add("Platforms", d.get("platforms").deepCopy());
        o.addProperty("PRO_PIC", cdnUrl(r, "gen3-static-resources-prod", d.get("picture").getAsString()));
        o.addProperty("Speciality", d.get("speciality").getAsString());
        o.addProperty("SpecialityDescription", d.get("speciality_description").getAsString());
        JsonArray rowTitles = new JsonArray();
        for (JsonElement name : d.getAsJsonArray("categories")) {
            for (JsonElement c : seedList("categories")) {
                if (c.getAsJsonObject().get("title").equals(name)) rowTitles.add(c.deepCopy());
            }
        }
        o.add("rowTitles", rowTitles);
        o.addProperty("Rating", d.get("rating").getAsFloat());
        o.addProperty("TotalReview", d.get("reviews").getAsInt());
        o.addProperty("SearchTag", d.get("search_tag").getAsString());
        o.addProperty("ConsultantType", d.get("consultant_type").getAsString());
        o.addProperty("noOfConsultations", d.get("consultations").getAsInt());
        return o;
    }

    /**
     * Each doctor's next free slot (its estimate and token) and the lowest and highest fee of its sessions that have
     * a free slot; doctors without one are left out.
     */
    private Object availabilities(Request r) {
        store.userOf(r);
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonElement e : seedList("doctors")) {
                int id = e.getAsJsonObject().get("id").getAsInt();
                JsonObject next = null;
                int min = Integer.MAX_VALUE, max = 0;
                for (JsonObject s : booking.sessions.values()) {
                    int token = booking.nextToken(s);
                    if (s.get("doctorId").getAsInt() != id || token == 0) continue;
                    long at = BookingRoutes.estimate(s, token);
                    if (next == null || at < next.get("estimate").getAsLong()) {
                        next = new JsonObject();
                        next.addProperty("estimate", at);
                        next.addProperty("tokenNumber", token);
                        next.add("platform", s.get("platform"));
                    }
                    min = Math.min(min, s.get("price").getAsInt());
                    max = Math.max(max, s.get("price").getAsInt());
                }
                if (next == null) continue;
                JsonObject range = new JsonObject();
                range.add("min", price("From", min, "LKR"));
                range.add("max", price("Up to", max, "LKR"));
                JsonObject o = new JsonObject();
                o.addProperty("primaryConsultantId", "dr_" + id);
                o.add("nextAppointment", next);
                o.add("priceRange", range);
                list.add(o);
            }
        }
        return AppRoutes.gen2(list);
    }

    private static JsonObject price(String label, int cents, String currency) {
        JsonObject value = new JsonObject();
        value.addProperty("value", cents);
        value.addProperty("currency", currency);
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.add("value", value);
        return o;
    }

    /** The ads of the ?type= asked for, in their order, each with its picture's CDN URL. */
    private Object ads(Request r) {
        store.userOf(r);
        String type = r.query.get("type");
        if (type == null || type.isBlank()) throw new Request.Fail(400, "type is required");
        JsonArray list = new JsonArray();
        for (JsonElement e : seedList("ads")) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            if (!ad.get("type").getAsString().equals(type)) continue;
            JsonObject image = ad.getAsJsonObject("image");
            image.addProperty("url", cdnUrl(r, "gen3-general-resources-prod", image.get("file").getAsString()));
            list.add(ad);
        }
        return AppRoutes.gen2(list);
    }

    /** The CDN's form of a picture's address on this server: base64 of {"bucket","key"}. */
    private static String cdnUrl(Request r, String bucket, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("bucket", bucket);
        o.addProperty("key", key);
        return "http://" + r.headers.getFirst("Host") + "/"
                + Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The CDN: decodes the key and serves a placeholder picture for a doctor's or an ad's picture, 404 otherwise. */
    private Object picture(Request r) throws IOException {
        String key;
        try {
            key = cdnKey(r);
        } catch (RuntimeException e) {
            throw new Request.Fail(404, "No such picture");
        }
        for (JsonElement e : seedList("doctors")) {
            if (e.getAsJsonObject().get("picture").getAsString().equals(key)) return png(0x4A90D9);
        }
        for (JsonElement e : seedList("ads")) {
            if (e.getAsJsonObject().getAsJsonObject("image").get("file").getAsString().equals(key)) return png(0x43A047);
        }
        throw new Request.Fail(404, "No such picture");
    }

    /** The key of a CDN address: base64 (in lines, their breaks sent as %0A) of {"bucket","key",...}. */
    static String cdnKey(Request r) {
        String json = new String(Base64.getMimeDecoder().decode(r.params.get("cdnKey").replace("%0A", "")), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().get("key").getAsString();
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
