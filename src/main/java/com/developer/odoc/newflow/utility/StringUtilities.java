package com.developer.odoc.newflow.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StringUtilities {

    /**
     * Resolves each string resource id, then merges the results the same way as the plain string
     * lists.
     */
    public static String mergeStrings(final Context context, final List<Integer> strRes,
                                      final String delimiter) {
        List<String> strList = new ArrayList<>();
        for (Integer sr: strRes) {
            strList.add(context.getString(sr));
        }
        return mergeStrings(strList, delimiter);
    }

    public static String mergeStrings(final List<String> strList,
                                      final String delimiter) {
        final String[] myList = strList.toArray(new String[0]);
        return mergeStrings(myList, delimiter);
    }

    public static String mergeStrings(final String[] strs) {
        return mergeStrings(strs, ", ");
    }

    /**
     * Null and blank entries are skipped and kept entries are trimmed. {" a ", null, "b"} with ",
     * " builds "a, b, ", which then ends as "a, b".
     */
    public static String mergeStrings(final String[] strs,
                                      final String delimiter) {
        final StringBuilder sb = new StringBuilder("");

        for (final String s: strs) {
            // Only add strings to the sb if they are not blank or whitespace
            if(!StringUtilities.getTrimmed(s).isEmpty()) {
                sb.append(s.trim()).append(delimiter);
            }
        }
        String str = sb.toString();
        // Delimiters can have new lines in them
        // so here we only remove the last character of the string
        // if it is really a delim and not a new line.
        if (str.trim().length() > 0 && !(delimiter.contains("\n")) && !(delimiter.equals(" "))) {
          // Trims, then drops the final character, which is the trimmed delimiter's last
          // character. For ", " that is the comma.
          return str.trim().substring(0, str.trim().length() - 1);
        } else {
          return str;
        }
    }

    public static String getTrimmed(String str) {
        return str != null ? str.trim() : "";
    }

    /**
     * With no "?" the index is -1, so substring throws and the url is returned as given. A null
     * url also ends in the catch and returns null. "a/b?x=1" gives "a/b".
     */
    public static String removeQueryParameters(String url) {
        String newString = url;
        try {
            newString = url.substring(0, url.indexOf("?"));
        } catch (Exception e) {
            // no query part: keep the url as it is
        }
        return newString;
    }
}
