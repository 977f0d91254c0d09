/*
 * Generated-style ButterKnife binder that wires a ReminderActivity's toolbar, title, back button,
 * two reminder switches and ten status labels to views found under a root view, then clears them
 * in unbind. Construction resolves every view up front, so the layout must already be set. The
 * back button's click is routed to the activity's onBack. The binder keeps its own reference to
 * the target and to the back button, and unbind may run only once.
 */
package com.developer.odoc.Visits;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class ReminderActivity_ViewBinding implements Unbinder {
  private ReminderActivity target;

  /**
   * Kept only so unbind can detach the click listener; the activity field alone is nulled and
   * would not reach the listener.
   */
  private View homeBackView;

  public ReminderActivity_ViewBinding(ReminderActivity target) {
    // Searches the whole window's decor view, so setContentView must already have run or every
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public ReminderActivity_ViewBinding(
      final ReminderActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type; the quoted
    // text only names the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // Found once and cast in a second step because the same view serves as both a field and a
    // click target.
    view = Utils.findRequiredView(source, R.id.iv_home_back, "field 'iv_home_back' and method 'onBack'");
    target.iv_home_back = Utils.castView(view, R.id.iv_home_back, "field 'iv_home_back'", ImageView.class);
    homeBackView = view;
    // The debouncing listener drops further clicks until the main thread re-enables it, so a fast
    // double tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
    target.fl_toolbar = Utils.findRequiredViewAsType(source, R.id.fl_toolbar, "field 'fl_toolbar'", FrameLayout.class);
    target.stc_medication = Utils.findRequiredViewAsType(source, R.id.stc_medication, "field 'stc_medication'", SwitchCompat.class);
    target.stc_follow_up_visit = Utils.findRequiredViewAsType(source, R.id.stc_follow_up_visit, "field 'stc_follow_up_visit'", SwitchCompat.class);
    target.tv_medication_status1 = Utils.findRequiredViewAsType(source, R.id.tv_medication_status1, "field 'tv_medication_status1'", TextView.class);
    target.tv_medication_status2 = Utils.findRequiredViewAsType(source, R.id.tv_medication_status2, "field 'tv_medication_status2'", TextView.class);
    target.tv_medication_status3 = Utils.findRequiredViewAsType(source, R.id.tv_medication_status3, "field 'tv_medication_status3'", TextView.class);
    target.tv_medication_status4 = Utils.findRequiredViewAsType(source, R.id.tv_medication_status4, "field 'tv_medication_status4'", TextView.class);
    target.tv_medication_status5 = Utils.findRequiredViewAsType(source, R.id.tv_medication_status5, "field 'tv_medication_status5'", TextView.class);
    target.tv_follow_visit_status1 = Utils.findRequiredViewAsType(source, R.id.tv_follow_visit_status1, "field 'tv_follow_visit_status1'", TextView.class);
    target.tv_follow_visit_status2 = Utils.findRequiredViewAsType(source, R.id.tv_follow_visit_status2, "field 'tv_follow_visit_status2'", TextView.class);
    target.tv_follow_visit_status3 = Utils.findRequiredViewAsType(source, R.id.tv_follow_visit_status3, "field 'tv_follow_visit_status3'", TextView.class);
    target.tv_follow_visit_status4 = Utils.findRequiredViewAsType(source, R.id.tv_follow_visit_status4, "field 'tv_follow_visit_status4'", TextView.class);
    target.tv_follow_visit_status5 = Utils.findRequiredViewAsType(source, R.id.tv_follow_visit_status5, "field 'tv_follow_visit_status5'", TextView.class);
  }

  @Override
  public void unbind() {
    ReminderActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind hits the check above.
    this.target = null;

    target.tv_title = null;
    target.iv_home_back = null;
    target.fl_toolbar = null;
    target.stc_medication = null;
    target.stc_follow_up_visit = null;
    target.tv_medication_status1 = null;
    target.tv_medication_status2 = null;
    target.tv_medication_status3 = null;
    target.tv_medication_status4 = null;
    target.tv_medication_status5 = null;
    target.tv_follow_visit_status1 = null;
    target.tv_follow_visit_status2 = null;
    target.tv_follow_visit_status3 = null;
    target.tv_follow_visit_status4 = null;
    target.tv_follow_visit_status5 = null;

    // Removing the listener stops the back view from keeping the activity reachable through the
    // anonymous class.
    homeBackView.setOnClickListener(null);
    homeBackView = null;
  }
}
