// Stand-in for part of the Leap SDK (is.leap.android, not served): the UI's settings from the loaded config.
package is.leap.android.aui.data;

import is.leap.android.core.data.model.IconSetting;

public final class UIConfig {
    public static IconSetting iconSetting;

    private UIConfig() {
    }
}
