/*
 * Abstract full-screen dialog listing fixed partner-discount texts in a vertical RecyclerView,
 * with a cancel image button that ButterKnife routes to the abstract onCancel. The constructor
 * inflates and binds the layout, builds the entries from a hard-coded array, attaches a
 * TpaPartnerDiscountsAdapter and finally sizes the window. Subclasses decide what cancelling does.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaPartnerDiscountsAdapter;
import com.developer.odoc.newflow.model.TpaPartnerDiscount;

public abstract class PartnerDiscountsDialog extends Dialog {
    @BindView(R.id.btn_cancel) ImageButton btnCancel;

    public PartnerDiscountsDialog(@NonNull Context context) {
        super(context, R.style.DialogSlideAnim);
        View view = getLayoutInflater().inflate(R.layout.dialog_partner_discounts, null);
        ButterKnife.bind(this, view);
        setContentView(view);

        // The entries are literals, so the list always has six rows; changing what is shown means
        // editing this array.
        TpaPartnerDiscount[] array = new TpaPartnerDiscount[]{
                new TpaPartnerDiscount("Covers you or/and your family across multi specialities"),
                new TpaPartnerDiscount("Save more with upto 10% discounts from Northfield Clinics"),
                new TpaPartnerDiscount("Over 30% discounts for Medilink consultations"),
                new TpaPartnerDiscount("COVID care facilities"),
                new TpaPartnerDiscount("Tax benefit upto LKR 40,000"),
                new TpaPartnerDiscount("COVID care facilities"),
        };

        // Searching the dialog works here only because setContentView has already run; called
        // earlier, it would find nothing.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.discounts_recyclerView);
        TpaPartnerDiscountsAdapter adapter = new TpaPartnerDiscountsAdapter(array, context);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter changes, and
        // the array never changes after this.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // show the dialog from bottom
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Unlike the other bottom dialogs the height is MATCH_PARENT, so the window fills the
        // whole screen height.
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wlp);
    }

    @OnClick(R.id.btn_cancel)
    public abstract void onCancel();
}
