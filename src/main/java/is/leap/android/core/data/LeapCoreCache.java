/*
 * Keeps one process-wide static cache of the deployed configuration (discoveries, assists, flows,
 * tooltips, contexts, sounds, icons, languages), per-discovery display counters, completion flags,
 * project activation state and session statistics. replaceConfig installs a DeploymentConfig, and
 * once one is loaded mergeConfig appends further configs. Both then reload frequency counters, map
 * asset URLs to local paths, rebuild project completion and alias lookups, deactivate each
 * project's flows and pass the lists to DataSetup. Counters, flags and statistics change in memory
 * first and are then written to LeapSharedPref when getSharedPref returns one. initialize loads
 * persisted session state, initDeviceInfo supplies the install and update dates that the
 * session-time methods read, and reset returns most of the state to its starting values.
 */
package is.leap.android.core.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapElementActionCallbacks;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.contextdetection.web.JsEventInterface;
import is.leap.android.core.device.DeviceInfo;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.LeapAssist;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.CachedFlowInfo;
import is.leap.android.core.data.model.ContextData;
import is.leap.android.core.data.model.ContextItem;
import is.leap.android.core.data.model.ProjectInfo;
import is.leap.android.core.data.model.state.ConfigState;
import is.leap.android.core.data.model.state.FlowConfigState;
import is.leap.android.core.data.model.FlowConfig;
import is.leap.android.core.data.model.FlowData;
import is.leap.android.core.data.model.DeploymentConfig;
import is.leap.android.core.data.model.LanguageConfig;
import is.leap.android.core.data.model.SoundsData;
import is.leap.android.core.data.model.TooltipInfo;
import is.leap.android.core.data.model.ActiveFlow;
import is.leap.android.core.data.model.UrlData;
import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.DataSetup;
import is.leap.android.core.util.FileUtils;
import is.leap.android.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so every caller in the process shares one copy of this state.
 */
public class LeapCoreCache {

    public static List<LeapLanguage> languages;
    public static List<ContextItem> contexts;
    public static String sdkName;
    /**
     * Not filled in this class; reset only empties it.
     */
    public static Map<String, Map<String, Integer>> fileDownloadStatusMap = new HashMap<>();
    public static Map<String, Integer> contextAliasDownloadStatus = new HashMap<>();
    /**
     * Keys are paths exactly as UrlData lists them, relative or starting with "https". Values are
     * the matching file paths in the folder from FileUtils.getLeapFolder. setUrlData fills it and
     * it is passed on to setupData.
     */
    public static Map<String, String> remoteToLocalPaths = new HashMap<>();
    /**
     * Same local paths as remoteToLocalPaths, but keyed by the full URL after baseUrl has been
     * prefixed to relative paths.
     */
    public static Map<String, String> absoluteUrlToLocalPaths = new HashMap<>();
    public static boolean isPreviewModeON;
    /**
     * Keyed by project keys built by DeploymentConfig.getProjectKey. getIdFromKey finds the
     * numeric id in a key by the text after a type prefix such as "flow_". replaceConfig swaps in
     * a new map and mergeConfig adds to it.
     */
    public static Map<String, ActiveFlow> discoveriesByKey;
    public static Map<String, String> storedValues;
    public static String storedValue;

    /**
     * saveSessionTimes treats -1 as "no first session recorded yet" and then stores the current
     * time.
     */
    private static long firstSessionTime;
    /**
     * startSession skips the time-since-last-session statistic while this is -1.
     */
    public static long lastSessionOnPauseTime;
    private static int sessionCount;
    private static long totalTimeSpentOnApp;
    private static Date firstInstallDate;
    private static Date lastUpdateDate;
    private static String deviceLanguage;
    private static String deviceLanguageCode;

    /**
     * Adds a local path to the cache for each non-empty listed path. Relative paths are resolved
     * against this config's baseUrl. For example, with base "B/" and path "p/a.png",
     * remoteToLocalPaths gets "p/a.png" and absoluteUrlToLocalPaths gets "B/p/a.png", both
     * pointing to the leap folder plus "/" plus the name from FileUtils.getFileName. Entries from
     * earlier calls stay until reset.
     */
    public static void setUrlData(UrlData urlData) {
        if (urlData==null)
            return;

        // Overwrites the shared base even when the path set is empty, so a merged config's base
        // replaces the earlier one.
        baseUrl = urlData.baseUrl;
        if (urlData.paths != null && !urlData.paths.isEmpty()){
            for (String relativePath : urlData.paths){
                if (relativePath != null && !relativePath.isEmpty()) {
                    final String fileName = FileUtils.getFileName(relativePath);
                    final String localPath = FileUtils.getLeapFolder() + "/" + fileName;

                    String absoluteUrl;
                    // Only the literal "https" prefix counts as absolute. Any other path,
                    // including one starting with "http:", gets baseUrl prefixed.
                    if (relativePath.startsWith("https")) {
                        absoluteUrl = relativePath;
                        remoteToLocalPaths.put(relativePath, localPath);
                    } else {
                        absoluteUrl = baseUrl + relativePath;
                        remoteToLocalPaths.put(relativePath, localPath);
                    }
                    absoluteUrlToLocalPaths.put(absoluteUrl, localPath);
                }
            }
        }
    }

    /**
     * Applies the same resolution as setUrlData but builds and returns a new map. It leaves the
     * cached maps and baseUrl untouched, and a null urlData gives an empty map.
     */
    public static Map<String, String> buildUrlPathMap(UrlData urlData) {
        Map<String, String> urlToLocalPath = new HashMap<>();
        if (urlData == null)
            return urlToLocalPath;

        String urlBase = urlData.baseUrl;
        Set<String> paths = urlData.paths;
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                if (path != null && !path.isEmpty()) {
                    final String fileName = FileUtils.getFileName(path);
                    final String localPath = FileUtils.getLeapFolder() + "/" + fileName;
                    if (!path.startsWith("https")) {
                        // Reassigns the loop variable so the key stored below is the full URL, not
                        // the relative path.
                        path = urlBase + path;
                    }
                    urlToLocalPath.put(path, localPath);
                }
            }
        }
        return urlToLocalPath;
    }

    /**
     * reset and loadLanguageSelection put defaultLanguage back to this same initial value.
     * loadLanguageSelection replaces it with the language config's default when a config exists.
     */
    public static String languageCode, clientAppLocale, defaultLanguage = "ang";
    /**
     * Language the user picked. setLanguageSelected writes it and also persists it, and
     * loadSessionState and loadLanguageSelection read it back from preferences.
     */
    private static String selectedLanguage;
    private static List<FlowData> flows = new ArrayList<>();
    public static List<LeapAssist> discoveryList;
    public static LanguageConfig languageConfig;
    public static boolean isLoggingEnabled;
    public static boolean isLeapEnabled = true;
    public static FlowConfigState flowState;
    public static FlowConfig flowSettings = null;
    public static boolean isReady;
    public static boolean isLogEnabled = true;
    public static ConfigState discoveryState;
    /**
     * Set on the main thread after setWebViewRef registers a WebView. reset sets it to -1.
     */
    public static float webViewScale;
    private static LeapElementActionCallbacks listener;
    public static List<LeapFlowDiscovery> flowDiscoveries = new ArrayList<>();
    public static Map<String, ContextData> contextMap = new HashMap<>();
    public static Map<String, TooltipInfo> tooltipMap = new HashMap<>();
    public static Map<String, Map<String, TooltipInfo>> tooltipsByGroup = new HashMap<>();
    public static Map<String, CachedFlowInfo> viewMap = new HashMap<>();
    public static Map<String, List<SoundInfo>> soundsMap = new HashMap<>();
    public static int screenWidth;
    public static Map<String, IconSetting> iconSettingMap;
    /**
     * Per-discovery counters keyed by discovery id. SparseIntArray.get returns 0 for an absent id.
     * Values loaded from preferences can be -1, which the getters clamp to 0.
     */
    private static final SparseIntArray perAppFrequency = new SparseIntArray();
    private static final SparseIntArray sessionFrequency = new SparseIntArray();
    private static final SparseIntArray dismissFrequency = new SparseIntArray();
    /**
     * SparseBooleanArray.get returns false for an id never put, so an unseen discovery reads as
     * not shown.
     */
    public static SparseBooleanArray shownDiscoveries = new SparseBooleanArray();
    private static SparseBooleanArray dismissedOnceDiscoveries = new SparseBooleanArray();
    private static SparseBooleanArray completedFlows = new SparseBooleanArray();
    /**
     * Project id to completion flag. initProjectCompletion replaces the whole map with the
     * persisted one on every config load.
     */
    public static Map<String, Boolean> projectCompletedMap = new HashMap<>();
    /**
     * Project id to its key in discoveriesByKey. If a project has several keys, the last one
     * iterated wins.
     */
    public static Map<String, String> aliasToKey = new HashMap<>();
    public static boolean isInitialized;
    public static String apiKey;
    public static String sdkVersion = "1.6.1";
    public static String auiSdkVersion;
    private static List<ProjectInfo> projectList;
    /**
     * Stays null until loadDisabledExperiments runs with preferences available. It is loaded only
     * while null.
     */
    private static Set<String> disabledExpProjectIds = null;
    public static boolean isLanguageNotSelected = true;
    public static Map<String, Boolean> activatedProjects = new HashMap<>();
    public static Set<String> activeProjectIds = new HashSet<>();
    public static Set<String> startedProjects = new HashSet<>();
    public static boolean isAutoSubFlowStartCalled;
    /**
     * When false, mergeConfig does a full replaceConfig instead of appending.
     */
    private static boolean isLoaded = false;
    /**
     * addCompletedProjects adds every project id from projectList to this set.
     */
    public static Set<String> completedProjectIds = new HashSet<>();
    /**
     * Numeric session statistics keyed by names such as "sessionCount" and "totalTimeSpentOnApp".
     * String statistics go in stringStats.
     */
    public static Map<String, Long> timeStatsMap = new HashMap<>();
    public static Map<String, String> stringStats = new HashMap<>();
    public static Map<String, String> customUsrStrProperties = new HashMap<>();
    public static Map<String, Long> customUsrLongProperties = new HashMap<>();

    public static LeapElementActionCallbacks getLeapEventActionListener() {
        return listener;
    }

    public static boolean hasFlowState() {
        return flowState != null;
    }

    public static int getFlowStateId() {
        if (!hasFlowState())
            return -1;

        return flowState.id;
    }

    /**
     * A client-set locale takes precedence over the language the user selected.
     */
    public static String getAudioLocale() {
        return (clientAppLocale != null) ? clientAppLocale : selectedLanguage;
    }

    /**
     * Returns null when no WebView was registered, after reset, or once the weak reference has
     * been cleared.
     */
    public static WebView getWebView() {
        return (webViewRef == null) ? null : webViewRef.get();
    }

    public static void setLeapElementActionCallbacks(LeapElementActionCallbacks eventListener) {
        listener = eventListener;
    }

    public static JsEventInterface jsEventInterface;
    public static DeviceInfo deviceInfo;
    public static String baseUrl;
    public static String leapUniqueId;
    public static WeakReference<WebView> webViewRef;

    /**
     * Returns false for null or for the WebView already held. Otherwise it swaps the weak
     * reference and returns true. The scale read and the JavaScript interface registration are
     * posted to the main thread, so webViewScale and jsEventInterface are not yet updated when
     * this returns.
     */
    public static boolean setWebViewRef(final WebView webView) {
        if (webView == null)
            return false;

        WeakReference<WebView> tmp = webViewRef;
        // The old target is read once into tmp so a concurrent collection can't null it between
        // the check and the comparison.
        if (tmp != null && webView.equals(tmp.get()))
            return false;

        if (webViewRef != null)
            webViewRef.clear();

        webViewRef = new WeakReference<>(webView);

        // WebView methods must be called on the UI thread, so getScale and addJavascriptInterface
        // run in a posted Runnable and not on the caller's thread.
        LeapCoreInternal.getAppExecutors().mainThread().post(new Runnable() {
            @Override
            public void run() {
                webViewScale = webView.getScale();
                addJsInterface(webView);
            }
        });

        return true;
    }

    /**
     * Exposes the shared JsEventInterface instance to page JavaScript as a global object named
     * "LEAP_JS_EVENTINTERFACE" and keeps a static handle to it.
     */
    private static void addJsInterface(WebView webView) {
        JsEventInterface eventInterface = JsEventInterface.getInstance();
        webView.addJavascriptInterface(eventInterface, "LEAP_JS_EVENTINTERFACE");
        jsEventInterface = eventInterface;
    }

    /**
     * Does nothing when there is no active flow for this id and project. Otherwise it sets the
     * flag and stores the same object back under its key.
     */
    public static void setDiscoveryFlag(int discoveryId, String projectId, boolean flag) {
        ActiveFlow flow = getActiveFlow(discoveryId, projectId);
        if (flow == null) {
            return;
        }

        flow.flag = flag;

        String key = buildKey(discoveryId, projectId);
        discoveriesByKey.put(key, flow);
    }

    /**
     * True only for a non-empty set where every project is mapped to true. For {a, b} with a true
     * and b absent the result is false. Null or empty input also gives false.
     */
    public static boolean isFlowMenuCompleted(Set<String> projectIds) {
        if (projectIds != null && !projectIds.isEmpty()){
            for (String projectId : projectIds) {
                Boolean completed = projectCompletedMap.get(projectId);
                if (completed == null || !completed){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static void selectLanguage(String code) {
        setLanguageSelected(code);
    }

    /**
     * Always marks the project complete in memory. It persists the flag only outside preview mode
     * and only when preferences are available.
     */
    public static void setProjectCompletion(String projectId) {
        if (StringUtils.isNullOrEmpty(projectId)) {
            LeapLogger.log("LeapCoreCache setProjectCompletion(), null projectId");
            return;
        }
        projectCompletedMap.put(projectId, true);
        // Preview-mode completions stay in memory only, and the next initProjectCompletion
        // replaces the map from preferences, which drops them.
        if (isPreviewModeON)
            return;

        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setProjectCompleted(projectId);
    }

    /**
     * Same pattern as setProjectCompletion: the in-memory flag is always set, and it is persisted
     * only outside preview mode.
     */
    public static void setFlowCompleted(int flowId) {
        completedFlows.put(flowId, true);
        if (isPreviewModeON)
            return;

        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setFlowCompleted(flowId);
    }

    /**
     * Selects a language only when exactly one is offered, so the user has no choice to make.
     */
    public static void selectSingleLanguage(List<String> languages) {
        if (languages != null && languages.size() == 1) {
            selectLanguage(languages.get(0));
        }
    }

    /**
     * Sorts each value by type. Null or empty text stores a null string property, and a Long goes
     * to the long map. A Date stores a formatted timestamp under "timeStamp_" plus the key and the
     * whole seconds elapsed under the key itself. For example, a Date 90 s old gives 90. Anything
     * else, including an Integer such as 5, is stored as its string "5". The caller's map must be
     * mutable because putAll is called on it.
     */
    public static void setCustomProperties(Map<String, Object> vars){
        if (vars==null || vars.isEmpty())
            return;

        Map<String, Object> perishables = new HashMap<>();
        for(Map.Entry<String, Object> f2v: vars.entrySet()){
            String key = f2v.getKey();
            Object value = f2v.getValue();

            if (value==null || value.toString().isEmpty())
                customUsrStrProperties.put(key, null);
            else if (value instanceof Long)
                customUsrLongProperties.put(key, (Long) value );
            else if (value instanceof Date){
                String storedKey = "timeStamp_" + key;
                Date imCalled = (Date) value;
                String timeStamp = AppUtils.formatDate(imCalled);
                customUsrStrProperties.put(storedKey, timeStamp);
                customUsrLongProperties.put(key, secondsSince(imCalled));

                perishables.put("timeStamp_"+key, AppUtils.formatDate(imCalled));
            } else
                customUsrStrProperties.put(key, String.valueOf(value));
        }
        // The formatted timestamps are added next to the original Date values, so both go into the
        // merge with the stored JSON.
        vars.putAll(perishables);

        saveCustomProps(vars);
    }

    /**
     * Clears the configuration, counters, completion flags, WebView handle and session id, and
     * makes the next mergeConfig act as replaceConfig. Session statistics, custom properties,
     * activation sets, startedProjects, projectList, discoveriesByKey and isPreviewModeON are left
     * as they are.
     */
    public static void reset() {
        isInitialized = false;
        apiKey = null;
        screenWidth = -1;
        selectedLanguage = null;
        languageCode = null;
        listener = null;
        
        if (flows != null)
            flows.clear();
        
        discoveryList = null;
        languageConfig = null;
        sessionUuid = null;

        if (tooltipMap != null)
            tooltipMap.clear();

        if (tooltipsByGroup != null)
            tooltipsByGroup.clear();
        
        if (contextMap != null)
            contextMap.clear();
        
        if (viewMap != null)
            viewMap.clear();
        
        flowSettings = null;
        
        if (flowDiscoveries != null)
            flowDiscoveries.clear();
        
        webViewRef = null;
        webViewScale = -1;
        isLogEnabled = true;
        sdkName = null;
        
        if (soundsMap != null)
            soundsMap.clear();
        
        defaultLanguage = "ang";
        
        if (fileDownloadStatusMap != null)
            fileDownloadStatusMap.clear();
        
        if (contextAliasDownloadStatus != null)
            contextAliasDownloadStatus.clear();
        
        if (remoteToLocalPaths != null)
            remoteToLocalPaths.clear();
        
        if (absoluteUrlToLocalPaths != null)
            absoluteUrlToLocalPaths.clear();
        
        baseUrl = null;
        
        // languages is set to null rather than emptied. The next replaceConfig assigns a new list.
        if (languages != null)
            languages = null;
        
        perAppFrequency.clear();
        sessionFrequency.clear();
        dismissFrequency.clear();

        if (shownDiscoveries != null)
            shownDiscoveries.clear();
        
        if (dismissedOnceDiscoveries != null)
            dismissedOnceDiscoveries.clear();
        
        if (completedFlows != null)
            completedFlows.clear();
        
        if (projectCompletedMap != null)
            projectCompletedMap.clear();
        
        if (aliasToKey != null)
            aliasToKey.clear();
        
        if (contexts != null)
            contexts.clear();

        jsEventInterface = null;

        if (iconSettingMap != null)
            iconSettingMap.clear();
        
        if (disabledExpProjectIds != null)
            disabledExpProjectIds.clear();
        
        isLanguageNotSelected = true;
        isLoaded = false;
        
        if (completedProjectIds != null)
            completedProjectIds.clear();

        if (storedValues != null){
            storedValues.clear();
        }
    }

    /**
     * Returns a view only when one is cached under this name and marked visible. Otherwise it
     * returns null.
     */
    public static View getCachedView(String viewName) {
        CachedFlowInfo flowInfo = viewMap.get(viewName);
        View view = null;
        if (flowInfo != null && flowInfo.isVisible()) {
            view = flowInfo.getView();
        }

        return view;
    }
    
    /**
     * An absent id gives 0, and a persisted -1 loaded by loadFrequencyLimits is also reported as
     * 0.
     */
    public static int getPerAppFrequency(int discoveryId) {
        int frequency = perAppFrequency.get(discoveryId);
        return (frequency < 0) ? 0 : frequency;
    }

    private static void putPerAppFrequency(int discoveryId, Integer frequency) {
        perAppFrequency.put(discoveryId, frequency);
    }

    public static int getSessionFrequency(int discoveryId) {
        int frequency = sessionFrequency.get(discoveryId);
        return (frequency < 0) ? 0 : frequency;
    }

    public static int getDismissFrequency(int discoveryId) {
        int frequency = dismissFrequency.get(discoveryId);
        return (frequency < 0) ? 0 : frequency;
    }

    /**
     * Compares the clamped count with the limit. For example, a count of 3 against a limit of 3
     * gives true, and a limit of 0 always gives true.
     */
    public static boolean isPerAppFrequencyAtLeast(int discoveryId, int frequency) {
        return getPerAppFrequency(discoveryId) >= frequency;
    }

    public static boolean isSessionFrequencyAtLeast(int discoveryId, int frequency) {
        return getSessionFrequency(discoveryId) >= frequency;
    }

    public static boolean isDismissFrequencyAtLeast(int discoveryId, int frequency) {
        return getDismissFrequency(discoveryId) >= frequency;
    }

    public static boolean isDiscoveryShown(int discoveryId) {
        return shownDiscoveries.get(discoveryId);
    }

    public static boolean isDiscoveryDismissedByUserOnce(int discoveryId) {
        return dismissedOnceDiscoveries.get(discoveryId);
    }

    /**
     * Removes the counter from memory and writes -1 to preferences. The next loadFrequencyLimits
     * reads that -1, which the getter reports as 0.
     */
    public static void removePerAppFrequency(int discoveryId) {
        perAppFrequency.delete(discoveryId);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setPerAppFrequencyForDiscovery(discoveryId, -1);
    }

    public static void removeSessionFrequency(int discoveryId) {
        sessionFrequency.delete(discoveryId);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setNSessionFrequency(discoveryId, -1);
    }

    public static void removeDismissFrequency(int discoveryId) {
        dismissFrequency.delete(discoveryId);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setNDismissByUserFrequency(discoveryId, -1);
    }

    /**
     * Reads the clamped count, adds one and writes the result to both memory and preferences. For
     * example, 2 becomes 3, and an absent or -1 count becomes 1.
     */
    public static void incrementPerAppFrequency(int discoveryId) {
        int newPerAppFrequency = getPerAppFrequency(discoveryId) + 1;
        putPerAppFrequency(discoveryId, newPerAppFrequency);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setPerAppFrequencyForDiscovery(discoveryId, newPerAppFrequency);
    }

    public static void incrementSessionFrequency(int discoveryId) {
        int newSessionFrequency = getSessionFrequency(discoveryId) + 1;
        sessionFrequency.put(discoveryId, newSessionFrequency);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setNSessionFrequency(discoveryId, newSessionFrequency);
    }

    public static void incrementDismissFrequency(int discoveryId) {
        int newDismissFrequency = getDismissFrequency(discoveryId) + 1;
        dismissFrequency.put(discoveryId, newDismissFrequency);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setNDismissByUserFrequency(discoveryId, newDismissFrequency);
    }

    /**
     * Overwrites the in-memory counters with the persisted ones, only for discoveries whose
     * matching limit is other than -1. Discoveries without a termination frequency are skipped.
     */
    private static void loadFrequencyLimits() {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }

        if (flowDiscoveries == null)
            return;

        for (LeapFlowDiscovery discovery : flowDiscoveries) {
            if (discovery.flowTerminationFrequency != null && discovery.flowTerminationFrequency.perAppLimit != -1) {
                int frequency = sharedPref.getDiscoveryPerAppFrequency(discovery.id);
                perAppFrequency.put(discovery.id, frequency);
            }

            if (discovery.flowTerminationFrequency != null && discovery.flowTerminationFrequency.perSessionLimit != -1) {
                int frequency = sharedPref.getNSessionFrequency(discovery.id);
                sessionFrequency.put(discovery.id, frequency);
            }

            if (discovery.flowTerminationFrequency != null && discovery.flowTerminationFrequency.dismissByUserLimit != -1) {
                int frequency = sharedPref.getNDismissByUserFrequency(discovery.id);
                dismissFrequency.put(discovery.id, frequency);
            }
        }
    }
    
    /**
     * The HashSet built here is replaced immediately by the set from preferences. Either way the
     * load happens only once, because later calls see a non-null field.
     */
    private static void loadDisabledExperiments(){
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }

        if (disabledExpProjectIds == null) {
            disabledExpProjectIds = new HashSet<>();
            disabledExpProjectIds = sharedPref.getDisabledExpProjectIDs();
        }
    }

    /**
     * Null or empty ids, and a set that is not loaded yet, both count as not disabled.
     */
    public static boolean isDisabledExperiment(String projectId){
        if (StringUtils.isNullOrEmpty(projectId))
            return false;

        return disabledExpProjectIds != null && disabledExpProjectIds.size()!=0 && disabledExpProjectIds.contains(projectId);
    }

    /**
     * Removes the id in memory and clears it through LeapSharedPref.getInstance, not
     * getSharedPref, so there is no null check on preferences here.
     */
    public static void removeDisabledExperiment(String projectId){
        if (disabledExpProjectIds==null || disabledExpProjectIds.isEmpty())
            return;

        disabledExpProjectIds.remove(projectId);

        LeapSharedPref.getInstance().clearDisabledExpProject(projectId);
    }

    /**
     * languageCode is always set to the default language, not the selected one. selectedLanguage
     * is overwritten only when a persisted choice exists, and configVersion comes from the
     * language config.
     */
    private static void loadLanguageSelection() {
        defaultLanguage = "ang";
        if (languageConfig != null) {
            defaultLanguage = languageConfig.defaultLanguage;
            configVersion = languageConfig.version;
        }
        String languageSelected = LeapSharedPref.getInstance().getLanguageSelected();
        if (languageSelected != null) {
            selectedLanguage = languageSelected;
        }
        languageCode = defaultLanguage;
    }

    /**
     * Order matters here. flowDiscoveries must be assigned before loadFrequencyLimits,
     * languageConfig must exist before loadLanguageSelection, and discoveriesByKey must be set
     * before initProjectCompletion builds aliasToKey. resetProjectFlows and addCompletedProjects
     * then read projectList and aliasToKey.
     */
    public static void replaceConfig(DeploymentConfig config) {
        if (config == null)
            return;

        // Assists are taken even when null. Tooltips, contexts, discoveries and sounds are
        // replaced only when present, so otherwise the previous values stay.
        discoveryList = config.assists;

        if (config.tooltips != null)
            tooltipMap = config.tooltips;

        if (config.contextMap != null)
            contextMap = config.contextMap;

        if (config.flowDiscoveries != null)
            flowDiscoveries = config.flowDiscoveries;

        loadDisabledExperiments();
        languages = config.languages;
        contexts = config.contextItems;
        flows = config.flows;

        if (config.soundsData != null)
            soundsMap = config.soundsData.soundsMap;

        iconSettingMap = config.iconSettings;

        // The cached language config is never taken from the deployment config here. A default is
        // created only when none is set yet.
        if (languageConfig == null)
            languageConfig = LanguageConfig.createDefault();

        loadFrequencyLimits();
        loadLanguageSelection();
        if (config.urlData!=null)
            setUrlData(config.urlData);

        discoveriesByKey = config.activeFlows;
        storedValues = config.storedValues;
        initProjectCompletion();
        // Runs after setUrlData so remoteToLocalPaths includes this config's assets when it is
        // handed to setupData.
        setupData(flowDiscoveries, discoveryList, flows, iconSettingMap, languages, remoteToLocalPaths, config.soundsData);
        isLoaded = true;
        projectList = config.projects;
        resetProjectFlows();
        addCompletedProjects();
    }

    /**
     * Before any config has loaded, this acts as replaceConfig. After that it appends to the
     * existing collections with no null checks, so mConfig's assists, languages, contextItems,
     * flows, iconSettings, activeFlows and projects must be non-null.
     */
    public static void mergeConfig(DeploymentConfig mConfig) {
        if (mConfig == null )
            return;

        if (!isLoaded){
            replaceConfig(mConfig);
            return;
        }

        discoveryList.addAll(mConfig.assists);
        if (mConfig.tooltips != null)
            tooltipMap.putAll(mConfig.tooltips);

        if (mConfig.contextMap != null)
            contextMap.putAll(mConfig.contextMap);

        if (mConfig.flowDiscoveries != null) {
            // Counters are reloaded only when new discoveries arrive, and the reload covers all
            // discoveries, old and new.
            flowDiscoveries.addAll(mConfig.flowDiscoveries);
            loadFrequencyLimits();
        }

        // Languages are de-duplicated by locale, unlike the other lists, which are appended as
        // they are.
        addLanguages(mConfig.languages);
        contexts.addAll(mConfig.contextItems);

        if (mConfig.soundsData != null)
            soundsMap.putAll(mConfig.soundsData.soundsMap);

        flows.addAll(mConfig.flows);
        iconSettingMap.putAll(mConfig.iconSettings);

        if (mConfig.urlData!=null)
            setUrlData(mConfig.urlData);

        discoveriesByKey.putAll(mConfig.activeFlows);
        // Rebuilds completion flags and aliases over the merged map, and resetProjectFlows then
        // deactivates the flows of every known project, including earlier ones.
        initProjectCompletion();
        setupData(flowDiscoveries, discoveryList, flows, iconSettingMap, languages, remoteToLocalPaths, mConfig.soundsData);
        projectList.addAll(mConfig.projects);
        resetProjectFlows();
        addCompletedProjects();
    }

    /**
     * Starts from the persisted completion map and marks any project in discoveriesByKey that has
     * no entry as not complete. Each project id is also mapped to its key. discoveriesByKey must
     * be non-null.
     */
    private static void initProjectCompletion(){
        projectCompletedMap = LeapSharedPref.getInstance().getProjectCompletedMap();
        for (Map.Entry<String, ActiveFlow> entry: discoveriesByKey.entrySet()){
            ActiveFlow flow = entry.getValue();
            if (!projectCompletedMap.containsKey(flow.projectId)){
                projectCompletedMap.put(flow.projectId, false);
            }

            aliasToKey.put(flow.projectId, entry.getKey());
        }
    }

    /**
     * The alias is a project id. Both lookups return null when it is unknown.
     */
    public static ActiveFlow getFlowByAlias(String projectAlias) {
        String key = aliasToKey.get(projectAlias);
        return discoveriesByKey.get(key);
    }
    
    /**
     * Adds each incoming language whose locale is not already in the list. For example, existing
     * [en] and incoming [en, fr] adds only fr. When the list is empty, the inner loop never runs
     * and every incoming language is added.
     */
    private static void addLanguages(List<LeapLanguage> langs) {
        for (LeapLanguage lang: langs){
            boolean addLang = true;
            for (LeapLanguage mLang : languages) {
                if (mLang.locale.equals(lang.locale)) {
                    addLang = false;
                    break;
                } else {
                    addLang = true;
                }
            }
            if (addLang) {
                languages.add(lang);
            }
        }
    }

    /**
     * Buckets tooltips by groupId, adding to any existing bucket. Null entries and entries without
     * a group id are skipped, and the resulting grouping is logged.
     */
    public static void groupTooltips(Map<String, TooltipInfo> keyedMap){
        if (keyedMap == null || keyedMap.isEmpty())
            return;

        for(Map.Entry<String, TooltipInfo> entry: keyedMap.entrySet()){
            String key = entry.getKey();
            TooltipInfo info = entry.getValue();
            if (info==null)
                continue;

            String groupId = info.groupId;
            if (StringUtils.isNullOrEmpty(groupId))
                continue;

            Map<String, TooltipInfo> tmp = tooltipsByGroup.get(groupId);
            if (tmp==null){
                tmp = new HashMap<>();
            }

            tmp.put(key, info);
            tooltipsByGroup.put(groupId, tmp);
        }
        
        LeapLogger.log(tooltipsByGroup.toString());
    }

    /**
     * Marks the flow of every listed project inactive. Projects without an alias mapping are
     * skipped.
     */
    private static void resetProjectFlows(){
        if (projectList==null || projectList.isEmpty())
            return;

        for (ProjectInfo info: projectList){
            String key = aliasToKey.get(info.projectId);
            if (StringUtils.isNullOrEmpty(key))
                continue;

            ActiveFlow activeFlow = discoveriesByKey.get(key);
            activeFlow.setActive(false);
        }
    }

    /**
     * Linear search that returns the first project whose id equals the alias, or null.
     */
    public static ProjectInfo getProject(String alias) {
        if (projectList == null || projectList.isEmpty())
            return null;

        for (ProjectInfo info : projectList) {
            if (info.projectId.equals(alias)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Changes only flows whose project is marked true in activatedProjects. A flow is made active
     * only when deactivate is false and its project id equals key, and every other such flow is
     * made inactive. When deactivate is true, key is never read, so it may be null.
     */
    public static void updateFlowActivation(String key, boolean deactivate){
        if (discoveriesByKey==null || discoveriesByKey.isEmpty())
            return;

        for (String dKey: discoveriesByKey.keySet()){
            ActiveFlow flow = discoveriesByKey.get(dKey);
            if (flow == null)
                continue;

            Boolean activated = activatedProjects.get(flow.projectId);
            if (activated==null || !activated) {
                continue;
            }

            flow.setActive( (!deactivate) && key.equals(flow.projectId));
        }
    }

    /**
     * Marks every flow of each listed project inactive, whether activated or not, by scanning all
     * flows once per key.
     */
    public static void deactivateProjects(List<String> keys){
        if (discoveriesByKey==null || discoveriesByKey.isEmpty())
            return;

        for (String key: keys) {
            for (String dKey : discoveriesByKey.keySet()) {
                ActiveFlow flow = discoveriesByKey.get(dKey);
                if (flow == null) {
                    continue;
                }

                if (key.equals(flow.projectId)){
                    flow.setActive(false);
                }
            }
        }
    }

    /**
     * When the given project is not activated, every activated project's flows are made inactive.
     */
    public static void hideUnactivatedFlows(String key){
        Boolean activate = activatedProjects.get(key);
        if (activate==null || !activate)
            updateFlowActivation(null, true);
    }

    /**
     * Keeps the given project's flows active and makes the flows of all other activated projects
     * inactive.
     */
    public static void deactivateFlows(String key){
        updateFlowActivation(key, false);
    }

    public static void refreshFlows(boolean limitToProject, String projectId){
        if (limitToProject)
            deactivateFlows(projectId);
        else
            reactivateProjects();
    }

    /**
     * Makes flows of projects in activeProjectIds active again. Flows of other projects are left
     * as they are.
     */
    public static void reactivateProjects(){
        if (activeProjectIds.isEmpty())
            return;

        if (discoveriesByKey==null || discoveriesByKey.isEmpty())
            return;

        for (String dKey: discoveriesByKey.keySet()){
            ActiveFlow flow = discoveriesByKey.get(dKey);
            if (flow == null) {
                continue;
            }

            if (activeProjectIds.contains(flow.projectId))
                flow.setActive(true);
        }
    }

    public static void setLanguageSelected(String langSelected) {
        selectedLanguage = langSelected;
        LeapSharedPref.getInstance().setLanguageSelected(langSelected);
    }

    public static void setClientAppLocale(String locale) {
        clientAppLocale = locale;
        LeapSharedPref.getInstance().setClientAppLocale(locale);
    }

    /**
     * The language button is shown only while the client app has not set its own locale.
     */
    public static boolean shouldShowLanguageButton() {
        return (clientAppLocale == null);
    }

    public static int getFlowId(String projectId){
        return getIdFromKey(projectId, "flow_");
    }

    public static int getAssistId(String projectId){
        return getIdFromKey(projectId, "assist_");
    }

    public static int getDiscoveryId(String projectId){
        return getIdFromKey(projectId, "discovery_");
    }

    /**
     * Scans keys containing the type prefix and, for the first key belonging to the project,
     * parses the text after the prefix. For example, a key "x_flow_42" split on "flow_" gives
     * ["x_", "42"], so the result is 42. A non-numeric remainder moves on to the next key, and -1
     * means nothing matched. discoveriesByKey must be non-null.
     */
    public static int getIdFromKey(String projectId, String flowType){
        for(String key: discoveriesByKey.keySet()){
            if (!key.contains(flowType))
                continue;

            ActiveFlow activeFlow = discoveriesByKey.get(key);
            if (activeFlow == null || activeFlow.projectId.equals(projectId)){
                try {
                    // the part of the key after the type prefix is the numeric id
                    String[] parts = key.split(flowType);
                    int id = Integer.parseInt(parts[1]);
                    return id;
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when no map is loaded or when no entry exists for this id and project.
     */
    public static ActiveFlow getActiveFlow(int id, String projectId){
        if (discoveriesByKey==null || discoveriesByKey.isEmpty())
            return null;

        String key = buildKey(id, projectId);
        return discoveriesByKey.get(key);
    }

    /**
     * Builds keys the same way for both setDiscoveryFlag and getActiveFlow.
     */
    private static String buildKey(int id, String projectId){
        return DeploymentConfig.getProjectKey(String.valueOf(id), projectId);
    }

    /**
     * Passes only discoveries, assists and flows, with icons and sounds, to DataSetup. soundsData
     * can be null when a merged config has no sounds.
     */
    public static void setupData(List<LeapFlowDiscovery> discoveries, List<LeapAssist> assists,
                                 List<FlowData> flows, Map<String, IconSetting> iconsMap,
                                 List<LeapLanguage> languages, Map<String, String> downloadedIconPathMap, SoundsData soundsData) {
        DataSetup.setupDiscoveries(discoveries, iconsMap, soundsData);
        DataSetup.setupAssists(assists, soundsData);
        DataSetup.setupFlows(flows, soundsData);
    }

    public static void addStartedProject(String projectId){
        startedProjects.add(projectId);
    }

    /**
     * Generates a session id only when none exists, so repeated calls keep it until reset. It then
     * loads persisted state and turns preview mode and logging off.
     */
    public static void initialize(String mApiKey) {
        isLeapEnabled = true;
        if (sessionUuid == null) {
            sessionUuid = StringUtils.getRandomUUIDWithoutDash();
        }
        loadSessionState();
        isPreviewModeON = false;
        isLoggingEnabled = false;
    }

    /**
     * Without preferences every field keeps its current value. Otherwise the saved completion and
     * dismissal maps replace the in-memory ones.
     */
    private static void loadSessionState() {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }

        leapUniqueId = sharedPref.getLeapUID();
        selectedLanguage = sharedPref.getLanguageSelected();
        clientAppLocale = sharedPref.getClientAppLocale();
        completedFlows = sharedPref.getFlowCompletedMap();
        dismissedOnceDiscoveries = sharedPref.getDiscoveryDismissByUserMap();

        lastSessionOnPauseTime = sharedPref.getLastSessionOnPauseTime();
        sessionCount = sharedPref.getSessionCount();
        deviceLanguage = sharedPref.getDeviceLanguage();
        firstSessionTime = sharedPref.getFirstSessionTime();
        totalTimeSpentOnApp = sharedPref.getTotalTimeSpentOnApp();
        deviceLanguageCode = sharedPref.getDeviceLanguageCode();
    }

    /**
     * Linear search by flow id, and a missing flow list gives null.
     */
    public static FlowData findFlowConfig(int flowId){
        if (flows == null)
            return null;

        for (FlowData f : flows)
            if (flowId == f.id)
                return f;

        return null;
    }

    /**
     * Looks up the flow id for the project through getFlowId and returns null when none exists.
     */
    public static FlowData findFlowConfig(String projectId){
        if (flows==null)
            return null;

        int flowId = getFlowId(projectId);
        if (flowId == -1)
            return null;

        for (FlowData f: flows)
            if (flowId==f.id)
                return f;

        return null;
    }

    public static LeapFlowDiscovery getFlowDiscovery(int flowId){
        if (flowDiscoveries == null)
            return null;
        
        for (LeapFlowDiscovery flow: flowDiscoveries){
            if (flow.id == flowId)
                return flow;
        }
        
        return null;
    }
    
    /**
     * Returns the first item with the id. The list must be non-null.
     */
    public static LeapContext findContext(int id, List<? extends LeapContext> list){
        for (LeapContext context: list){
            if (context.id == id)
                return context;
        }
        return null;
    }
    
    /**
     * Sets the project's order to 0, then moves its discovery, or if it has none its assist, to
     * index 0 with priority 0. When a discovery id exists the method returns without checking
     * assists, even if that discovery is not in the list.
     */
    public static void moveToFront(String projectId){
        ActiveFlow activeFlow = getFlowByAlias(projectId);
        if (activeFlow!=null){
            activeFlow.setOrder(0);
        }
        
        {//discovery
            int flowId = LeapCoreCache.getDiscoveryId(projectId);
            if (flowId != -1) {
                // The cast holds because the list searched is flowDiscoveries.
                LeapFlowDiscovery flowDiscovery = (LeapFlowDiscovery) findContext(flowId, flowDiscoveries);
                if (flowDiscovery != null){
                    LeapCoreCache.flowDiscoveries.remove(flowDiscovery);
                    flowDiscovery.setPriority(0);
                    LeapCoreCache.flowDiscoveries.add(0, flowDiscovery);
                }
                return;
            }
        }
        {//assist
            int flowId = LeapCoreCache.getAssistId(projectId);
            if (flowId != -1) {
                LeapAssist assist = (LeapAssist) findContext(flowId, discoveryList);
                if (assist != null){
                    LeapCoreCache.discoveryList.remove(assist);
                    assist.setPriority(0);
                    LeapCoreCache.discoveryList.add(0, assist);
                }
            }
        }
    }

    /**
     * Unavailable means not cached, not visible, or having no view. isViewNotVisible below ignores
     * whether a view is present.
     */
    public static boolean isViewUnavailable(String viewName) {
        CachedFlowInfo cachedFlow = viewMap.get(viewName);
        if (cachedFlow == null)
            return true;

        return !cachedFlow.isVisible() || cachedFlow.getView() == null;
    }

    public static boolean isViewNotVisible(String viewName) {
        CachedFlowInfo cachedFlow = viewMap.get(viewName);
        if (cachedFlow == null)
            return true;

        return !cachedFlow.isVisible();
    }

    /**
     * Adds every project id in projectList, and ids accumulate across loads until reset.
     */
    private static void addCompletedProjects(){
        if (projectList == null || projectList.isEmpty())
            return;
        
        for (ProjectInfo info: projectList){
            completedProjectIds.add(info.projectId);
        }
    }

    public static void setDiscoveryDismissedOnce(int discoveryId) {
        dismissedOnceDiscoveries.put(discoveryId, true);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.setDiscoveryDismissByUser(discoveryId);
    }

    public static boolean isFlowCompletedOnce(int flowId) {
        return completedFlows.get(flowId);
    }

    /**
     * Replacing the value of an existing key during entrySet iteration is not a structural change,
     * so no ConcurrentModificationException is thrown.
     */
    public static void clearFlowFlags() {
        if (discoveriesByKey==null || discoveriesByKey.isEmpty())
            return;

        for (Map.Entry<String, ActiveFlow> entry: discoveriesByKey.entrySet()){
            ActiveFlow activeFlow = entry.getValue();
            activeFlow.flag = false;
            discoveriesByKey.put(entry.getKey(), activeFlow);
        }
    }

    /**
     * Records the pause time in memory and persists it. startSession uses it to work out the time
     * since the last session.
     */
    public static void pauseSession() {
        lastSessionOnPauseTime = currentTime();

        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.saveLastSessionOnPauseTime(lastSessionOnPauseTime);
    }

    public static void updateSessionTimes() {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }

        saveSessionTimes(sharedPref);
    }

    /**
     * Keeps a running total in milliseconds. For example, 60000 plus 30000 gives 90000, which is
     * stored in the statistics and persisted.
     */
    public static void addTotalTimeSpent(long millis) {
        totalTimeSpentOnApp += millis;
        timeStatsMap.put("totalTimeSpentOnApp", totalTimeSpentOnApp);

        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }

        sharedPref.saveTotalTimeSpentOnApp(totalTimeSpentOnApp);
    }

    /**
     * Clears persisted custom properties and the in-memory statistics maps. The
     * totalTimeSpentOnApp and sessionCount fields keep their values.
     */
    public static void clearStats() {
        clearSharedProperties();
        stringStats.clear();
        timeStatsMap.clear();
        customUsrStrProperties.clear();
        customUsrLongProperties.clear();
    }

    /**
     * The app version name starts from a fixed value and is replaced by the package's versionName
     * when package info is available. The install and update dates are set only in that case.
     */
    public static void initDeviceInfo(Context context) {
        deviceInfo = new DeviceInfo();
        deviceInfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        deviceInfo.device = Build.DEVICE;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.product = Build.PRODUCT;
        deviceInfo.appVersionName = "1.6.1";

        PackageInfo packageInfo = AppUtils.getPackageInfo(context);
        if (packageInfo != null) {
            firstInstallDate = new Date(packageInfo.firstInstallTime);
            stringStats.put("firstInstallTimeStamp", AppUtils.formatDate(firstInstallDate));

            lastUpdateDate = new Date(packageInfo.lastUpdateTime);
            stringStats.put("lastUpdateTimeStamp", AppUtils.formatDate(lastUpdateDate));

            deviceInfo.appVersionCode = AppUtils.getVersionCode(packageInfo);
            deviceInfo.appVersionName = packageInfo.versionName;
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Only the width is kept.
     */
    public static void setScreenWidth(Point screen) {
        screenWidth = screen.x;
        int screenHeight = screen.y;
    }

    /**
     * Reads firstInstallDate and lastUpdateDate, which initDeviceInfo sets, so it must run after
     * that method found package info. A first session is stamped once, when firstSessionTime is
     * -1. For example, a first session 120000 ms ago gives timeElapsedSinceFirstSession 120.
     */
    private static void saveSessionTimes(LeapSharedPref sharedPref) {
        sharedPref.saveFirstInstallTimeStamp(AppUtils.formatDate(firstInstallDate));
        long durationInSeconds = secondsSince(firstInstallDate);
        sharedPref.saveLastUpdateTimeStamp(AppUtils.formatDate(lastUpdateDate));
        long elapsedSeconds = secondsSince(lastUpdateDate);
        timeStatsMap.put("timeElapsedSinceFirstInstall", durationInSeconds);
        sharedPref.saveTimeElapsedSinceFirstInstall(durationInSeconds);
        timeStatsMap.put("timeElapsedSinceLastUpdate", elapsedSeconds);
        sharedPref.saveTimeElapsedSinceLastUpdate(elapsedSeconds);
        long now = currentTime();
        if (firstSessionTime == -1) {
            firstSessionTime = now;
            sharedPref.saveFirstSessionTimeStamp(firstSessionTime);
        }

        elapsedSeconds = (now - firstSessionTime) / 1000L;
        timeStatsMap.put("timeElapsedSinceFirstSession", elapsedSeconds);
        timeStatsMap.put("totalTimeSpentOnApp", totalTimeSpentOnApp);
    }

    /**
     * Integer division truncates, so 1999 ms gives 1 second.
     */
    private static long secondsSince(Date pastDate) {
        long diffInMillis = currentTime() - pastDate.getTime();
        long diffInSeconds = diffInMillis / 1000;

        return diffInSeconds;
    }

    /**
     * Updates the time statistics, increments the session count before storing it (4 becomes 5),
     * and records the device language. The code combines display names, so an English US locale
     * shown in English gives "English-United States". When a pause was recorded, it also stores
     * whole seconds since that pause.
     */
    public static void startSession() {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        saveSessionTimes(sharedPref);
        timeStatsMap.put("sessionCount", (long) ++sessionCount);
        sharedPref.saveSessionCount(sessionCount);
        Locale locale = Resources.getSystem().getConfiguration().locale;
        deviceLanguage = locale.getLanguage();
        deviceLanguageCode = locale.getDisplayLanguage() + "-" + locale.getDisplayCountry();
        stringStats.put("deviceLanguage", deviceLanguage);
        stringStats.put("deviceLanguageCode", deviceLanguageCode);
        sharedPref.saveDeviceLanguage(deviceLanguage);
        sharedPref.saveDeviceLanguageCode(deviceLanguageCode);
        stringStats.put("leapId", leapUniqueId);
        sharedPref.saveLeapUniqueID(leapUniqueId);
        if (lastSessionOnPauseTime == -1){
            return;
        }
        // After the division below this variable holds seconds, not milliseconds.
        long durationInMillis = currentTime() - lastSessionOnPauseTime;
        durationInMillis = durationInMillis / 1000;
        timeStatsMap.put("timeElapsedSinceLastSession", durationInMillis);
    }

    /**
     * Merges the new values into the stored JSON. Without preferences nothing is saved.
     */
    private static void saveCustomProps(Map<String, Object> props){
        String json = JsonUtils.merge(getCustomProperties(), props);
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.saveCustomProps(json);
    }

    /**
     * Writes the in-memory long and string properties into the stored JSON and saves it. When a
     * JSONException occurs, the stack trace is printed and nothing is saved.
     */
    public static void flushCustomProperties() {
        JSONObject userDefinedVariables = getCustomProperties();
        try {
            JsonUtils.addProperties(userDefinedVariables, customUsrLongProperties, customUsrStrProperties);
            LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
            if (sharedPref != null)
                sharedPref.saveCustomProps(userDefinedVariables.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void clearSharedProperties() {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        if (sharedPref == null) {
            return;
        }
        sharedPref.clearProperties();
    }

    /**
     * Parses the stored string through JsonUtils.toJson and reads through getInstance, not
     * getSharedPref.
     */
    private static JSONObject getCustomProperties() {
        String props = LeapSharedPref.getInstance().getLeapCustomProperties();
        return JsonUtils.toJson(props);
    }

    public static void addActiveProject(String pId){
        activeProjectIds.add(pId);
    }

    public static void activateProject(String pId){
        activatedProjects.put(pId, true);
    }

    /**
     * Generated by initialize only when null, so it lasts until reset clears it.
     */
    public static String sessionUuid;

    /**
     * Copied from the language config's version by loadLanguageSelection.
     */
    public static int configVersion;
}
