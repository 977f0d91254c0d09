/*
 * A titled group of cards that can be searched as a whole. The lowercased title and subtitle sit
 * at fixed positions 0 and 1 of the primary search strings, and the setters keep them in step.
 * filter first matches the query against those strings: on a hit the full card list is shown;
 * otherwise each card is filtered, and only the matching cards, sorted by rank, form the filtered
 * list. skipSubString supplies the fuzzy match score used here and by Card.
 */
package com.developer.odoc.newflow.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.odoc.logger.Log;

public class Category extends ViewItem {
    private static final String TAG = "Category";

    private String title = "";
    private String subtitle = "";
    /**
     * setTitle and setSubtitle overwrite slots 0 and 1, so they depend on a constructor that takes
     * a title and subtitle having filled both slots first.
     */
    private List<String> primarySearchStrings = new ArrayList<>(2);
    private List<String> secondarySearchStrings = new ArrayList<>(2);
    private List<Card> cardList;
    /**
     * The list currently shown; filter and setCardList replace it. transient keeps it out of
     * serialization.
     */
    private transient List<Card> filteredList;

    public Category() {

    }

    public Category(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        // title and subtitle must be non-null because they are lowercased here.
        primarySearchStrings.add(0, this.title.toLowerCase());
        primarySearchStrings.add(1, this.subtitle.toLowerCase());

    }

    public Category(String title, String subtitle, int index) {
        this(title, subtitle);
        this.index = index;
    }

    public Category(String title, String subtitle, List<Card> cardList) {
        this(title, subtitle);
        this.cardList = cardList;
        this.filteredList = cardList;
    }

    public Category(String title, String subtitle, List<Card> cardList, int index) {
        this(title, subtitle, cardList);
        this.index = index;
    }

    /** Simple brute force substring search that tolerates up to threshold skipped characters.
     * Returns the match start as a percentage of the string length, or -1 when there is no match.
     **/
    public static int skipSubString(String string, String query, int threshold) {
        // Worked example with "cardiology" and "dio" at threshold 2. Start 0 skips 'c' and 'a',
        // reaching 2 skips, and stops. Start 2 skips 'r' and then matches "dio", so it returns
        // 100*2/10 = 20. The score uses the start index, skipped characters included. A match
        // completes only while fewer than threshold characters have been skipped. Comparison is
        // case-sensitive, and an empty query or empty string returns -1.
        int s = string.length();
        int q = query.length();

        for(int i = 0; i < s; i++) {
            int matched = 0;
            int skipped = 0;
            int position = i;
            while (matched < q && skipped < threshold && (position + skipped) < s) {
                if(query.charAt(matched) == string.charAt(position + skipped)) {
                    matched++;
                    position++;
                    if(matched == q) return 100 * i / s;
                } else {
                    skipped++;
                }
            }
        }

        return -1;
    }

    @Override
    public int filter(String query) {

        List<String> searchStrings = getPrimaryStrings();
        // Lowercased so it matches the lowercased primary strings; cards receive this lowercased
        // query too.
        query = query.toLowerCase();
        int rank = -1;
        for (String search : searchStrings) {
            int index = skipSubString(search, query, 2);
            if(index != -1 && (rank == -1 || rank > index)) {
                rank = index;
            }
        }
        // A category-level hit shows every card in its stored order, without filtering or sorting
        // them.
        if (rank != -1) {
            this.filteredList = cardList;
            this.rank = rank;
            return rank;
        } else {
            List<Card> cardList = new ArrayList<>();
            // This loop needs a non-null card list. With an empty query, every card returns 0, so
            // all cards are kept and the category's rank becomes 0.
            for (Card card : this.cardList) {
                int index = card.filter(query);
                if (index != -1) {
                    cardList.add(card);
                    if (rank == -1 || rank > index) {
                        rank = index;
                    }
                }
            }

            // Cards are sorted by their own rank. The sort is stable, so cards with equal rank
            // keep their list order.
            Collections.sort(cardList);

            // When no card matched, the filtered list is empty and the category's rank stays -1.
            this.filteredList = cardList;
            this.rank = rank;

            return rank;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        primarySearchStrings.set(0, this.title.toLowerCase());
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        primarySearchStrings.set(1, this.subtitle.toLowerCase());
    }

    public List<Card> getUnfilteredCardList() {
        return cardList;
    }

    /**
     * Returns the result of the last filter call, or the full list if filter has not run since the
     * list was set.
     */
    public List<Card> getCardList() {
        return filteredList;
    }

    /**
     * Setting a new list also clears any earlier filter.
     */
    public void setCardList(List<Card> cardList) {
        this.cardList = cardList;
        this.filteredList = cardList;
    }

    @Override
    public List<String> getPrimaryStrings() {
        return primarySearchStrings;
    }

    @Override
    public List<String> getSecondaryStrings() {
        return secondarySearchStrings;
    }

    /**
     * Sorts the full list in place by card rank. Any exception thrown while sorting is logged
     * rather than passed on, and the list is left in whatever order the sort reached.
     */
    public void sortCards() {
        try {
            Collections.sort(cardList);
        } catch (Exception e) {
            Log.warning(TAG,  "Getting availabilities mid sorting is messing up the comparison logic", e);
        }
    }

    @Override
    public int compareTo(ViewItem viewItem) {
        // Lower rank sorts first, and equal ranks are ordered by index. For example, ranks -1 and
        // 20 put -1 first.
        return (rank == viewItem.rank) ? Integer.compare(index, viewItem.index) : (rank > viewItem.rank) ? 1 : -1;
    }
}
