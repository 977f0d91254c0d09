// Stand-in for part of the Leap SDK (is.leap.android, not served): the common part of pages, discoveries and assists.
package is.leap.android.core.data.model;

public class LeapContext {
    public int id;
    public String name;
    public int priority;

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
