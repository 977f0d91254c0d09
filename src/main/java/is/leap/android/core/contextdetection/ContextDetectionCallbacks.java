/*
 * Declares the hooks a context detection owner receives beyond ContextBaseCallbacks: activity
 * start, pause and resume, session and SDK-init reporting, project load, session end and context
 * stop.
 */
package is.leap.android.core.contextdetection;

import android.app.Activity;

import is.leap.android.core.data.model.ProjectProps;

public interface ContextDetectionCallbacks extends ContextBaseCallbacks {
    void onActivityStarted(final Activity activity);
    void reportSessionEvent(final String apiKey, final String projectID, final String timeSpentPerDay);
    void onActivityPaused(final Activity activity);
    void reportSdkInit();
    void onProjectLoad(final ProjectProps props);
    void onSessionEnd();
    void onContextStopped();

    /**
     * Handle on resume method of the Activity life cycle method
     */
    void onActivityResume(Activity activity);
}
