/*
 * Shows a fixed list of ten FAQ question-and-answer pairs taken from Constants, with no network
 * call. onCreate fills tpaFaqArrayList in order from entry 01 to entry 10 and binds it through
 * TpaFaqAdapter to a vertical RecyclerView. onClick handles the back button and opens customer
 * care for the help link.
 */
package com.developer.odoc.tpa.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.TpaFaqAdapter;
import com.developer.odoc.newflow.model.TpaFaq;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

public class TpaFAQActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButtonLayout;
    private TextView help;
    private TpaFaqAdapter tpaFaqAdapter = null;
    private RecyclerView tpaFaqRecyclerView;
    /**
     * Backing list for the adapter, filled once in onCreate from string constants.
     */
    private List<TpaFaq> tpaFaqArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_faq);

        backButtonLayout=findViewById(R.id.btn_back);
        help=findViewById(R.id.help);
        tpaFaqRecyclerView=findViewById(R.id.tpa_faq_recyclerView);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        // Fixed size is allowed because the RecyclerView's own bounds do not depend on how many
        // FAQ rows it holds.
        tpaFaqRecyclerView.setHasFixedSize(true);
        tpaFaqRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Clearing first ensures the list holds exactly the ten entries below in their listed
        // order.
        tpaFaqArrayList.clear();

        // Each TpaFaq pairs a question constant with its matching description constant; the
        // display order follows the order of these add calls.
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_01,Constants.TPA_FAQ_01_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_02,Constants.TPA_FAQ_02_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_03,Constants.TPA_FAQ_03_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_04,Constants.TPA_FAQ_04_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_05,Constants.TPA_FAQ_05_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_06,Constants.TPA_FAQ_06_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_07,Constants.TPA_FAQ_07_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_08,Constants.TPA_FAQ_08_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_09,Constants.TPA_FAQ_09_DESCRIPTION));
        tpaFaqArrayList.add(new TpaFaq(Constants.TPA_FAQ_10,Constants.TPA_FAQ_10_DESCRIPTION));

        // The adapter is built only after all ten entries are added, so it receives the complete
        // list.
        tpaFaqAdapter = new TpaFaqAdapter(tpaFaqArrayList);
        tpaFaqRecyclerView.setAdapter(tpaFaqAdapter);
        tpaFaqAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through with no action.
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.help:
                // Opens customer care with the flag set to false, the same call the claim list
                // screen makes for its help link.
                CommonFunctions.customerCare(this, false);
                break;
        }
    }
}
