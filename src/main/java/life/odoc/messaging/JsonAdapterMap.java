/*
 * Process-wide singleton mapping a topic to the Moshi adapter for its messages; get returns null
 * for an unregistered topic, and a later addAdapter for the same topic replaces the earlier one.
 */
package life.odoc.messaging;

import com.squareup.moshi.JsonAdapter;

import java.util.HashMap;
import java.util.Map;

class JsonAdapterMap {

    private static JsonAdapterMap instance = new JsonAdapterMap();

    public static JsonAdapterMap getInstance() {
        return instance;
    }

    private JsonAdapterMap() { }

    private Map<String, JsonAdapter<Message>> adapterMap = new HashMap<>();

    void addAdapter(String topic, JsonAdapter adapter) {
        adapterMap.put(topic, adapter);
    }

    JsonAdapter<Message> get(String topic) {
        return adapterMap.get(topic);
    }
}
