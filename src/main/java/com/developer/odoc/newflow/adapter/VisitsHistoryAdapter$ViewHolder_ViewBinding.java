/*
 * Connects a visit-history row holder to its views. The constructor looks up four views by id in
 * the row layout and stores them in the holder's fields, and unbind clears those same fields.
 * Unbind can run only once, because a second call finds no target and throws.
 */
package com.developer.odoc.newflow.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;
import com.developer.odoc.newflow.ui.SummaryView;

public class VisitsHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VisitsHistoryAdapter.ViewHolder target;

  public VisitsHistoryAdapter$ViewHolder_ViewBinding(VisitsHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup stops with an error that names the field if the id is missing or the view has
    // another type.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvAppointmentId = Utils.findRequiredViewAsType(source, R.id.tv_appointment_id, "field 'tvAppointmentId'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.svSummary = Utils.findRequiredViewAsType(source, R.id.sv_summary, "field 'svSummary'", SummaryView.class);
  }

  @Override
  public void unbind() {
    VisitsHistoryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;
    target.tvAppointmentId = null;
    target.tvStatus = null;
    target.svSummary = null;
  }
}
