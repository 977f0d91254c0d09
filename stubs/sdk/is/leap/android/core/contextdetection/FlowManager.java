// Stand-in for part of the Leap SDK (is.leap.android, not served): what a page manager asks of the running flow.
package is.leap.android.core.contextdetection;

public interface FlowManager {
    boolean isStaticFlow();

    void onReset();
}
