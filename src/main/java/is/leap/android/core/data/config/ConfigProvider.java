/*
 * Abstracts how SDK configuration is loaded: a synced check, a read of the disk cache that can be
 * limited to embedded deployments, and network fetches for one project or for a set of offline
 * projects. Results are reported through ConfigCallback.
 */
package is.leap.android.core.data.config;

import is.leap.android.core.data.model.ConfigBundle;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.SoundInfo;

import java.util.List;
import java.util.Map;

public interface ConfigProvider {
    boolean isProjectSynced(String projectId);

    ConfigBundle getCachedConfig(boolean onlyEmbedded);

    void fetchConfig(ConfigCallback configCallback, ProjectProps projectProps);

    void fetchOfflineConfig(ConfigCallback configCallback, List<String> projectIds);

    interface ConfigCallback {
        void onConfigSourceResolved(boolean isEmbedded, String preference);

        void onConfigFetched(ProjectProps projectProps);

        void onConfigNotModified(ProjectProps projectProps);

        void onProjectIdMissing(String projectId);

        void onOfflineConfigFetched(Map<String, List<SoundInfo>> soundConfig, Map<String, String> deploymentToProjectMap);
    }
}
