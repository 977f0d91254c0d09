/*
 * Lists subscriptions from B2cSubsRepository and lets the user cancel one. fetchData shows a
 * progress indicator and loads the list. It then switches between the list and an empty message
 * and hands the list to the adapter. Tapping an item asks for confirmation; a confirmed cancel
 * shows the indicator again and, on success, calls fetchData to reload.
 */
package com.developer.odoc.newflow;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.SubscriptionStatusAdaptor;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.repositories.B2cSubsRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

public class SubscriptionsStatusActivity extends AppCompatActivity implements SubscriptionStatusAdaptor.OnItemClicked {

    private RecyclerView recyclerView;
    private TextView noRequests;
    private ImageButton backBtn;
    private SubscriptionStatusAdaptor subscriptionStatusAdaptor;
    /**
     * Starts empty for the adapter and is replaced by whatever list each fetch returns.
     */
    private List<Subscription> dataset = new ArrayList<>();

    private String TAG = "SubscriptionsStatusActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_status);
        recyclerView = findViewById(R.id.rv_requests);
        noRequests = findViewById(R.id.tv_no_requests_message);
        backBtn = findViewById(R.id.ib_back);
        // The back button goes through onBackPressed, the same path as the system back action.
        backBtn.setOnClickListener((v) -> onBackPressed());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        subscriptionStatusAdaptor = new SubscriptionStatusAdaptor(this, dataset);
        recyclerView.setAdapter(subscriptionStatusAdaptor);

        fetchData();

        subscriptionStatusAdaptor.setOnClick(this);
    }

    private void fetchData() {

        // Each of the three callbacks below removes this indicator.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        B2cSubsRepository.getInstance().getSubscriptionsStatus(new Repository.Callback<List<Subscription>>() {
            @Override
            public void onSuccess(List<Subscription> dataset) {
                try {
                    // The returned list replaces the field rather than being copied into it; an
                    // empty list hides the list and shows the no-requests message.
                    SubscriptionsStatusActivity.this.dataset = dataset;
                    if (SubscriptionsStatusActivity.this.dataset.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noRequests.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noRequests.setVisibility(View.VISIBLE);
                    }
                    subscriptionStatusAdaptor.setDataset(SubscriptionsStatusActivity.this.dataset);
                } catch (Exception e) {
                    // An exception while updating views is only logged; the indicator is still
                    // removed after the try block.
                    Log.error(TAG, "Exception", e);
                }
                CommonFunctions.destroyProgressBar();
            }

            @Override
            public void onFail(String message) {
                CommonFunctions.destroyProgressBar();
                Log.warning(TAG, message);
                Toast.makeText(SubscriptionsStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                Log.warning(TAG, "Error on getting subscription status", e);
                Toast.makeText(SubscriptionsStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(Subscription subscription) {

        // The title embeds the package title followed by the localized word for subscription. Yes
        // dismisses the dialog and sends the cancel request; No only dismisses.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ask_to_cancel_subscription, subscription.b2cPackage.title + " " + getString(R.string.subscription)))
                .setPositiveButton(R.string.yes, (dialog, _which) -> {
                    dialog.dismiss();
                    // On success this indicator is left to fetchData's callbacks; the failure
                    // handlers remove it directly.
                    CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
                    B2cSubsRepository.getInstance().cancelSubscription(subscription.id, new Repository.Callback<Subscription>() {
                        @Override
                        public void onSuccess(Subscription subscription) {
                            Log.info(TAG, subscription.toString());
                            // The list is reloaded from the server rather than edited locally, so
                            // the cancelled entry shows its new state.
                            fetchData();
                        }

                        @Override
                        public void onFail(String message) {
                            CommonFunctions.destroyProgressBar();
                            Log.warning(TAG, message);
                            Toast.makeText(SubscriptionsStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception e) {
                            CommonFunctions.destroyProgressBar();
                            // Logs the wrapped cause's message when there is one, otherwise the
                            // exception's own message.
                            Log.warning(TAG, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                            Toast.makeText(SubscriptionsStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .setNeutralButton(R.string.no, (di, i) -> {
                    di.dismiss();
                })
                .show();
    }
}
