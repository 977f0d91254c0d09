package com.developer.odoc.newflow.model;

import com.developer.odoc.newflow.utility.Filterable;

/**
 * A row of the home list: a category of doctor cards or an ad. Rows sort by rank (the search
 * match, lower first) and then by index (their place on the home screen); before any search every
 * rank is 0, so categories and ads interleave by index.
 */
public abstract class ViewItem implements Comparable<ViewItem>, Filterable {
    protected int index;
    protected int rank;

    @Override
    public int getRank() {
        return rank;
    }
}
