/*
 * Wires an UpdateDOBActivity to its layout. It finds the done button and date picker and routes
 * debounced clicks on the done button to gotoNextPage and on the info label to showGenderInfo.
 * unbind clears both activity fields and both listeners. It works only once and throws on a repeat
 * call.
 */
package com.developer.odoc.profile;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

public class UpdateDOBActivity_ViewBinding implements Unbinder {
  private UpdateDOBActivity target;

  /**
   * Held only so unbind can remove the done button's listener.
   */
  private View viewBtnDone;

  /**
   * The info label has no activity field, so this reference is the only way unbind can reach it.
   */
  private View viewTvInfo;

  public UpdateDOBActivity_ViewBinding(UpdateDOBActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdateDOBActivity_ViewBinding(final UpdateDOBActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'gotoNextPage'");
    target.btn_done = Utils.castView(view, R.id.btn_done, "field 'btn_done'", Button.class);
    viewBtnDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoNextPage();
      }
    });
    target.dp_bithdate = Utils.findRequiredViewAsType(source, R.id.dp_bithdate, "field 'dp_bithdate'", SingleDateAndTimePicker.class);
    // The description names only a method because tv_info is looked up for its click handler, not
    // stored on the activity.
    view = Utils.findRequiredView(source, R.id.tv_info, "method 'showGenderInfo'");
    viewTvInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showGenderInfo();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateDOBActivity target = this.target;
    // Guards against a second unbind, since the view references below are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_done = null;
    target.dp_bithdate = null;

    viewBtnDone.setOnClickListener(null);
    viewBtnDone = null;
    viewTvInfo.setOnClickListener(null);
    viewTvInfo = null;
  }
}
