/*
 * ButterKnife binder that assigns the fragment's done button, title and message views from the
 * given root, and nulls them again on unbind.
 */
package com.developer.odoc.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class SpecialistDoctorFragment_ViewBinding implements Unbinder {
  private SpecialistDoctorFragment target;

  /**
   * No click handlers are bound, so only the three fields need clearing later.
   */
  public SpecialistDoctorFragment_ViewBinding(SpecialistDoctorFragment target, View source) {
    this.target = target;

    target.btn_done = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btn_done'", Button.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
  }

  @Override
  public void unbind() {
    SpecialistDoctorFragment target = this.target;
    // A repeated unbind throws because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_done = null;
    target.tv_title = null;
    target.tv_message = null;
  }
}
