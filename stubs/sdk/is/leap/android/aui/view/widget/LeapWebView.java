// Stand-in for part of the Leap SDK (is.leap.android, not served): the web view that shows Leap's HTML content.
package is.leap.android.aui.view.widget;

import android.content.Context;
import android.webkit.WebView;

public class LeapWebView extends WebView {
    public LeapWebView(Context context, boolean scrollable) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(scrollable);
        setHorizontalScrollBarEnabled(scrollable);
        if (!scrollable) setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
