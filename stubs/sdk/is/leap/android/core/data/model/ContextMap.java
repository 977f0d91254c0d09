// Stand-in for part of the Leap SDK (is.leap.android, not served): a page of a flow with its stages.
package is.leap.android.core.data.model;

import java.util.List;

public class ContextMap extends LeapContext {
    public List<Stage> stages;
}
