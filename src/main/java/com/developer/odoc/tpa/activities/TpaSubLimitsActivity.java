/*
 * Shows a fixed set of four sub-limit entries built locally from string resources, with no data
 * fetched: thyroid surgery, caesarean section, gastric bypass and liver resection. Each entry
 * pairs a title with the same three sub-limit, claimed and remaining amount hint strings. The
 * array goes straight to the adapter, and the back and help buttons go through the activity's
 * onClick.
 */
package com.developer.odoc.tpa.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaSubLimitsAdapter;
import com.developer.odoc.newflow.model.TpaSubLimit;
import com.developer.odoc.utils.CommonFunctions;

public class TpaSubLimitsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButtonLayout;
    private TextView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_sub_limits);

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        // All four entries reuse the same three hint resources, so the rows show identical amount
        // placeholders and differ only in their titles. Arguments go in the order title, sub-limit
        // hint, claimed hint, remaining hint.
        TpaSubLimit[] tpaSubLimits = {
                new TpaSubLimit(getString(R.string.thyroid_surgery_title),
                        getString(R.string.sub_limit_amount_hint),
                        getString(R.string.claimed_amount_hint),
                        getString(R.string.remaining_amount_hint)),
                new TpaSubLimit(getString(R.string.caesarean_section_title),
                        getString(R.string.sub_limit_amount_hint),
                        getString(R.string.claimed_amount_hint),
                        getString(R.string.remaining_amount_hint)),
                new TpaSubLimit(getString(R.string.gastric_bypass_title),
                        getString(R.string.sub_limit_amount_hint),
                        getString(R.string.claimed_amount_hint),
                        getString(R.string.remaining_amount_hint)),
                new TpaSubLimit(getString(R.string.liver_resection_title),
                        getString(R.string.sub_limit_amount_hint),
                        getString(R.string.claimed_amount_hint),
                        getString(R.string.remaining_amount_hint))};

        RecyclerView recyclerView = findViewById(R.id.sub_limits_recyclerView);
        // Items are display-only; selecting one does nothing
        TpaSubLimitsAdapter adapter = new TpaSubLimitsAdapter(tpaSubLimits, tpaSubLimit -> {

        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);
    }

    /**
     * Dispatches on view id, and ids not listed fall through the switch and do nothing. Back calls
     * onBackPressed, and help opens customer care through CommonFunctions with false as its second
     * argument.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;
        }
    }
}
