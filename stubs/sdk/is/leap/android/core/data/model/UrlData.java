// Stand-in for part of the Leap SDK (is.leap.android, not served): the content files' base URL and paths.
package is.leap.android.core.data.model;

import java.util.Set;

public class UrlData {
    public String baseUrl;
    public Set<String> paths;
}
