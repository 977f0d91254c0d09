/*
 * Holds one title and description pair, and the only constructor sets both together.
 */
package com.developer.odoc.newflow.model;

public class TpaPolicyDetail {
    private String policyDetailTitle;
    private String policyDetailDescription;

    /**
     * Both arguments are Strings, so passing them in the wrong order compiles without error and
     * swaps the title and the description.
     */
    public TpaPolicyDetail(String policyDetailTitle, String policyDetailDescription) {
        this.policyDetailTitle = policyDetailTitle;
        this.policyDetailDescription = policyDetailDescription;
    }


    public String getPolicyDetailTitle() {
        return policyDetailTitle;
    }

    public void setPolicyDetailTitle(String policyDetailTitle) {
        this.policyDetailTitle = policyDetailTitle;
    }

    public String getPolicyDetailDescription() {
        return policyDetailDescription;
    }

    public void setPolicyDetailDescription(String policyDetailDescription) {
        this.policyDetailDescription = policyDetailDescription;
    }
}
