// A stand-in for the app's servers (stubs/server): one request as a route sees it, and the error a route answers with.
package life.odoc.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Request {
    final String method;
    final String path;
    final Headers headers;
    final Map<String, String> query;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, String> form;
    private final JsonElement json;
    /** The body as it came (a multipart upload's files). */
    byte[] raw;

    Request(String method, String path, String rawQuery, Headers headers, String body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.query = decode(rawQuery);
        String type = String.valueOf(headers.getFirst("Content-Type"));
        boolean isForm = type.contains("x-www-form-urlencoded");
        this.form = isForm ? decode(body) : new HashMap<>();
        JsonElement parsed = null;
        if (!isForm && !type.contains("multipart/") && !body.isBlank()) {
            try {
                parsed = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw new Fail(400, "Body is not JSON");
            }
        }
        this.json = parsed;
    }

    /** The JSON body as an object (empty when there is none). */
    JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** A form field, or a member of a JSON body, as text; null when absent. */
    String field(String name) {
        if (form.containsKey(name)) return form.get(name);
        JsonElement e = body().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    String required(String name) {
        String value = field(name);
        if (value == null || value.isBlank()) throw new Fail(400, name + " is required");
        return value.trim();
    }

    /** The parts of a multipart body, each as {head, content}, one char a byte (ISO-8859-1) so that files survive. */
    List<String[]> parts() {
        List<String[]> parts = new ArrayList<>();
        String type = String.valueOf(headers.getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0 || raw == null) return parts;
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) parts.add(new String[]{part.substring(0, split), part.substring(split + 4, Math.max(split + 4, part.length() - 2))});
        }
        return parts;
    }

    /** The Authorization header less an optional "Bearer " in any case; null when absent. */
    String token() {
        String value = headers.getFirst("Authorization");
        if (value == null) return null;
        value = value.trim();
        return value.regionMatches(true, 0, "bearer ", 0, 7) ? value.substring(7).trim() : value;
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Thrown by a route to answer with an error status and a body that each envelope style reads. */
    static final class Fail extends RuntimeException {
        final int status;
        final int errorCode;

        Fail(int status, String message) {
            this(status, 0, message);
        }

        Fail(int status, int errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("status", status);
            o.addProperty("error_code", errorCode);
            o.addProperty("message", getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("message", getMessage());
            o.add("error", error);
            o.addProperty("Result", "Fail");
            o.addProperty("Message", getMessage());
            return o;
        }
    }
}
