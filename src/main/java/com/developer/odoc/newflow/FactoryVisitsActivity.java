/*
 * Shows one member's consultations in a swipe-to-refresh list; the member id and display name
 * arrive as intent extras. Consultations are fetched through RoomRepository using that member id
 * and the stored user's id. The results replace the contents of the list the adapter holds, and
 * the adapter is then notified; this happens on creation, on each resume and on a pull to refresh.
 * The adapter calls back into openPrescription and openChatThread when a row's actions are used,
 * which opens a PDF viewer or the chat screen for that consultation.
 */
package com.developer.odoc.newflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.chatkit.models.RoomConsultation;
import com.developer.odoc.newflow.adapter.FactoryConsultationsAdaptor;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.FileManager;

public class FactoryVisitsActivity extends AppCompatActivity
        implements FactoryConsultationsAdaptor.OnShareClickedListener {
    private static final String TAG = "FactoryVisitsActivity";
    /**
     * Created here and handed to the adapter by reference; downloadAllBookings clears and refills
     * this same instance rather than replacing it, so the adapter always sees the current rows.
     */
    private List<RoomConsultation> bookingsDataSet = new ArrayList<>();
    private LinearLayout goBack;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FactoryConsultationsAdaptor mAdapter;
    private SwipeRefreshLayout srlContainer;
    private Set<String> set = new LinkedHashSet<>();
    private TextView headerName;
    private String passCustomer;
    /**
     * Member whose consultations are listed, passed as the first argument to
     * getConsultationsByMemberId; null when the extra is absent.
     */
    private String passId;
    private Boolean isSubPatient;
    private RoomRepository roomRepository = RoomRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_visits);
        headerName = findViewById(R.id.customerName);
        goBack = findViewById(R.id.activity_factory_visits_back_btn);
        recyclerView = findViewById(R.id.activity_factory_visits_recycler_view);
        srlContainer = findViewById(R.id.activity_factory_visits_srl_container);
        // A pull goes through refreshContent, which checks connectivity before any fetch is
        // started.
        srlContainer.setOnRefreshListener(this::refreshContent);

        Intent in = getIntent();
        // A missing flag defaults to false; missing string extras leave passId and passCustomer
        // null.
        isSubPatient = in.getBooleanExtra("isSubPatient", false);
        passId = in.getStringExtra("passId");
        passCustomer = in.getStringExtra("CustomerName");

        goBack.setOnClickListener((v ->
        {
            finish();
        }));

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new FactoryConsultationsAdaptor(this, bookingsDataSet);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The activity itself receives the adapter's prescription and chat callbacks, handled by
        // openPrescription and openChatThread below.
        mAdapter.setOnShareClickedListener(this);

        recyclerView.setAdapter(mAdapter);

        downloadAllBookings();

        headerName.setText(passCustomer);
    }

    /**
     * When offline, the spinner started by the swipe gesture is stopped at once; otherwise it
     * stays on until one of the fetch callbacks turns it off.
     */
    private void refreshContent() {
        if (CommonFunctions.isInternetAvailable(this)) {
            srlContainer.setRefreshing(true);
            downloadAllBookings();
        } else {
            srlContainer.setRefreshing(false);
        }
    }

    private void downloadAllBookings() {
        // Nothing is requested when no stored patient detail exists or the network check fails, so
        // the list keeps whatever rows it already had.
        PatientCreateResponse response = CommonFunctions.getPatientDetail(this);
        if (response != null && CommonFunctions.isNetworkAvailable(this)) {
            roomRepository.getConsultationsByMemberId(passId, response.getUser().getId(),
                    new Repository.Callback<List<RoomConsultation>>() {
                        @Override
                        public void onSuccess(List<RoomConsultation> dataSet) {
                            // Clearing and then adding keeps the list object the adapter was
                            // constructed with; assigning a new list would leave the adapter
                            // showing the old one.
                            bookingsDataSet.clear();
                            bookingsDataSet.addAll(dataSet);
                            mAdapter.notifyDataSetChanged();
                            // Each of the three outcomes ends by stopping the refresh spinner.
                            if (srlContainer != null) srlContainer.setRefreshing(false);
                        }

                        @Override
                        public void onFail(String message) {
                            Toast.makeText(FactoryVisitsActivity.this,
                                    getResources().getString(R.string.error_bookingDefaultMessage), Toast.LENGTH_SHORT).show();
                            if (srlContainer != null) srlContainer.setRefreshing(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(FactoryVisitsActivity.this,
                                    getResources().getString(R.string.error_bookingDefaultMessage), Toast.LENGTH_SHORT).show();
                            if (srlContainer != null) srlContainer.setRefreshing(false);
                        }
                    });


        }

    }

    /**
     * Wrap the base context to change the language resources
     *
     * @param base base context to be wrapped
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageHelper.updateLocale(base));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void openPrescription(Uri uri) {
        Intent intent = new Intent();
        intent.setDataAndType(uri, "application/pdf");
        intent.setAction(Intent.ACTION_VIEW);
        // The wait toast comes before the viewer check, so it appears in both branches.
        Toast.makeText(this, getString(R.string.please_wait_toast_text), Toast.LENGTH_SHORT).show();
        // A result with no activities means nothing installed handles this PDF view intent, which
        // leads to the fallback dialog.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(Intent.createChooser(intent, "View prescription in"));
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_title)
                    .setMessage(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_message)
                    .setPositiveButton(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_label_yes, (di, i) -> {
                        Intent in = new Intent();
                        in.setData(Uri.parse("http://play.google.com/store/search?q=pdf&c=apps"));
                        in.setAction(Intent.ACTION_VIEW);
                        startActivity(in);
                        di.dismiss();
                    })
                    .setNegativeButton(R.string.patient_message_interaction_handler_no_pdf_readers_found_dialog_open_anyway_label, (di, i) -> {
                        // Starts a download of the same uri and closes the dialog without waiting
                        // for the listener.
                        FileManager.download(uri, this, new FileManager.DownloadListener() {
                            @Override
                            public void onComplete(Uri file) {
                            }

                            @Override
                            public void onFailed(String msg) {
                            }
                        });
                        di.dismiss();
                    })
                    .show();

        }

    }

    @Override
    public void openChatThread(RoomConsultation conversation) {
        HolderMessagesActivity.start(
                this,
                conversation.getGen1_id(),
                conversation.getDoctor_id(),
                null,
                true,
                conversation.getPatient_id(),
                conversation.getDoctor_id(),
                conversation.getRoom(),
                conversation.getId(),
                conversation.getStatus(),
                conversation.getCall_done(),
                conversation.getCan_cancel(),
                conversation.getPatient_name()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadAllBookings();
    }
}
