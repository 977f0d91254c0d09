/*
 * ButterKnife binder for PermissionRequestActivity. It finds the toolbar and both text views in
 * the root view, assigns them to the activity, and routes clicks on requestpermission to
 * gotoPermission. unbind clears them and the listener.
 */
package com.developer.odoc.home;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PermissionRequestActivity_ViewBinding implements Unbinder {
  private PermissionRequestActivity target;

  private View requestPermissionView;

  public PermissionRequestActivity_ViewBinding(PermissionRequestActivity target) {
    // Searches from the window's decor view, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  public PermissionRequestActivity_ViewBinding(final PermissionRequestActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.enable_message = Utils.findRequiredViewAsType(source, R.id.enable_message, "field 'enable_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.requestpermission, "field 'requestpermission' and method 'gotoPermission'");
    target.requestpermission = Utils.castView(view, R.id.requestpermission, "field 'requestpermission'", TextView.class);
    // Held so unbind can detach the listener once the target is released.
    requestPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoPermission();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionRequestActivity target = this.target;
    // Calling unbind twice throws, since the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.enable_message = null;
    target.requestpermission = null;

    requestPermissionView.setOnClickListener(null);
    requestPermissionView = null;
  }
}
