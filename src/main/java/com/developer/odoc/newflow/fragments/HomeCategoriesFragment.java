/*
 * Shows one category's cards in an auto-fitting grid with a search box. Which newInstance factory
 * is used decides how the category is picked: by its position in the list HomeViewModel returns,
 * or by a case-insensitive title match. The arguments are read in onCreate. Once found, the
 * Category is kept in a field, so a later onCreateView restores the title and cards from it
 * instead of observing the view model again. Typing filters that category's cards and logs the
 * query, and tapping a card opens BookingFlowActivity for that doctor when a network is available.
 */
package com.developer.odoc.newflow.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.HomeViewModel;
import com.developer.odoc.newflow.adapter.CardAdapter;
import com.developer.odoc.newflow.model.Category;
import com.developer.odoc.newflow.model.ViewItem;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.newflow.utility.AutoFitGridLayoutManager;
import com.developer.odoc.newflow.utility.DelayedTriggeredTextWatcher;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;

import life.odoc.logger.Log;

public class HomeCategoriesFragment extends Fragment {
    private static final String TAG = "HomeCategoriesFragment";
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String DOCTOR_PLATFORM = "platform";
    /**
     * Created once in onCreate and shown whenever the requested category cannot be found.
     */
    private Toast failureToast;

    /**
     * Is -1 when the fragment was built by name, which selects the title-matching path.
     */
    private int categoryId;
    private int platform;
    private String categoryName;
    private HomeViewModel viewModel;
    private CardAdapter mAdapter;

    private String searchText;
    private EditText etSearch;
    private TextView tvTitle;

    private Category category = null;
    private CardAdapter.OnCardClickListener onCardClickListener;

    public HomeCategoriesFragment() {
    }

    /**
     * Picks the category by its position in the list; no name is stored, so categoryName reads
     * back as null.
     */
    public static HomeCategoriesFragment newInstance(int categoryId,
                                                     int platform) {
        HomeCategoriesFragment fragment = new HomeCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY_ID, categoryId);
        args.putInt(DOCTOR_PLATFORM, platform);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the category by title; no id is stored, so categoryId falls back to -1 in onCreate.
     */
    public static HomeCategoriesFragment newInstance(String categoryName,
                                                     int platform) {
        HomeCategoriesFragment fragment = new HomeCategoriesFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME, categoryName);
        args.putInt(DOCTOR_PLATFORM, platform);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(CATEGORY_ID, -1);
            categoryName = getArguments().getString(CATEGORY_NAME);
            // getInt returns 0 when the platform argument is missing.
            platform = getArguments().getInt(DOCTOR_PLATFORM);
            if (categoryName != null)
                categoryName = categoryName.toLowerCase().trim();
        }
        // Built once here, so every adapter created in onCreateView shares it. A card click passes
        // the doctor id, and nothing is launched while the network is unavailable.
        onCardClickListener =
                doctorId -> {
                    if (!CommonFunctions.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(),
                                R.string.msg_NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(),
                                BookingFlowActivity.class);
                        intent.putExtra("doctorId", doctorId);
                        intent.putExtra("doctorProfile", true);
                        startActivity(intent);
                    }
                };
        failureToast = Toast.makeText(getContext(), R.string.msg_server_error, Toast.LENGTH_LONG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home_categories,
                container, false);
        // The adapter starts empty and is filled once a category is resolved.
        mAdapter = new CardAdapter(new ArrayList<>(), onCardClickListener);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv_cardGrid);
        etSearch = (EditText) v.findViewById(R.id.et_search);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        if (getActivity() != null) {
            Drawable d1 = AppCompatResources.getDrawable(getActivity(),
                    R.drawable.ic_search);
            etSearch.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
        }

        // Does nothing until a category is resolved. It then filters the category by the typed
        // text, loads the category's card list into the adapter and logs the query.
        etSearch.addTextChangedListener(new DelayedTriggeredTextWatcher(125, editable -> {
            if (category != null) {
                category.filter(editable.toString());
                mAdapter.setDataSet(category.getCardList());
                AnalyticsSingleton.getInstance().logSearch(etSearch.getText().toString());
            }
        }));

        // Hides the keyboard when the box loses focus. Any exception, such as a null context after
        // detach, is only logged.
        etSearch.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    life.odoc.logger.Log.debug(TAG.replace("Fragment", ""), "Hide Keyboard", e);
                }
            }
        });

        recyclerView.setHasFixedSize(true);

        final AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(getContext(), 128);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // The view model is observed only while no category is cached; when the view is recreated
        // after a category was found, it is restored directly.
        if (category == null) {
            viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
            viewModel.init();
            viewModel.getCategories(platform, 1)
                    .observe(getViewLifecycleOwner(), resource -> {
                        if (resource != null
                                && resource.data != null) {
                            // This is the name path. With a null name, no title can equal it, so
                            // the loop below finds nothing and the not-found handling after it
                            // runs as well.
                            if (categoryId == -1) {
                                if (categoryName == null) {
                                    failureToast.show();
                                    getChildFragmentManager().popBackStack();
                                }
                                // The first Category whose normalized title matches wins, and
                                // return ends this observer call, so the index lookup below is
                                // skipped.
                                for (ViewItem item : resource.data) {
                                    if (item instanceof Category
                                            && ((Category) item).getTitle().toLowerCase().trim().equals(categoryName)) {
                                        category = ((Category) item);
                                        tvTitle.setText(category.getTitle());
                                        mAdapter.setDataSet(category.getCardList());
                                        return;
                                    }
                                }
                                // When no title matched, execution continues into the index lookup
                                // below, where index -1 throws and the exception is only logged.
                                failureToast.show();
                                getParentFragmentManager().popBackStack();
                            }
                            // This is the index path. An index that is out of range or points at
                            // an item that is not a Category throws, the exception is only logged
                            // and the grid stays empty.
                            try {
                                category = (Category)
                                        resource.data.get(categoryId);
                                tvTitle.setText(category.getTitle());
                                mAdapter.setDataSet(category.getCardList());
                            } catch (Exception e) {
                                Log.debug(TAG, e.toString());
                            }
                        }
                    });
            // The saved search text is read from the view model and applied by setText further
            // down.
            searchText = viewModel.getSearchString();
        } else {
            tvTitle.setText(category.getTitle());
            mAdapter.setDataSet(category.getCardList());
        }

        // Any change in scroll state clears the search box's focus, which in turn hides the
        // keyboard through the focus listener.
        recyclerView.setOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                                     int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        etSearch.clearFocus();
                    }
                });
        // setText fires the text watcher, so a restored query is reapplied once a category is
        // resolved and ignored if none is resolved yet.
        etSearch.setText(searchText);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
