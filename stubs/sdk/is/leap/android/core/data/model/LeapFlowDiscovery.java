// Stand-in for part of the Leap SDK (is.leap.android, not served): a discovery that leads into flows.
package is.leap.android.core.data.model;

public class LeapFlowDiscovery extends LeapContext {
    public TerminationFrequency flowTerminationFrequency;
}
