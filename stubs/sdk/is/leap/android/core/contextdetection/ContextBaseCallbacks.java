// Stand-in for part of the Leap SDK (is.leap.android, not served): the base of the context detection callbacks.
package is.leap.android.core.contextdetection;

public interface ContextBaseCallbacks {
}
