/*
 * Card for a tag that picks one of three gradient overlays by list position and exposes its name
 * as the only primary search string.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.R;
import com.developer.odoc.newflow.enums.CardType;

import java.util.ArrayList;
import java.util.List;

public class TagCard extends Card {

    private int overlay;

    public TagCard(String name, String imageUrl, int position) {
        super(name, imageUrl);

        // Cycles overlays every three positions; for example, position 4 gives 4 % 3 = 1 and the
        // second gradient. A negative position yields a negative remainder, so no case matches and
        // overlay stays 0.
        switch (position % 3) {
            case 0:
                overlay = R.drawable.gradient_overlay_tag_card_1;
                break;
            case 1:
                overlay = R.drawable.gradient_overlay_tag_card_2;
                break;
            case 2:
                overlay = R.drawable.gradient_overlay_tag_card_3;
                break;
        }

        primarySearchStrings = new ArrayList<>();
        this.primarySearchStrings.add(name);
        secondarySearchStrings = new ArrayList<>();
    }

    public int getOverlay() {
        return overlay;
    }

    public void setOverlay(int overlay) {
        this.overlay = overlay;
    }

    /**
     * Treats every pair as equal, so a stable sort keeps tag cards in their input order.
     */
    @Override
    public int compareTo(Card card) {
        return 0;
    }

    @Override
    public int filter(String query) {
        return 0;
    }

    private final ArrayList<String> primarySearchStrings;
    private final ArrayList<String> secondarySearchStrings;

    /**
     * Returns the internal list itself, so callers that modify it change this card's search
     * strings.
     */
    @Override
    public List<String> getPrimaryStrings() {
        return primarySearchStrings;
    }

    @Override
    public List<String> getSecondaryStrings() {
        return secondarySearchStrings;
    }

    @Override
    public CardType getType() {
        return CardType.TAG;
    }
}
