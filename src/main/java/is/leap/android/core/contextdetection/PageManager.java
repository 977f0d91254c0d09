/*
 * Keeps the page the device is on and the stages of that page that are not dismissed, and answers
 * the stage detector's callbacks about dismissal. Dismissal works two ways depending on whether
 * the FlowManager reports a static flow: static flows use a per-stage true flag and show only the
 * stage whose unique ID matches the current page UID, while other flows count dismissals and
 * compare them with each stage's dismiss limit. Counts and flags live only in this object until
 * clearDismissData.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.model.ContextMap;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.Stage;
import is.leap.android.core.data.model.TerminationFrequency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageManager implements StageDetector.Callback {
  private final FlowManager flowManager;
  private List<Stage> stages;

  // the page that the device is now on
  private ContextMap currentPage;

  /**
   * Dismiss counts per stage uniqueID, used outside static flows.
   */
  private final Map<String, Integer> dismissCounts = new HashMap<>();
  /**
   * Per-stage dismissed flags by uniqueID, used only in static flows.
   */
  private final Map<String, Boolean> staticDismissMap = new HashMap<>();
  private String currentPageUid;


  public PageManager(FlowManager flowManager) {
    this.flowManager = flowManager;
    stages = new ArrayList<>();
  }


  public void setCurrentPage(ContextMap currentPage) {
    // A page with the same id as the current one is ignored, so stages removed from it stay
    // removed; a null page is stored but leaves the previous stage list in place.
    if (isSamePage(currentPage, this.currentPage)) return;

    this.currentPage = currentPage;
    if (currentPage == null) return;

    List<Stage> activeStages = new ArrayList<>();

    List<Stage> stagesToSet = currentPage.stages;

    if (stagesToSet != null && !stagesToSet.isEmpty()) {
      for (Stage stage : stagesToSet) {
        if (isStageDismissed(stage)) continue;
        activeStages.add(stage);
      }
    }

    this.stages = activeStages;
  }

  private boolean isSamePage(ContextMap page1, ContextMap page2) {
    // False when either page is null, so moving to or from no page always counts as a change.
    return page2 != null && page1 != null && (page2.id == page1.id);
  }


  public void resetPageManager() {
    LeapLogger.log("PageManager reset()");
    clearPages();
  }


  public String getCurrentPageName() {
    LeapContext page = currentPage;
    if (page == null) return null;
    return page.name;
  }


  public int getCurrentPageId() {
    LeapContext page = currentPage;
    if (page == null) return -1;
    return page.id;
  }


  @Override
  public boolean isStageDismissed(Stage stage) {
    boolean isStaticFlow = isStaticFlow();
    if (isStaticFlow) {
      Boolean value = staticDismissMap.get(stage.uniqueID);
      return value != null && value;
    } else {
      TerminationFrequency terminationFrequency = stage.terminationFrequency;
      // A stage never dismissed has count -1, so it is never treated as dismissed against a limit
      // of zero or more; with a limit of 2 it is dismissed after the second recorded dismissal.
      return terminationFrequency != null
          && terminationFrequency.dismissLimit != -1
          && getDismissCount(stage.uniqueID) >= stage.terminationFrequency.dismissLimit;
    }
  }

  public void clearDismissCount(String uniqueId) {
    dismissCounts.remove(uniqueId);
  }


  /**
   * Checks if the given ContextMap is different from the current page.
   *
   * @param page The ContextMap object to check.
   * @return True if the given ContextMap is different from the current page, false otherwise.
   */
  public boolean isDifferentPage(ContextMap page) {
    return currentPage == null || currentPage.id != page.id;
  }


  @Override
  public boolean isStaticFlow() {
    return flowManager.isStaticFlow();
  }

  @Override
  public void setCurrentPageUid(String uid) {
    // Ignored outside static flows, where getActiveStages does not read the UID.
    if (!isStaticFlow()) return;
    currentPageUid = uid;
  }

  public void clearCurrentPageUid() {
    currentPageUid = null;
  }


  @Override
  public void markStaticDismissed(Stage stage) {
    if (!isStaticFlow() || stage == null) return;
    String uniqueID = stage.uniqueID;
    LeapLogger.log("staticFlowStageDismissMap updateStaticFlowDismissMap: " + uniqueID + ": marking as true");
    staticDismissMap.put(uniqueID, true);
  }

  @Override
  public void recordDismiss(Stage stage) {
    if (stage == null) return;
    String uniqueId = stage.uniqueID;
    incrementDismissCount(uniqueId);
  }

  @Override
  public void onReset() {
    flowManager.onReset();
  }

  public void clearPages() {
    this.stages = new ArrayList<>();
    this.currentPage = null;
  }

  private int getDismissCount(String uniqueId) {
    // Returns -1 for an unknown id rather than 0, which keeps a stage with no dismissals below any
    // dismiss limit.
    Integer count = dismissCounts.get(uniqueId);
    if (count == null) {
      return -1;
    }
    return count;
  }

  private void incrementDismissCount(String uniqueId) {
    Integer count = dismissCounts.get(uniqueId);
    if (count == null) {
      count = 0;
    }
    dismissCounts.put(uniqueId, count + 1);
  }

  public void clearDismissData() {
    dismissCounts.clear();
    staticDismissMap.clear();
  }

  @Override
  public void removeStage(Stage stage) {
    Stage stageToRemove = stage;
    if (stageToRemove == null) return;
    if (stages == null || stages.isEmpty()) return;
    for (Stage s : stages) {
      if (stageToRemove.id == s.id) {
        stages.remove(stageToRemove);
        return;
      }
    }
  }

  /**
   * Outside static flows this returns the live stage list, so callers see later removals; in
   * static flows it returns a new list with at most the one stage matching currentPageUid, and
   * empty when the UID is null or unmatched.
   */
  public List<Stage> getActiveStages() {
    if (!isStaticFlow()) return stages;
    List<Stage> temp = new ArrayList<>();
    for (Stage stage : stages) {
      if (stage.uniqueID.equals(currentPageUid)) {
        temp.add(stage);
        break;
      }
    }
    return temp;
  }

  /**
   * Checks only the stages getActiveStages returns, so in a static flow just the stage for the
   * current page UID.
   */
  public boolean hasWebStages() {
    List<Stage> stages = getActiveStages();
    if (stages == null) return false;
    for (Stage stage : stages) {
      if (stage.hasWebIdentifiers) return true;
    }

    return false;
  }
}
