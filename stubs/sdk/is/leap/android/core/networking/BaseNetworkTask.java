// Stand-in for part of the Leap SDK (is.leap.android, not served): the URLs and headers of Leap's server calls.
package is.leap.android.core.networking;

import java.util.HashMap;
import java.util.Map;

/**
 * Leap's servers are not served: the server is the system property leap.server.url, and without it every call
 * fails (MalformedURLException) as when offline.
 */
public abstract class BaseNetworkTask {
    private static final String SERVER = System.getProperty("leap.server.url");

    protected String getSurveyEventUrl(String projectId) {
        return SERVER == null ? null : SERVER + "/projects/" + projectId + "/survey-events";
    }

    protected Map<String, String> getSurveyHeaders(String projectId, String channelId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-project-id", projectId);
        headers.put("x-channel-id", channelId);
        return headers;
    }
}
