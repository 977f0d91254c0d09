/*
 * Base class for searchable cards. filter scores the card against a query with
 * Category.skipSubString and stores the score in rank, and compareTo sorts cards by that rank.
 */
package com.developer.odoc.newflow.model;

import com.developer.odoc.newflow.utility.Filterable;

public abstract class Card implements CardInterface, Comparable<Card>, Filterable {

    /**
     * -1 means no score. Otherwise this is the match start as a percentage of the string length,
     * and a lower value is a better match.
     */
    protected int rank = -1;
    protected String name;
    protected String image;
    protected long sortIndex;

    public Card() {

    }

    protected Card(String name, String image) {
        this.name = name;
        this.image = image;
        this.sortIndex = -1;
    }

    @Override
    public int getRank() {
        return rank;
    }

    /**
     * An empty or blank query resets rank to -1 but returns 0, so every card counts as a match.
     * Primary strings give the smallest score across all of them; secondary strings are tried only
     * when no primary matches, and the first one that matches wins. The query is not lowercased
     * here.
     */
    @Override
    public int filter(String query) {
        // The query must be non-null because trim is called on it directly.
        if (query.trim().length() == 0) {
            rank = -1;
            return 0;
        }
        int rank = -1;
        for (String search : getPrimaryStrings()) {
            int index = Category.skipSubString(search, query, 2);
            if (index != -1 && (rank == -1 || rank > index)) {
                rank = index;
            }
        }
        if (rank != -1) {
            this.rank = rank;
            return rank;
        } else {
            for (String search : getSecondaryStrings()) {
                int index = Category.skipSubString(search, query, 2);
                if (index != -1) {
                    this.rank = index;
                    return index;
                }
            }
        }

        return -1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int compareTo(Card card) {
        // Ascending rank, so cards with rank -1 sort before any match. For example, ranks 20 and
        // 50 put 20 first.
        return this.rank - card.rank;
    }
}
