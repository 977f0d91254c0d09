// Stand-in for part of the Leap SDK (is.leap.android, not served): flow settings.
package is.leap.android.core.data.model;

public class FlowConfig {
}
