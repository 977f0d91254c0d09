// A stand-in for the app's servers (stubs/server): sign-up and account routes of api.backend.example/auth and /main
// (OTP, tokens, profile, language, terms acceptance).
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

final class AccountRoutes {
    private final Store store;

    private AccountRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer s, Store store) {
        AccountRoutes a = new AccountRoutes(store);
        s.route("POST", "/auth/api/v1/public/auth/otp", a::otp);
        s.route("POST", "/auth/api/v1/public/auth/login", a::login);
        s.route("POST", "/auth/api/v1/{role}/auth/logout", a::logout);
        s.route("GET", "/auth/api/v1/{role}/users/info", a::user);
        s.route("PUT", "/auth/api/v1/patient/users/{id}", a::updateUser);
        s.route("GET", "/main/api/v1/public/langs", a::languages);
        s.route("POST", "/main/api/1/v1/{role}/mobile/user_info/update_auth_user", a::updateAuthUser);
        s.route("PUT", "/main/api/1/v1/{role}/mobile/user_info", a::updateUserInfo);
        s.route("GET", "/main/api/1/v1/{role}/mobile/user_info/get_by_user_id", a::userInfo);
    }

    /** "94771234567" or "+94 77 123 4567" becomes "+94771234567". */
    private static String mobile(String phone) {
        String digits = phone.replaceAll("[\\s-]", "");
        if (digits.startsWith("+")) digits = digits.substring(1);
        if (!digits.matches("\\d{8,15}")) throw new Request.Fail(400, 1000, "Invalid phone number");
        return "+" + digits;
    }

    /** The token's user, who must be the one the request names. */
    private int self(Request r, String userId) {
        int id = store.userOf(r);
        if (userId == null || !userId.equals(String.valueOf(id))) throw new Request.Fail(403, "Not your account");
        return id;
    }

    /** The token's user, or one of the family members the seed gives that user. */
    private int member(Request r, String userId) {
        int caller = store.userOf(r);
        synchronized (store) {
            JsonElement family = store.seed.getAsJsonObject("family").get(store.user(caller).get("mobile").getAsString());
            for (JsonElement mobile : family == null ? new JsonArray() : family.getAsJsonArray()) {
                JsonObject m = store.userByMobile(mobile.getAsString());
                if (m != null && m.get("id").getAsString().equals(userId)) return m.get("id").getAsInt();
            }
        }
        return self(r, userId);
    }

    private static void role(Request r) {
        String role = r.params.get("role");
        if (!role.equals("patient") && !role.equals("factory")) throw new Request.Fail(404, "No such role " + role);
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("status", 200);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = ok("OK");
        o.add("data", data);
        o.addProperty("isArray", data.isJsonArray());
        return o;
    }

    /** Step "phone" sends a code by SMS; step "code" checks it and logs in, creating the account of a new number. */
    private Object otp(Request r) {
        String mobile = mobile(r.required("phone"));
        switch (r.required("step")) {
            case "phone":
                if (r.field("captcha_token") == null) throw new Request.Fail(400, "captcha_token is required");
                String code = store.issueOtp(mobile);
                JsonObject out = ok("Verification code sent");
                // Test numbers get the code back, for the app's debug auto-fill.
                if (store.seed.getAsJsonArray("otpInResponseFor").toString().contains("\"" + mobile.substring(1) + "\"")) {
                    out.addProperty("code", code);
                }
                return out;
            case "code":
                try {
                    store.checkOtp(mobile, r.required("code"));
                } catch (Request.Fail refused) {
                    // A refused code is an answer: success false with the error code the app words itself.
                    return refused.body();
                }
                return store.session(store.findOrCreateUser(mobile).get("id").getAsInt());
            default:
                throw new Request.Fail(400, "Unknown step");
        }
    }

    private Object login(Request r) {
        if (!"refresh_token".equals(r.field("grant_type"))) throw new Request.Fail(400, "Unsupported grant_type");
        return store.refresh(r.required("refresh_token"));
    }

    private Object logout(Request r) {
        role(r);
        store.logout(store.userOf(r));
        return ok("Logged out");
    }

    private Object user(Request r) {
        role(r);
        if (!"id".equals(r.query.get("from"))) throw new Request.Fail(400, "Only from=id is supported");
        int id = member(r, r.query.get("value"));
        synchronized (store) {
            JsonObject out = ok("OK");
            out.add("user", store.user(id).deepCopy());
            return out;
        }
    }

    private Object updateUser(Request r) {
        int id = self(r, r.params.get("id"));
        JsonObject body = r.body();
        if (body.has("gender") && !body.get("gender").getAsString().matches("male|female")) {
            throw new Request.Fail(400, "gender must be male or female");
        }
        if (body.has("dob")) {
            try {
                LocalDate.parse(body.get("dob").getAsString());
            } catch (DateTimeParseException e) {
                throw new Request.Fail(400, "dob must be yyyy-MM-dd");
            }
        }
        if (body.has("email") && !body.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Request.Fail(400, "Invalid email");
        }
        synchronized (store) {
            JsonObject out = ok("Profile updated");
            out.add("user", store.updateUser(id, body, "first_name", "last_name", "gender", "dob", "email", "address").deepCopy());
            return out;
        }
    }

    private Object languages(Request r) {
        return data(store.seed.getAsJsonArray("languages"));
    }

    /** Sets the name a new account was asked for, and its language. */
    private Object updateAuthUser(Request r) {
        role(r);
        JsonObject body = r.body();
        int id = self(r, r.field("user_id"));
        for (String key : new String[]{"first_name", "last_name"}) {
            if (body.has(key) && body.get(key).getAsString().isBlank()) throw new Request.Fail(400, key + " is required");
        }
        synchronized (store) {
            JsonObject info = store.userInfo(id);
            if (body.has("language")) info.add("language", store.language(body.get("language").getAsInt()));
            JsonObject data = new JsonObject();
            data.add("user", store.updateUser(id, body, "first_name", "last_name").deepCopy());
            data.add("user_info", info.deepCopy());
            return data(data);
        }
    }

    /** Sets the language, or records that the latest terms were accepted (1) or not (0). */
    private Object updateUserInfo(Request r) {
        role(r);
        JsonObject body = r.body();
        int id = self(r, r.query.get("user_id"));
        synchronized (store) {
            JsonObject info = store.userInfo(id);
            if (body.has("language")) info.add("language", store.language(body.get("language").getAsInt()));
            if (body.has("has_accepted_latest_terms")) {
                int accepted = body.get("has_accepted_latest_terms").getAsInt();
                if (accepted != 0 && accepted != 1) throw new Request.Fail(400, "has_accepted_latest_terms must be 0 or 1");
                info.addProperty("has_accepted_latest_terms", accepted);
            }
            return data(info.deepCopy());
        }
    }

    private Object userInfo(Request r) {
        role(r);
        int id = self(r, r.query.get("user_id"));
        synchronized (store) {
            return data(store.userInfo(id).deepCopy());
        }
    }
}
