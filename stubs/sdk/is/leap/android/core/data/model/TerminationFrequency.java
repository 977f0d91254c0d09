// Stand-in for part of the Leap SDK (is.leap.android, not served): how often something may show; -1 means no limit.
package is.leap.android.core.data.model;

public class TerminationFrequency {
    public int perAppLimit = -1;
    public int perSessionLimit = -1;
    public int dismissByUserLimit = -1;
    public int dismissLimit = -1;
}
