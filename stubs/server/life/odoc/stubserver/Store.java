// A stand-in for the app's servers (stubs/server): the data they hold, in memory, starting from seed.json beside this file.
package life.odoc.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;
    static final long OTP_LIFETIME = 5 * MINUTE;
    static final long ACCESS_LIFETIME = 30 * DAY;
    static final long REFRESH_LIFETIME = 365 * DAY;

    final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> userInfos = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();   // mobile -> {code, expiry}
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, String> gen3Tokens = new HashMap<>();
    final Map<Integer, String> pushTokens = new HashMap<>();
    // Filled by the booking routes: a booking's rating to give, and the patient's ongoing consultation.
    final List<JsonObject> ratings = new ArrayList<>();
    final List<JsonObject> consultations = new ArrayList<>();
    final List<JsonObject> charges = new ArrayList<>();   // every charge(), paid or not
    // Shared by the areas: bookings (the booking routes) and chat rooms (made by a booking, read by the chat routes).
    final List<JsonObject> bookings = new ArrayList<>();
    final List<JsonObject> rooms = new ArrayList<>();
    private int nextId = 5001;
    private int nextUserId = 1001;
    String lastOtp;
    String lastOtpMobile;
    int appVersionCode;
    boolean paid;

    private static final class Token {
        final int userId;
        final boolean refresh;
        long expiresAt;

        Token(int userId, boolean refresh, long expiresAt) {
            this.userId = userId;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }
    }

    Store(JsonObject seed) {
        this.seed = seed;
        appVersionCode = seed.getAsJsonObject("appVersion").get("Versioncode").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject user = createUser(s.get("mobile").getAsString());
            for (String key : new String[]{"first_name", "last_name", "email", "gender", "dob", "address", "role_ids"}) {
                if (s.has(key)) user.addProperty(key, s.get(key).getAsString());
            }
            JsonObject info = userInfos.get(user.get("id").getAsInt());
            info.add("language", language(s.get("language").getAsInt()));
            info.addProperty("has_accepted_latest_terms", s.get("has_accepted_latest_terms").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            room.addProperty("patient_id", userByMobile(room.remove("patient_mobile").getAsString()).get("id").getAsInt());
            rooms.add(room);
        }
    }

    /** Reads seed.json from the class path, or from stubs/server in the working directory (the project root). */
    static JsonObject loadSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Path file = Path.of(System.getProperty("stubserver.seed", "stubs/server/life/odoc/stubserver/seed.json"));
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** A new id for a stored record of any area. */
    synchronized int newId() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // --- OTP (the code is what the SMS would carry) ---

    synchronized String issueOtp(String mobile) {
        String code = String.format("%04d", random.nextInt(10_000));
        otps.put(mobile, new String[]{code, String.valueOf(now() + OTP_LIFETIME)});
        lastOtp = code;
        lastOtpMobile = mobile;
        System.out.println("[stubserver] SMS to " + mobile + ": your verification code is " + code);
        return code;
    }

    synchronized void checkOtp(String mobile, String code) {
        String[] pending = otps.get(mobile);
        if (pending == null) throw new Request.Fail(400, 1001, "Please request a verification code first");
        if (Long.parseLong(pending[1]) < now()) {
            otps.remove(mobile);
            throw new Request.Fail(400, 1002, "The verification code has expired");
        }
        if (!pending[0].equals(code)) throw new Request.Fail(400, 1003, "The verification code is incorrect");
        otps.remove(mobile);
    }

    // --- users ---

    private JsonObject createUser(String mobile) {
        int id = nextUserId++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("first_name", "");
        user.addProperty("last_name", "");
        user.addProperty("mobile", mobile);
        user.addProperty("email", "");
        user.addProperty("gender", "");
        user.addProperty("dob", "");
        user.addProperty("address", "");
        user.add("avatar_path", null);
        user.addProperty("role_ids", "6");
        user.addProperty("second_factor_verifed", 0);
        users.put(id, user);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", id);
        info.add("language", language(seed.get("defaultLanguage").getAsInt()));
        info.addProperty("has_accepted_latest_terms", 0);
        userInfos.put(id, info);
        return user;
    }

    synchronized JsonObject findOrCreateUser(String mobile) {
        JsonObject user = userByMobile(mobile);
        return user != null ? user : createUser(mobile);
    }

    synchronized JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (user.get("mobile").getAsString().equals(mobile)) return user;
        }
        return null;
    }

    synchronized JsonObject user(int id) {
        JsonObject user = users.get(id);
        if (user == null) throw new Request.Fail(404, "No such user");
        return user;
    }

    synchronized JsonObject userInfo(int id) {
        user(id);
        return userInfos.get(id);
    }

    /** Copies the given keys of changes (those present) onto the user. */
    synchronized JsonObject updateUser(int id, JsonObject changes, String... keys) {
        JsonObject user = user(id);
        for (String key : keys) {
            if (changes.has(key)) user.addProperty(key, changes.get(key).getAsString().trim());
        }
        return user;
    }

    synchronized JsonObject language(int id) {
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().deepCopy();
        }
        throw new Request.Fail(400, "Unknown language " + id);
    }

    // --- sessions ---

    /** The login answer the app stores as PatientDetail: user, user_info and a new pair of tokens. */
    synchronized JsonObject session(int userId) {
        JsonObject user = user(userId);
        String access = randomToken();
        String refresh = randomToken();
        Token a = new Token(userId, false, now() + ACCESS_LIFETIME);
        Token r = new Token(userId, true, now() + REFRESH_LIFETIME);
        tokens.put(access, a);
        tokens.put(refresh, r);
        JsonObject auth = new JsonObject();
        auth.addProperty("auth_token", "Bearer " + access);
        auth.addProperty("auth_token_expire_at", a.expiresAt);
        auth.addProperty("refresh_token", refresh);
        auth.addProperty("refresh_token_expire_at", r.expiresAt);
        boolean named = !user.get("first_name").getAsString().isEmpty() || !user.get("last_name").getAsString().isEmpty();
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("error_code", 0);
        out.addProperty("info_update_needed", !named);
        out.add("user", user.deepCopy());
        out.add("auth", auth);
        out.add("user_info", userInfos.get(userId).deepCopy());
        return out;
    }

    /** The user an unexpired token of the given kind belongs to; 401 for an unknown or expired one. */
    synchronized int holder(String token, boolean refresh) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.refresh != refresh) throw new Request.Fail(401, 1010, "Invalid token");
        if (t.expiresAt < now()) throw new Request.Fail(401, 1011, "Token expired");
        return t.userId;
    }

    synchronized int userOf(Request r) {
        return holder(r.token(), false);
    }

    /** Exchanges a refresh token for a new session; the old refresh token is spent. */
    synchronized JsonObject refresh(String refreshToken) {
        int userId = holder(refreshToken, true);
        tokens.remove(refreshToken);
        return session(userId);
    }

    synchronized boolean signedIn(int userId) {
        return tokens.values().stream().anyMatch(t -> t.userId == userId && !t.refresh && t.expiresAt >= now());
    }

    /** Ends every session of the user, and its chat token. */
    synchronized void logout(int userId) {
        tokens.values().removeIf(t -> t.userId == userId);
        gen3Tokens.remove(userId);
    }

    synchronized void expire(String token) {
        String raw = token.regionMatches(true, 0, "bearer ", 0, 7) ? token.substring(7).trim() : token;
        Token t = tokens.get(raw);
        if (t != null) t.expiresAt = now() - 1;
        gen3Tokens.values().removeIf(raw::equals);
    }

    // --- chat (gen3) token: handed out in the configuration, sent as "bearer <t>" and in the socket auth ---

    synchronized String gen3Token(int userId) {
        return gen3Tokens.computeIfAbsent(userId, id -> randomToken());
    }

    synchronized Integer gen3Holder(String token) {
        for (Map.Entry<Integer, String> e : gen3Tokens.entrySet()) {
            if (e.getValue().equals(token)) return e.getKey();
        }
        return null;
    }

    synchronized int gen3UserOf(Request r) {
        Integer id = gen3Holder(r.token());
        if (id == null) throw new Request.Fail(401, 1010, "Invalid token");
        return id;
    }

    // --- billing: charging answers unpaid unless a test has set paid (for the routes that take money) ---

    synchronized boolean charge(int userId, long amount, String what) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        c.addProperty("amount", amount);
        c.addProperty("what", what);
        c.addProperty("paid", paid);
        charges.add(c);
        return paid;
    }

    // --- shared by the booking routes (which buy a package) and the subscriptions list ---
    final List<JsonObject> subscriptions = new ArrayList<>();
    // --- chat: messages per room id (the chat routes and socket; a call's log lines go here too), the socket that
    // sends the rooms' events once the server has started, and the messages to customer care (chat and feedback) ---
    final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    ChatSocket socket;
    final List<JsonObject> supportRequests = new ArrayList<>();
    // --- calls by uuid, each with its events (the call routes, and the socket's call events) ---
    final Map<String, JsonObject> calls = new LinkedHashMap<>();
}
