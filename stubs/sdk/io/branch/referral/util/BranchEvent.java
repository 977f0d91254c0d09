// Stand-in for the Branch SDK's events (io.branch.sdk.android:library): see Branch. Logged events are kept
// in memory with their properties instead of being sent to the vendor.
package io.branch.referral.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BranchEvent {
    private static final List<BranchEvent> logged = Collections.synchronizedList(new ArrayList<>());

    private final String name;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public BranchEvent(String name) {
        this.name = name;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public boolean logEvent(Context context) {
        logged.add(this);
        return true;
    }
}
