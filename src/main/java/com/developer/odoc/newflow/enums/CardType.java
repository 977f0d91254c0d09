/*
 * Lists the two card kinds, DOCTOR and TAG, as enum constants.
 */
package com.developer.odoc.newflow.enums;

public enum CardType {
    DOCTOR,
    TAG
}
