// Stand-in for part of the Leap SDK (is.leap.android, not served): the deployed projects of a config; project states are keyed by getProjectKey.
package is.leap.android.core.data.model;

import java.util.List;
import java.util.Map;

public class DeploymentConfig {
    public List<LeapAssist> assists;
    public Map<String, TooltipInfo> tooltips;
    public Map<String, ContextData> contextMap;
    public List<LeapFlowDiscovery> flowDiscoveries;
    public List<LeapLanguage> languages;
    public List<ContextItem> contextItems;
    public List<FlowData> flows;
    public SoundsData soundsData;
    public Map<String, IconSetting> iconSettings;
    public UrlData urlData;
    public Map<String, ActiveFlow> activeFlows;
    public Map<String, String> storedValues;
    public List<ProjectInfo> projects;

    public static String getProjectKey(String id, String projectId) {
        return projectId + id;
    }
}
