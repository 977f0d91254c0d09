/*
 * Groups three text values for a policy, filled by setters after the default constructor. Each
 * getter returns its string unchanged, or null if that setter was never called.
 */
package com.developer.odoc.newflow.model;

public class TpaPolicies {
    private String benefits;
    private String policyExclusion;
    private String nonMedicals;

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getPolicyExclusion() {
        return policyExclusion;
    }

    public void setPolicyExclusion(String policyExclusion) {
        this.policyExclusion = policyExclusion;
    }

    public String getNonMedicals() {
        return nonMedicals;
    }

    public void setNonMedicals(String nonMedicals) {
        this.nonMedicals = nonMedicals;
    }
}
