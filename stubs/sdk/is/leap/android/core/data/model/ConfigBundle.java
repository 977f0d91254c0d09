// Stand-in for part of the Leap SDK (is.leap.android, not served): a fetched or cached config.
package is.leap.android.core.data.model;

public class ConfigBundle {
}
