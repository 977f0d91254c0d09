/*
 * Holds the flow currently being run: a copy of its FlowData plus the flow path and flow code set
 * alongside it. Steps are read from the copied data, the cached state is looked up by flow id
 * under the "flow_" prefix, and completing the flow records project completion by code before
 * everything is cleared.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ActiveFlow;
import is.leap.android.core.data.model.ContextMap;
import is.leap.android.core.data.model.FlowData;

import java.util.ArrayList;
import java.util.List;

public class FlowState {
    private FlowData flowData;
    private String flowCode;
    private String flowPath;


    private void copyFlowData(FlowData flowData) {
        if (flowData == null) return;
        // Stores a copy, so later changes to the caller's object do not affect this state; a null
        // argument leaves the previous data in place rather than clearing it.
        this.flowData = new FlowData(flowData);
    }


    public void resetFlow() {
        clearFlow();
    }

    void updateFlowData(FlowData flowData) {
        copyFlowData(flowData);
    }


    public void setFlowData(FlowData flowData, String flowPath, String flowCode) {
        copyFlowData(flowData);
        this.flowPath = flowPath;
        this.flowCode = flowCode;
    }


    public String getFlowPath() {
        return flowPath;
    }

    public String getFlowCode() {
        return flowCode;
    }

    public int getFlowId() {
        if (flowData != null) return flowData.id;
        return -1;
    }

    /**
     * Returns step pages followed by extra pages in one new list, or null when no flow is set.
     */
    public List<ContextMap> getFlowSteps() {
        if (flowData == null) return null;
        List<ContextMap> steps = new ArrayList<>();
        if (flowData.stepPages != null) steps.addAll(flowData.stepPages);
        if (flowData.extraPages != null) steps.addAll(flowData.extraPages);
        return steps;
    }

    public ActiveFlow getFlowCache() {
        return LeapCoreCache.getActiveFlow(getFlowId(), "flow_");
    }

    /**
     * Only step pages count here; a flow with only extra pages reports no steps.
     */
    public boolean hasFlowSteps() {
        if (flowData == null) return false;
        List<ContextMap> flowSteps = flowData.stepPages;
        return flowSteps != null && !flowSteps.isEmpty();
    }


    public void completeFlow() {
        // Completion must be recorded before clearFlow, which nulls flowCode.
        LeapCoreCache.setProjectCompletion(flowCode);
        clearFlow();
    }

    public void clearFlow() {
        this.flowData = null;
        this.flowPath = null;
        this.flowCode = null;
    }
}
