// A stand-in for the app's servers (stubs/server): the hosts the app calls (api.backend.example, chat.example and the
// ODocConfig bases) served from one address on 127.0.0.1, routed on the request's path. Runs under the tests, or alone:
// main(String[]) takes the port.
package life.odoc.stubserver;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** What a route does with a request: returns a JsonElement (sent as JSON) or a String (sent as HTML). */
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
    private HttpServer http;
    private ChatSocket chat;
    private ExecutorService workers;

    public StubServer() throws IOException {
        store = new Store(Store.loadSeed());
        AccountRoutes.register(this, store);
        AppRoutes.register(this, store);
        ChatRoutes.register(this, store);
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
            List<JsonObject> copies = new ArrayList<>();
            store.messages.getOrDefault(roomId, List.of()).forEach(m -> copies.add(m.deepCopy()));
            return copies;
        }
    }

    /** Copies of the messages users sent to customer care: {id, userId, body}. */
    public List<JsonObject> getSupportRequests() {
        synchronized (store) {
            List<JsonObject> copies = new ArrayList<>();
            store.supportRequests.forEach(m -> copies.add(m.deepCopy()));
            return copies;
        }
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
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request r = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            Entry entry = find(r);
            if (entry == null) {
                System.err.println("[stubserver] no route for " + r.method + " " + path);
                throw new Request.Fail(404, "No route for " + r.method + " " + path);
            }
            Object result = entry.route.handle(r);
            if (result instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) result);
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

    private Entry find(Request r) {
        String[] segments = r.path.split("/");
        for (Entry e : routes) {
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
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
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
