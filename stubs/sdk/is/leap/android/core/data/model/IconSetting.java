// Stand-in for part of the Leap SDK (is.leap.android, not served): the icon's look; its content files by name.
package is.leap.android.core.data.model;

import java.util.HashMap;
import java.util.Map;

public class IconSetting {
    public Map<String, String> contentFileUriMap = new HashMap<>();
}
