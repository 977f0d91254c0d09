/*
 * Keeps per-platform doctor category lists as LiveData for the UI and filters them by search text
 * on one background thread. getCategories makes sure a platform has an empty placeholder resource
 * and triggers reloadCategories when the cached list is empty or appConfig carries flag 2. It then
 * returns the filtered LiveData. reloadCategories swaps the repository LiveData observed for that
 * platform. Each emission is stored in categoryData, pushed to filteredCategoryData, and filtered
 * again with the platform's cached search text. init must run first, since it obtains the
 * DoctorRepository that every load uses.
 */
package com.developer.odoc.newflow;

import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.developer.odoc.newflow.model.DoctorInfo;
import com.developer.odoc.newflow.model.ViewItem;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.odoc.utilities.BitMaskHelper;

/**
 * Holds the doctor category lists for each platform. The maps other than the observers are static,
 * so every instance shares the same cache and search strings.
 */
public class HomeViewModel extends ViewModel {

    /**
     * What the UI observes per platform: first the unfiltered resource, then any filtered list
     * posted from the executor.
     */
    private static SparseArray<MutableLiveData<Repository.Resource<List<ViewItem>>>>
            filteredCategoryData = new SparseArray<>();

    /**
     * Last full resource per platform; filterByText scans this and never the filtered copy.
     */
    private static SparseArray<Repository.Resource<List<ViewItem>>> categoryData =
            new SparseArray<>();

    /**
     * Repository LiveData currently observed per platform, kept so its observer can be removed
     * before a newer one is fetched.
     */
    private static SparseArray<LiveData<Repository.Resource<List<ViewItem>>>> catData
            = new SparseArray<>();

    private SparseArray<Observer<Repository.Resource<List<ViewItem>>>> observers =
            new SparseArray<>();

    /**
     * Last search text per platform, applied again whenever new data for that platform arrives.
     */
    private static HashMap<Integer, String> searchStringCache = new HashMap<>();

    private final String TAG = "HomeViewModel";
    private final ExecutorService executor;
    /**
     * Search text of this instance, overwritten by every filterByText call whatever platform it
     * names.
     */
    private String searchString = "";
    private DoctorRepository doctorRepository;

    {
        // Runs for each new instance: replaces the shared LiveData and makes this instance's own
        // observer of every platform in DOCTOR_PLATFORMS. Only those platforms have entries, so
        // getCategories needs one of them.
        for (int platform : DoctorInfo.DOCTOR_PLATFORMS) {
            filteredCategoryData.put(platform,
                    new MutableLiveData<>());
            observers.put(platform,
                    (Observer<Repository.Resource<List<ViewItem>>>)
                            (resource) -> {
                                // Emissions are dropped while no placeholder exists for this
                                // platform; loadCategories installs one before any reload.
                                if (categoryData.get(platform) != null) {
                                    categoryData.put(platform, resource);
                                    filteredCategoryData.get(platform).setValue(resource);
                                    filterByText(searchStringCache.get(platform), platform);
                                }
                            });
        }
        // A single worker thread, so filter passes for all platforms run one after another and
        // never overlap.
        executor = Executors.
                newSingleThreadScheduledExecutor();
    }

    /**
     * Empties the cached lists in place, so anyone still holding them sees them empty. Each
     * instance's observers stay until its onCleared.
     */
    public static void removeAllCacheFromViewModel() {
        for (int i = 0; i < categoryData.size(); i++) {
            Repository.Resource<List<ViewItem>> v = categoryData.valueAt(i);
            if (v != null && v.data != null) {
                v.data.clear();
            }
        }
        for (int i = 0; i < filteredCategoryData.size(); i++) {
            Repository.Resource<List<ViewItem>> v = filteredCategoryData.valueAt(i).getValue();
            if (v != null && v.data != null) {
                v.data.clear();
            }
        }
        for (int i = 0; i < catData.size(); i++) {
            Repository.Resource<List<ViewItem>> v = catData.valueAt(i).getValue();
            if (v != null && v.data != null) {
                v.data.clear();
            }
        }

    }

    /**
     * Must precede getCategories, reloadCategories and loadImmediateDoctors, which all dereference
     * doctorRepository.
     */
    public void init() {
        setupRepositories();
    }

    /**
     * A newer instance replaces this platform's LiveData in the static map, so callers should
     * observe the value returned here rather than one kept from an older instance.
     */
    public LiveData<Repository.Resource<List<ViewItem>>> getCategories(int platform, int appConfig) {
        loadCategories(platform, appConfig);
        return filteredCategoryData.get(platform);
    }

    private void setupRepositories() {
        if (doctorRepository == null)
            doctorRepository = DoctorRepository.getInstance();
    }

    private void loadCategories(int platform, int appConfig) {
        // Installs an empty list with isUpdating false when either map lacks a value, so the
        // checks below can read categoryData.get(platform).data without a null guard.
        if (filteredCategoryData.get(platform).getValue() == null
                || categoryData.get(platform) == null) {
            categoryData.put(platform, new Repository.Resource<>(new ArrayList<>(), false));
            filteredCategoryData.get(platform).setValue(categoryData.get(platform));
        }

        // Flag 2 forces a refresh even when data is already cached
        if (BitMaskHelper.contains(appConfig, 2) ||
                categoryData.get(platform).data == null ||
                categoryData.get(platform).data.size() <= 0) {
            // For example, with a non-empty cached list and appConfig 0, no request is made; with
            // appConfig carrying flag 2 it always reloads.
            reloadCategories(platform, appConfig);
        }
    }

    public void reloadCategories(int platform, int appConfig) {
        // Check whether one request has already been issued for data.
        // No need to issue another one then
        Repository.Resource<List<ViewItem>> currentResource =
                filteredCategoryData.get(platform).getValue();
        if (currentResource != null && currentResource.isUpdating) {
            return;
        }

        // Remove observers from previously observed data if any
        if (catData.get(platform) != null) {
            catData.get(platform).removeObserver(observers.get(platform));
        }
        // Get new categories
        catData.put(platform, doctorRepository.getDoctorCategories(platform, appConfig));
        // Observe the new instance of new categories
        catData.get(platform).observeForever(observers.get(platform));
    }

    /**
     * Loads immediate doctors into platform 1's slot and reuses platform 1's observer, so results
     * take the same store-and-filter path. It skips the request if any platform is mid-update, not
     * just platform 1. observers.get(1) exists only if 1 is in DOCTOR_PLATFORMS.
     */
    public void loadImmediateDoctors(int appConfig) {
        for (int i = 0; i < filteredCategoryData.size(); i++) {
            Repository.Resource<List<ViewItem>> resource = filteredCategoryData.valueAt(i).getValue();
            if (resource != null && resource.isUpdating) {
                return;
            }
        }

        if (catData.get(1) != null) {
            catData.get(1).removeObserver(observers.get(1));
        }

        catData.put(1, doctorRepository.getImmediateDoctorCategories(1, appConfig));

        catData.get(1).observeForever(observers.get(1));
    }

    public void filterByText(String text, int platform) {
        // A null text is treated as empty.
        if (text != null)
            this.searchString = text;
        else
            this.searchString = "";

        searchStringCache.put(platform, searchString);

        // Matching uses the trimmed, lower-cased text, while the cache keeps the text as given.
        String constraint = this.searchString.trim().toLowerCase();
        List<ViewItem> filteredList = new ArrayList<>();

        // Before any data exists for the platform nothing is filtered, but the text is already
        // cached for the next emission.
        if (categoryData.get(platform) == null || categoryData.get(platform).data == null)
            return;

        // The list is built and sorted off the main thread, which is why the result is published
        // with postValue.
        executor.submit(() -> {
            for (ViewItem viewItem : categoryData.get(platform).data) {
                // ViewItem.filter returns -1 for a non-match; any other value keeps the item.
                if (viewItem.filter(constraint) != -1)
                    filteredList.add(viewItem);
            }
            // If a non-empty query matches nothing, the filter runs again with empty text, which
            // also resets the platform's cached search to empty. An empty query over an empty list
            // posts nothing.
            if (filteredList.size() > 0) {
                Collections.sort(filteredList);
                filteredCategoryData.get(platform).postValue(new Repository.Resource<>(filteredList,
                        Objects.requireNonNull(filteredCategoryData.get(
                                platform).getValue()).isUpdating));
            } else if (!constraint.isEmpty()) {
                filterByText("", platform);
            }
        });
    }

    public String getSearchString() {
        return searchString;
    }

    @Override
    protected void onCleared() {
        // Detaches this instance's observer from each platform's repository LiveData. A platform
        // never loaded has no catData entry, and the resulting exception is caught and logged.
        for (int platform : DoctorInfo.DOCTOR_PLATFORMS) {
            try {
                catData.get(platform).removeObserver(observers.get(platform));
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        super.onCleared();
    }

}
