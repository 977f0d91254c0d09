/*
 * Shows an intro screen before adding a Stripe card and relays the outcome to its caller. The ok
 * button, bound through ButterKnife, opens AddCardStripe for a result with request code 7.
 * onActivityResult then returns RESULT_OK with StatusId 2 after a successful add, or
 * RESULT_CANCELED and closes on any non-OK result. Back returns RESULT_CANCELED with StatusId 1.
 */
package com.developer.odoc.payment.stripe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;

import life.odoc.logger.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddCardTutorialActivity extends ODocUIActivity {

    private static final String TAG = "AddCardTutorialActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.AddCardTutorialActivity_mode;
        setContentView(R.layout.activity_add_card_tutorial);
        initComponents();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets that library apply its configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    private void initComponents() {
        try {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Binding must run for the ok button to respond; it sits after the action bar calls in
            // the same try, so an exception from them leaves the button unbound.
            ButterKnife.bind(this);
        } catch (Exception e) {
            Log.debug(TAG, "Failed to init", e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("StatusId", 1);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }


    @OnClick(R.id.iv_ok)
    public void gotoAddPayment() {
        try {
            if (CommonFunctions.isInternetAvailable(this)) {
                Intent mIntent = new Intent(this, AddCardStripe.class);
                // from 2 identifies this screen to AddCardStripe, and request code 7 is the one
                // onActivityResult waits for.
                mIntent.putExtra(Constants.frorm, 2);
                startActivityForResult(mIntent, 7);
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to add payment", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any other result cancels and closes this screen too. An OK result
            // with a different request code, or with no connection, leaves it open.
            if (resultCode == RESULT_OK) {
                if (requestCode == 7 && CommonFunctions.isInternetAvailable(this)) {
                    Intent mIntent = new Intent();
                    // StatusId 2 marks a card added, as opposed to the 1 sent when the user backs
                    // out.
                    mIntent.putExtra("StatusId", 2);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
