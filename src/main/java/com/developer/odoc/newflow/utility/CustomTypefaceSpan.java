package com.developer.odoc.newflow.utility;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that replaces the underlying {@link Typeface}.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

  private final Typeface typeface;

  /**
   * Create a span that applies the given {@link Typeface}.
   */
  public CustomTypefaceSpan(Typeface typeface) {
    this.typeface = typeface;
  }

  private static void applyTypeface(Paint paint, Typeface tf) {
      paint.setTypeface(tf);
  }

  /**
   * Measuring and drawing must use the same typeface. Otherwise text is laid out with one font's
   * metrics and drawn with another.
   */
  @Override
  public void updateMeasureState(TextPaint p) {
    applyTypeface(p, typeface);
  }

  @Override
  public void updateDrawState(TextPaint tp) {
    applyTypeface(tp, typeface);
  }
}
