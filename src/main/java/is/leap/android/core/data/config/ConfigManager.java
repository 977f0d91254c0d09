/*
 * Fetches SDK configuration with a PUT whose body is the collected user properties. Each response
 * is cached in LeapSharedPref, applied to LeapCoreCache and reported through a ConfigCallback.
 * fetchConfig covers either the default config (no project id) or one project; fetchOfflineConfig
 * fetches several project tokens at once and stores a per-project slice of the result. Saved
 * response headers are sent back with the next request, and a 304 reply or a server error falls
 * back to the configs cached on disk. Static fetched flags, shared by every instance, decide
 * whether a cached fallback reports onConfigFetched, onConfigNotModified or nothing.
 */
package is.leap.android.core.data.config;

import android.content.res.Resources;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ActiveFlow;
import is.leap.android.core.data.model.ConfigBundle;
import is.leap.android.core.data.model.DeploymentConfig;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.settings.SettingsInfo;
import is.leap.android.core.networking.BaseNetworkTask;
import is.leap.android.core.networking.Http;
import is.leap.android.core.networking.ThreadExecutor;
import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.StringUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager extends BaseNetworkTask implements ConfigProvider {

    private final ThreadExecutor executor;
    /**
     * True once a project's config has been delivered by a 200, a 304 or a server-error fallback.
     * The map is static, so it lasts for the whole process and is shared by all instances.
     */
    private static Map<String, Boolean> projectFetchedFlags = new HashMap<>();
    /**
     * The default-config counterpart of projectFetchedFlags.
     */
    private static boolean defaultConfigFetched = false;

    public ConfigManager(Resources resources, ThreadExecutor provider) {
        this.executor = provider;
    }

    // ------------------- API CALLS -------------------

    @Override
    public void fetchConfig(final ConfigCallback callback, final ProjectProps props) {
        // Null props give a null project id, which selects the default headers and the
        // default-config path in every handler.
        String projectId = getProjectId(props);
        Map<String, String> headers = getRequestHeaders(projectId);

        new Http.Request("PUT")
                .url(getConfigUrl(LeapCoreCache.apiKey))
                .enableLog(LeapCoreCache.isLogEnabled)
                .header(headers)
                .body(buildConfigBody())
                .execute(executor, new Http.HttpCb() {
                    @Override
                    public void onResponse(Http.Request request, Http.Response response) {
                        LeapLogger.info("Config URL HTTP Status: " + response.status);
                        // Statuses not listed here, such as 403 or 503, fall through with no
                        // callback at all.
                        switch (response.status) {
                            case 200: // OK
                                handleConfigResponse(response, props, callback);
                                break;
                            case 304: // Not Modified
                                handleNotModified(props, callback);
                                break;
                            case 401:
                            case 404:
                                // A 401 or 404 reports the project id as missing, with an empty id
                                // passed on as null.
                                notifyProjectConfig(props, callback);
                                break;
                            case 500:
                                handleServerError(props, callback);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Http.Request request, Http.Response response, Exception e) {
                        // Only an unresolved host falls back to the cached config; any other
                        // failure produces no callback.
                        if (e instanceof UnknownHostException) {
                            handleServerError(props, callback);
                        }
                    }
                });
    }

    @Override
    public void fetchOfflineConfig(final ConfigCallback callback, final List<String> projectTokens) {
        LeapSharedPref sharedPref = LeapSharedPref.getInstance();
        // The token list is saved before the request is sent, so it persists even if the request
        // fails. getRequestHeaders and getOfflineSyncProjects read it later.
        sharedPref.saveOfflineSyncList(projectTokens);
        Map<String, String> headers = getProjectHeaders(projectTokens, sharedPref.getOfflineProjectConfigResponseHeaders());

        headers = addCommonHeaders(headers);

        new Http.Request("PUT")
                .url(getConfigUrl(LeapCoreCache.apiKey))
                .enableLog(LeapCoreCache.isLogEnabled)
                .header(headers)
                .body(buildConfigBody())
                .execute(executor, new Http.HttpCb() {
                    @Override
                    public void onResponse(Http.Request request, Http.Response response) {
                        LeapLogger.info("Config URL HTTP Status: " + response.status);
                        switch (response.status) {
                            case 200: // OK
                                handleOfflineConfigResponse(response, callback, projectTokens);
                                break;
                            case 304: // Not Modified
                                notifyOfflineConfig(callback);
                                break;
                            case 401:
                            case 404:
                                // On this path an invalid project goes to LeapCoreInternal rather
                                // than to the callback.
                                LeapCoreInternal.handleInvalidProject();
                                break;
                            case 500:
                                // -- SERVER ERROR
                                LeapLogger.info("Doing Nothing");
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Http.Request request, Http.Response response, Exception e) {
                        // -- EXCEPTION
                    }
                });
    }

    // ------------------- HANDLE RESPONSES -------------------

    private void handleOfflineConfigResponse(Http.Response response, ConfigCallback callback, List<String> projectIds) {
        // The steps run in order: save the headers and deployment params, report sounds and the
        // deployment-to-project map, store one bundle per requested project, and finally merge the
        // deployment config into the cache. An exception at any step skips all the steps after it.
        try {
            Map<String, List<String>> headers = response.respHeaders;
            saveOfflineConfigResponseHeaders(headers);
            boolean isCompressed = isCompressed(headers);

            JSONObject json = response.asJSONObject();
            // The compression flag is written into the JSON that ConfigBundle.fromJson parses.
            json.put("isCompressed", isCompressed);
            ConfigBundle offlineConfig = ConfigBundle.fromJson(json);
            DeploymentConfig deploymentConfig = offlineConfig.getDeploymentConfig();
            saveDeploymentParams(deploymentConfig);

            callback.onOfflineConfigFetched(deploymentConfig.getSoundInfoMap(), LeapCoreCache.buildDeploymentToProjectMap(deploymentConfig.deploymentProjects));
            if (projectIds != null && !projectIds.isEmpty()) {
                for (String projectId : projectIds) {
                    List<String> projectDataPoints = offlineConfig.getProjectDataPoints(projectId);
                    // Each project's bundle keeps only that project's data points but shares the
                    // response's contexts, settings and metadata. It is saved under the project
                    // id.
                    ConfigBundle projectBundle = new ConfigBundle(projectDataPoints, offlineConfig.contexts, offlineConfig.settings);
                    projectBundle.setMetadata(offlineConfig.getMetadata());
                    LeapCoreInternal.getSharedPref().saveLeapProjectConfiguration(projectId, ConfigBundle.toJson(projectBundle).toString());
                }
            }

            LeapCoreCache.mergeDeploymentConfig(deploymentConfig);
            LeapCoreCache.setOfflineSyncProjects(projectIds);
        } catch (JSONException e) {
            LeapLogger.error("handleOfflineConfigOkResponse() : " + e.getMessage());
        } catch (Exception e) {
            LeapLogger.logException("handleOfflineConfigOkResponse() : Invalid config", e);
        }
    }

    /**
     * The order matters: headers and fetched flags are recorded first, the raw JSON is cached,
     * then it is parsed and applied, and onConfigFetched fires last.
     */
    private void handleConfigResponse(Http.Response response, ProjectProps props, ConfigCallback callback) {
        String projectId = getProjectId(props);

        try {
            Map<String, List<String>> headers = response.respHeaders;
            LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();

            if (StringUtils.isNotNullAndNotEmpty(projectId)) {
                List<String> offlineSyncList = sharedPref.getOfflineSyncList();
                // A project on the offline sync list has its headers stored in the shared offline
                // slot, the same slot getRequestHeaders reads for such projects.
                if (offlineSyncList != null && offlineSyncList.contains(projectId)) {
                    saveOfflineProjectResponseHeaders(headers);
                } else {
                    saveProjectConfigResponseHeaders(projectId, headers);
                }
                // The flags are set before the body is parsed. A response that later fails to
                // parse therefore still counts as fetched, and a following 304 reports
                // onConfigNotModified.
                if (!isProjectFetched(projectId)) {
                    projectFetchedFlags.put(projectId, true);
                }
            } else {
                saveConfigResponseHeaders(headers);
                if (!defaultConfigFetched) {
                    defaultConfigFetched = true;
                }
            }

            boolean isCompressed = isCompressed(headers);
            JSONObject json = response.asJSONObject();
            json.put("isCompressed", isCompressed);

            // The JSON is written to prefs before ConfigBundle.fromJson runs, so a response that
            // cannot be parsed is cached as well.
            if (!StringUtils.isNullOrEmpty(projectId)) {
                if (sharedPref != null) {
                    sharedPref.saveLeapProjectConfiguration(projectId, json.toString());
                }
                // isProjectSynced checks this set.
                LeapCoreCache.syncedProjects.add(projectId);
            } else {
                if (sharedPref != null) {
                    sharedPref.saveLeapConfiguration(json.toString());
                }
            }

            ConfigBundle config = ConfigBundle.fromJson(json);
            // applyConfig is where onConfigSourceResolved fires, so when it fires it comes before
            // onConfigFetched.
            applyConfig(config, projectId, callback);
            saveDeploymentParams(config.getDeploymentConfig());

            if (StringUtils.isNotNullAndNotEmpty(projectId)) {
                LeapCoreCache.setProjectEmbed(isEmbedded(props), projectId);
            }

            callback.onConfigFetched(props);
        } catch (JSONException e) {
            LeapLogger.error("handleConfigOkResponse() : " + e.getMessage());
        } catch (Exception e) {
            LeapLogger.logException("handleConfigOkResponse() : Invalid config", e);
        }
    }

    private void handleServerError(ProjectProps props, ConfigCallback callback) {
        // Only cached configs with an embedded deployment count here; if none exist, no callback
        // fires.
        ConfigBundle config = getCachedConfig(true);
        if (config == null) {
            return;
        }

        String projectId = getProjectId(props);
        if (StringUtils.isNotNullAndNotEmpty(projectId)) {
            LeapCoreCache.setProjectEmbed(isEmbedded(props), projectId);
            LeapCoreCache.setActiveProjectId(projectId);
            if (!isProjectFetched(projectId)) {
                projectFetchedFlags.put(projectId, true);
            }
        } else {
            if (!defaultConfigFetched) {
                defaultConfigFetched = true;
            }
        }

        // Unlike handleNotModified, this reports onConfigFetched on every server error, whether or
        // not the config was fetched before.
        if (callback != null) {
            callback.onConfigFetched(props);
        }
    }

    /**
     * For a project, the first 304 reports onConfigFetched and marks the project fetched; later
     * ones report onConfigNotModified. For the default config, the first 304 reports
     * onConfigFetched and later ones report nothing.
     */
    private void handleNotModified(ProjectProps props, ConfigCallback callback) {
        ConfigBundle config = getCachedConfig(false);
        if (config == null) {
            return;
        }

        String projectId = getProjectId(props);
        if (StringUtils.isNotNullAndNotEmpty(projectId)) {

            LeapCoreCache.setProjectEmbed(isEmbedded(props), projectId);
            LeapCoreCache.setActiveProjectId(projectId);

            if (isProjectFetched(projectId)) {
                if (callback != null) {
                    callback.onConfigNotModified(props);
                }
                return;
            }
            projectFetchedFlags.put(projectId, true);
        } else {
            if (defaultConfigFetched) {
                return;
            }
            defaultConfigFetched = true;
        }

        if (callback != null) {
            callback.onConfigFetched(props);
        }
    }

    private void notifyProjectConfig(ProjectProps props, ConfigCallback callback) {
        String projectId = getProjectId(props);
        String updatedProjectId = (StringUtils.isNullOrEmpty(projectId)) ? null : projectId;
        callback.onProjectIdMissing(updatedProjectId);
    }

    private void notifyOfflineConfig(ConfigCallback callback) {
        // Reads all cached configs, embedded or not, and reports their sounds and
        // deployment-to-project map as if they had just been fetched.
        ConfigBundle config = getCachedConfig(false);
        if (config == null) {
            return;
        }

        DeploymentConfig deploymentConfig = config.getDeploymentConfig();
        if (deploymentConfig == null) {
            return;
        }

        Map<String, List<SoundInfo>> soundInfos = deploymentConfig.getSoundInfoMap();
        Map<String, String> deploymentToProjectMap = LeapCoreCache.buildDeploymentToProjectMap(deploymentConfig.deploymentProjects);
        callback.onOfflineConfigFetched(soundInfos, deploymentToProjectMap);
    }

    // ------------------- GET CACHED CONFIG -------------------

    @Override
    public ConfigBundle getCachedConfig(boolean onlyEmbedded) {
        // Besides returning the cached bundle, this installs its deployment config in
        // LeapCoreCache and restores the offline sync projects, so calling it also loads the
        // cache.
        ConfigBundle embedded = null;
        try {
            embedded = loadCachedConfig(onlyEmbedded);
        } catch (JSONException e) {
            LeapLogger.warn("JSON Exception : Invalid Cache config");
        }

        if (embedded == null) {
            return null;
        }

        DeploymentConfig deploymentConfig = embedded.getDeploymentConfig();
        if (deploymentConfig == null) {
            return null;
        }

        LeapCoreCache.setDeploymentConfig(deploymentConfig);

        List<String> offlineSyncList = LeapSharedPref.getInstance().getOfflineSyncList();
        if (offlineSyncList != null && !offlineSyncList.isEmpty()) {
            LeapCoreCache.setOfflineSyncProjects(offlineSyncList);
        }
        return embedded;
    }

    /**
     * Starts from the default config, then merges in each synced project's config. With
     * onlyEmbedded, configs without an embedded deployment are dropped, so the result can be null
     * or hold only project configs.
     */
    private ConfigBundle loadCachedConfig(boolean onlyEmbedded) throws JSONException {

        // -- Default Config

        ConfigBundle bundle = null;
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        JSONObject bundleJson = (sharedPref != null) ? sharedPref.getLeapConfiguration() : null;
        if (bundleJson != null) {
            bundle = ConfigBundle.fromJson(bundleJson);
            if (onlyEmbedded && !hasEmbeddedDeployment(bundle)) {
                bundle = null;
            }
        }

        // -- For ALL synced projects

        for (String projectId : getOfflineSyncProjects()) {
            bundleJson = (sharedPref != null) ? sharedPref.getLeapProjectConfiguration(projectId) : null;
            if (bundleJson == null) {
                continue;
            }

            ConfigBundle projectBundle = ConfigBundle.fromJson(bundleJson);
            if (onlyEmbedded && !hasEmbeddedDeployment(projectBundle)) {
                continue;
            }
            bundle = ConfigBundle.merge(bundle, projectBundle);
        }
        return bundle;
    }

    // ------------------- INTERNAL HELPERS -------------------

    /* Returns project ID if props is not null else returns null */
    private String getProjectId(ProjectProps props) {
        return (props == null) ? null : props.getProjectID();
    }

    public static Map<String, Object> collectUserProperties() {
        // Later putAll calls overwrite earlier keys, so custom values beat default ones and long
        // values beat string ones. For example, a key present both as a default string and as a
        // custom long ends up with the custom long value.
        Map<String, Object> data = new HashMap<>();
        LeapCoreCache.refreshUserProperties();

        data.putAll(LeapCoreCache.defaultUsrStrProperties);

        data.putAll(LeapCoreCache.defaultUsrLongProperties);

        // -- Custom Properties
        data.putAll(LeapCoreCache.customUsrStrProperties);
        data.putAll(LeapCoreCache.customUsrLongProperties);

        return data;
    }

    private Set<String> getOfflineSyncProjects() {
        // This is the cache's own set, not a copy. Offline ids are added into it, so
        // LeapCoreCache.cachedProjectIds grows as a side effect.
        Set<String> projectTokens = LeapCoreCache.cachedProjectIds;
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        List<String> offlineProjectsSync = (sharedPref == null) ? new ArrayList<String>() : sharedPref.getOfflineSyncList();

        if (offlineProjectsSync != null && !offlineProjectsSync.isEmpty()) {
            if (projectTokens == null) projectTokens = new HashSet<>();
            projectTokens.addAll(offlineProjectsSync);
        }
        return projectTokens;
    }

    private void applyConfig(ConfigBundle config, String sdkId, ConfigCallback callback) {
        // -- ALL CONSTRAINTS TO BE CHECKED BEFORE APPLYING
        if (config == null) return;

        DeploymentConfig deploymentConfig = config.getDeploymentConfig();
        if (deploymentConfig == null) return;

        LeapCoreCache.dataPointMapper = config.getDataPointMapper();

        SettingsInfo settings = config.settings;
        if (settings != null) {
            LeapCoreCache.settingsInitialized = settings.isInitialized;
            LeapCoreCache.settingsScreenWidth = settings.screenWidth;
        }

        // A link deployment is reported as not embedded, with preference LINK, and is merged into
        // the cache with this project made active. Any other deployment replaces the cache's
        // deployment config, and counts as embedded when any flow has embed set.
        if (deploymentConfig.isDeploymentTypeLink()) {
            String faultPref = "LINK";
            if (callback != null) {
                callback.onConfigSourceResolved(false, faultPref);
            }

            LeapCoreCache.mergeDeploymentConfig(deploymentConfig);
            LeapCoreCache.setActiveProjectId(sdkId);
        } else {
            boolean isEmbedded = containsEmbeddedDeployment(deploymentConfig);
            final String logString = "DEFAULT";
            if (callback != null) {
                callback.onConfigSourceResolved(isEmbedded, logString);
            }

            LeapCoreCache.setDeploymentConfig(deploymentConfig);
        }
    }

    /**
     * Null flows are ignored, and a null or empty flow map means not embedded.
     */
    private boolean containsEmbeddedDeployment(DeploymentConfig deploymentConfig) {
        if (deploymentConfig.flows == null || deploymentConfig.flows.isEmpty()) {
            return false;
        }

        for (Map.Entry<String, ActiveFlow> activeFlowEntry : deploymentConfig.flows.entrySet()) {
            ActiveFlow activeFlow = activeFlowEntry.getValue();
            if (activeFlow == null) {
                continue;
            }

            if (activeFlow.embed) {
                return true;
            }
        }
        return false;
    }

    /**
     * The default config sends the default headers. A project sends its own id plus the response
     * headers saved for it, read from the offline slot when the project is on the offline sync
     * list, which matches where handleConfigResponse stored them.
     */
    private Map<String, String> getRequestHeaders(String sdkId) {
        Map<String, String> headers;

        if (StringUtils.isNullOrEmpty(sdkId)) {
            headers = getDefaultHeaders();
        } else {
            List<String> dedicatedList = new ArrayList<>();
            dedicatedList.add(sdkId);

            LeapSharedPref sharedPref = LeapSharedPref.getInstance();
            List<String> offlineSyncList = sharedPref.getOfflineSyncList();
            Map<String, String> projectHeaders = (offlineSyncList != null && offlineSyncList.contains(sdkId)) ?
                    sharedPref.getOfflineProjectConfigResponseHeaders() :
                    sharedPref.getProjectConfigResponseHeaders(sdkId);

            headers = getProjectHeaders(dedicatedList, projectHeaders);
        }

        return addCommonHeaders(headers);
    }

    /**
     * Returns null when the properties cannot be converted to JSON.
     */
    private JSONObject buildConfigBody() {
        try {
            Map<String, Object> dataPoints = collectUserProperties();
            return JsonUtils.toJSONObject(dataPoints);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores one param per flow, keyed by deploymentId. Flows sharing a deploymentId overwrite
     * each other, and the last one iterated wins. Does nothing if config or config.flows is null.
     */
    private void saveDeploymentParams(DeploymentConfig config) {
        if (config == null || config.flows == null) {
            return;
        }
        Map<String, ActiveFlow> projectToDeploymentMap = config.flows;
        for (String sdkId : projectToDeploymentMap.keySet()) {
            ActiveFlow activeFlow = projectToDeploymentMap.get(sdkId);
            if (activeFlow == null) {
                continue;
            }

            LeapSharedPref.getInstance().saveDeploymentProjectParam(activeFlow.deploymentId, activeFlow.getDeploymentProjectParam());
        }
    }

    // ------------------- CHECK CACHED CONFIG -------------------

    @Override
    public boolean isProjectSynced(final String sdkId) {
        // Null or empty ids are never synced. Otherwise the result is membership in
        // syncedProjects, which handleConfigResponse adds to after a 200.
        if (StringUtils.isNullOrEmpty(sdkId)) {
            return false;
        }
        return LeapCoreCache.syncedProjects.contains(sdkId);
    }

    private boolean isProjectFetched(String projectId) {
        // A missing entry counts as not fetched, which also avoids unboxing a null Boolean.
        return projectFetchedFlags.get(projectId) != null && projectFetchedFlags.get(projectId);
    }

    public boolean isEmbedded(ProjectProps projectProps) {
        if (projectProps == null) return false;
        else return projectProps.isEmbed();
    }
}
