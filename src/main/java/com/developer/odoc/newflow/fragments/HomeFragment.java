package com.developer.odoc.newflow.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.odoc.R;
import com.developer.odoc.Visits.ODocUIFragment;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.HomeViewModel;
import com.developer.odoc.newflow.adapter.CardAdapter;
import com.developer.odoc.newflow.adapter.CategoryAdapter;
import com.developer.odoc.newflow.model.ViewItem;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.ui.HomeSearchEditText;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.newflow.utility.DelayedTriggeredTextWatcher;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * A home tab: the doctors of its platforms grouped in categories, with ads between them, a search
 * box over them and pull to refresh. A card opens the doctor's profile, "View all" the category.
 */
public class HomeFragment extends ODocUIFragment {
    private static final String PLATFORMS = "platforms";

    /**
     * The platform codes of this tab, e.g. {2, 8}; null until the fragment is created.
     */
    public int[] platformsArray;
    /**
     * The codes combined into the one key the view model and repository use, e.g. {2, 8} gives 10.
     */
    private int platform;
    private HomeViewModel viewModel;
    private LiveData<Repository.Resource<List<ViewItem>>> categoryData;
    private CategoryAdapter mAdapter;
    private HomeSearchEditText etSearch;
    private SwipeRefreshLayout srlContainer;
    private TextView tvEmpty;

    public HomeFragment() {
    }

    public static HomeFragment newInstance(int[] platforms) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putIntArray(PLATFORMS, platforms);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            platformsArray = getArguments().getIntArray(PLATFORMS);
        }
        platform = 0;
        if (platformsArray != null) {
            for (int p : platformsArray) {
                platform |= p;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        mode = ModesFrag.HomeFragment_Mode;
        etSearch = v.findViewById(R.id.et_search);
        srlContainer = v.findViewById(R.id.srl_container);
        tvEmpty = v.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = v.findViewById(R.id.rv_categories);

        Drawable searchIcon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_search);
        etSearch.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);

        mAdapter = new CategoryAdapter(new ArrayList<>(), this::onCategoryClicked, new CardAdapter.OnCardClickListener() {
            @Override
            public void onDoctorCardClicked(int doctorId) {
                if (!CommonFunctions.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.msg_NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), BookingFlowActivity.class);
                    intent.putExtra("doctorId", doctorId);
                    intent.putExtra("doctorProfile", true);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        etSearch.addTextChangedListener(new DelayedTriggeredTextWatcher(125, editable -> {
            observeCategories(1);
            viewModel.filterByText(editable.toString(), platform);
            AnalyticsSingleton.getInstance().logSearch(editable.toString());
        }));
        srlContainer.setOnRefreshListener(() -> observeCategories(3));

        // Shared with NavigationActivity, which reloads the on-demand doctors of the first tab.
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        viewModel.init();
        // The cached lists first, then the server's.
        observeCategories(3);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        observeCategories(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer went with the view; the next view observes again.
        categoryData = null;
    }

    /**
     * Asks the view model for this tab's categories (flag 1 reads the cache, 2 forces a reload)
     * and follows the list it answers with. A new HomeViewModel, such as a categories page makes,
     * replaces that list, so it is asked again before each use.
     */
    private void observeCategories(int appConfig) {
        LiveData<Repository.Resource<List<ViewItem>>> data = viewModel.getCategories(platform, appConfig);
        if (data != categoryData) {
            if (categoryData != null) {
                categoryData.removeObservers(getViewLifecycleOwner());
            }
            categoryData = data;
            categoryData.observe(getViewLifecycleOwner(), this::showCategories);
        }
    }

    private void showCategories(Repository.Resource<List<ViewItem>> resource) {
        if (resource == null) {
            return;
        }
        srlContainer.setRefreshing(resource.isUpdating);
        // A copy, since the view model clears its lists in place when the cache is dropped.
        List<ViewItem> items = resource.data != null ? new ArrayList<>(resource.data) : new ArrayList<>();
        mAdapter.setDataSet(items);
        if (items.isEmpty() && !resource.isUpdating) {
            tvEmpty.setText(resource.isError ? R.string.msg_server_error : R.string.no_doctor_available);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void onCategoryClicked(int position) {
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).showCategoriesFragment(position, platform);
        }
    }

    /**
     * Back first clears a search; returns true when it did.
     */
    public boolean backPress() {
        if (etSearch != null && etSearch.getText() != null && etSearch.getText().length() > 0) {
            etSearch.setText("");
            return true;
        }
        return false;
    }
}
