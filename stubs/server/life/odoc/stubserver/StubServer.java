// A stand-in for the app's servers (stubs/server): the hosts the app calls (api.backend.example, chat.example and the
// ODocConfig bases) served from one address on 127.0.0.1, routed on the request's path. Runs under the tests, or alone:
// main(String[]) takes the port.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** What a route does with a request: returns a JsonElement (sent as JSON), a String (sent as HTML) or a byte[] (a PNG). */
    interface Route {
        Object handle(Request r) throws Exception;
    }

    private static final class Entry {
        final String method;
        final String[] pattern;
        final Route route;

        Entry(String method, String pattern, Route route) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private final Store store;
    private final BookingRoutes booking;
    private final TpaRoutes tpa;
    private final PaymentRoutes payments;
    private HttpServer http;
    private ChatSocket chat;
    private ExecutorService workers;
    private final CallRoutes calls;
    private final DeliveryRoutes delivery;
    private final ProfileRoutes profile;
    private final EmployeeRoutes employees;

    public StubServer() throws IOException {
        store = new Store(Store.loadSeed());
        tpa = TpaRoutes.register(this, store);   // before AccountRoutes: it takes the TPA (is_tpa=1) sign-in first
        AccountRoutes.register(this, store);
        AppRoutes.register(this, store);
        booking = BookingRoutes.register(this, store);
        ChatRoutes.register(this, store);
        calls = CallRoutes.register(this, store);
        payments = PaymentRoutes.register(this, store);
        delivery = DeliveryRoutes.register(this, store);
        profile = ProfileRoutes.register(this, store);
        MessagingRoutes.register(this, store);
        employees = EmployeeRoutes.register(this, store);
        booking.employees = employees;
        HomeRoutes.register(this, store, booking);   // last: its CDN picture route takes any one-segment GET
    }

    /** Adds a route; a pattern segment written {name} matches any one segment, read back as r.params.get(name). */
    void route(String method, String pattern, Route route) {
        routes.add(new Entry(method, pattern, route));
    }

    // --- lifecycle ---

    /** Starts on 127.0.0.1 and a free port. */
    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        chat = new ChatSocket(store);
        chat.start();
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::serve);
        http.setExecutor(workers);
        http.start();
        // This server also stands in for Twilio's media service, which the Twilio Video stand-in asks there.
        System.setProperty("twilio.video.url", getBaseUrl() + "twilio/");
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (chat != null) chat.stop();
        if (workers != null) workers.shutdownNow();
    }

    /** "http://127.0.0.1:PORT/": the value of the app's server-URL setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // --- what tests read and set ---

    /** The last verification code "sent by SMS", as the user would read it; null before any. */
    public String getLastOtp() {
        synchronized (store) {
            return store.lastOtp;
        }
    }

    /** The number the last code was sent to, with its '+'. */
    public String getLastOtpMobile() {
        synchronized (store) {
            return store.lastOtpMobile;
        }
    }

    /** The version code GetApplicationVersion reports; above the app's own it prompts a forced update. */
    public void setAppVersion(int versionCode) {
        synchronized (store) {
            store.appVersionCode = versionCode;
        }
    }

    /** Billing: charges answer unpaid unless a test sets this. */
    public void setPaid(boolean paid) {
        synchronized (store) {
            store.paid = paid;
        }
    }

    /** Makes an access, refresh or chat token (with or without "Bearer ") be refused from now on. */
    public void expireToken(String token) {
        store.expire(token);
    }

    /** A copy of the stored profile of the user with this mobile number ("+94..."), or null. */
    public JsonObject getUser(String mobile) {
        JsonObject user = store.userByMobile(mobile);
        return user == null ? null : user.deepCopy();
    }

    /** Whether the user with this mobile number holds an access token the server takes. */
    public boolean isSignedIn(String mobile) {
        JsonObject user = store.userByMobile(mobile);
        return user != null && store.signedIn(user.get("id").getAsInt());
    }

    /** A copy of the stored user_info (language, has_accepted_latest_terms) of a user. */
    public JsonObject getUserInfo(int userId) {
        return store.userInfo(userId).deepCopy();
    }

    /** Takes every free slot of a doctor's session (seed "sessions" id) for another patient. */
    public void fillSession(String sessionId) {
        booking.fill(sessionId);
    }

    /** While held, the hospitals' systems (ecl, heartaid sessions) answer no reservation; released, they answer. */
    public void holdHospitals(boolean hold) {
        booking.holdHospitals(hold);
    }

    /** While held, the partners list does not answer (a slow network); released, it answers. */
    public void holdPartners(boolean hold) {
        if (hold) delivery.partnersHeld = new CountDownLatch(1);
        else delivery.partnersHeld.countDown();
    }

    /** The appointments (slots) the user with this mobile number holds, each with its state "reserved" or "booked". */
    public List<JsonObject> getAppointments(String mobile) {
        return booking.appointmentsOf(store.userByMobile(mobile).get("id").getAsInt());
    }

    /** Copies of the stored bookings, of every user. */
    public List<JsonObject> getBookings() {
        return copies(store.bookings);
    }

    /** Copies of the stored chat rooms (RoomConsultation). */
    public List<JsonObject> getRooms() {
        return copies(store.rooms);
    }

    /** The doctor ends a booked consultation: its room ends and the patient gets a rating to give. */
    public void endConsultation(String bookingId) {
        BookingRoutes.end(store, bookingId);
    }

    public List<JsonObject> getRatings() {
        return copies(store.ratings);
    }

    public List<JsonObject> getSubscriptions() {
        return copies(store.subscriptions);
    }

    /** Every charge made, paid or not ({userId, amount, what, paid}). */
    public List<JsonObject> getCharges() {
        return copies(store.charges);
    }

    private List<JsonObject> copies(List<JsonObject> records) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            records.forEach(r -> list.add(r.deepCopy()));
            return list;
        }
    }

    /** A copy of the health insurance (TPA) data as the server holds it now: seed.json "tpa" with the changes. */
    public JsonObject getTpaData() {
        synchronized (store) {
            return tpa.data.deepCopy();
        }
    }

    /** The link in the last TPA verification email, as the user would read it; null before any. */
    public String getLastEmailLink() {
        synchronized (store) {
            return tpa.lastEmailLink;
        }
    }

    /** The chat token a doctor of a room connects to the chat socket with (user_type "1", user_id the doctor's id). */
    public String doctorChatToken(int doctorId) {
        return chat.doctorToken(doctorId);
    }

    /** Copies of a chat room and of its stored messages, oldest first. */
    public JsonObject getChatRoom(int roomId) {
        return ChatRoutes.roomById(store, roomId).deepCopy();
    }

    public List<JsonObject> getChatMessages(int roomId) {
        synchronized (store) {
            return copies(store.messages.getOrDefault(roomId, List.of()));
        }
    }

    /** The push token the device of the user with this mobile number registered (voiptoken), or null. */
    public String getPushToken(String mobile) {
        synchronized (store) {
            return store.pushTokens.get(store.userByMobile(mobile).get("id").getAsInt());
        }
    }

    /** The room's doctor calls its patient: the call is opened and the push data (n, r, ri, uu, iv) for the device returned. */
    public Map<String, String> doctorCalls(int roomId, boolean video) {
        return calls.doctorCalls(roomId, video);
    }

    /** The doctor's side of a call sends an event (2 cut, 4 timeout, 10 dismissed, ...): stored and relayed to the patient. */
    public void doctorCallEvent(String uuid, int eventId) {
        JsonObject call;
        synchronized (store) {
            call = store.calls.get(uuid);
            CallRoutes.add(store, call, eventId, "doctor", null);
        }
        chat.relayCall(call, null);
    }

    /** A Twilio Video token of the room's doctor (identity "1_" and the doctor id), to join the room as the doctor's app does. */
    public String doctorVideoToken(int roomId) throws GeneralSecurityException {
        JsonObject room = CallRoutes.room(store, roomId);
        return calls.mint("1_" + room.get("doctor_id").getAsInt(), room.get("room").getAsString(), calls.tokenLifetime);
    }

    /** Seconds the Twilio tokens handed out from now on last (3600 at start). */
    public void setVideoTokenLifetime(long seconds) {
        calls.tokenLifetime = seconds;
    }

    /** Copies of the room's calls, oldest first, each {uuid, room_id, room, video, caller, events: [{event_id, by, duration?, at}]}. */
    public List<JsonObject> getCalls(int roomId) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            store.calls.values().stream().filter(c -> c.get("room_id").getAsInt() == roomId).forEach(c -> list.add(c.deepCopy()));
        }
        return list;
    }

    /** Copies of the delivery and lab requests of the user with this mobile number, confirmed or not, oldest first. */
    public List<JsonObject> getDeliveryRequests(String mobile) {
        int id = store.userByMobile(mobile).get("id").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject q : delivery.requests) {
                if (q.get("patient_id").getAsInt() == id) list.add(q.deepCopy());
            }
        }
        return list;
    }

    /** The identities the media service let into the named room, in order. */
    public List<String> getVideoJoins(String room) {
        List<String> list = new ArrayList<>();
        synchronized (store) {
            calls.joins.stream().filter(j -> j.get("room").getAsString().equals(room)).forEach(j -> list.add(j.get("identity").getAsString()));
        }
        return list;
    }

    /** Copies of the employees (sub-patients: id, name, identityNumber) of the employer with this mobile number. */
    public List<JsonObject> getSubPatients(String mobile) {
        String employer = "pa_" + store.userByMobile(mobile).get("id").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject s : employees.subPatients) {
                if (s.get("patientId").getAsString().equals(employer)) list.add(s.deepCopy());
            }
        }
        return list;
    }

    /** The last Dialog billing PIN "sent by SMS", as the user would read it; null before any. */
    public String getLastDialogPin() {
        synchronized (payments) {
            return payments.lastPin;
        }
    }

    /** A copy of the payment options stored for the user with this mobile number. */
    public JsonArray getPaymentOptions(String mobile) {
        return payments.of(store.userByMobile(mobile).get("id").getAsInt());
    }

    /** The payment methods the configuration switches on (backendFlags IsPaymentEnabled<name>). */
    public void setPaymentMethods(String... names) {
        JsonArray list = new JsonArray();
        for (String name : names) list.add(name);
        synchronized (store) {
            store.seed.getAsJsonObject("configuration").add("paymentMethods", list);
        }
    }

    /** Copies of the support requests (feedback) stored for the user with this mobile number. */
    public List<JsonObject> getSupportRequests(String mobile) {
        int id = store.userByMobile(mobile).get("id").getAsInt();
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject s : store.supportRequests) if (s.get("userId").getAsInt() == id) out.add(s.deepCopy());
        }
        return out;
    }

    /** A copy of the stored notification settings of a user, or null before any were saved or read. */
    public JsonObject getNotificationSettings(int userId) {
        synchronized (store) {
            JsonObject settings = profile.notificationSettings.get(userId);
            return settings == null ? null : settings.deepCopy();
        }
    }

    /** A copy of the stored subscription with this id, or null. */
    public JsonObject getSubscription(int id) {
        synchronized (store) {
            for (JsonObject s : profile.subscriptions) if (s.get("id").getAsInt() == id) return s.deepCopy();
        }
        return null;
    }

    /** The platforms the configuration names (consultantPlatforms): the home tabs follow them. */
    public void setConsultantPlatforms(String... platforms) {
        synchronized (store) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (String p : platforms) list.add(p);
            store.seed.getAsJsonObject("configuration").add("consultantPlatforms", list);
        }
    }

    /** Copies of the messages users sent to customer care: {id, userId, body}. */
    public List<JsonObject> getSupportRequests() {
        return copies(store.supportRequests);
    }

    // --- dispatch ---

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/socket.io/")) {
                try {
                    proxy(ex, chat.port());
                } catch (IOException e) {
                    // The socket was closed while a poll was waiting: the poll ends with no answer.
                }
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            // A client whose connection refuses PATCH sends it as a POST naming it (the app's Volley stack on the JVM).
            String method = ex.getRequestMethod().equals("POST") && ex.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                    ? ex.getRequestHeaders().getFirst("X-HTTP-Method-Override") : ex.getRequestMethod();
            Request r = new Request(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), new String(raw, StandardCharsets.UTF_8));
            r.raw = raw;
            Object result = null;
            // A route that answers null leaves the request to the next route that matches.
            for (Entry entry = find(r, 0); result == null; entry = find(r, routes.indexOf(entry) + 1)) {
                if (entry == null) {
                    System.err.println("[stubserver] no route for " + r.method + " " + path);
                    throw new Request.Fail(404, "No route for " + r.method + " " + path);
                }
                result = entry.route.handle(r);
            }
            if (result instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) result);
            } else if (result instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) result);
            } else {
                send(ex, 200, "application/json; charset=utf-8", String.valueOf((JsonElement) result));
            }
        } catch (Request.Fail f) {
            send(ex, f.status, "application/json; charset=utf-8", f.body().toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", new Request.Fail(500, String.valueOf(e)).body().toString());
        } finally {
            ex.close();
        }
    }

    private Entry find(Request r, int from) {
        String[] segments = r.path.split("/");
        for (Entry e : routes.subList(from, routes.size())) {
            if (!e.method.equals(r.method) || e.pattern.length != segments.length) continue;
            r.params.clear();
            boolean match = true;
            for (int i = 0; i < segments.length && match; i++) {
                String p = e.pattern[i];
                if (p.startsWith("{")) {
                    r.params.put(p.substring(1, p.length() - 1), segments[i]);
                } else {
                    match = p.equals(segments[i]);
                }
            }
            if (match) return e;
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Hands a socket.io (long-polling) request to the Socket.IO server on its own loopback port. */
    private static void proxy(HttpExchange ex, int port) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ex.getRequestURI()).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        c.setReadTimeout(120_000);
        ex.getRequestHeaders().forEach((k, values) -> {
            if (!k.equalsIgnoreCase("Content-Length")) values.forEach(v -> c.addRequestProperty(k, v));
        });
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int status = c.getResponseCode();
        byte[] answer;
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            answer = in == null ? new byte[0] : in.readAllBytes();
        }
        c.getHeaderFields().forEach((k, values) -> {
            if (k != null && !k.equalsIgnoreCase("Content-Length") && !k.equalsIgnoreCase("Transfer-Encoding")
                    && !k.equalsIgnoreCase("Connection")) {
                ex.getResponseHeaders().put(k, values);
            }
        });
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Runs alone: java ... life.odoc.stubserver.StubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stubserver] serving on " + server.getBaseUrl() + " (set it as the app's server URL)");
    }
}
