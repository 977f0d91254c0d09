// Stand-in for part of the Leap SDK (is.leap.android, not served): display helpers.
package is.leap.android.aui.util;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
