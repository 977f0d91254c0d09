package com.developer.odoc.newflow.utility;

import java.util.List;

/**
 * Interface to be implemented by indexed objects for filtering.
 *
 * Such classes are expected to:
 *   - Define a rank. The rank is a metric that can be used to
 *     order results in such a way that most relevant results
 *     are displayed earlier.
 *   - Expose their primary and secondary strings
 *     that can be used to do matching search.
 *
 * The rank is not necessarily aligned with the relavance of the
 * search that is performed.
 *
 *
 * Each instance may define a score for the search.  score
 * is a way to display the match accuracy perhaps to the user for now,
 * in the future, it may be used for sorting.
 */
public interface Filterable {
  /**
   * Ideally, rank is a way to sort the results.
   * The total rank should be based on:
   * - How relevant is the search request?
   *    The lesser the rank, the more relevant it should be to user.
   *    Suppose, we search for widget name or prov name or dept name,
   *    the far away, the rank should be.
   * - How popular is the giver widget/provider/dept?
   *    Again the lesser the rank, the more popular it should be.
   *    Suppose two widget matches the exact request, the more popular
   *    it is amongst users, the better rank it should be.
   * - How close the widget is w.r.t location?
   *		Again the lesser the rank less the distance should be.
   * @return rank  // lesser the rank, more relevant it is.
   * @see filter
   */
  public int getRank();

  /**
   * Each objects implementing this interface must expose their
   * "primary" and "secondary" strings that can be used
   * for search later on.
   */
  public List<String> getPrimaryStrings();
  /**
   * Secondary strings are the second set of text offered for matching. The interface sets no rule
   * for how filter weighs them against the primary strings. It also says nothing on whether either
   * list may be empty or null, so each implementation decides.
   */
  public List<String> getSecondaryStrings();

  /**
   * Applies request string and sees if this object matches. Match score is returned.
   * @param request the search request
   * @return the match score
   */
  public int filter(final String request);
}
