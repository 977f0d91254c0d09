/*
 * Shows the user's medicine delivery requests in a list that is fetched from the server once, when
 * the screen is created. onCreate wires the back button and a RecyclerView whose adapter starts on
 * an empty list, opens a progress bar and then calls fetchData. fetchData gets an access token,
 * refreshing it first when the stored value equals Constants.updateToken, and then requests the
 * requests endpoint. The parsed array replaces the dataset, chooses between the list and a "no
 * requests" message, and is handed to the adapter. The result and failure callbacks shown here
 * close the progress bar that onCreate opened.
 */
package com.developer.odoc.medicineDelivery;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.DeliveryStatusAdaptor;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import life.odoc.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryStatusActivity extends AppCompatActivity {
    private RecyclerView rvRequests;
    private DeliveryStatusAdaptor mAdapter;
    /**
     * Starts empty so the adapter has a list before any data arrives. fetchData later points this
     * field at a new list, so the adapter only sees that list through setDataset.
     */
    private List<MedicineDeliveryRequest> dataset = new ArrayList<>();
    private ImageButton ibBack;
    private String TAG = "DeliveryStatusActivity";
    private TextView noRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_status);


        rvRequests = findViewById(R.id.rv_requests);
        noRequests = findViewById(R.id.tv_no_requests_message);

        ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener((view -> onBackPressed()));

        // Item changes will not resize the RecyclerView itself, so it can skip re-measuring when
        // the adapter updates.
        rvRequests.setHasFixedSize(true);
        rvRequests.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeliveryStatusAdaptor(this, dataset);
        rvRequests.setAdapter(mAdapter);

        // Opened before fetchData starts so the whole network wait is covered. Nothing in onCreate
        // closes it; fetchData's callbacks do.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        fetchData();
    }


    /**
     * Runs asynchronously through nested callbacks: token lookup, an optional token refresh, then
     * the GET of the requests list. The UI is only touched inside those callbacks.
     */
    private void fetchData() {

        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                // A token equal to Constants.updateToken means a refresh is needed. The refreshed
                // token (result1) is then used for the request in place of this value.
                if (accessToken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String result1) {
                            try {


                                String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS;


                                // Same request and handling as the else branch below, only with
                                // the refreshed token. The response handling is duplicated, so any
                                // change must be made in both places.
                                new WebService(result1, url, new JSONObject(), DeliveryStatusActivity.this).getData(0, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject result) {
                                        Log.debug("Response", result.toString());
                                        try {
                                            String data = result.getJSONArray("data").toString();
                                            // Gson turns the "data" array into
                                            // MedicineDeliveryRequest objects. Arrays.asList
                                            // returns a fixed-size list backed by that array, so
                                            // adding to or removing from dataset later throws
                                            // UnsupportedOperationException.
                                            List<MedicineDeliveryRequest> requestList = Arrays.asList(CustomGson.gson.fromJson(data, MedicineDeliveryRequest[].class));

                                            dataset = requestList;

                                            // Example: a response of {"data": []} gives a list of
                                            // size 0, so the list is hidden and the "no requests"
                                            // message is shown.
                                            if (dataset.size() > 0) {
                                                rvRequests.setVisibility(View.VISIBLE);
                                                noRequests.setVisibility(View.GONE);
                                            } else {
                                                rvRequests.setVisibility(View.GONE);
                                                noRequests.setVisibility(View.VISIBLE);
                                            }

                                            mAdapter.setDataset(dataset);
                                        } catch (JSONException e) {
                                            Log.error(TAG, "Exception", e);
                                        }
                                        CommonFunctions.destroyProgressBar();
                                    }

                                    @Override
                                    public void OnFail(String error) {
                                        CommonFunctions.destroyProgressBar();
                                        Log.warning(TAG, error);
                                        Toast.makeText(DeliveryStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                    }

                                });

                            } catch (Exception e) {
                                Log.error(TAG, "Exception", e);
                                CommonFunctions.destroyProgressBar();
                                Toast.makeText(DeliveryStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    try {
                        String url = ODocConfig.MEDICINE_DELIVERY_URL() + ODocConfig.REQUESTS;

                        new WebService(accessToken, url, new JSONObject(), DeliveryStatusActivity.this).getData(0, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject result) {
                                Log.debug("Response", result.toString());
                                try {
                                    String data = result.getJSONArray("data").toString();
                                    List<MedicineDeliveryRequest> requestList = Arrays.asList(CustomGson.gson.fromJson(data, MedicineDeliveryRequest[].class));

                                    dataset = requestList;

                                    if (dataset.size() > 0) {
                                        rvRequests.setVisibility(View.VISIBLE);
                                        noRequests.setVisibility(View.GONE);
                                    } else {
                                        rvRequests.setVisibility(View.GONE);
                                        noRequests.setVisibility(View.VISIBLE);
                                    }

                                    mAdapter.setDataset(dataset);
                                } catch (JSONException e) {
                                    Log.error(TAG, "Exception", e);
                                }

                                CommonFunctions.destroyProgressBar();
                            }

                            @Override
                            public void OnFail(String error) {
                                CommonFunctions.destroyProgressBar();
                                Log.warning(TAG, error);
                                Toast.makeText(DeliveryStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {
                        Log.error(TAG, "Exception", e);
                        CommonFunctions.destroyProgressBar();
                        Toast.makeText(DeliveryStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Failures to get a token are logged, close the progress bar and show a message.
            @Override
            public void onFail(String result) {
                Log.debug(TAG, result);
                CommonFunctions.destroyProgressBar();
                Toast.makeText(DeliveryStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }

            // Exceptions from the token lookup get the same handling as failures: log, close the
            // progress bar and show the server-error toast.
            @Override
            public void onError(Exception ex) {
                Log.debug(TAG, ex.toString());
                CommonFunctions.destroyProgressBar();
                Toast.makeText(DeliveryStatusActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });


    }
}
