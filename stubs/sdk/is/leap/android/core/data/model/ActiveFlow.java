// Stand-in for part of the Leap SDK (is.leap.android, not served): a deployed project's state (flow, discovery or assist).
package is.leap.android.core.data.model;

public class ActiveFlow {
    public String projectId;
    public String name;
    public String deploymentId;
    public String deploymentVersion;
    public String deploymentType;
    public String appId;
    public String surveyId;
    public String surveyDeploymentId;
    public String surveyDeploymentVersion;
    public boolean flag;
    private boolean active;
    private int order;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isDeploymentTypeLink() {
        return "LINK".equals(deploymentType);
    }
}
