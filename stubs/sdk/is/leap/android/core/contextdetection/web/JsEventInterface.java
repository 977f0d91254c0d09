// Stand-in for part of the Leap SDK (is.leap.android, not served): the object that web pages reach as LEAP_JS_EVENTINTERFACE.
package is.leap.android.core.contextdetection.web;

public final class JsEventInterface {
    private static final JsEventInterface INSTANCE = new JsEventInterface();

    private JsEventInterface() {
    }

    public static JsEventInterface getInstance() {
        return INSTANCE;
    }
}
