/*
 * Pairs an identity type string with a nullable Integer number.
 */
package com.developer.odoc.newflow.model.scheduler;

public class Identity {
    public String type;
    public Integer number;
}
