// Stand-in for part of the Leap SDK (is.leap.android, not served): a context entry of the deployment config.
package is.leap.android.core.data.model;

public class ContextItem {
}
