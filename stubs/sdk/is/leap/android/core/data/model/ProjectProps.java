// Stand-in for part of the Leap SDK (is.leap.android, not served): the app's settings for starting a project.
package is.leap.android.core.data.model;

public class ProjectProps {
}
