// Stand-in for part of the Leap SDK (is.leap.android, not served): a project of the deployment.
package is.leap.android.core.data.model;

public class ProjectInfo {
    public String projectId;
}
