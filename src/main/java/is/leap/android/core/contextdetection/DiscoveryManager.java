/*
 * Tracks which flow discoveries may be offered and which one is current, and keeps their show,
 * dismiss and completion counters in LeapCoreCache under the "discovery_" key prefix.
 * setDiscoveries stores a new list and prunes from it any discovery whose termination or limit
 * rules are already met. Shown, dismissed and completed events then update the counters for the
 * current discovery and may drop it from the list, reporting the closure through the
 * ContextDetectionController. A limit value of -1 means that limit is not applied.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ActiveFlow;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.TerminationFrequency;
import is.leap.android.core.data.model.TerminationFrequencyDetail;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoveryManager {
  /**
   * Same list object passed to setDiscoveries, so the pruning done there and later removals both
   * change this field; null is tolerated by every reader.
   */
  private List<LeapFlowDiscovery> discoveries = new ArrayList<>();
  private LeapFlowDiscovery currentDiscovery = null;

  private final ContextDetectionController eventTracker;

  public DiscoveryManager(ContextDetectionController eventTracker) {
    this.eventTracker = eventTracker;
  }

  /**
   * Requires currentDiscovery to be non-null; it is called only under that guard in
   * setDiscoveries. Matches by id, so a fresh object with the same id replaces the old one, and
   * null is returned when the new list lacks that id.
   */
  private LeapFlowDiscovery findMatchingDiscovery(List<LeapFlowDiscovery> discoveries) {
    for (LeapFlowDiscovery discovery : discoveries) {
      if (discovery.id == currentDiscovery.id) {
        return discovery;
      }
    }

    return null;
  }

  public void resetDiscovery(boolean shouldReset) {
    LeapLogger.log("DiscoveryManager reset()");
    // The cache must be cleared before currentDiscovery is nulled, because clearCurrentCache reads
    // the active discovery to know which id to clear.
    clearCurrentCache(false);

    // The current discovery survives only when a reset was asked for and it is autoStart; every
    // other case, including clearCurrentDiscovery passing false, drops it.
    if (!shouldReset || currentDiscovery == null || !currentDiscovery.autoStart) {
      currentDiscovery = null;
    }
  }

  public void handleNoDiscoveryDetected() {
    LeapLogger.log("DiscoveryManager handleNoDiscoveryDetected()");
    clearCurrentCache(false);
    currentDiscovery = null;
  }

  private boolean isDiscoveryExcluded(LeapFlowDiscovery discovery)  {
    return isExcludedByLocale(discovery);
  }

  /**
   * Returns true, after clearing the current discovery and removing it from the list, when its
   * flow completion limit is already reached, so callers can stop further counting.
   */
  private boolean checkFlowCompletionTermination(LeapFlowDiscovery discovery) {
    if (discovery == null) return false;
    TerminationFrequency terminationFrequency = discovery.flowTerminationFrequency;
    if (terminationFrequency == null) return false;
    int numFlowRuns = terminationFrequency.flowCompletionLimit;
    if (numFlowRuns == -1) return false;
    boolean exitDiscovery = LeapCoreCache.isFlowCompletionLimitReached(discovery.id, numFlowRuns);
    if (exitDiscovery) {
      clearCurrentDiscovery();
      removeDiscoveryById(discovery.id);
      return true;
    }
    return false;
  }

  /**
   * Checks whether the given discovery does not support the current locale.
   * Always returns {@code false} while preview mode is on.
   *
   * @param discovery The LeapFlowDiscovery instance to check.
   * @return {@code true} if a current locale is set and the discovery's locale codes don't contain it;
   * {@code false} otherwise.
   */
  public boolean isExcludedByLocale(LeapFlowDiscovery discovery) {
    if(LeapCoreCache.isPreviewModeON) return false;
    return discovery != null
       && StringUtils.isNotNullAndNotEmpty(LeapCoreCache.currentLocaleCode)
       && !discovery.localeCodes.contains(LeapCoreCache.currentLocaleCode);
  }

  public LeapFlowDiscovery getCurrentDiscovery() {
    return currentDiscovery;
  }

  public ActiveFlow getCurrentDiscoveryState() {
    LeapContext discovery = getActiveDiscovery();
    if (discovery == null) return null;
    return getDiscoveryCache(discovery.id);
  }

  /**
   * Looks up the cached state stored for this id under the "discovery_" prefix; may be null when
   * nothing was stored.
   */
  private ActiveFlow getDiscoveryCache(int discoveryId) {
    return LeapCoreCache.getActiveFlow(discoveryId, "discovery_");
  }

  private void removeDiscoveryById(int discoveryId) {
    // Removes only the first entry with this id; the loop breaks right after removal so the
    // iterator is not advanced over a changed list.
    if (discoveries == null) return;
    for (LeapContext dis : discoveries) {
      if (dis.id == discoveryId) {
        discoveries.remove(dis);
        break;
      }
    }
  }

  public String getDiscoveryName(int id) {
    ActiveFlow cache = getDiscoveryCache(id);
    if (cache == null) return null;
    return cache.name;
  }

  public boolean isCurrentDiscovery(int discoveryId) {
    return (getCurrentDiscoveryId() == discoveryId);
  }

  public int getCurrentDiscoveryId() {
    if (currentDiscovery == null) return -1;

    return currentDiscovery.id;
  }

  public LeapFlowDiscovery getActiveDiscovery() {
    return currentDiscovery;
  }

  /**
   * Collects sound URLs and, for non-inline assists, the HTML URL of autoStart discoveries only.
   * Returns null when no list has been set, and an empty set when the list has no such discovery.
   */
  public Set<String> getPreloadUrls() {
    if (discoveries == null) return null;
    Set<String> urls = new HashSet<>();

    for (LeapFlowDiscovery discovery : discoveries) {
      if (!discovery.autoStart) continue;
      Instruction instruction = discovery.instruction;
      if (instruction == null) continue;
      for (SoundInfo soundInfo : instruction.soundInfoMap.values()) {
        urls.add(soundInfo.fullUrl);
      }

      AssistInfo ai = instruction.assistInfo;
      if (ai == null || ai.isInline()) continue;

      String htmlUrl = AssistInfo.getHtmlUrl(ai.htmlUrl);
      urls.add(htmlUrl);
    }

    return urls;
  }

  public boolean hasWebDiscoveries() {
    List<LeapFlowDiscovery> discoveries = getAvailableDiscoveries();
    if (discoveries == null) return false;
    if (discoveries.isEmpty()) return false;

    for (LeapFlowDiscovery discovery : discoveries) {
      if (discovery.hasWebIdentifiers) return true;
    }

    return false;
  }

  public void discardDiscovery(int discoveryId) {
    removeDiscoveryById(discoveryId);
    clearCurrentDiscovery();
  }

  public void clearDiscoveryData(int discoveryId) {
    LeapCoreCache.clearFlowCompletionData(discoveryId);
    LeapCoreCache.clearDismissData(discoveryId);
    LeapCoreCache.clearSessionData(discoveryId);
  }

  public void setCurrentDiscovery(LeapFlowDiscovery discovery) {
    LeapLogger.log("DiscoveryManager setCurrentDiscovery()");
    this.currentDiscovery = discovery;
  }

  public void clearCurrentDiscovery() {
    resetDiscovery(false);
  }

  public void clearCurrentCache(boolean clearDiscoveryState) {
    LeapContext discovery = getActiveDiscovery();
    if (discovery == null) return;
    LeapCoreCache.clearCurrentContext();
    LeapCoreCache.clearContextState(discovery.id, "discovery_", clearDiscoveryState);
  }

  public boolean isSubFlowStartPending() {
    return currentDiscovery != null && currentDiscovery.isStartSubFlowWithoutDiscovery();
  }

  public boolean isFlowMenuActive() {
    LeapFlowDiscovery discovery = getActiveDiscovery();
    return discovery != null && discovery.isFlowMenu();
  }

  /**
   * A discovery is available only when its locale is not excluded and it has a cached state that
   * reports itself active; the result is a new list, empty when none qualify.
   */
  public List<LeapFlowDiscovery> getAvailableDiscoveries() {
    List<LeapFlowDiscovery> availableDiscoveries = new ArrayList<>();
    if (discoveries == null) return availableDiscoveries;

    for (LeapFlowDiscovery discovery : discoveries) {
      if (isDiscoveryExcluded(discovery)){
        continue;
      }

      ActiveFlow discoveryCache = getDiscoveryCache(discovery.id);
      if (discoveryCache == null || !discoveryCache.isActive()) continue;
      availableDiscoveries.add(discovery);
    }
    return availableDiscoveries;
  }

  public void onDiscoveryShown() {
    markDiscoveryShown();
  }

  public void onDiscoveryDismissed() {
    LeapFlowDiscovery discovery = getActiveDiscovery();
    if (discovery == null) return;

    // The dismissal is recorded before any limit check, so it is stored even when the discovery is
    // then terminated by completion count.
    LeapCoreCache.markDiscoveryDismissed(discovery.id);

    if (checkFlowCompletionTermination(discovery)) return;

    TerminationFrequencyDetail terminationFrequency = discovery.flowTerminationFrequency;
    if (terminationFrequency == null) return;
    int numNetDismissTerminate = terminationFrequency.netDismissLimit;
    // Dismiss counting happens only when a net dismiss limit is set; with -1 the discovery stays
    // in the list.
    if (numNetDismissTerminate == -1) return;

    LeapCoreCache.incrementDismissCount(discovery.id);

    // After counting, the discovery leaves the current list; whether it returns is decided by the
    // dismiss limit check in setDiscoveries when a list is next set.
    removeDiscoveryById(discovery.id);

    ActiveFlow fData = getDiscoveryCache(discovery.id);
    eventTracker.reportFlowClosed("At discovery dismiss by user", fData);
  }

  public void markDiscoveryShown() {
    LeapFlowDiscovery discovery = getActiveDiscovery();
    if (discovery == null) return;

    if (checkFlowCompletionTermination(discovery)) return;

    TerminationFrequencyDetail terminationFrequency = discovery.flowTerminationFrequency;
    if (terminationFrequency == null) return;
    int numShownTerminate = terminationFrequency.sessionLimit;
    if (numShownTerminate == -1) return;

    int discoveryId = discovery.id;
    // The session count grows at most once per discovery while sessionCountedMap holds a true
    // entry for its id, so repeated shows in one session count once.
    if (LeapCoreCache.isSessionCounted(discoveryId)) return;

    LeapCoreCache.incrementSessionCount(discoveryId);

    LeapCoreCache.sessionCountedMap.put(discoveryId, true);
  }

  public void onFlowCompleted() {
    LeapFlowDiscovery discovery = getActiveDiscovery();
    if (discovery == null) return;

    // The discovery was captured in a local first, so clearing the current one here does not stop
    // the completion bookkeeping below.
    clearCurrentDiscovery();
    LeapCoreCache.markFlowCompleted(discovery.id);
    TerminationFrequency terminationFrequency = discovery.flowTerminationFrequency;
    if (terminationFrequency == null) return;
    int numFlowRuns = terminationFrequency.flowCompletionLimit;
    if (numFlowRuns == -1) return;
    LeapCoreCache.incrementFlowCompletionCount(discovery.id);

    boolean exitDiscovery = LeapCoreCache.isFlowCompletionLimitReached(discovery.id, numFlowRuns);

    if (!exitDiscovery) return;

    // For example, a limit of 3 gives the reason text "After 3 flow completion".
    eventTracker.reportFlowClosed(String.format("After %s flow completion", numFlowRuns), getDiscoveryCache(discovery.id));
    removeDiscoveryById(discovery.id);
  }

  void setDiscoveries(List<LeapFlowDiscovery> discoveriesToSet) {
    discoveries = discoveriesToSet;
    if (currentDiscovery != null) {
      // The current discovery is re-pointed to the object with the same id in the new list, or
      // becomes null when the list is null or lacks it.
      currentDiscovery = discoveriesToSet == null ? null : findMatchingDiscovery(discoveriesToSet);
    }

    if (discoveriesToSet == null) return;

    // Walks backwards so removing the entry at i does not shift the entries still to be visited.
    for (int i = discoveriesToSet.size() - 1; i >= 0; i--) {
      LeapFlowDiscovery discovery = discoveriesToSet.get(i);

      ActiveFlow cache = getDiscoveryCache(discovery.id);
      //Remove discovery if

      if (cache != null && LeapCoreCache.isTerminated(cache.name)) {
        discoveriesToSet.remove(discovery);
        continue;
      }

      TerminationFrequency terminationFrequency = discovery.flowTerminationFrequency;

      //User has completed the flow
      if (terminationFrequency != null) {
        int numFlowRuns = terminationFrequency.flowCompletionLimit;
        if (numFlowRuns != -1 && LeapCoreCache.isFlowCompletionLimitReached(discovery.id, numFlowRuns)) {
          discoveriesToSet.remove(discovery);
          continue;
        }
      }

      //Session limit reached
      TerminationFrequencyDetail tfd = discovery.flowTerminationFrequency;
      if (tfd == null) continue;
      int numSession = tfd.sessionLimit;
      if (numSession != -1 && LeapCoreCache.isSessionLimitReached(discovery.id, numSession)) {
        discoveriesToSet.remove(discovery);

        ActiveFlow fData = getDiscoveryCache(discovery.id);
        String projectId = fData.projectId;
        // The session-limit closure is reported once per project: the shared preference is set
        // right after reporting, so later lists for the same project skip the event.
        if (LeapSharedPref.getInstance().isProjectTerminationWithSessionEventNotSent(projectId)) {
          eventTracker.reportFlowClosed(String.format("After %s sessions", tfd.sessionLimit), fData);
          LeapSharedPref.getInstance().setProjectTerminationWithSessionEvent(projectId);
        }
        continue;
      }

      //User has dismissed n number of time
      int numNetDismissTerminate = tfd.netDismissLimit;
      if (numNetDismissTerminate != -1 && LeapCoreCache.isDismissLimitReached(discovery.id, numNetDismissTerminate)) {
        discoveriesToSet.remove(discovery);
        continue;
      }

      //User has completed the flow menu
      if(tfd.terminateOnFlowMenuCompletion && LeapCoreCache.isFlowMenuCompleted(discovery.flowProjectIds)){
        discoveriesToSet.remove(discovery);
      }
    }
  }
}
