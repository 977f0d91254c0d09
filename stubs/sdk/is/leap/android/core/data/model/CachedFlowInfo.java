// Stand-in for part of the Leap SDK (is.leap.android, not served): a view found on screen, kept by name.
package is.leap.android.core.data.model;

import android.view.View;

public class CachedFlowInfo {
    private final View view;
    private final boolean visible;

    public CachedFlowInfo(View view, boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    public View getView() {
        return view;
    }

    public boolean isVisible() {
        return visible;
    }
}
