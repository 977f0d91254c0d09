/*
 * Looks up the search box and the section list in a view hierarchy and assigns them to the
 * activity's fields; unbind later clears them so the activity no longer holds the views.
 */
package com.developer.odoc.Search;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class SearchArticleSectionActivity_ViewBinding implements Unbinder {
  private SearchArticleSectionActivity target;

  public SearchArticleSectionActivity_ViewBinding(SearchArticleSectionActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public SearchArticleSectionActivity_ViewBinding(SearchArticleSectionActivity target,
      View source) {
    this.target = target;

    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
    target.popular_recyclerview = Utils.findRequiredViewAsType(source, R.id.popular_recyclerview, "field 'popular_recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchArticleSectionActivity target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editSearch = null;
    target.popular_recyclerview = null;
  }
}
