/*
 * Fetches two kinds of ad lists from the ads service and turns each response's data array into
 * HomeScreenAdsResponse objects with Gson. Only the home screen call keeps its result, in a list
 * that getHomeScreenAds hands out; the full screen call passes its list to the callback alone. The
 * two calls differ in failure handling: the home screen one only logs, while the full screen one
 * also reports through onFail or onError.
 */
package com.developer.odoc.newflow.repositories;

import com.android.volley.Request;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.newflow.utility.HomeScreenAdsResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsRepository extends Repository {
    public static final String TAG = "AdsRepository";
    /**
     * The TypeToken keeps the element type, so Gson builds HomeScreenAdsResponse objects rather
     * than untyped maps.
     */
    private static final Type HOME_SCREEN_ADS_LIST_TYPE = new TypeToken<ArrayList<HomeScreenAdsResponse>>() {}.getType();

    private static AdsRepository instance = null;

    private List<HomeScreenAdsResponse> homeScreenAdsResponseList = new ArrayList<>();

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static AdsRepository getInstance() {
        if (instance == null) {
            instance = new AdsRepository();
        }
        return instance;
    }

    /**
     * Returns the cache list itself, not a copy; it stays empty until a home screen call succeeds.
     */
    public List<HomeScreenAdsResponse> getHomeScreenAds() {
        return homeScreenAdsResponseList;
    }

    public void getHomeScreenAdvertisements(Callback<List<HomeScreenAdsResponse>> callback) {
        performRequest(ODocConfig.ADS_URL() + ODocConfig.GetHomeScreenAds, new JSONObject(), JSON_REQUEST_HEADERS, response -> {
            // A response without a data key calls no callback method, here and in
            // getFullScreenAds.
            if (response.has("data")) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<HomeScreenAdsResponse> adsList = CustomGson.gson.fromJson(jsonArray.toString(), HOME_SCREEN_ADS_LIST_TYPE);
                    // Replaces the contents in place, so the cache holds only the latest batch
                    // while the list returned by getHomeScreenAds stays the same object.
                    homeScreenAdsResponseList.clear();
                    homeScreenAdsResponseList.addAll(adsList);
                    callback.onSuccess(adsList);
                } catch (JSONException e) {
                    Log.error(TAG, e.getMessage(), e);
                }
            }
        }, error -> {
            Log.error(TAG, "Request failed", error);
        }, Request.Method.GET);
    }

    public void getFullScreenAds(Callback<List<HomeScreenAdsResponse>> callback) {
        performRequest(ODocConfig.ADS_URL() + ODocConfig.GetFullScreenAds, new JSONObject(), JSON_REQUEST_HEADERS, response -> {
            if (response.has("data")) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<HomeScreenAdsResponse> adsList = CustomGson.gson.fromJson(jsonArray.toString(), HOME_SCREEN_ADS_LIST_TYPE);
                    callback.onSuccess(adsList);
                } catch (JSONException e) {
                    Log.error(TAG, e.getMessage(), e);
                    callback.onFail(e.toString());
                }
            }
        }, error -> {
            Log.error(TAG, "Request failed", error);
            callback.onError(error);
        }, Request.Method.GET);
    }
}
