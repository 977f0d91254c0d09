// Stand-in for part of the Leap SDK (is.leap.android, not served): the deployment's audio files by name.
package is.leap.android.core.data.model;

import java.util.List;
import java.util.Map;

public class SoundsData {
    public Map<String, List<SoundInfo>> soundsMap;
}
