/*
 * Binds PreferredLanguageActivity's done button and language list to its fields and undoes this on
 * unbind. The button gets a debounced click listener that calls gotoHomePage, and its view is kept
 * so that unbind can remove the listener. The list is only looked up and cast, with no listener.
 */
package com.developer.odoc.profile;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PreferredLanguageActivity_ViewBinding implements Unbinder {
  private PreferredLanguageActivity target;

  private View btnDoneView;

  public PreferredLanguageActivity_ViewBinding(PreferredLanguageActivity target) {
    // Looks up the ids under the window's decor view, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public PreferredLanguageActivity_ViewBinding(final PreferredLanguageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'gotoHomePage'");
    target.btn_done = Utils.castView(view, R.id.btn_done, "field 'btn_done'", Button.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoHomePage();
      }
    });
    // Finds and casts in one call; it throws if the id is missing or the view is not a
    // RecyclerView.
    target.rv_languages = Utils.findRequiredViewAsType(source, R.id.rv_languages, "field 'rv_languages'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PreferredLanguageActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_done = null;
    target.rv_languages = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
