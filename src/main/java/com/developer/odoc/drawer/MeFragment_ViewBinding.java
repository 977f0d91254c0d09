/*
 * Ties MeFragment's navigationView field to the nav_view view in a given view tree, and sets it
 * back to null on unbind.
 */
package com.developer.odoc.drawer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;
import com.google.android.material.navigation.NavigationView;

public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    // Throws if nav_view is missing or is not a NavigationView.
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationView = null;
  }
}
