// Stand-in for part of the Leap SDK (is.leap.android, not served): a language of the deployment.
package is.leap.android.core.data.model;

public class LeapLanguage {
    public String locale;
}
