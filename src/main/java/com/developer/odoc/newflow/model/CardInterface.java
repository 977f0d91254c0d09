/*
 * getType returns null unless an implementing class overrides it.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.newflow.enums.CardType;

public interface CardInterface {
    default CardType getType() { return null; }
}
