// A stand-in for the app's servers (stubs/server): doctors' profiles and sessions, appointments (a reserved slot),
// bookings and the chat room a booked consultation gets, subscription packages, ratings, the fastest doctor,
// the rating tags. Money goes through Store.charge (billing: unpaid unless a test sets paid).
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class BookingRoutes {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final Store store;
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();   // by id, each with its start in ms (HomeRoutes reads them)
    private final Map<String, JsonObject> appointments = new LinkedHashMap<>();   // by id: reserved or booked slots
    EmployeeRoutes employees;   // the employers' sub-patients a booking may be for
    private volatile CountDownLatch hospitals;   // while set, the hospitals' systems have not answered yet

    private BookingRoutes(Store store) {
        this.store = store;
        long now = Store.now();
        for (JsonElement e : store.seed.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("start", now + s.get("startInMinutes").getAsLong() * Store.MINUTE);
            sessions.put(s.get("id").getAsString(), s);
        }
    }

    static BookingRoutes register(StubServer s, Store store) {
        BookingRoutes a = new BookingRoutes(store);
        s.route("GET", "/consultant/v1/primaryConsultants/{id}", a::profile);
        s.route("GET", "/consultant/v1/primaryConsultants/{id}/sessions", a::sessions);
        s.route("POST", "/consultant/v1/appointments", a::reserve);
        s.route("DELETE", "/consultant/v1/{doctor}/appointments/{id}", a::release);
        s.route("POST", "/booking/v1/bookings", a::createBooking);
        s.route("POST", "/booking/v1/bookings/{id}", a::changeStatus);
        s.route("GET", "/booking/v1/bookings/{id}", r -> AppRoutes.gen2(a.booking(r)));
        s.route("POST", "/booking/v1/ratings/{id}", a::rate);
        s.route("GET", "/b2c/v1/b2cPackages", a::packages);
        s.route("POST", "/b2c/v1/b2cPackages/{id}/subscriptions", a::subscribe);
        s.route("GET", "/api/v1/chat/pending_bookings", a::pendingBookings);
        s.route("POST", "/gen1/apiv9/api/GetFastestDoctor", a::fastestDoctor);
        s.route("GET", "/gen1/apiv9/api/Gettags", a::tags);
        return a;
    }

    private static int doctorId(String consultantId) {
        try {
            return Integer.parseInt(consultantId.replace("dr_", ""));
        } catch (NumberFormatException e) {
            throw new Request.Fail(404, "No consultant " + consultantId);
        }
    }

    private JsonObject doctor(int doctorId) {
        JsonElement d = store.seed.getAsJsonObject("doctorProfiles").get(String.valueOf(doctorId));
        if (d == null) throw new Request.Fail(404, "No consultant dr_" + doctorId);
        return d.getAsJsonObject();
    }

    // --- profiles and sessions ---

    private Object profile(Request r) {
        store.userOf(r);
        int id = doctorId(r.params.get("id"));
        JsonObject p = doctor(id).deepCopy();
        p.addProperty("primaryConsultantId", "dr_" + id);
        return AppRoutes.gen2(p);
    }

    /** The doctor's sessions of one platform ("moh" sessions are "odoc" ones), each quoted for the patient. */
    private Object sessions(Request r) {
        int user = store.userOf(r);
        int id = doctorId(r.params.get("id"));
        doctor(id);
        String platform = r.query.get("platform");
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject s : sessions.values()) {
                if (s.get("doctorId").getAsInt() == id && s.get("platform").getAsString().equals(platform)) list.add(session(s, user));
            }
        }
        return AppRoutes.gen2(list);
    }

    private static boolean external(JsonObject s) {
        return !s.get("platform").getAsString().equals("odoc");
    }

    /** Always with milliseconds, as the app parses them (Instant.toString drops ".000"). */
    private static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    /** The lowest token number not held by an appointment, or 0 when the session is full. */
    int nextToken(JsonObject s) {
        for (int token = 1; token <= s.get("capacity").getAsInt(); token++) {
            boolean taken = false;
            for (JsonObject a : appointments.values()) {
                taken |= a.get("sessionId").getAsString().equals(s.get("id").getAsString()) && a.get("tokenNumber").getAsInt() == token;
            }
            if (!taken) return token;
        }
        return 0;
    }

    static long estimate(JsonObject s, int token) {
        return s.get("start").getAsLong() + (token - 1) * s.get("slotMinutes").getAsLong() * Store.MINUTE;
    }

    /** A session as SessionInterface: the scheduler's or the hospital's (external) form, with the patient's quote. */
    private JsonObject session(JsonObject s, int user) {
        int doctor = s.get("doctorId").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("consultantId", "dr_" + doctor);
        out.addProperty("primaryConsultantId", "dr_" + doctor);
        out.addProperty("platform", s.get("platform").getAsString());
        out.add("quote", quote(s, user));
        int token = nextToken(s);
        JsonObject next = null;
        if (token > 0) {
            next = new JsonObject();
            next.addProperty("tokenNumber", token);
        }
        if (external(s)) {
            JsonObject e = new JsonObject();
            e.addProperty("platform", s.get("platform").getAsString());
            e.addProperty("platformId", s.get("id").getAsString());
            e.addProperty("platformConsultantId", "ext_" + doctor);
            e.addProperty("startTime", s.get("start").getAsLong());
            e.addProperty("duration", s.get("capacity").getAsLong() * s.get("slotMinutes").getAsLong() * Store.MINUTE);
            e.add("location", s.get("location"));
            if (next != null) {
                next.addProperty("platformSessionId", s.get("id").getAsString());
                next.addProperty("estimate", estimate(s, token));
            }
            e.add("nextAppointment", next);
            e.add("platformTotal", money(s.get("price").getAsInt()));
            if (s.has("notes")) e.add("notes", s.get("notes"));
            JsonObject fees = new JsonObject();
            fees.add("consultationFee", money(s.get("price").getAsInt()));
            e.add("quote", fees);
            out.add("externalSession", e);
        } else {
            JsonObject e = new JsonObject();
            e.addProperty("id", s.get("id").getAsString());
            e.addProperty("startTime", iso(s.get("start").getAsLong()));
            if (s.has("notes")) e.add("notes", s.get("notes"));
            if (next != null) next.addProperty("estimate", iso(estimate(s, token)));
            e.add("nextAppointment", next);
            out.add("schedulerSession", e);
        }
        return out;
    }

    private static JsonObject money(int cents) {
        JsonObject v = new JsonObject();
        v.addProperty("value", cents);
        v.addProperty("currency", "LKR");
        return v;
    }

    private static JsonObject item(String label, int cents) {
        JsonObject i = new JsonObject();
        i.addProperty("label", label);
        i.add("value", money(cents));
        return i;
    }

    /** The subscription of the user that covers this doctor's video sessions today, or null. */
    private JsonObject coveringSubscription(int user, int doctor) {
        for (JsonObject sub : store.subscriptions) {
            if (sub.get("patientId").getAsInt() == user && "subscribed".equals(sub.get("status").getAsString())
                    && sub.getAsJsonObject("b2cPackage").get("doctorId").getAsInt() == doctor
                    && Long.parseLong(sub.get("endDate").getAsString()) > Store.now()) return sub;
        }
        return null;
    }

    /** The patient's quote for a session: the fee, less all of it when a subscription covers the doctor's video visits. */
    private JsonObject quote(JsonObject s, int user) {
        int fee = s.get("price").getAsInt();
        int doctor = s.get("doctorId").getAsInt();
        JsonArray items = new JsonArray();
        items.add(item("Consultation fee", fee));
        int total = fee;
        if (!external(s) && coveringSubscription(user, doctor) != null) {
            items.add(item("Subscription", -fee));
            total = 0;
        }
        return quote("dr_" + doctor, user, items, total);
    }

    private static JsonObject quote(String consultantId, int user, JsonArray items, int total) {
        JsonObject q = new JsonObject();
        q.addProperty("consultantId", consultantId);
        q.addProperty("customerId", "pa_" + user);
        JsonObject render = new JsonObject();
        render.add("items", items);
        render.add("summary", item("Total", total));
        q.add("renderItems", render);
        JsonObject values = new JsonObject();
        values.add("total", money(total));
        q.add("values", values);
        return q;
    }

    // --- appointments: a slot held for the patient until it is booked or released ---

    private Object reserve(Request r) throws InterruptedException {
        int user = store.userOf(r);
        JsonObject data = r.body().getAsJsonObject("data");
        if (data == null) throw new Request.Fail(400, "data is required");
        if (!("pa_" + user).equals(str(data, "customerId"))) throw new Request.Fail(403, "Not your account");
        CountDownLatch slow = hospitals;
        if (slow != null && !"odoc".equals(str(data, "platform"))) slow.await(2, TimeUnit.MINUTES);
        synchronized (store) {
            JsonObject s = sessions.get(str(data, "platformSessionId"));
            if (s == null || !s.get("platform").getAsString().equals(str(data, "platform"))) {
                throw new Request.Fail(404, "No session " + str(data, "platformSessionId"));
            }
            if (external(s) && !data.has("externalRequest")) throw new Request.Fail(400, "externalRequest is required");
            int token = nextToken(s);
            if (token == 0) throw new Request.Fail(409, "This session is fully booked. Please pick another session.");
            JsonObject a = new JsonObject();
            a.addProperty("id", "ap" + store.newId());
            a.addProperty("userId", user);
            a.addProperty("sessionId", s.get("id").getAsString());
            a.addProperty("tokenNumber", token);
            a.addProperty("state", "reserved");
            appointments.put(a.get("id").getAsString(), a);
            if (external(s)) a.add("externalRequest", data.get("externalRequest"));
            return AppRoutes.gen2(appointment(a));
        }
    }

    /** An appointment as AppointmentInterface. */
    private JsonObject appointment(JsonObject a) {
        JsonObject s = sessions.get(a.get("sessionId").getAsString());
        int token = a.get("tokenNumber").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("platform", s.get("platform").getAsString());
        if (external(s)) {
            JsonObject e = new JsonObject();
            e.addProperty("platform", s.get("platform").getAsString());
            e.addProperty("platformId", a.get("id").getAsString());
            e.addProperty("estimatedStartTime", estimate(s, token));
            e.addProperty("tokenNumber", token);
            e.add("session", session(s, a.get("userId").getAsInt()).get("externalSession"));
            e.add("patient", a.getAsJsonObject("externalRequest").get("patient"));
            out.add("externalAppointment", e);
        } else {
            JsonObject e = new JsonObject();
            e.addProperty("id", a.get("id").getAsString());
            e.addProperty("consultantId", s.get("doctorId").getAsInt());
            e.addProperty("initEstimate", iso(estimate(s, token)));
            e.addProperty("tokenNumber", token);
            out.add("schedulerAppointment", e);
        }
        return out;
    }

    private JsonObject ownAppointment(int user, String id) {
        JsonObject a = appointments.get(id);
        if (a == null) throw new Request.Fail(404, "No appointment " + id);
        if (a.get("userId").getAsInt() != user) throw new Request.Fail(403, "Not your appointment");
        return a;
    }

    /** Releases a reserved slot; a booked one stays. */
    private Object release(Request r) {
        int user = store.userOf(r);
        synchronized (store) {
            JsonObject a = ownAppointment(user, r.params.get("id"));
            if (!String.valueOf(sessions.get(a.get("sessionId").getAsString()).get("doctorId").getAsInt()).equals(r.params.get("doctor"))) {
                throw new Request.Fail(404, "No appointment " + r.params.get("id") + " with this consultant");
            }
            if (!"reserved".equals(a.get("state").getAsString())) throw new Request.Fail(409, "The appointment is booked");
            appointments.remove(a.get("id").getAsString());
            return AppRoutes.gen2(appointment(a));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // --- bookings ---

    private Object createBooking(Request r) {
        int user = store.userOf(r);
        JsonObject data = r.body().getAsJsonObject("data");
        JsonObject sent = data == null ? null : data.getAsJsonObject("appointment");
        if (sent == null || !data.has("session")) throw new Request.Fail(400, "session and appointment are required");
        JsonObject part = sent.has("schedulerAppointment") ? sent.getAsJsonObject("schedulerAppointment") : sent.getAsJsonObject("externalAppointment");
        String id = str(part, sent.has("schedulerAppointment") ? "id" : "platformId");
        synchronized (store) {
            JsonObject a = ownAppointment(user, id);
            if (!"reserved".equals(a.get("state").getAsString())) throw new Request.Fail(409, "The appointment is already booked");
            JsonObject s = sessions.get(a.get("sessionId").getAsString());
            JsonObject patient = store.user(user);
            JsonObject b = new JsonObject();
            b.addProperty("id", String.valueOf(store.newId()));
            b.addProperty("statusType", "PENDING");
            b.addProperty("consultantId", "dr_" + s.get("doctorId").getAsInt());
            b.addProperty("platform", s.get("platform").getAsString());
            b.addProperty("customerId", "pa_" + user);
            b.add("session", session(s, user));
            b.add("appointment", appointment(a));
            JsonObject customer = new JsonObject();
            customer.add("firstName", patient.get("first_name"));
            customer.add("lastName", patient.get("last_name"));
            customer.addProperty("patientId", "pa_" + user);
            b.add("customer", customer);
            if (data.has("patientOverride")) b.add("patientOverride", data.get("patientOverride"));
            if (data.has("patientId")) b.add("patient", employees.patientOf("pa_" + user, str(data, "patientId")));
            b.addProperty("appointmentId", id);
            store.bookings.add(b);
            return AppRoutes.gen2(b);
        }
    }

    /** The user's booking; 404 for an unknown id, 403 for another user's. */
    private JsonObject booking(Request r) {
        int user = store.userOf(r);
        synchronized (store) {
            for (JsonObject b : store.bookings) {
                if (b.get("id").getAsString().equals(r.params.get("id"))) {
                    if (!b.get("customerId").getAsString().equals("pa_" + user)) throw new Request.Fail(403, "Not your booking");
                    return b;
                }
            }
        }
        throw new Request.Fail(404, "No booking " + r.params.get("id"));
    }

    /**
     * BOOKING_INIT: the quote is taken again for the patient and charged (none when it is 0); an unpaid charge fails the
     * booking, a paid one books the slot, opens the chat room and the gen1 visit, and starts the consultation.
     */
    private Object changeStatus(Request r) {
        if (!"changeStatus".equals(r.query.get("method"))) throw new Request.Fail(400, "Unknown method");
        JsonObject b = booking(r);
        JsonObject data = r.body().getAsJsonObject("data");
        if (!"BOOKING_INIT".equals(str(data, "status"))) throw new Request.Fail(400, "Unknown status " + str(data, "status"));
        synchronized (store) {
            if (!"PENDING".equals(b.get("statusType").getAsString())) throw new Request.Fail(409, "The booking is " + b.get("statusType").getAsString());
            int user = store.userOf(r);
            JsonObject a = ownAppointment(user, b.get("appointmentId").getAsString());
            JsonObject s = sessions.get(a.get("sessionId").getAsString());
            b.addProperty("status", "BOOKING_INIT");
            int total = quote(s, user).getAsJsonObject("values").getAsJsonObject("total").get("value").getAsInt();
            if (total > 0 && !store.charge(user, total, "booking " + b.get("id").getAsString())) {
                b.addProperty("status", "PAYMENT_VERIFICATION_FAILED");
                b.addProperty("statusType", "BOOKING_FAILED");
                return AppRoutes.gen2(b);
            }
            a.addProperty("state", "booked");
            book(b, user, s, a.get("tokenNumber").getAsInt());
            return AppRoutes.gen2(b);
        }
    }

    private void book(JsonObject b, int user, JsonObject s, int token) {
        int doctorId = s.get("doctorId").getAsInt();
        JsonObject doctor = doctor(doctorId);
        JsonObject patient = store.user(user);
        JsonObject override = b.getAsJsonObject("patientOverride");
        int roomId = store.newId();
        int gen1Id = store.newId();
        String now = iso(Store.now());
        JsonObject room = new JsonObject();
        room.addProperty("id", roomId);
        room.addProperty("room", "room-" + roomId);
        room.addProperty("consult_id", "C" + roomId);
        room.addProperty("gen1_id", gen1Id);
        room.addProperty("doctor_id", doctorId);
        room.addProperty("patient_id", user);
        room.addProperty("doctor_name", doctor.get("title").getAsString() + " " + doctor.get("firstName").getAsString() + " " + doctor.get("lastName").getAsString());
        JsonObject member = b.getAsJsonObject("patient");   // the employer's sub-patient it is for, if any
        if (member != null) room.add("member_id", member.getAsJsonObject("identityNumber").get("number"));
        room.addProperty("patient_name", member != null ? member.get("name").getAsString()
                : override != null ? str(override, "firstName") + " " + str(override, "lastName")
                : patient.get("first_name").getAsString() + " " + patient.get("last_name").getAsString());
        room.add("speciality", doctor.get("speciality"));
        for (String key : new String[]{"status", "can_cancel", "consultation_type_id", "history_available"}) room.addProperty(key, 1);
        for (String key : new String[]{"call_done", "is_partner", "is_corporate", "unread"}) room.addProperty(key, 0);
        room.addProperty("consult_at", iso(estimate(s, token)));
        room.addProperty("createdAt", now);
        room.addProperty("updatedAt", now);
        store.rooms.add(room);
        b.addProperty("statusType", "BOOKED");
        b.addProperty("gen1Id", String.valueOf(gen1Id));
        JsonObject chat = new JsonObject();
        chat.addProperty("threadId", "thread-" + roomId);
        b.add("chat", chat);
        b.add("gen3ChatInitResponse", room.deepCopy());
        JsonObject consultation = new JsonObject();
        consultation.addProperty("PatientId", user);
        consultation.addProperty("IsInConsultation", true);
        consultation.addProperty("ChatThreadId", "thread-" + roomId);
        consultation.addProperty("PatientStatusId", gen1Id);
        consultation.addProperty("DoctorId", doctorId);
        store.consultations.add(consultation);
    }

    /** The doctor ends a booked consultation: the room ends, and the patient is asked to rate the doctor. */
    static void end(Store store, String bookingId) {
        synchronized (store) {
            for (JsonObject b : store.bookings) {
                if (!b.get("id").getAsString().equals(bookingId) || !"BOOKED".equals(b.get("statusType").getAsString())) continue;
                b.addProperty("statusType", "ENDED");
                int roomId = b.getAsJsonObject("gen3ChatInitResponse").get("id").getAsInt();
                for (JsonObject room : store.rooms) {
                    if (room.get("id").getAsInt() == roomId) room.addProperty("status", 3);
                }
                store.consultations.removeIf(c -> c.get("PatientStatusId").getAsString().equals(b.get("gen1Id").getAsString()));
                JsonObject rating = new JsonObject();
                rating.addProperty("id", String.valueOf(store.newId()));
                rating.addProperty("bookingId", bookingId);
                rating.add("consultantId", b.get("consultantId"));
                rating.add("customerId", b.get("customerId"));
                rating.addProperty("state", "unrated");
                store.ratings.add(rating);
                return;
            }
        }
        throw new IllegalArgumentException("No booked consultation " + bookingId);
    }

    /** The rating of an ended consultation: 1 to 5 stars, with tags and text; rated once. */
    private Object rate(Request r) {
        String customer = "pa_" + store.userOf(r);
        if (!"rate".equals(r.query.get("method"))) throw new Request.Fail(400, "Unknown method");
        JsonObject data = r.body().getAsJsonObject("data");
        synchronized (store) {
            for (JsonObject rating : store.ratings) {
                if (!rating.get("id").getAsString().equals(r.params.get("id"))) continue;
                if (!rating.get("customerId").getAsString().equals(customer)) throw new Request.Fail(403, "Not your rating");
                if (!"unrated".equals(rating.get("state").getAsString())) throw new Request.Fail(409, "Already rated");
                float score = data == null || !data.has("score") ? 0 : data.get("score").getAsFloat();
                if (score < 1 || score > 5) throw new Request.Fail(400, "score must be 1 to 5");
                rating.addProperty("score", Math.round(score));
                rating.add("tags", data.has("tags") ? data.get("tags") : new JsonArray());
                rating.add("text", data.get("text"));
                rating.addProperty("state", "rated");
                return AppRoutes.gen2(rating.deepCopy());
            }
        }
        throw new Request.Fail(404, "No rating " + r.params.get("id"));
    }

    // --- subscription packages ---

    private JsonObject pkg(int id) {
        for (JsonElement e : store.seed.getAsJsonArray("b2cPackages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Request.Fail(404, "No package " + id);
    }

    private Object packages(Request r) {
        store.userOf(r);
        int doctor = doctorId(String.valueOf(r.query.get("consultantId")));
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("b2cPackages")) {
            if (e.getAsJsonObject().get("doctorId").getAsInt() == doctor) list.add(e.deepCopy());
        }
        return AppRoutes.gen2(list);
    }

    /** A subscription to a package, not yet paid ("unsubscribed" until it is confirmed). */
    private Object subscribe(Request r) {
        int user = store.userOf(r);
        JsonObject p = pkg(Integer.parseInt(r.params.get("id")));
        String email = r.field("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Request.Fail(400, "Invalid email");
        synchronized (store) {
            JsonObject patient = store.user(user);
            JsonObject sub = new JsonObject();
            sub.addProperty("id", store.newId());
            sub.addProperty("fullName", patient.get("first_name").getAsString() + " " + patient.get("last_name").getAsString());
            sub.addProperty("email", email != null && !email.isEmpty() ? email : str(patient, "email"));
            sub.addProperty("patientId", user);
            sub.add("phoneNumber", patient.get("mobile"));
            sub.addProperty("lastAction", "created");
            sub.addProperty("status", "unsubscribed");
            sub.addProperty("wasCanceled", false);
            sub.addProperty("wasDiscontinued", false);
            sub.addProperty("createdOn", iso(Store.now()));
            sub.addProperty("endDate", String.valueOf(Store.now() + p.get("durationInDays").getAsLong() * Store.DAY));   // epoch ms, as the seed's
            sub.addProperty("shouldRenew", r.body().has("shouldRenew") && r.body().get("shouldRenew").getAsBoolean());
            sub.addProperty("remainingGracePeriodDays", 0);
            sub.add("b2cPackage", p.deepCopy());
            int amount = p.getAsJsonObject("amount").get("value").getAsInt();
            JsonArray items = new JsonArray();
            items.add(item(p.get("title").getAsString(), amount));
            sub.add("quote", quote("dr_" + p.get("doctorId").getAsInt(), user, items, amount));
            store.subscriptions.add(sub);
            return AppRoutes.gen2(sub);
        }
    }

    // --- chat and gen1 routes of the booking screens ---

    /** The patient's ongoing consultations' rooms, newest first. */
    private Object pendingBookings(Request r) {
        int user = store.gen3UserOf(r);
        if (!String.valueOf(user).equals(r.query.get("id"))) throw new Request.Fail(403, "Not your account");
        JsonArray list = new JsonArray();
        synchronized (store) {
            List<JsonObject> rooms = new ArrayList<>(store.rooms);
            for (int i = rooms.size() - 1; i >= 0; i--) {
                JsonObject room = rooms.get(i);
                if (room.get("patient_id").getAsInt() == user && room.get("status").getAsInt() == 1) list.add(room.deepCopy());
            }
        }
        return list;
    }

    /** The doctor of the platform with the earliest free slot; DoctorID 0 when there is none. */
    private Object fastestDoctor(Request r) {
        int user = store.userOf(r);
        if (!String.valueOf(user).equals(r.field("PatientId"))) throw new Request.Fail(403, "Not your account");
        String platform = r.required("platform");
        int best = 0;
        long earliest = Long.MAX_VALUE;
        synchronized (store) {
            for (JsonObject s : sessions.values()) {
                int token = nextToken(s);
                long at = estimate(s, token);
                if (token > 0 && s.get("platform").getAsString().equals(platform) && at > Store.now() && at < earliest) {
                    earliest = at;
                    best = s.get("doctorId").getAsInt();
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("Result", "Success");
        o.addProperty("Message", "");
        o.addProperty("DoctorID", best);
        return o;
    }

    private Object tags(Request r) {
        store.userOf(r);
        JsonObject o = new JsonObject();
        o.addProperty("Result", "Success");
        o.addProperty("Message", "");
        o.add("taglists", store.seed.get("ratingTags").deepCopy());
        return o;
    }

    // --- what tests read and set (through StubServer) ---

    /** Takes every free slot of a session for another patient. */
    void fill(String sessionId) {
        synchronized (store) {
            JsonObject s = sessions.get(sessionId);
            for (int token = nextToken(s); token > 0; token = nextToken(s)) {
                JsonObject a = new JsonObject();
                a.addProperty("id", "ap" + store.newId());
                a.addProperty("userId", 0);
                a.addProperty("sessionId", sessionId);
                a.addProperty("tokenNumber", token);
                a.addProperty("state", "booked");
                appointments.put(a.get("id").getAsString(), a);
            }
        }
    }

    /** Holds the hospitals' (external) reservations until released, as a slow hospital system would. */
    void holdHospitals(boolean hold) {
        if (hold) {
            hospitals = new CountDownLatch(1);
        } else if (hospitals != null) {
            hospitals.countDown();
            hospitals = null;
        }
    }

    /** The user's appointments still held, with their state. */
    List<JsonObject> appointmentsOf(int user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject a : appointments.values()) {
                if (a.get("userId").getAsInt() == user) list.add(a.deepCopy());
            }
        }
        return list;
    }
}
