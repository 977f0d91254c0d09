/*
 * Connects a VisitHistoryActivity to its toolbar and its visits list. The constructors look up
 * both views by id in a root view and assign them to the activity's fields, and unbind clears
 * those fields again. A missing view or a view of the wrong type fails at binding time, through
 * the required-view lookup.
 */
package com.developer.odoc.newflow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class VisitHistoryActivity_ViewBinding implements Unbinder {
  private VisitHistoryActivity target;

  @UiThread
  public VisitHistoryActivity_ViewBinding(VisitHistoryActivity target) {
    // With no root given, the activity window's decor view serves as the root, so both ids are
    // searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitHistoryActivity_ViewBinding(VisitHistoryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvVisits = Utils.findRequiredViewAsType(source, R.id.rv_vists, "field 'rvVisits'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitHistoryActivity target = this.target;
    // A second call to unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvVisits = null;
  }
}
