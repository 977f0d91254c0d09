// Stand-in for part of the Leap SDK (is.leap.android, not served): links the loaded config's parts to its sounds and icons.
package is.leap.android.core.util;

import is.leap.android.core.data.model.FlowData;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.LeapAssist;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.SoundsData;

import java.util.List;
import java.util.Map;

/** The stand-in models hold no sound or icon references, so there is nothing to link. */
public final class DataSetup {
    private DataSetup() {
    }

    public static void setupDiscoveries(List<LeapFlowDiscovery> discoveries, Map<String, IconSetting> iconsMap, SoundsData soundsData) {
    }

    public static void setupAssists(List<LeapAssist> assists, SoundsData soundsData) {
    }

    public static void setupFlows(List<FlowData> flows, SoundsData soundsData) {
    }
}
