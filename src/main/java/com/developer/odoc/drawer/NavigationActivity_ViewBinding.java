/*
 * Ties NavigationActivity's bottom navigation bar and view pager fields to their views, taking
 * them either from the activity's decor view or from a given root, and nulls both fields on
 * unbind.
 */
package com.developer.odoc.drawer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.developer.odoc.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // The decor view is the window's top view, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public NavigationActivity_ViewBinding(NavigationActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong type.
    target.bnvMenu = Utils.findRequiredViewAsType(source, R.id.bnv_menu, "field 'bnvMenu'", AHBottomNavigation.class);
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", ViewPager.class);
  }

  @Override
  public void unbind() {
    NavigationActivity target = this.target;
    // A second unbind throws, because the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bnvMenu = null;
    target.vpContainer = null;
  }
}
