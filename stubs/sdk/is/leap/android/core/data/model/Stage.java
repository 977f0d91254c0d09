// Stand-in for part of the Leap SDK (is.leap.android, not served): a stage of a page.
package is.leap.android.core.data.model;

public class Stage {
    public int id;
    public String uniqueID;
    public TerminationFrequency terminationFrequency;
    public boolean hasWebIdentifiers;
}
