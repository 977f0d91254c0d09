/*
 * Shows a searchable, pull-to-refresh list of bookings fetched from the shared BookingRepository
 * each time the view is created, the fragment resumes or the user swipes down. The download
 * callback rebuilds two lists: the displayed one, which keeps only the first booking per patient
 * identity number, and a copy that the search listener passes to the adapter as the source to
 * filter. Tapping a row opens FactoryVisitsActivity with an id, a name and a sub-patient flag, and
 * patient bookings first save the patient id to shared preferences. The raw response is also kept
 * in a public static array.
 */
package com.developer.odoc.newflow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.odoc.R;
import com.developer.odoc.Visits.ODocUIFragment;
import com.developer.odoc.newflow.FactoryVisitsActivity;
import com.developer.odoc.newflow.adapter.BookingsAdaptor;
import com.developer.odoc.newflow.adapter.RecyclerTouchListener;
import com.developer.odoc.newflow.model.booking.Booking;
import com.developer.odoc.newflow.repositories.BookingRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FactoryVisitsFragment extends ODocUIFragment implements SearchView.OnQueryTextListener {

    SwipeRefreshLayout srlContainer;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BookingsAdaptor mAdapter;
    private SearchView editSearch;
    /**
     * Holds the identity numbers already taken during the current download. LinkedHashSet.add
     * returns false on a repeat, so bookings with numbers A, B, A yield two rows: the first A and
     * then B.
     */
    private Set<String> duplicateRemover = new LinkedHashSet<>();
    private BookingRepository repository;
    /**
     * This is the list instance the adapter was built with, so downloads clear and refill it in
     * place rather than replacing it.
     */
    private List<Booking> bookingsDataSet;
    /**
     * A copy of the deduplicated bookings, handed to mAdapter.filter on every query change as the
     * list to filter.
     */
    private ArrayList<Booking> bookingsCacheList;

    /**
     * Holds the last successful response before deduplication, including bookings with no patient
     * identity.
     */
    public static Booking[] bookingsCache;


    /**
     * The lists are created here, before onCreateView, so the adapter always receives a non-null
     * list.
     */
    public FactoryVisitsFragment() {
        bookingsDataSet = new ArrayList<>();
        bookingsCacheList = new ArrayList<>();
        repository = BookingRepository.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_factory_visits, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        editSearch = (SearchView) view.findViewById(R.id.search);
        srlContainer = (SwipeRefreshLayout) view.findViewById(R.id.fragment_factory_visits_srl_container);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new BookingsAdaptor(getActivity(), bookingsDataSet);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        editSearch.setOnQueryTextListener(this);
        editSearch.setQueryHint("Search employee name or ID"); // to set hint text to search field

        srlContainer.setOnRefreshListener(this::refreshContent);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The row position is used as an index into bookingsDataSet.
                Booking booking = bookingsDataSet.get(position);
                Intent intent = new Intent(getActivity(), FactoryVisitsActivity.class);
                // A booking whose patient has an identity number takes the patient branch;
                // otherwise a customer is used, and with neither the user only sees a toast.
                if (booking.getPatient() != null && booking.getPatient().getIdentityNumber() != null) {
                    // Stores the patient id under "id" in the private "oDocTemporyData"
                    // preferences; apply writes it asynchronously.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit();
                    editor.putString("id", booking.getPatient().getId());
                    editor.apply();
                    intent.putExtra("isSubPatient", true);
                    // passId is the identity number here and the customer's patient id in the
                    // other branch; isSubPatient tells the activity which kind it received.
                    intent.putExtra("passId", booking.getPatient().getIdentityNumber().getNumber());
                    intent.putExtra("CustomerName", booking.getPatient().getName());
                    startActivity(intent);
                } else if (booking.getCustomer() != null) {
                    intent.putExtra("isSubPatient", false);
                    intent.putExtra("passId", booking.getCustomer().getPatientId());
                    intent.putExtra("CustomerName", booking.getCustomer().getFirstName() + " " + booking.getCustomer().getLastName());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_bookings_msg), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // onResume also calls downloadAllBookings, so the first display of the fragment issues two
        // requests.
        downloadAllBookings();
        return view;
    }

    /**
     * Called on pull-to-refresh; with no internet the spinner is stopped at once and nothing is
     * fetched.
     */
    private void refreshContent() {
        if (CommonFunctions.isInternetAvailable(getActivity())) {
            srlContainer.setRefreshing(true);
            downloadAllBookings();
        } else srlContainer.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadAllBookings();
    }

    /**
     * A request is sent only when a network is available; each callback stops the refresh spinner.
     */
    private void downloadAllBookings() {
        if (CommonFunctions.isNetworkAvailable(getActivity())) {
            repository.getAllBooking(new Repository.Callback<Booking[]>() {
                @Override
                public void onSuccess(Booking[] bookings) {
                    bookingsCache = bookings;
                    // All three collections are cleared so that a repeat download does not append
                    // to the previous results.
                    bookingsDataSet.clear();
                    bookingsCacheList.clear();
                    duplicateRemover.clear();

                    // Bookings without a patient or identity number are left out of the displayed
                    // list.
                    for (Booking b : bookings) {
                        if (b.getPatient() != null && b.getPatient().getIdentityNumber() != null) {
                            if (duplicateRemover.add(b.getPatient().getIdentityNumber().getNumber())) {
                                bookingsDataSet.add(b);
                            }
                        }
                    }
                    bookingsCacheList.addAll(bookingsDataSet);
                    // The adapter is notified only after both lists have been rebuilt.
                    mAdapter.notifyDataSetChanged();
                    srlContainer.setRefreshing(false);
                }

                @Override
                public void onFail(String error) {
                    srlContainer.setRefreshing(false);
                    // getActivity is null once the fragment is detached, which a late callback can
                    // hit, so the toast is skipped.
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(),
                                getResources().getString(
                                        R.string.error_bookingDefaultMessage),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception e) {
                    srlContainer.setRefreshing(false);
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(),
                                getResources()
                                        .getString(
                                                R.string.error_bookingDefaultMessage),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // mAdapter is null until onCreateView has run.
        if (mAdapter != null) {
            recyclerView.setVisibility(View.VISIBLE);
            mAdapter.filter(newText,bookingsCacheList);
        } else
            Toast.makeText(getActivity(), getResources().getString(R.string.no_bookings_msg), Toast.LENGTH_SHORT).show();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already runs on every text change.
        return false;
    }
}
