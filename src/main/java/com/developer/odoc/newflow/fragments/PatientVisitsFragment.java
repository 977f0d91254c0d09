/*
 * Shows the logged-in patient's consultations, loaded through RoomRepository. Visibility, resume,
 * pull and a push listener kept with FCMMessagingService all end in downloadConsultations. That
 * method refills the shared list and redraws the adapter on success, or shows a toast on failure.
 * A tap reaches openChat through RecyclerTouchListener with the row's position.
 */
package com.developer.odoc.newflow.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.Visits.ODocUIFragment;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.chatkit.models.RoomConsultation;
import com.developer.odoc.newflow.adapter.NewConsultationAdaptor;
import com.developer.odoc.newflow.adapter.RecyclerTouchListener;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.services.FCMMessagingService;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bookings tab: the user's consultations with their status and unread messages. A tap opens
 * the consultation's chat. The list reloads when the tab is shown or resumed, on pull and when an
 * unread count changes.
 */
public class PatientVisitsFragment extends ODocUIFragment {

    /**
     * The adapter holds this same list, so it is refilled in place.
     */
    private final List<RoomConsultation> consultations = new ArrayList<>();
    private final RoomRepository roomRepository = RoomRepository.getInstance();
    /**
     * This field and the two views below are set in onCreateView.
     */
    private NewConsultationAdaptor mAdapter;
    private SwipeRefreshLayout srlContainer;
    private TextView tvEmpty;

    public PatientVisitsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_visits, container, false);
        mode = ModesFrag.VisitsFragment_Mode;
        RecyclerView recyclerView = view.findViewById(R.id.rv_consultations);
        srlContainer = view.findViewById(R.id.srl_container);
        tvEmpty = view.findViewById(R.id.tv_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new NewConsultationAdaptor(getActivity(), consultations);
        recyclerView.setAdapter(mAdapter);
        // The reported position indexes consultations, since that is the list the adapter shows.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                openChat(consultations.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // A pull reloads through the same path as the other triggers.
        srlContainer.setOnRefreshListener(this::downloadConsultations);
        // Messages delivered by push change the unread counts; the service calls from its own
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Set for each new view and cleared in onDestroyView. The getView check drops a post
        // queued before the view went but run after.
        FCMMessagingService.unreadCountListener(jsonObject -> mainHandler.post(() -> {
            if (getView() != null) {
                downloadConsultations();
            }
        }));
        return view;
    }

    /**
     * Loads while the tab is shown: the pager keeps every tab resumed from the start, before the
     * configuration has given the chat token, and marks the shown tab visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume, onResume does the load itself, so each showing loads once.
        if (isVisibleToUser && isResumed()) {
            downloadConsultations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The other tabs the pager keeps resumed do not load here.
        if (getUserVisibleHint()) {
            downloadConsultations();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the push listener, so a push after the view is gone reaches nothing of this
        // fragment.
        FCMMessagingService.unreadCountListener(null);
    }

    private void downloadConsultations() {
        PatientCreateResponse patient = CommonFunctions.getPatientDetail(getActivity());
        // With no stored patient or no network, the spinner stops and the rows stay as they were.
        if (patient == null || !CommonFunctions.isNetworkAvailable(getActivity())) {
            srlContainer.setRefreshing(false);
            return;
        }
        srlContainer.setRefreshing(true);
        roomRepository.getConsultations(patient.getUser().getId(), new Repository.Callback<List<RoomConsultation>>() {
            @Override
            public void onSuccess(List<RoomConsultation> result) {
                // The answer may come after the view is gone; the list is then left untouched and
                // the next view reloads in onResume.
                if (getView() == null) {
                    return;
                }
                consultations.clear();
                consultations.addAll(result);
                mAdapter.notifyDataSetChanged();
                // The empty text follows only a successful answer; a failure keeps the old rows
                // and the text as it was.
                tvEmpty.setVisibility(consultations.isEmpty() ? View.VISIBLE : View.GONE);
                srlContainer.setRefreshing(false);
            }

            @Override
            public void onFail(String message) {
                showError();
            }

            @Override
            public void onError(Exception e) {
                showError();
            }
        });
    }

    private void showError() {
        if (getView() == null) {
            return;
        }
        srlContainer.setRefreshing(false);
        Toast.makeText(getActivity(), R.string.error_bookingDefaultMessage, Toast.LENGTH_SHORT).show();
    }

    private void openChat(RoomConsultation consultation) {
        // Passes the consultation's fields in the order start takes them; the null and true are
        // the same for every row.
        HolderMessagesActivity.start(
                getActivity(),
                consultation.getGen1_id(),
                consultation.getDoctor_id(),
                null,
                true,
                consultation.getPatient_id(),
                consultation.getDoctor_id(),
                consultation.getRoom(),
                consultation.getId(),
                consultation.getStatus(),
                consultation.getCall_done(),
                consultation.getCan_cancel(),
                consultation.getPatient_name());
    }
}
