/*
 * Coordinates context detection for the SDK. It receives activity lifecycle calls, config results,
 * UI actions and crash logs through the interfaces it implements, and routes them to the detector,
 * the discovery, flow, page, instruction and assist managers, and the analytics reporter, all
 * built in its constructor. Most handlers read the current discovery or assist state, send an
 * analytics event, then stop, resume or restart detection. State is shared through static
 * LeapCoreCache fields: isInitialized gates the resume, pause and orientation handling, is set by
 * onConfigFetched and is cleared by onContextStopped. setContextListener is a precondition for
 * handlers such as onActivityPaused, which call the listener directly.
 */
package is.leap.android.core.contextdetection;

import android.app.Activity;
import android.util.Pair;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.analytics.AnalyticsReporterImpl;
import is.leap.android.core.analytics.AnchorUtils;
import is.leap.android.core.analytics.crash.CrashReporter;
import is.leap.android.core.contextdetection.detector.ContextDetector;
import is.leap.android.core.contextdetection.detector.DetectorListener;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.config.ConfigProvider;
import is.leap.android.core.data.model.ActiveFlow;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.DeploymentConfig;
import is.leap.android.core.data.model.FlowConfig2;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.ProjectInfo;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.WebContentAction;
import is.leap.android.core.data.model.settings.SettingsInfo;
import is.leap.android.core.networking.connectivity.status.NetworkStatus;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is the callback target for the detector, the crash reporter, the config provider
 * and the UI layer, so all of these events reach the same manager objects.
 */
public class ContextDetectionController
        implements UIContextContract.UIListener,
        ContextDetectionCallbacks,
        ContextStateListener,
        CrashReporter.CrashLogListener,
        DetectorListener,
        ConfigProvider.ConfigCallback,
        ContextEventListener {

    private static final String TAG = "is.leap.android.core.contextdetection.c";

    /**
     * Source of project configs. When it is null, onProjectLoad only marks the project as started.
     */
    private final ConfigProvider projectRepository;
    private final AppExecutors appExecutors;
    /**
     * Null until setContextListener runs. The same listener is shared with the detector.
     */
    private UIContextContract.ContextListener contextListener;
    private final ContextDetector contextDetector;

    // managers
    private final DiscoveryManager flowState;
    /**
     * Holds the running flow: its id, active flow and current event. startFlow or
     * startFlowFromMenu sets it and reset clears it.
     */
    private final FlowState sessionState;
    /**
     * Page manager for the running flow. Its current page goes into flow analytics.
     */
    private final PageManager stateMonitor;
    /**
     * Reads pages from the page manager and supplies the completed instruction count sent with
     * flow events.
     */
    private final InstructionTracker instructionTracker;
    private final AssistTracker assistTracker;
    private final AnalyticsReporter analyticsReporter;
    private final LeapDisabledHandler leapDisabledHandler;

    /**
     * Wall-clock mark of the last resume or pause, -1 before the first resume. Each pause adds the
     * seconds since this mark to the stored time spent, then moves the mark to the pause time.
     */
    private long resumeTimeMillis = -1;

    /**
     * True between onProjectLoad and onContextStopped. While it is true, every pause saves project
     * state.
     */
    private boolean projectStarted = false;

    /**
     * Wires the managers together. The detector gets every manager plus this controller as its
     * listener, the instruction tracker reads the page manager, and the disabled handler works on
     * the discovery and flow state. Analytics run on the background-thread executor.
     */
    public ContextDetectionController(final AppExecutors appExecutors,
                               final ConfigProvider projectRepository) {
        this.appExecutors = appExecutors;
        this.projectRepository = projectRepository;

        // manager classes
        this.flowState = new DiscoveryManager(this);
        this.sessionState = new FlowState();
        this.stateMonitor = new PageManager(this);
        this.instructionTracker = new InstructionTracker(stateMonitor);
        this.assistTracker = new AssistTracker(this);
        this.analyticsReporter = new AnalyticsReporterImpl(appExecutors.bgThread());

        this.contextDetector = new ContextDetector(appExecutors, flowState, sessionState, stateMonitor, instructionTracker, assistTracker, this);

        this.leapDisabledHandler = new LeapDisabledHandler(flowState, sessionState);

        // Built with this instance as its CrashLogListener so that crash logs reach onCrashReport;
        // no reference to it is kept here.
        new CrashReporter(this);
    }

    /**
     * Sends assist analytics on basis of instruction
     * @param instruction Instruction
     */
    private void sendInstructionEvent(ActiveFlow activeFlow,
                                      final Instruction instruction) {

        // A null instruction sends nothing. Otherwise the event pairs the current assist id with
        // the instruction's unique id.
        if (null == instruction) return;

        analyticsReporter.sendAssistInstructionEvent(activeFlow,
                LeapCoreCache.getAudioLocale(),
                assistTracker.getCurrentAssistId(),
                instruction.uniqueId);
    }

    /**
     * Sends flow events on basis of Analytics enum e.g. close
     * @param currentEvent String current Analytics enum
     */
    private void sendFlowEvent(ActiveFlow activeFlow, final String currentEvent, final String openness) {
        // The three ids stay null unless the discovery manager reports being in a flow. In that
        // case they come from the passed discovery state, and the reported flow is replaced by the
        // one cached under the running flow id.
        String oversightId = null,
                fragmentId = null,
                glanceId = null;
        final String flowId = sessionState.getFlowId();

        if (flowState.isInFlow()) {
            oversightId = activeFlow.oversightId;
            fragmentId = activeFlow.fragmentId;
            glanceId = activeFlow.glanceId;
            activeFlow = LeapCoreCache.getActiveFlow(flowId);
        }

        // Besides the ids, the event carries the current page, the completed instruction count,
        // the given event name and openness, and the flow state's current event.
        analyticsReporter.sendFlowActionEvent(oversightId,
                fragmentId,
                glanceId,
                activeFlow,
                stateMonitor.getCurrentPage(),
                instructionTracker.getCompletedInstructions(),
                LeapCoreCache.getAudioLocale(),
                currentEvent,
                openness,
                sessionState.getCurrentEvent(),
                flowId);
    }

    /**
     * Sends assist event on basis of instruction and flow
     *
     * @param activeFlow  ActiveFlow
     * @param instruction Instruction
     */
    private void sendAssistEvent(final String oversightId,
                                 final String fragmentId,
                                 final String glanceId,
                                 final ActiveFlow activeFlow,
                                 final Instruction instruction,
                                 String currentEvent,
                                 final String flowId) {

        // A null instruction sends nothing. The ids and flow are prepared by the caller under the
        // same in-flow rule as sendFlowEvent.
        if (null == instruction) return;

        analyticsReporter.sendFlowInstructionEvent(oversightId,
                fragmentId,
                glanceId,
                activeFlow,
                LeapCoreCache.getAudioLocale(),
                stateMonitor.getCurrentPage(),
                instructionTracker.getCompletedInstructions(),
                instruction.uniqueId,
                currentEvent,
                flowId);
    }

    /**
     * Sends discovery instruction event on basis of Instruction
     *
     * @param instruction Instruction
     */
    private void sendDiscoveryInstruction(final ActiveFlow activeFlow, final Instruction instruction) {
        // A null instruction sends nothing.
        if (null == instruction) return;

        analyticsReporter.sendDiscoveryInstructionEvent(activeFlow,
                LeapCoreCache.getAudioLocale(),
                instruction.uniqueId);
    }

    /**
     * Detect Context for given Activity
     */
    private void detectContextForActivity(Activity activity) {
        // Every detect request in this class passes through here. Attaching an activity on start
        // uses the detector directly instead.
        contextDetector.detect(activity);
    }

    /**
     * Start flow automatically for the project provided in config
     */
    private void startSubFlowProject(final ProjectProps props) {
        // Returns early when props are null or do not ask for a sub flow project. Only past this
        // point is isAutoSubFlowStartCalled set.
        if (null == props) return;

        if (!props.shouldStartSubFlowProject()) return;

        final String mainProjectID = props.getProjectID();

        // Set before the lookups, so it stays true even when no discovery is found below.
        LeapCoreCache.isAutoSubFlowStartCalled = true;

        // When currentFlow is null, the sub flow project is not attached and locale codes are
        // kept. The null discovery is still stored and passed to the listener.
        int layoutId = LeapCoreCache.getDiscoveryId(mainProjectID);
        LeapFlowDiscovery currentFlow = LeapCoreCache.getDiscovery(layoutId);
        final ProjectInfo subFlowProject = LeapCoreCache.getProjectInfo(props.getSubFlowProjectID());

        if (null != currentFlow) {
            currentFlow.addSubFlowProject(subFlowProject);

            LeapCoreCache.updateLocaleCodes(currentFlow.localeCodes);
        }

        // Stored before the listener call, so the discovery manager already holds it when the
        // listener reacts.
        flowState.setCurrentDiscovery2(currentFlow);

        contextListener.onSubFlowAutoStart(currentFlow);
    }

    /**
     * Perform lang acc to previous context
     */
    private void handleLangOptionDismissed(final String previousContext) {
        // Start detection again if this dialog was opened from menu
        if ("fromFlowMenu".equals(previousContext) ||
                "fromIconOptions".equals(previousContext)) {
            // Only dialogs opened from the flow menu or icon options resume detection. Every
            // context then asks for detection on the current activity.
            contextDetector.resumeDetection();
        }

        detectContextForActivity(LeapCoreInternal.getCurrentActivity());
    }

    /**
     * Resets past user experience for the project if the props ask for it
     *
     * @param props {@link ProjectProps}
     */
    private void resetProjectIfNeeded(final ProjectProps props) {
        // Null props, or props that do not ask for a reset, change nothing.
        if (null == props) return;

        if (props.isResetProject()) {
            final String projectId = props.getProjectID();

            int layoutId = LeapCoreCache.getDiscoveryId(projectId);

            // A layout id of -1 means the project has no discovery, so past experience and
            // discovery data are left alone.
            if (layoutId != -1) {
                contextListener.resetPastUserExpForProject(layoutId);
                flowState.clearDiscoveryData(layoutId);
            }

            // Checked separately from the layout id, so assist progress can be reset even when the
            // project has no discovery.
            int contextId = LeapCoreCache.getContextId(projectId);
            if (contextId != -1) assistTracker.resetAssist(contextId);
        }
    }

    /** Get the context aliases */
    private Set<String> getContextAliases() {
        return flowState.getContextAliases();
    }

    /**
     * Returns true if props are null or don't ask to start a sub flow project
     */
    private boolean shouldNotStartSubFlow(final ProjectProps props) {
        return null == props || !props.shouldStartSubFlowProject();
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // Attaching runs later on the main-thread executor, after this call has returned.
        appExecutors.mainThread().post(new Runnable() {
            @Override public void run() {
                contextDetector.attachActivity(activity, true);
            }
        });
    }

    /**
     * Set context listener and pass to contextDetector
     *
     * @param contextListener Client's listener
     */
    public void setContextListener(final UIContextContract.ContextListener contextListener) {
        // Both this controller and the detector send UI events to this one target.
        this.contextListener = contextListener;
        this.contextDetector.setContextListener(contextListener);
    }

    @Override
    public void onConfigFetched(final ProjectProps props) {
        // Does nothing while Leap is disabled, leaving isInitialized as it was.
        if (!LeapCoreCache.isLeapEnabled) return;

        LeapLogger.debug(TAG + " onConfigFetched");

        // The reset runs before the trackers receive the cached discovery lists below.
        resetProjectIfNeeded(props);

        // From here on, the resume, pause and orientation handlers do their full work.
        LeapCoreCache.isInitialized = true;

        assistTracker.setDiscoveryList(LeapCoreCache.discoveryList);
        flowState.setDiscoveries(LeapCoreCache.flowDiscoveries);

        if (null != contextListener) {
            // The listener gets sounds, local file paths, content urls, project settings and
            // context aliases before any detection starts.
            contextListener.onConfigFetched(LeapCoreCache.soundsMap,
                    LeapCoreCache.absoluteUrlToLocalPaths,
                    LeapCoreCache.contentUrlMap,
                    LeapCoreCache.projectSettings,
                    getContextAliases());
        }

        // When props ask for a sub flow, the discovery goes to the listener here and the detection
        // step below is skipped.
        startSubFlowProject(props);

        LeapCoreCache.updateTooltips(LeapCoreCache.tooltipMap);

        // Detection starts only outside preview mode and when no sub flow start was requested. For
        // example, props asking for a sub flow load the config but trigger no detection.
        if (!LeapCoreCache.isPreviewModeON && shouldNotStartSubFlow(props)) {
            Activity activity = LeapCoreInternal.getCurrentActivity();
            // With no foreground activity, detection waits for the next onActivityResume, which
            // detects once isInitialized is true.
            if (null == activity) return;

            detectContextForActivity(activity);
        }
    }

    /**
     * Reports a crash to analytics.
     */
    @Override
    public void onCrashReport(final String throwableString) {
        // Crash events use the discovery state and fall back to the active assist when there is
        // none. Both can be null.
        ActiveFlow activeFlow = flowState.getCurrentDiscoveryState();
        if (null == activeFlow) activeFlow = assistTracker.getActiveAssist();

        analyticsReporter.sendCrashEvent(activeFlow,
                throwableString,
                LeapCoreCache.apiKey,
                LeapCoreCache.projectId,
                LeapCoreCache.sessionUuid,
                LeapCoreCache.sdkVersion,
                LeapCoreCache.auiSdkVersion,
                LeapCoreCache.appVersion);
    }

    /**
     * Help assist to decide how to handle for certain events like crossClick, outsideClick,
     * outsideAnchorClick, anchorClick
     *
     * @param instruction Instruction
     * @param actionName Action name
     */
    public void handleInstructionAction(final String feature,
                                        final Instruction instruction,
                                        final ActiveFlow activeFlow,
                                        final String actionName) {
        // Null or empty action names are ignored, and so are names other than the listed cases.
        if (StringUtils.isNullOrEmpty(actionName)) return;

        switch (actionName) {
            // An anchor click is reported only when the instruction's assist info says this kind
            // of click dismisses it. It is then sent the same way as onAnchorClick.
            case "anchorClick":

                if (null != instruction) {
                    final AssistInfo assistInfo = instruction.assistInfo;

                    if (null != assistInfo
                            && AnchorUtils.shouldDismissOnAnchorClick(assistInfo.type,
                            assistInfo.highlightAnchor,
                            assistInfo.isDismissibleOnAnchorClick())) {

                        onAnchorClick(feature);
                    }
                }

                break;

            // All four dismiss gestures report a "close" event with no openness: directly for
            // assist, through sendFlowEvent for flow. Other features send nothing.
            case "swipeToDismiss":
            case "outsideAnchorClick":
            case "outsideClick":
            case "crossClick":

                if ("assist".equals(feature)) {
                    analyticsReporter.sendAssistActionEvent(activeFlow, LeapCoreCache.getAudioLocale(), "close", null);
                } else if ("flow".equals(feature)) {
                    sendFlowEvent(activeFlow, "close", null);
                }
                break;
        }
    }

    /**
     * Reports flow closed event using flow analytics tags
     *
     * @param context context from where flow is closed. Look {@link UIContextContract.ContextListener}
     *                for further reference
     */
    @Override
    public void reportFlowClosed(final String context, final ActiveFlow activeFlow) {
        // Skipped only when a flow is given and is inactive. A null flow is still reported.
        if (null != activeFlow && !activeFlow.isActive()) return;

        analyticsReporter.sendFlowClosedEvent(activeFlow, LeapCoreCache.getAudioLocale(), context);
    }

    @Override
    public void reportSessionEvent(final String apiKey, final String projectID, final String timeSpentPerDay) {
        // The time-spent event is sent before the session event.
        analyticsReporter.sendTimeSpentEvent(timeSpentPerDay);
        analyticsReporter.sendSessionEvent(apiKey, projectID);
    }

    /**
     * Stops detection, clears download states and, unless it is the pre-cached default config,
     * starts detection again
     */
    @Override
    public void onConfigSourceResolved(final boolean isPreCached, final String configSource) {

        // Stopping detection and clearing download states happen before the early return, so a
        // pre-cached default config leaves detection stopped until something resumes it.
        contextDetector.stopDetection();

        LeapCoreCache.fileDownloadStatusMap.clear();

        LeapCoreCache.contextAliasDownloadStatus.clear();

        // Only the DEFAULT source with pre-cached true returns here. For example, onProjectLoad
        // passes false and "LINK" and continues to the resume below.
        if ("DEFAULT".equals(configSource) && isPreCached) return;

        if (null != contextListener) contextListener.onLeapContextEvent("configUpdate");

        // Resuming and then clearing contexts makes detection start again with no previously
        // matched contexts under the new config.
        contextDetector.resumeDetection();
        contextDetector.clearContexts();
    }

    /**
     * @return boolean, determines if static flow is currently running
     */
    @Override
    public boolean isStaticFlow() {
        // Inside a flow the running flow's state is checked, otherwise the discovery state. A null
        // state counts as not static.
        final ActiveFlow activeFlow = flowState.isInFlow() ?
                sessionState.getActiveFlow() : flowState.getCurrentDiscoveryState();
        return null != activeFlow && "STATIC_FLOW".equals(activeFlow.flowType);
    }

    @Override
    public void handleFlowCompleted() {
        LeapLogger.verbose(TAG + " onFlowCompleted");

        // The listener hears of success before the completion analytics and the state resets.
        if (null != contextListener) contextListener.onLeapContextEvent("onSuccess");

        // get analytics tag & send flow close tag
        String oversightId = null,
                fragmentId = null,
                glanceId = null;

        // The ids follow the same in-flow rule as sendFlowEvent.
        ActiveFlow activeFlow = flowState.getCurrentDiscoveryState();
        String flowId = sessionState.getFlowId();

        if (flowState.isInFlow()) {
            oversightId = activeFlow.oversightId;
            fragmentId = activeFlow.fragmentId;
            glanceId = activeFlow.glanceId;
            activeFlow = LeapCoreCache.getActiveFlow(flowId);
        }

        analyticsReporter.sendFlowCompletedEvent(oversightId,
                fragmentId,
                glanceId,
                activeFlow,
                LeapCoreCache.getAudioLocale(),
                sessionState.getCurrentEvent(),
                flowId);

        // reset all values if user has completed the flow
        flowState.clearCurrentFlow();
        // After the completion event, the current flow is cleared, detection restarts with no
        // contexts, and flow and page state are reset last.
        contextDetector.resumeDetection();
        contextDetector.clearContexts();
        sessionState.reset();
        stateMonitor.reset();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Example: a resume at 10000 ms and a pause at 25500 ms give 15500 ms, stored as 15
        // seconds because integer division drops the remainder. The mark then moves to the pause
        // time.
        long pauseTimeMillis = System.currentTimeMillis();
        long totalTimeSpent = pauseTimeMillis - resumeTimeMillis;
        long timeSpentInSeconds = totalTimeSpent / 1000;
        LeapCoreCache.updateTimeSpent(timeSpentInSeconds);
        resumeTimeMillis = pauseTimeMillis;

        // Runs on every pause while the project is started, even before the config has loaded.
        if(projectStarted) {
            LeapCoreCache.saveProjectState();
        }

        // The remaining steps need a loaded config.
        if (!LeapCoreCache.isInitialized) return;

        LeapLogger.info(TAG + " onActivityPause");

        // Pending analytics are sent on each pause under the cached api key and project id.
        analyticsReporter.sendPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.projectId);

        contextDetector.stopDetection();
        // Instruction progress is saved only when the listener reports that no discovery is
        // showing.
        if (!contextListener.isInDiscovery())
        instructionTracker.saveProgress();

        // The cached view map is emptied on every pause once the SDK is initialized.
        if (null != LeapCoreCache.viewMap) LeapCoreCache.viewMap.clear();

        contextListener.onActivityPause();
    }

    /**
     * Resets the project if needed and starts its sub flow project
     *
     * @param projectProps Configuration from code
     */
    @Override
    public void onConfigNotModified(final ProjectProps projectProps) {
        // A cached config is kept as it is, so only the reset and sub flow start run. Detection is
        // not started here.
        resetProjectIfNeeded(projectProps);

        startSubFlowProject(projectProps);
    }

    /**
     * Deletes the stored config for the given project, or all stored config if none is given.
     */
    @Override
    public void onProjectIdMissing(final String message) {
        // A non-empty message is taken as a project id, and only that project's config and
        // response headers are removed. Otherwise all stored config and headers are removed.
        final LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();

        if (StringUtils.isNotNullAndNotEmpty(message)) {
            LeapLogger.debug("Deleting leap config, for: " + message);
            sharedPref.clearProjectIdConfig(message);
            sharedPref.clearProjectConfigResponseHeaders(message);
        } else {
            LeapLogger.debug("Deleting leap config");
            sharedPref.clearLeapConfig();
            sharedPref.clearConfigResponseHeaders();
        }
    }

    /**
     * Reports the session event when API key and project id are set.
     */
    @Override
    public void reportSdkInit() {
        // A null or empty api key or project id skips the event.
        if (StringUtils.isNullOrEmpty(LeapCoreCache.apiKey) || StringUtils.isNullOrEmpty(LeapCoreCache.projectId)) return;

        analyticsReporter.sendSessionEvent(LeapCoreCache.apiKey, LeapCoreCache.projectId);
    }

    @Override
    public void onProjectLoad(final ProjectProps props) {
        // Set before the null repository check, so pauses save project state even when there is no
        // repository.
        projectStarted = true;
        if (null == projectRepository) return;

        // Null props give a null project id, which is passed to hasProject unchanged.
        final String projectId = null == props ? null : props.getProjectID();
        // A project the repository already holds is applied at once: detection is reset as a LINK
        // source, network status is passed on, embed mode and the active project are set, and
        // onConfigFetched runs with these props. Otherwise the repository fetches the config and
        // reports back through this controller's ConfigCallback methods.
        if (projectRepository.hasProject(projectId)) {
            LeapLogger.info("ProjectExist");

            onConfigSourceResolved(false, "LINK");

            final NetworkStatus networkStatus = LeapCoreInternal.getNetworkStatus();
            // A missing network status counts as no network.
            projectRepository.setNetworkAvailable(null != networkStatus && networkStatus.isConnected());

            LeapCoreCache.setEmbedProject(props.isEmbed(), projectId);

            LeapCoreCache.setActiveProject(projectId);

            onConfigFetched(props);

            return;
        }

        projectRepository.fetchConfig(this, props);
    }

    /**
     * Reports an anchor click for the given feature
     */
    @Override
    public void onAnchorClick(final String feature) {
        // Assist clicks are sent directly for the active assist, and flow clicks through
        // sendFlowEvent. Other features send nothing.
        if ("assist".equals(feature)) {
            analyticsReporter.sendAssistActionEvent(assistTracker.getActiveAssist(),
                    LeapCoreCache.getAudioLocale(),
                    "anchor_click",
                    null);

        } else if ("flow".equals(feature)) {
            sendFlowEvent(flowState.getCurrentDiscoveryState(), "anchor_click", null);
        }
    }

    @Override
    public void onSessionEnd() {
        // Uses the same fallback as crash reports: the discovery state, or the active assist when
        // there is none.
        ActiveFlow activeFlow = flowState.getCurrentDiscoveryState();
        if (null == activeFlow) activeFlow = assistTracker.getActiveAssist();

        analyticsReporter.sendSessionEndEvent(activeFlow, LeapCoreCache.apiKey, LeapCoreCache.projectId);
    }

    @Override
    public void onContextStopped() {
        // Clearing the flag stops the resume, pause and orientation handling, and clearing
        // projectStarted ends project saving on pause. The detector is then stopped, released and
        // emptied, in that order.
        LeapCoreCache.isInitialized = false;
        projectStarted = false;

        contextDetector.stopDetection();
        contextDetector.release();
        contextDetector.clearContexts();
    }

    @Override
    public void onAction(final String action, final Object object) {
        // Null or unknown actions are ignored. The object's type depends on the action: a String
        // previous context for langOptionDismissed, a non-null Boolean for
        // disableAssistantVisible.
        if (null == action) return;

        switch (action) {
            case "langOptionDismissed":
                handleLangOptionDismissed((String) object);
                break;

            case "langSelectedFromSettingEvent":
                // The language change is flagged on the detector before detection runs again for
                // the current activity.
                contextDetector.setLanguageChanged(true);
                detectContextForActivity(LeapCoreInternal.getCurrentActivity());
                break;

            case "disableAssistantClickEvent":
                // Disabling alone does not stop detection that is already running. The
                // change-language case below also stops it.
                contextDetector.disableDetection();
                break;

            case "changeLangClickedEvent":
                contextDetector.disableDetection();
                contextDetector.stopDetection();
                break;

            case "disableAssistantVisible":
                final Boolean visible = (Boolean) object;
                // A hidden prompt resumes detection and detects again. A shown prompt disables and
                // stops detection.
                if (!visible) {
                    contextDetector.resumeDetection();
                    detectContextForActivity(LeapCoreInternal.getCurrentActivity());
                } else {
                    contextDetector.disableDetection();
                    contextDetector.stopDetection();
                }
                break;
        }
    }

    @Override
    public void onActionTaken(final String name, final Pair<String, String> pair) {
        // A null or empty name is ignored, and so is any name other than the three cases.
        if (StringUtils.isNullOrEmpty(name)) return;

        switch (name) {
            case "discovery":
                // For discovery, the action only marks the discovery as seen and sends no event.
                flowState.updateDiscoverySeen();
                break;

            case "assist":
                // pair.first is sent as the action name and pair.second in the slot other callers
                // fill with openness or null, so the pair must be non-null for assist and flow.
                analyticsReporter.sendAssistActionEvent(assistTracker.getActiveAssist(),
                        LeapCoreCache.getAudioLocale(),
                        pair.first,
                        pair.second);

                // The analytics event goes out before the tracker records the action. The flow
                // case follows the same order.
                assistTracker.onActionTaken();
                break;

            case "flow":
                sendFlowEvent(flowState.getCurrentDiscoveryState(), pair.first, pair.second);
                instructionTracker.onActionTaken();
                break;
        }
    }

    /**
     * Calls detection for current activity
     */
    @Override
    public void onActivityResume(final Activity activity) {
        // The screen size and the resume mark are updated at once, before any work is posted.
        LeapCoreCache.setScreenSize(AppUtils.getScreenSize(activity));

        resumeTimeMillis = System.currentTimeMillis();

        LeapLogger.info(TAG + " onActivityResume");

        // The listener hears about every resume, but detection resumes only once the SDK is
        // initialized. Both run later on the main thread.
        appExecutors.mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (null != contextListener) contextListener.onActivityResume(activity);

                if (!LeapCoreCache.isInitialized) return;

                contextDetector.resumeDetection();
                detectContextForActivity(activity);
            }
        });
    }

    @Override
    public void onAssistActionTaken(final String feature, final Instruction instruction, final String name) {
        // The flow feature uses the discovery state and the instruction tracker. Any other
        // feature, including null, takes the assist path.
        if ("flow".equals(feature)) {
            handleInstructionAction(feature, instruction, flowState.getCurrentDiscoveryState(), name);

            instructionTracker.onActionTaken();
        } else {
            handleInstructionAction(feature, instruction, assistTracker.getActiveAssist(), name);

            assistTracker.onActionTaken();
        }
    }

    @Override
    public void onAutoFlowStart() {
        // The discovery manager updates first, so the discovery event carries the updated state.
        flowState.onAutoFlowStart();
        analyticsReporter.sendDiscoveryEvent(flowState.getCurrentDiscoveryState(), LeapCoreCache.getAudioLocale());
    }

    /**
     * Called when the user opts out of the discovery
     */
    @Override
    public void onDiscoveryOptOut() {
        // The opt-out event carries the state as it was before optOut changes it. The reporter is
        // flushed afterwards.
        analyticsReporter.sendOptOutEvent(flowState.getCurrentDiscoveryState(), LeapCoreCache.getAudioLocale());

        flowState.optOut();

        analyticsReporter.flush();
    }

    @Override
    public void onEndFlowFromAUI(final String feature, final WebContentAction action) {
        LeapLogger.verbose(TAG + " onEndFlowFromAUI");

        // Reports the action under the given feature, then runs the stop event and the detection
        // restart of onStopClicked.
        this.onActionTaken(feature, action.getActionEventAndValuePair());
        this.onStopClicked();
    }

    @Override
    public void onFlowSelectedFromMenu(final String flowId) {
        // Needs a current discovery, whose oversight id selects the flow config. The readiness
        // flag and a new detection follow the switch.
        final LeapFlowDiscovery selectedFlow = flowState.getCurrentDiscovery();
        if (null == selectedFlow) return;

        final String oversightId = selectedFlow.getOversightId();

        analyticsReporter.sendDiscoveryEvent(flowState.getCurrentDiscoveryState(),
                LeapCoreCache.getAudioLocale());

        // launch given flow from menu
        onFlowSelectedFromMenu(oversightId, flowId);

        LeapCoreCache.isReady = true;

        detectContextForActivity(LeapCoreInternal.getCurrentActivity());
    }

    @Override
    public void onFlowSelectedFromMenu(String oversightId, final String flowId) {
        // An unknown oversight id stops here, before any event is sent.
        final FlowConfig2 flowConfig = LeapCoreCache.getFlowConfigByOversightId(oversightId);
        if (null == flowConfig) return;

        // The state before the switch is the "from" side of the close and open events, and the
        // state cached under the new oversight id is the "to" side.
        final ActiveFlow previousDiscoveryState = flowState.getCurrentDiscoveryState();
        final String audioLocale = LeapCoreCache.getAudioLocale();

        analyticsReporter.sendFlowSelectedEvent(previousDiscoveryState,
                audioLocale,
                flowId,
                oversightId);

        final ActiveFlow nextDiscoveryState = LeapCoreCache.getActiveFlow(oversightId);

        analyticsReporter.sendFlowCloseEvent(nextDiscoveryState,
                audioLocale,
                previousDiscoveryState.oversightId,
                previousDiscoveryState.fragmentId);

        analyticsReporter.sendFlowOpenEvent(nextDiscoveryState,
                audioLocale,
                previousDiscoveryState.oversightId,
                previousDiscoveryState.fragmentId);

        // stop currently playing flow/ tooltip and do cleanup
        stateMonitor.stopCurrentFlow();
        // The running pages are stopped and cleared, the detector's current context is stopped,
        // and instruction progress is reset, so the new flow's pages load onto empty state.
        stateMonitor.clearPages();
        contextDetector.stopCurrentContext();
        instructionTracker.reset();

        // start the new flow
        sessionState.startFlowFromMenu(flowConfig, flowId, oversightId);

        stateMonitor.loadPages(flowConfig.pages);
    }

    /**
     * Starts the flow with the given id
     *
     * @param layoutId id of the flow
     */
    @Override
    public void onFlowStarted(int layoutId) {
        // An unknown layout id does nothing.
        final FlowConfig2 flow = LeapCoreCache.getFlowConfig(layoutId);

        if (null == flow) return;

        // Unlike a menu selection, this path neither clears pages nor stops the detector's current
        // context. It only stops the running flow and resets instructions before loading.
        analyticsReporter.sendFlowStartEvent(flowState.getCurrentDiscoveryState(), LeapCoreCache.getAudioLocale());

        // Do cleanup
        stateMonitor.stopCurrentFlow();
        instructionTracker.reset();

        sessionState.startFlow(flow);

        // start the flow
        stateMonitor.loadPages(flow.pages);
    }

    /**
     * Notifies the flow or assist tracker that an instruction was completed
     *
     * @param s           String feature
     * @param instruction Instruction
     */
    @Override
    public void onInstructionComplete(final String s, final Instruction instruction) {
        // Any feature other than flow, including null, counts toward the assist tracker.
        if ("flow".equals(s)) {
            instructionTracker.onInstructionComplete();
        } else {
            assistTracker.onInstructionComplete();
        }
    }

    /**
     * Intermediate method between Assist flows and Analytics event method
     *
     * @param feature       Feature name
     * @param instruction Instruction
     */
    @Override
    public void onInstructionVisible(final String feature, final Instruction instruction) {
        // A null or empty feature is ignored, and so is any feature other than the three cases.
        if (StringUtils.isNullOrEmpty(feature)) return;

        switch (feature) {
            case "assist":
                sendInstructionEvent(assistTracker.getActiveAssist(), instruction);
                break;

            case "discovery":
                // The discovery instruction event is sent first, then the discovery is marked as
                // seen.
                sendDiscoveryInstruction(flowState.getCurrentDiscoveryState(), instruction);
                flowState.updateDiscoverySeen();
                break;

            case "flow":
                // The ids follow the same in-flow rule as sendFlowEvent before the flow
                // instruction event is sent.
                ActiveFlow activeFlow = flowState.getCurrentDiscoveryState();
                String flowId = sessionState.getFlowId();
                String oversightId = null, fragmentId = null, glanceId = null;

                if (flowState.isInFlow()) {
                    oversightId = activeFlow.oversightId;
                    fragmentId = activeFlow.fragmentId;
                    glanceId = activeFlow.glanceId;

                    activeFlow = LeapCoreCache.getActiveFlow(flowId);
                }

                sendAssistEvent(oversightId,
                        fragmentId,
                        glanceId,
                        activeFlow,
                        instruction,
                        sessionState.getCurrentEvent(),
                        flowId);
                break;
        }
    }

    /**
     * Logs analytics event when language is changed
     *
     * @param audioLocale Current audio locale
     * @param changeLang  New language selected
     */
    @Override
    public void onLanguageSelected(final String audioLocale, final String changeLang) {
        // The event carries the current discovery state, the new language and the audio locale
        // passed in.
        analyticsReporter.sendLanguageChangeEvent(flowState.getCurrentDiscoveryState(), changeLang, audioLocale);
    }

    /**
     * Called when Leap is disabled
     */
    @Override
    public void onLeapDisabled(int layoutId) {
        final ActiveFlow activeFlow = flowState.getCurrentDiscoveryState();

        // The event is sent first. The handler then gets the discovery state's project id, or null
        // when there is no discovery.
        analyticsReporter.sendLeapDisabledEvent(activeFlow, LeapCoreCache.getAudioLocale());

        leapDisabledHandler.handleLeapDisabled(null == activeFlow ? null : activeFlow.projectId, layoutId);
    }

    /**
     * Passes the offline config to the context listener
     *
     * @param soundMap    HashMap of sounds
     * @param preloadMap  HashMap of layout urls
     */
    @Override
    public void onOfflineConfigFetched(final Map<String, List<SoundInfo>> soundMap, final Map<String, String> preloadMap) {
        // Passed straight to the listener, with no processing here.
        contextListener.onOfflineConfigFetched(soundMap, preloadMap);
    }

    /**
     * Handles Orientation events when device orientation changes
     */
    @Override
    public void onOrientationChange(final int orientation) {
        LeapLogger.info("onOrientationChange");

        // Needs a foreground activity and an initialized SDK, and returns early otherwise.
        final Activity activity = LeapCoreInternal.getCurrentActivity();
        if (null == activity) return;

        if (!LeapCoreCache.isInitialized) return;

        // stop last detection
        this.contextDetector.stopDetection();
        // Detection stops, and cached views and UI components are dropped at once. The new screen
        // size is stored before the listener and detection run on the main thread.
        if (null != LeapCoreCache.viewMap) LeapCoreCache.viewMap.clear();

        contextListener.resetUiComponents();

        LeapCoreCache.setScreenSize(AppUtils.getScreenSize(activity));

        appExecutors.mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (null != contextListener) contextListener.onOrientationChange(orientation);

                // start detection for current activity
                contextDetector.resumeDetection();

                // The activity is looked up again when the task runs instead of reusing the one
                // read earlier, and detection is skipped if there is none.
                Activity activity = LeapCoreInternal.getCurrentActivity();
                if (null == activity) return;

                detectContextForActivity(activity);
            }
        });
    }

    /**
     * Accepts Preview Config from server
     */
    @Override
    public void onPreviewConfigReceived(final JSONArray leapConfigs, final JSONObject settingsConfig) {
        final List<DeploymentConfig> deploymentConfigList = AppUtils.parseDeploymentConfigs(leapConfigs);
        // An empty parsed list ends here with nothing changed.
        if (deploymentConfigList.isEmpty()) {
            LeapLogger.info("preview config: LeapConfig list empty");
            return;
        }

        final DeploymentConfig deploymentConfig = DeploymentConfig.fromList(deploymentConfigList);

        // A preview replaces state: completed flow records and the chosen language are cleared,
        // and pending events go out under the old api key and project before the new config is
        // set.
        LeapSharedPref.getInstance().clearFlowProjectCompleted();

        LeapCoreCache.setLanguageSelected(null);

        analyticsReporter.sendPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.projectId);

        LeapCoreCache.setDeploymentConfig(deploymentConfig);

        // A fresh session id, the stored api key and the enabled flag follow. The enabled flag
        // keeps onConfigFetched from returning early.
        LeapCoreCache.sessionUuid = StringUtils.getRandomUUID();
        LeapCoreCache.apiKey = LeapSharedPref.getInstance().getLeapApiKey();
        LeapCoreCache.isLeapEnabled = true;

        // The settings block is optional, and a null one leaves both cached values unchanged.
        if (null != settingsConfig) {
            final SettingsInfo settingsInfo = SettingsInfo.fromJson(settingsConfig);
            LeapCoreCache.flowState = settingsInfo.isInitialized;
            LeapCoreCache.discoveryState = settingsInfo.screenWidth;
        }

        // Null props mean no project reset and no sub flow start. Detection starts only if preview
        // mode is off.
        onConfigFetched(null);
    }

    @Override
    public void onStopClicked() {
        // The stop event carries the current page and the completed instruction count. Detection
        // then resumes with no contexts, while flow and page state are left untouched.
        analyticsReporter.sendFlowStopEvent(flowState.getCurrentDiscoveryState(),
                LeapCoreCache.getAudioLocale(),
                stateMonitor.getCurrentPage(),
                instructionTracker.getCompletedInstructions());

        contextDetector.resumeDetection();
        contextDetector.clearContexts();
    }

    /**
     * Logs user survey data and sends to server
     *
     * @param object JSONObject
     */
    @Override
    public void onSurveyDataSubmitClicked(final JSONObject object) {
        // Survey data is tied to the active assist and its current assist id, together with the
        // session and locale.
        ActiveFlow activeFlow = assistTracker.getActiveAssist();

        analyticsReporter.sendSurveyData(object,
                LeapCoreCache.apiKey,
                LeapCoreCache.projectId,
                activeFlow,
                LeapCoreCache.sessionUuid,
                LeapCoreCache.getAudioLocale(),
                assistTracker.getCurrentAssistId());
    }
}
