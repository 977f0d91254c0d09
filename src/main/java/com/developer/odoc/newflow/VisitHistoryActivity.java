/*
 * Shows the visit history with one doctor, whose id must arrive as an int extra, for the patient
 * id stored in preferences. It observes that patient's conversations LiveData and picks the first
 * conversation with the doctor. That conversation fills the toolbar title, a pluralised visit
 * count subtitle and the adapter. Tapping a visit opens ReminderActivity with that visit's
 * appointment and status ids.
 */
package com.developer.odoc.newflow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.UpcomingRecentDoctorVisitModel;
import com.developer.odoc.R;
import com.developer.odoc.Visits.ReminderActivity;
import com.developer.odoc.newflow.adapter.VisitsHistoryAdapter;
import com.developer.odoc.newflow.model.Conversation;
import com.developer.odoc.newflow.repositories.ConversationsRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;

import java.util.List;

public class VisitHistoryActivity extends AppCompatActivity {
    /**
     * Intent extra key for the doctor id; callers must put a non-negative int under it, or
     * creation throws.
     */
    public static final String INT_EXTRA_DOCTORID = "INT_EXTRA_DOCTORID";

    @BindView(R.id.rv_vists) RecyclerView rvVisits;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private VisitsHistoryAdapter adapter;

    private int doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_history);
        // Binds the annotated fields; rvVisits and toolbar are null until this runs, so it has to
        // come before any use of them.
        ButterKnife.bind(this);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_black);
        toolbar.setNavigationOnClickListener(this::onBack);

        // Read the Doctor ID
        doctorId = getIntent().getIntExtra(INT_EXTRA_DOCTORID, -1);

        // If doctor ID is not passed
        if (doctorId < 0) throw new RuntimeException("Invalid doctor id " + doctorId);

        // Initialize the adapter
        adapter = new VisitsHistoryAdapter(this::visitSelected);
        // The adapter calls visitSelected with the tapped visit.
        rvVisits.setAdapter(adapter);
        rvVisits.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        rvVisits.addItemDecoration(itemDecoration);

        // No request is made when the stored patient id is missing or not positive, and the list
        // then stays empty.
        int id = CommonFunctions.getPreference(this, "CurrentPatientId",
                -1);
        // Observing with this activity as owner ties updates to its lifecycle, so none arrive
        // after it is destroyed.
        if (id > 0) ConversationsRepository.getInstance()
                .getConversations(id)
                .observe(this, this::onVisitData);
    }

    private void onVisitData(Repository.Resource<List<Conversation>> listResource) {
        // Do nothing if there is no result
        if (listResource.data == null) return;

        // Iterate for our doctor
        for (Conversation conv : listResource.data) {

            // If not our doctor?
            if (conv.getDoctorId() != doctorId) continue;

            // Only the first conversation with the doctor is used; the loop breaks after filling
            // the views from it.
            String name = conv.getDoctorName();
            int count = 0;

            // A null visit list counts as zero. With three visits, count 3 picks the plural form
            // for 3 and is also the value formatted into it.
            if (conv.getDoctorVisits() != null) count = conv.getDoctorVisits().size();

            toolbar.setTitle(name);
            Resources res = getResources();
            toolbar.setSubtitle(res.getQuantityString(R.plurals.visit_history_activity_visit_label
                    , count, count));
            // The visit list, null included, goes to the adapter as is, followed by a full redraw.
            adapter.setDoctorVisits(conv.getDoctorVisits());
            adapter.notifyDataSetChanged();
            break;
        }
    }

    private void visitSelected(UpcomingRecentDoctorVisitModel.RecentDoctorVisit doctorVisit) {
        Intent intent = new Intent(this, ReminderActivity.class);
        intent.putExtra("AppointmentId", doctorVisit.AppointmentId);
        intent.putExtra("PatientStatusId", doctorVisit.PatientStatusId);
        // The patient id is read from preferences again when the visit is tapped, and is -1 if it
        // is absent.
        intent.putExtra("PatientId", CommonFunctions.getPreference(this, "CurrentPatientId", -1));
        startActivity(intent);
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

    private void onBack(View view) {
        // Runs the superclass back handling directly.
        super.onBackPressed();
    }

}
