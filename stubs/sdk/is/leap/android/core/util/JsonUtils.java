// Stand-in for part of the Leap SDK (is.leap.android, not served): JSON helpers over org.json.
package is.leap.android.core.util;

import is.leap.android.core.LeapLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** An empty object for null or malformed text. */
    public static JSONObject toJson(String text) {
        JSONObject json = parseJSONObject(text);
        return json == null ? new JSONObject() : json;
    }

    /** Null for null or malformed text. */
    public static JSONObject parseJSONObject(String text) {
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Puts the properties into json (a null value removes the key) and returns its text. */
    public static String merge(JSONObject json, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                LeapLogger.log("JsonUtils merge: " + e.getMessage());
            }
        }
        return json.toString();
    }

    public static void addProperties(JSONObject json, Map<String, Long> longProperties, Map<String, String> textProperties) throws JSONException {
        for (Map.Entry<String, Long> entry : longProperties.entrySet()) json.put(entry.getKey(), entry.getValue());
        for (Map.Entry<String, String> entry : textProperties.entrySet()) json.put(entry.getKey(), entry.getValue());
    }
}
