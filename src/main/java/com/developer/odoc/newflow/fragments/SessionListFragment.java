/*
 * Shows a pull-to-refresh vertical list of sessions for one platform, using a BookingViewModel
 * that is shared with the host activity. newInstance stores the platform in the arguments, and
 * onCreate reads it back. onCreateView asks the view model for that platform's session LiveData,
 * builds the adapter, copies the view model's selected session into the adapter, wires up the
 * views and then starts observing. Each emitted resource sets the refresh spinner and replaces the
 * list. A pull-to-refresh only asks the view model to load again; the list changes only when the
 * observed LiveData emits.
 */
package com.developer.odoc.newflow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.odoc.R;
import com.developer.odoc.newflow.BookingViewModel;
import com.developer.odoc.newflow.adapter.SessionAdapter;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.repositories.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SessionListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SessionListFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read by onCreate, so both must use this same constant.
     */
    private static final String PLATFORM = "platform";

    private String platform;
    private String consultantId;
    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity gets
     * the same instance and shares its session selection.
     */
    private BookingViewModel viewModel;
    /**
     * Fetched once per view creation in onCreateView; renderData attaches the observer that turns
     * its emissions into screen state.
     */
    private MutableLiveData<Repository.Resource<List<SessionInterface>>> sessionLiveData;
    private SessionAdapter adapter;
    private RecyclerView rvSessions;
    private SwipeRefreshLayout srlContainer;
    private Group grError;


    public SessionListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SessionListFragment.
     */
    public static SessionListFragment newInstance(String platform) {
        // The platform goes into the arguments Bundle rather than a field, so it is still
        // available when the framework recreates the fragment through the empty constructor.
        SessionListFragment fragment = new SessionListFragment();
        Bundle args = new Bundle();
        args.putString(PLATFORM, platform);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments were set, so this
        // fragment has to be created through newInstance.
        platform = requireArguments().getString(PLATFORM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewModel = new ViewModelProvider(requireActivity()).get(BookingViewModel.class);
        sessionLiveData = viewModel.getSessions(platform);
        adapter = new SessionAdapter(new ArrayList<SessionInterface>(), viewModel);
        // The observer is bound to the view lifecycle, so it is removed with the view. A null
        // selection is ignored, which means clearing the selection in the view model leaves the
        // adapter's highlight as it was.
        viewModel.getSelectedSession().observe(getViewLifecycleOwner(), new Observer<SessionInterface>() {
            @Override
            public void onChanged(SessionInterface session) {
                if (session != null) {
                    adapter.selectSession(session);
                }
            }
        });

        View root = inflater.inflate(R.layout.fragment_select_session, container, false);
        grError = root.findViewById(R.id.gr_error);
        rvSessions = root.findViewById(R.id.rv_subscriptions);
        srlContainer = root.findViewById(R.id.srl_container);
        // A pull gesture only triggers a reload; the spinner is switched off by the next emitted
        // resource whose isUpdating is false.
        srlContainer.setOnRefreshListener(this::reloadData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        rvSessions.setLayoutManager(layoutManager);
        rvSessions.setAdapter(adapter);
        // Must run last: the observer uses adapter, srlContainer and grError, and any value
        // already held by the LiveData is delivered as soon as the view lifecycle is started.
        renderData();
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void reloadData() {
        // Does not touch the views itself; the outcome reaches the screen only through
        // sessionLiveData's observer.
        viewModel.loadSessions(platform);
    }

    public void renderData() {
        sessionLiveData.observe(getViewLifecycleOwner(), new Observer<Repository.Resource<List<SessionInterface>>>() {
            @Override
            public void onChanged(Repository.Resource<List<SessionInterface>> loadedResource) {
                if (loadedResource != null) {
                    // The spinner follows isUpdating, and the list is still replaced during an
                    // update, so cached data can show while a refresh is running.
                    srlContainer.setRefreshing(loadedResource.isUpdating);
                    // setDataset calls isEmpty on this list, so every non-null resource has to
                    // carry non-null data.
                    setDataset(loadedResource.data);
                }
            }
        });
    }

    protected void setDataset(List<SessionInterface> sessionList) {
        // An empty list shows the error group. INVISIBLE keeps the group's layout space, so the
        // layout does not shift when data arrives.
        grError.setVisibility(sessionList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        adapter.setDataset(sessionList);
    }
}
