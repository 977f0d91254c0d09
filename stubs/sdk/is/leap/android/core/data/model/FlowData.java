// Stand-in for part of the Leap SDK (is.leap.android, not served): a flow with its pages.
package is.leap.android.core.data.model;

import java.util.ArrayList;
import java.util.List;

public class FlowData {
    public int id;
    public List<ContextMap> stepPages;
    public List<ContextMap> extraPages;

    public FlowData(FlowData other) {
        id = other.id;
        stepPages = other.stepPages == null ? null : new ArrayList<>(other.stepPages);
        extraPages = other.extraPages == null ? null : new ArrayList<>(other.extraPages);
    }
}
