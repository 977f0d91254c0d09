/*
 * Copies a link span's URL into a span that styles text as a link but turns off the underline.
 */
package com.developer.odoc.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class UrlSpanNoUnderline extends URLSpan {
    public UrlSpanNoUnderline(URLSpan urlSpan) {
        super(urlSpan.getURL());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
