/*
 * Wires TermConditionActivity's annotated fields and its back-icon click to views found under a
 * root view, and clears them again on unbind. The one-argument constructor uses the window's decor
 * view as that root, so it must run after the content view is set. The two-argument form does the
 * lookups, and each lookup fails if its id is missing.
 */
package com.developer.odoc.TermCondition;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class TermConditionActivity_ViewBinding implements Unbinder {
  private TermConditionActivity target;

  private View viewIvHomeBack;

  public TermConditionActivity_ViewBinding(TermConditionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TermConditionActivity_ViewBinding(final TermConditionActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_home_back, "field 'iv_home_back' and method 'onBack'");
    target.iv_home_back = Utils.castView(view, R.id.iv_home_back, "field 'iv_home_back'", ImageView.class);
    viewIvHomeBack = view;
    // The debouncing listener filters out taps that arrive in quick succession before it calls
    // onBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    target.advancedWebView = Utils.findRequiredViewAsType(source, R.id.advancedWebView, "field 'advancedWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    TermConditionActivity target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_home_back = null;
    target.advancedWebView = null;

    viewIvHomeBack.setOnClickListener(null);
    viewIvHomeBack = null;
  }
}
