// Stand-in for Leap's in-app guidance SDK facade (is.leap.android.aui.Leap, not served): the app only sends it
// user properties. They are kept in memory, where the vendor's servers would record them; a flush sends what the
// builder holds at once.
package is.leap.android.aui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Leap {
    private static final Map<String, String> userProperties = new HashMap<>();

    private Leap() {
    }

    public static PropertyBuilder withPropertyBuilder() {
        return new PropertyBuilder();
    }

    public static final class PropertyBuilder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        private PropertyBuilder() {
        }

        public PropertyBuilder addProperty(String name, String value) {
            if (name != null) properties.put(name, value);
            return this;
        }

        public void flush() {
            synchronized (userProperties) {
                userProperties.putAll(properties);
            }
            properties.clear();
        }
    }
}
