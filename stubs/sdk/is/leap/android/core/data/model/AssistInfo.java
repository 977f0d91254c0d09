// Stand-in for part of the Leap SDK (is.leap.android, not served): how an assist is shown.
package is.leap.android.core.data.model;

public class AssistInfo {
    /** The page for an assist type, from the app's assets. */
    public static String getHtmlUrl(String type) {
        return type == null ? null : "file:///android_asset/" + type + ".html";
    }
}
