/*
 * Assigns the web view found in the given hierarchy to the activity's webView field and clears it
 * again on unbind.
 */
package com.developer.odoc.Search;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class WebArticleSectionActivity_ViewBinding implements Unbinder {
  private WebArticleSectionActivity target;

  public WebArticleSectionActivity_ViewBinding(WebArticleSectionActivity target) {
    // Defaults the search root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public WebArticleSectionActivity_ViewBinding(WebArticleSectionActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebArticleSectionActivity target = this.target;
    // Clearing target first makes a repeated unbind fail with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
