/*
 * Wires an UpdateEmailActivity to its layout. It finds the completion overlay, its text view, the
 * email field and the progress bar, and stores each on the activity. Debounced taps on the next
 * icon go to gotoUpdateEmail. unbind clears the four fields and the icon's listener, and throws if
 * it is called a second time.
 */
package com.developer.odoc.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class UpdateEmailActivity_ViewBinding implements Unbinder {
  private UpdateEmailActivity target;

  /**
   * The next icon has no activity field, so this reference lets unbind remove its listener.
   */
  private View viewIvNext;

  public UpdateEmailActivity_ViewBinding(UpdateEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdateEmailActivity_ViewBinding(final UpdateEmailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, and the message
    // names the field.
    target.rl_complete_container = Utils.findRequiredViewAsType(source, R.id.rl_complete_container, "field 'rl_complete_container'", RelativeLayout.class);
    target.tv_complete_name = Utils.findRequiredViewAsType(source, R.id.tv_complete_name, "field 'tv_complete_name'", TextView.class);
    target.et_email = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'et_email'", EditText.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    // Only the click handler uses this view, so the description names a method and no field.
    view = Utils.findRequiredView(source, R.id.iv_next, "method 'gotoUpdateEmail'");
    viewIvNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoUpdateEmail();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateEmailActivity target = this.target;
    // Guards against a second unbind, since the references below are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_complete_container = null;
    target.tv_complete_name = null;
    target.et_email = null;
    target.progress_bar = null;

    viewIvNext.setOnClickListener(null);
    viewIvNext = null;
  }
}
