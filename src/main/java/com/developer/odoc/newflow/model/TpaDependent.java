package com.developer.odoc.newflow.model;

/**
 * A dependent on the policy, built from the account details of every member that is not "Self".
 */
public class TpaDependent {
    private final String name;
    private final String dob;
    private final String gender;
    private final String relationship;

    public TpaDependent(String name, String dob, String gender, String relationship) {
        this.name = name;
        this.dob = dob;
        this.gender = gender;
        this.relationship = relationship;
    }

    public String getName() {
        return name;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getRelationship() {
        return relationship;
    }
}
