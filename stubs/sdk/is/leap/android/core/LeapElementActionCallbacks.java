// Stand-in for part of the Leap SDK (is.leap.android, not served): the app's listener for Leap element actions.
package is.leap.android.core;

public interface LeapElementActionCallbacks {
}
