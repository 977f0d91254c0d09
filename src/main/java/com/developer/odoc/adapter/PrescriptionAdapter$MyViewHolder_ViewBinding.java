/*
 * Looks up the fourteen required views of a prescription row by id and assigns them to the
 * holder's fields: the card, the name, detail and doctor texts, the four time-of-day cards and
 * their four labels, and the refill and quantity texts. Each lookup throws if the id is missing
 * from the layout or the view has another type, so the layout and the holder's fields must change
 * together. unbind sets every field back to null so the holder stops referring to the views.
 */
package com.developer.odoc.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class PrescriptionAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private PrescriptionAdapter.MyViewHolder target;

  @UiThread
  public PrescriptionAdapter$MyViewHolder_ViewBinding(PrescriptionAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // The quoted field names only appear in the exception message when a lookup fails.
    target.cv_prescription_cell = Utils.findRequiredViewAsType(source, R.id.cv_prescription_cell, "field 'cv_prescription_cell'", CardView.class);
    target.tv_prescription_name = Utils.findRequiredViewAsType(source, R.id.tv_prescription_name, "field 'tv_prescription_name'", TextView.class);
    target.tv_prescription_detail = Utils.findRequiredViewAsType(source, R.id.tv_prescription_detail, "field 'tv_prescription_detail'", TextView.class);
    target.tv_doctor_name = Utils.findRequiredViewAsType(source, R.id.tv_doctor_name, "field 'tv_doctor_name'", TextView.class);
    target.crd_morning = Utils.findRequiredViewAsType(source, R.id.crd_morning, "field 'crd_morning'", CardView.class);
    target.crd_afternoon = Utils.findRequiredViewAsType(source, R.id.crd_afternoon, "field 'crd_afternoon'", CardView.class);
    target.crd_evening = Utils.findRequiredViewAsType(source, R.id.crd_evening, "field 'crd_evening'", CardView.class);
    target.crd_night = Utils.findRequiredViewAsType(source, R.id.crd_night, "field 'crd_night'", CardView.class);
    target.tv_morn = Utils.findRequiredViewAsType(source, R.id.tv_morn, "field 'tv_morn'", TextView.class);
    target.tv_noon = Utils.findRequiredViewAsType(source, R.id.tv_noon, "field 'tv_noon'", TextView.class);
    target.tv_eve = Utils.findRequiredViewAsType(source, R.id.tv_eve, "field 'tv_eve'", TextView.class);
    target.tv_bed = Utils.findRequiredViewAsType(source, R.id.tv_bed, "field 'tv_bed'", TextView.class);
    target.tv_refill_no = Utils.findRequiredViewAsType(source, R.id.tv_refill_no, "field 'tv_refill_no'", TextView.class);
    target.tv_qty = Utils.findRequiredViewAsType(source, R.id.tv_qty, "field 'tv_qty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrescriptionAdapter.MyViewHolder target = this.target;
    // Guards against unbinding twice: the first call nulls target, so a repeat throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cv_prescription_cell = null;
    target.tv_prescription_name = null;
    target.tv_prescription_detail = null;
    target.tv_doctor_name = null;
    target.crd_morning = null;
    target.crd_afternoon = null;
    target.crd_evening = null;
    target.crd_night = null;
    target.tv_morn = null;
    target.tv_noon = null;
    target.tv_eve = null;
    target.tv_bed = null;
    target.tv_refill_no = null;
    target.tv_qty = null;
  }
}
