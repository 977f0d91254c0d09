package com.developer.odoc.newflow.utility;

import android.content.Context;
import android.util.TypedValue;

public class LayoutUtilities {

  /**
   * Converts a value between various units into pixels
   *
   * @param con   Context to grab DisplayMetrics from
   * @param unit  The unit that the value is specified in
   * @param value The value to convert
   * @return      The value converted to its size in pixels
   */
  public static int getLength(final Context con, final int unit, int value) {
    // The cast truncates toward zero. 10 dp at density 1.5 gives 15 px, and 3 dp at density 1.33
    // gives 3.99, so 3 px.
    return (int) TypedValue.applyDimension(
        unit, value, con.getResources().getDisplayMetrics());
  }
}
