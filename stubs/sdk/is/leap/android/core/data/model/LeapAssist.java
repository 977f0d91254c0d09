// Stand-in for part of the Leap SDK (is.leap.android, not served): an assist.
package is.leap.android.core.data.model;

public class LeapAssist extends LeapContext {
}
