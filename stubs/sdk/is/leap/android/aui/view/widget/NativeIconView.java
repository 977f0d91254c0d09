// Stand-in for part of the Leap SDK (is.leap.android, not served): the icon drawn natively instead of in a web view.
package is.leap.android.aui.view.widget;

import android.content.Context;
import android.widget.ImageView;

public class NativeIconView extends ImageView {
    public NativeIconView(Context context) {
        super(context);
    }
}
