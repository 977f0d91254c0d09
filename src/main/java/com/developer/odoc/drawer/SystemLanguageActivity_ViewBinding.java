/*
 * Connects SystemLanguageActivity to its layout by looking up the Done button, both title texts
 * and the language RecyclerView by id and casting each to its field type. A missing view makes the
 * lookup throw. The Done button's click calls gotoHomePage. unbind nulls the fields and the
 * listener and can run only once.
 */
package com.developer.odoc.drawer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class SystemLanguageActivity_ViewBinding implements Unbinder {
  private SystemLanguageActivity target;

  private View btnDoneView;

  public SystemLanguageActivity_ViewBinding(SystemLanguageActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public SystemLanguageActivity_ViewBinding(final SystemLanguageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'gotoHomePage'");
    target.btn_done = Utils.castView(view, R.id.btn_done, "field 'btn_done'", Button.class);
    btnDoneView = view;
    // The debouncing listener drops rapid repeated taps, so gotoHomePage is not started twice by
    // one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoHomePage();
      }
    });
    target.tv_language_title = Utils.findRequiredViewAsType(source, R.id.tv_language_title, "field 'tv_language_title'", TextView.class);
    target.tv_choose_language = Utils.findRequiredViewAsType(source, R.id.tv_choose_language, "field 'tv_choose_language'", TextView.class);
    target.rv_languages = Utils.findRequiredViewAsType(source, R.id.rv_languages, "field 'rv_languages'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SystemLanguageActivity target = this.target;
    // A second unbind call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_done = null;
    target.tv_language_title = null;
    target.tv_choose_language = null;
    target.rv_languages = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
