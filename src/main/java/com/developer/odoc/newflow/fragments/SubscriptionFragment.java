/*
 * Lets the user choose a subscription package, or no subscription, before a booking goes ahead,
 * and then reports the choice to the host activity. newInstance packs the doctor id, appointment,
 * session and package list into the arguments. onCreate unpacks them and puts a synthetic "no
 * subscription" entry at the front, priced from the session quote. onCreateView sets up the
 * toolbar, subtitle and list, and enables Confirm once the adapter reports a selection. onConfirm
 * either passes a null subscription straight on, or creates one through B2cSubsRepository and
 * passes the result to the listener that onAttach requires of the host.
 */
package com.developer.odoc.newflow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.SubsAdapter;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.model.subs.SubscriptionPackage;
import com.developer.odoc.newflow.repositories.B2cSubsRepository;
import com.developer.odoc.newflow.repositories.Repository;

import java.util.ArrayList;

public class SubscriptionFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; the appointment, session and package list
     * travel as Parcelables.
     */
    private static final String DOCTOR_ID = "doctorId";
    private static final String PARCELABLE_APPOINTMENT = "appointment";
    private static final String PARCELABLE_SESSION = "session";
    private static final String PARCELABLE_SUBSCRIPTION = "subscription";

    private int doctorId;
    /**
     * Working list shown by the adapter. Index 0 is the "no subscription" entry whenever onCreate
     * added one, and onConfirm relies on that position.
     */
    private ArrayList<SubscriptionPackage> packages;
    private AppointmentInterface appointment;
    private SessionInterface session;
    /**
     * The host activity, cast in onAttach; it receives the final choice through
     * onSubscriptionSelected.
     */
    private SelectAppointmentFragment.OnSelectAppointmentActionListener mCallback;
    private SubsAdapter adapter;

    private RecyclerView rvSubs;
    private TextView tvSubtitle;
    private EditText etEmail;
    private Button btnConfirm;

    public SubscriptionFragment() {}

    public static SubscriptionFragment newInstance(int doctorId, AppointmentInterface appointment, SessionInterface session, ArrayList<SubscriptionPackage> packages) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putInt(DOCTOR_ID, doctorId);
        args.putParcelable(PARCELABLE_APPOINTMENT, appointment);
        args.putParcelable(PARCELABLE_SESSION, session);
        args.putParcelableArrayList(PARCELABLE_SUBSCRIPTION, packages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            doctorId = getArguments().getInt(DOCTOR_ID);
            appointment = getArguments().getParcelable(PARCELABLE_APPOINTMENT);
            session = getArguments().getParcelable(PARCELABLE_SESSION);
            packages = getArguments().getParcelableArrayList(PARCELABLE_SUBSCRIPTION);
            // Works on a new list, so the entry inserted below goes into this copy rather than
            // into the list object returned from the arguments.
            if (packages != null) packages = new ArrayList<>(packages);
            //Add option for no subscription
            if(packages != null &&  packages.size() > 0 && session != null && session.quote != null) {
                // Added only when there is at least one real package and the session has a quote.
                // For example, packages [Gold, Silver] become [none, Gold, Silver], and the new
                // first entry carries the quote summary value.
                packages.add(0, new SubscriptionPackage(-1, getString(R.string.subscription_item_title_no_subscription),
                        getString(R.string.subscription_item_summary_no_subscription), null,
                        session.quote.renderItems.summary.value, 0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        adapter = new SubsAdapter(packages);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_subscription, container, false);
        // The toolbar is installed as the action bar with up navigation and an empty title, so the
        // host has to be an AppCompatActivity.
        Toolbar myToolbar = root.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(myToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        getActivity().setTitle("");
        rvSubs = root.findViewById(R.id.rv_subscriptions);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        etEmail = root.findViewById(R.id.et_email);
        btnConfirm = root.findViewById(R.id.btn_confirm);
        // With more than two entries, meaning "none" plus at least two packages, a generic
        // membership subtitle is shown. Otherwise the subtitle names the entry at index 1; for
        // [none, Gold] that is Gold. This branch needs at least two entries.
        if(packages.size() > 2) {
            tvSubtitle.setText(getString(R.string.subscription_screen_subtitle, getString(R.string.odoc_membership)));
        } else {
            tvSubtitle.setText(getString(R.string.subscription_screen_subtitle, getString(R.string.subscription_title, packages.get(1).getTitle())));
        }
        btnConfirm.setOnClickListener(this::onConfirm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        rvSubs.setLayoutManager(layoutManager);
        rvSubs.setAdapter(adapter);
        // A negative position means nothing is selected, which keeps Confirm disabled; onConfirm
        // relies on this when it unboxes the value.
        adapter.getSelectedPosition().observe(getViewLifecycleOwner(), selectedPosition -> {
            btnConfirm.setEnabled(selectedPosition >= 0);
        });
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked at attach time, so a missing listener fails immediately with
        // ClassCastException rather than later on confirm.
        if (context instanceof SelectAppointmentFragment.OnSelectAppointmentActionListener) {
            mCallback = (SelectAppointmentFragment.OnSelectAppointmentActionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnDoctorProfileActionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onConfirm(View view) {
        // Unboxes the adapter's current selection; Confirm is only enabled after a non-negative
        // value has been observed.
        int selectedPosition = adapter.getSelectedPosition().getValue();
        // Position 0 is the prepended "no subscription" entry. It is forwarded with a null
        // subscription, and the email field is not checked.
        if(selectedPosition == 0) {
            mCallback.onSubscriptionSelected(doctorId, appointment, session, null);
            return;
        }
        // Email is optional: a blank field passes, but non-blank text must match
        // Patterns.EMAIL_ADDRESS. A bad address stops the flow before any request is made.
        if(!TextUtils.isEmpty(etEmail.getText()) && !Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
            Toast.makeText(getContext(), R.string.subscription_error_email_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        if(selectedPosition > 0) {
            // Disabled while the request is in flight so a second tap cannot start a duplicate
            // create; only the error and fail paths turn it back on.
            btnConfirm.setEnabled(false);
            String email = etEmail.getText().toString();
            // A blank field is sent as null rather than as an empty string.
            if(email.isEmpty()) email = null;
            B2cSubsRepository.getInstance().createSubscription(packages.get(selectedPosition).id, email, new Repository.Callback<Subscription>() {
                @Override
                public void onSuccess(Subscription response) {
                    // On success the created subscription goes to the host, and the button stays
                    // disabled.
                    mCallback.onSubscriptionSelected(doctorId, appointment, session, response);
                }

                @Override
                public void onError(Exception exception) {
                    // getContext is null once the fragment is detached, so the toast and the
                    // button reset are skipped for a late response.
                    if (getContext() == null) return;
                    Toast.makeText(getContext(), R.string.error_defaultMessage, Toast.LENGTH_LONG).show();
                    btnConfirm.setEnabled(true);
                }

                @Override
                public void onFail(String message) {
                    if (getContext() == null) return;
                    Toast.makeText(getContext(), R.string.error_defaultMessage, Toast.LENGTH_LONG).show();
                    btnConfirm.setEnabled(true);
                }
            });

        }
    }

}
