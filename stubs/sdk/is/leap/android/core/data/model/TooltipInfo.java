// Stand-in for part of the Leap SDK (is.leap.android, not served): a tooltip.
package is.leap.android.core.data.model;

public class TooltipInfo {
    public String groupId;
}
