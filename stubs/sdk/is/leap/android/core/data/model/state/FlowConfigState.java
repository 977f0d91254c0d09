// Stand-in for part of the Leap SDK (is.leap.android, not served): the flow settings' state.
package is.leap.android.core.data.model.state;

public class FlowConfigState {
    public int id;
}
