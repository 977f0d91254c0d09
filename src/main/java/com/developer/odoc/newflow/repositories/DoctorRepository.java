/*
 * Loads doctor listings for the home screen and publishes them as one LiveData per platform code,
 * and also handles consultant profiles, sessions and appointments against the consultant service.
 * getDoctorCategories can replay persisted JSON and, when forced, requests ads and home-screen
 * doctors. The home-screen response is persisted and passed to getImmediateDoctors, which fetches
 * on-demand doctors, publishes merged categories at once, and publishes them again after
 * getAvailabilities returns. All caches are static and shared through the singleton, and
 * deleteAllCache resets them along with the persisted store.
 */
package com.developer.odoc.newflow.repositories;

import android.util.SparseArray;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.CustomGson;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.DoctorDetailResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.newflow.HomeViewModel;
import com.developer.odoc.newflow.model.Ads;
import com.developer.odoc.newflow.model.Availability;
import com.developer.odoc.newflow.model.Category;
import com.developer.odoc.newflow.model.DoctorCard;
import com.developer.odoc.newflow.model.DoctorInfo;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.ExternalRequest;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.ViewItem;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.scheduler.ErrorResponse;
import com.developer.odoc.newflow.utility.HomeScreenAdsResponse;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import life.odoc.logger.Log;
import life.odoc.utilities.BitMaskHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with a private constructor, so getInstance is the only way to obtain it. The
 * constructor also seeds the static caches for each entry of DoctorInfo.DOCTOR_PLATFORMS.
 */
public class DoctorRepository extends Repository {
    public static final String TAG = "DoctorRepository";
    /**
     * Joined to the numeric user id to form the customerId sent when an appointment is created;
     * for example, id 42 becomes pa_42.
     */
    public static final String PATIENTID_PREFIX = "pa_";
    private static final String AVAILABILITIES_URL = "availabilities";
    private static final String DOCTOR_DB = "doctor";
    private static final String KEY_CONSULTANT_IDS = "consultantIds";
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_DOCTOR_ID = "DoctorID";
    private static final String KEY_DOCTOR_INFO = "doctorInfo";
    private static final String KEY_EXTERNAL_REQUEST = "externalRequest";
    private static final String KEY_ON_DEMAND_DOCTOR_INFO = "onDemandDoctorInfo";
    private static final String KEY_PATIENT_ID = "PatientId";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLATFORM_SESSION_ID = "platformSessionId";
    /**
     * 600000 ms (ten minutes), stored with each persisted doctor list as its fallback timeout and
     * compared against the stored timestamp in the retrieval checks below.
     */
    private static final long KEY_DOCTOR_INFO_TIMEOUT_MS = 60 * 1000 * 10;
    /**
     * 120000 ms (two minutes), used as the request timeout for creating appointments and for
     * listing sessions.
     */
    private static final int ECL_TIMEOUT = 120 * 1000;
    /**
     * Gson needs TypeToken types to deserialize generic lists, because a plain class literal
     * cannot carry the element type.
     */
    private static final Type DOCTOR_INFO_LIST_TYPE = new TypeToken<ArrayList<DoctorInfo>>() {
    }.getType();
    private static final Type AVAILABILITY_LIST_TYPE = new TypeToken<ArrayList<Availability>>() {
    }.getType();
    private static final Type SESSION_LIST_TYPE = new TypeToken<ArrayList<SessionInterface>>() {
    }.getType();
    /**
     * LiveData per platform code that the UI observes. Entries exist only for codes created in the
     * constructor, so a lookup for any other code returns null.
     */
    private static SparseArray<MutableLiveData<Resource<List<ViewItem>>>> cache = new SparseArray<>();
    /**
     * Sorted categories per platform without ads. homeScreenAdvertisements rebuilds the published
     * list from these plus the ads.
     */
    private static SparseArray<List<Category>> doctorCache = new SparseArray<>();
    /**
     * Every DoctorCard built by convertData, keyed by doctor id across all platforms. It is used
     * for similar-card lookups and quick profiles, and only deleteAllCache clears it.
     */
    private static SparseArray<DoctorCard> map = new SparseArray<>();
    /**
     * Availability keyed by primary consultant id. getAvailabilities fills it and getAvailability
     * reads it.
     */
    private static Map<String, Availability> availabilityCache = new HashMap<>();
    /**
     * Last ad list received. It stays null until the ads request returns, and convertData merges
     * ads only once it is set.
     */
    private static List<HomeScreenAdsResponse> homeScreenAdvertisements;
    private static DoctorRepository instance = null;

    /**
     * Creates one LiveData, holding an empty list with the Resource flag true, and one empty
     * category list for every platform code. This lets getCache, convertData and deleteAllCache
     * index both arrays by the same keys without creating entries later.
     */
    private DoctorRepository() {
        for (int platform : DoctorInfo.DOCTOR_PLATFORMS) {
            MutableLiveData<Resource<List<ViewItem>>> data = new MutableLiveData<>();
            List<Category> categories = new ArrayList<>();
            if (data.getValue() == null) {
                data.setValue(new Resource<>(new ArrayList<ViewItem>(), true));
            }
            cache.put(platform, data);
            doctorCache.put(platform, categories);
        }
    }

    /**
     * Maps a platform code to the name used in requests: 2 is ecl, 4 is moh and 8 is heartaid.
     * Every other code, including 1 and combined codes such as 10, falls back to odoc.
     */
    public static String getPlatform(int platform) {
        switch (platform) {
            case 2:
                return "ecl";
            case 4:
                return "moh";
            case 8:
                return "heartaid";
            default:
                return "odoc";
        }
    }

    /**
     * Inverse of getPlatform. A name not in the switch keeps the default 1, which is odoc. A null
     * name throws NullPointerException, because a switch on a null String does.
     */
    public static int getDoctorPlatform(String platform) {
        int result = 1;
        switch (platform) {
            case "ecl":
                result = 2;
                break;
            case "odoc":
                result = 1;
                break;
            case "heartaid":
                result = 8;
                break;
            case "moh":
                result = 4;
                break;
        }
        switch (result) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 8:
                return 8;
            case 4:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Lazily creates the instance without synchronization. The constructor calls
     * LiveData.setValue, which Android allows only on the main thread, so the first call must be
     * made there.
     */
    public static DoctorRepository getInstance() {
        if (instance == null) {
            instance = new DoctorRepository();
        }
        return instance;
    }

    /**
     * Clears the maps but keeps the existing LiveData objects, resetting each to an empty list so
     * that current observers stay attached. It then clears the view-model caches and deletes the
     * persisted database.
     */
    public static void deleteAllCache() {
        map.clear();
        availabilityCache.clear();
        for (int i = 0; i < cache.size(); i++) {
            int key = cache.keyAt(i);
            cache.get(key).setValue(new Resource<>(new ArrayList<ViewItem>(), true));
            doctorCache.get(key).clear();
        }
        HomeViewModel.removeAllCacheFromViewModel();
        deleteSnappydbDatabase();
    }

    private void persistDoctors(int platform, String doctorsInformation) {
        // Each platform's list is stored under its own key in the doctor store; for example,
        // platform 2 uses doctorInfo-2.
        String key = KEY_DOCTOR_INFO + "-" + platform;
        persistValue(key, doctorsInformation, DOCTOR_DB, KEY_DOCTOR_INFO_TIMEOUT_MS);
    }

    /**
     * A single key holds the on-demand list for all platforms, so each response overwrites the
     * previous one whatever platform asked for it.
     */
    private void persistOnDemandDoctors(String onDemandDoctorInformation) {
        String key = KEY_ON_DEMAND_DOCTOR_INFO;
        persistValue(key, onDemandDoctorInformation, DOCTOR_DB, KEY_DOCTOR_INFO_TIMEOUT_MS);
    }

    /**
     * Attaches availability to doctors by matching each doctor's getGen2Id() with
     * availability.primaryConsultantId, and a doctor with no match gets null. When the
     * availability list is empty, the doctors' availability is left as it is. Categories are
     * rebuilt only when both lists are non-null, and the regular list is returned either way.
     */
    private List<DoctorInfo> setDoctorInformation(int platform, List<DoctorInfo> Doctors, List<DoctorInfo> onDemandDoctors, List<Availability> availabilityList, boolean cache) {
        Map<String, Availability> consultantAvailability = new HashMap<>();
        if (!availabilityList.isEmpty()) {
            for (Availability availability : availabilityList) {
                // If two entries share a consultant id, the later one replaces the earlier.
                consultantAvailability.put(availability.primaryConsultantId, availability);
            }
            if (Doctors != null) {
                for (DoctorInfo d : Doctors) {
                    d.availability = consultantAvailability.get(d.getGen2Id());
                }
            }
            if (onDemandDoctors != null) {
                for (DoctorInfo d : onDemandDoctors) {
                    d.availability = consultantAvailability.get(d.getGen2Id());
                }
            }
        }
        if (Doctors != null && onDemandDoctors != null)
            convertData(platform, Doctors, onDemandDoctors, cache);
        return Doctors;
    }

    /**
     * Parses both JSON strings before delegating. A null string gives a null list from Gson, which
     * makes the overload above skip convertData.
     */
    private List<DoctorInfo> setDoctorInformation(int platform, String DoctorsInformation, String onDemandDoctorInformation, List<Availability> availabilityList, boolean cache) {
        List<DoctorInfo> Doctors = CustomGson.gson.fromJson(DoctorsInformation, DOCTOR_INFO_LIST_TYPE);
        List<DoctorInfo> onDemandDoctors = CustomGson.gson.fromJson(onDemandDoctorInformation, DOCTOR_INFO_LIST_TYPE);
        return setDoctorInformation(platform, Doctors, onDemandDoctors, availabilityList, cache);

    }

    /**************************************************************************************************************************
     * Persisted doctors information
     **************************************************************************************************************************/
    private String getPersistedDoctors(int platform, boolean force) {
        // Reads the value written by persistDoctors. The lambda receives the stored timestamp and
        // fallback timeout and returns true when force is set or the entry is older than the
        // timeout; for example, stored at t and read at t + 600001 ms gives true.
        String key = KEY_DOCTOR_INFO + "-" + platform;
        return retrieveFromPersistence(key, DOCTOR_DB, (timestamp, fallbackTimeout) ->
                force || (System.currentTimeMillis() > timestamp + fallbackTimeout));
    }

    /**
     * Same check as getPersistedDoctors, applied to the single on-demand key.
     */
    private String getPersistedImmediateDoctors(boolean force) {
        String key = KEY_ON_DEMAND_DOCTOR_INFO;
        return retrieveFromPersistence(key, DOCTOR_DB, (timestamp, fallbackTimeout) ->
                force || (System.currentTimeMillis() > timestamp + fallbackTimeout));
    }

    /**
     * Fetches one consultant's profile and maps the response's data object into DoctorProfile.
     * Failures while building the request and network errors go to onError, and a null parsed
     * profile goes to onFail.
     */
    public void getDoctorProfile(String consultantId, Callback<DoctorProfile> cb) {
        String url = ODocConfig.CONSULTANT_URL() + "primaryConsultants/" + consultantId;
        try {
            // requireNonNull turns a missing patient into the NullPointerException caught below,
            // so no request is sent in that case.
            int patientId = Objects.requireNonNull(AppController.getInstance().getPatient()).getUser().getId();
            JSONObject request = new JSONObject();
            request.put(KEY_PATIENT_ID, patientId);
            performRequest(url, request, JSON_REQUEST_HEADERS, (JSONObject objectResponse) -> {
                DoctorProfile profile = CustomGson.gson.fromJson(Objects.requireNonNull(getDataObject(objectResponse)).toString(), DoctorProfile.class);
                if (profile != null) cb.onSuccess(profile);
                else cb.onFail("Failed to retrieve doctor profile");
            }, cb::onError, Request.Method.GET);
        } catch (JSONException | NullPointerException err) {
            Log.error(TAG, err.toString(), err);
            cb.onError(err);
        }
    }

    /**
     * Books a session by posting a data object with customerId pa_<userId>, the platform and the
     * platform session id, wrapped with isArray false, using the two-minute timeout. For ecl
     * sessions the patient's details are also sent as externalRequest.
     */
    public void createAppointment(SessionInterface session, Callback<AppointmentInterface> callback) {
        String url = ODocConfig.CONSULTANT_URL() + "/appointments";
        JSONObject request = new JSONObject();
        try {
            int patientId = Objects.requireNonNull(AppController.getInstance().getPatient()).getUser().getId();
            JSONObject dataObj = new JSONObject();
            dataObj.put(KEY_CUSTOMER_ID, PATIENTID_PREFIX + patientId);
            dataObj.put(KEY_PLATFORM, session.platform);
            dataObj.put(KEY_PLATFORM_SESSION_ID, session.getPlatformSessionId());
            if ("ecl".equals(session.platform)) {
                // The Gson output is parsed back into a JSONObject so that it nests as an object
                // instead of as a quoted string.
                ExternalRequest externalRequest = ExternalRequest.fromPatient(session, Objects.requireNonNull(AppController.getInstance().getPatient()));
                String json = CustomGson.gson.toJson(externalRequest);
                dataObj.put(KEY_EXTERNAL_REQUEST, new JSONObject(json));
            }
            request.put("data", dataObj);
            request.put("isArray", false);
            performRequest(url, request, JSON_REQUEST_HEADERS, (response) -> {
                JSONObject dataObject = getDataObject(response);
                callback.onSuccess(CustomGson.gson.fromJson(Objects.requireNonNull(dataObject).toString(), AppointmentInterface.class));
            }, error -> {
                // The raw error body is read as ErrorResponse so that the server's message reaches
                // onFail. A missing body, or one that cannot be read into error.message, throws
                // inside the try and falls back to the generic text.
                Log.error(TAG, "Failed request to " + url, error);
                StringBuilder responseError = new StringBuilder();
                if (error.networkResponse != null) {
                    responseError.append(new String(error.networkResponse.data));
                }
                try {
                    ErrorResponse errorResponse = CustomGson.gson.fromJson(Objects.requireNonNull(responseError.toString()), ErrorResponse.class);
                    callback.onFail(errorResponse.error.message);
                } catch (Exception e) {
                    callback.onFail("Failed to create appointment");
                    e.printStackTrace();
                }
            }, Request.Method.POST, ECL_TIMEOUT);
        } catch (NullPointerException | JSONException err) {
            Log.error(TAG, "Failed to request" + url, err);
            callback.onFail("Failed to create appointment");
        }
    }

    /**
     * For non-ecl appointments, sends a DELETE to <consultant
     * url><consultantId>/appointments/<appointmentId> and returns the same appointment object on
     * success; the response body is not read.
     */
    public void deleteAppointment(AppointmentInterface appointment, Callback<AppointmentInterface> callback) {
        if ("ecl".equals(appointment.platform)) {
            // External appointments are reported as deleted without a request
            callback.onSuccess(appointment);
            return;
        }
        JSONObject request = new JSONObject();
        int consultantId = appointment.schedulerAppointment.getConsultantId();
        String url = ODocConfig.CONSULTANT_URL() + consultantId + "/appointments/" + appointment.schedulerAppointment.getId();
        performRequest(url, request, JSON_REQUEST_HEADERS, (response) -> {
            callback.onSuccess(appointment);
        }, callback::onError, Request.Method.DELETE);
    }

    /**
     * Lists a consultant's sessions for one platform and keeps only those that have a next
     * appointment. Request and parsing failures are reported through onFail.
     */
    public void getSessions(String consultantId, String filter, Callback<List<SessionInterface>> callback) {
        // Map original platform to the supported one
        if (filter.equals("moh")) {
            filter = "odoc";
        }
        String platform = filter;
        String url = ODocConfig.CONSULTANT_URL() + "primaryConsultants/" + consultantId + "/sessions?platform=" + platform;
        try {
            JSONObject request = new JSONObject();
            PatientCreateResponse patient = AppController.getInstance().getPatient();
            // A null patient throws NullPointerException here, and the catch below reports it as a
            // data parsing error without sending any request.
            int patientId = patient.getUser().getId();
            request.put(KEY_PATIENT_ID, patientId);
            performRequest(url, request, JSON_REQUEST_HEADERS, (response) -> {
                Log.debug(TAG, "Response for " + url + " " + response);
                if (response.has(KEY_DATA)) {
                    try {
                        JSONArray sessionsJson = response.getJSONArray(KEY_DATA);
                        List<SessionInterface> sessions = CustomGson.gson.fromJson(sessionsJson.toString(), SESSION_LIST_TYPE);
                        // After each removal, i-- prevents skipping the element that shifts into
                        // slot i. For example, removing index 1 from [a,b,c] moves c to index 1,
                        // and the loop checks index 1 again.
                        for (int i = 0; i < sessions.size(); i++) {
                            SessionInterface session = sessions.get(i);
                            // A session is dropped when its scheduler part or its external part
                            // has no next appointment. A session with neither part set is kept.
                            if ((session.schedulerSession != null && session.schedulerSession.getNextAppointment() == null) || (session.externalSession != null && session.externalSession.nextAppointment == null)) {
                                sessions.remove(i);
                                i--;
                            }
                        }
                        callback.onSuccess(sessions);
                    } catch (Exception e) {
                        Log.error(TAG, e.getMessage(), e);
                        callback.onFail(e.getMessage());
                    }
                } else {
                    callback.onFail("No data received");
                }
            }, error -> {
                Log.error(TAG, "Request failed", error);
                StringBuilder responseError = new StringBuilder();
                if (error.networkResponse != null) {
                    responseError.append(new String(error.networkResponse.data));
                }
                try {
                    ErrorResponse errorResponse = CustomGson.gson.fromJson(Objects.requireNonNull(responseError.toString()), ErrorResponse.class);
                    callback.onFail(errorResponse.error.message);
                } catch (Exception e) {
                    callback.onFail("Failed to create appointment");
                    e.printStackTrace();
                }
            }, Request.Method.GET, ECL_TIMEOUT);
        } catch (JSONException | NullPointerException err) {
            Log.error(TAG, err.getMessage(), err);
            callback.onFail("Data parsing error");
        }
    }

    /**
     * Options are bit flags: bit 1 replays persisted JSON and bit 2 forces a network refresh, so
     * options 3 does both. Results arrive through the returned LiveData, which is the platform's
     * shared cache entry.
     */
    public LiveData<Resource<List<ViewItem>>> getDoctorCategories(int platform, int options) {
        boolean force = BitMaskHelper.contains(options, 2);
        boolean cached = BitMaskHelper.contains(options, 1);
        if (cached) {
            // Both persisted strings must be present. Even then, getImmediateDoctors still
            // requests a fresh on-demand list and publishes categories again when it arrives.
            String doctorsCached = getPersistedDoctors(platform, force);
            String onDemandDoctorsCached = getPersistedImmediateDoctors(force);
            if (doctorsCached != null && onDemandDoctorsCached != null) {
                setDoctorInformation(platform, doctorsCached, onDemandDoctorsCached, new ArrayList<>(), force);
                getImmediateDoctors(platform, doctorsCached);
            }
        } else {
            // Without bit 1, the current value is republished wrapped with the second Resource
            // argument set to true.
            cache.get(platform).setValue(new Resource<List<ViewItem>>(cache.get(platform).getValue(), true));
        }
        // Ads are stored asynchronously, so they appear only in a later convertData pass, not in
        // the publication triggered by this refresh.
        if (force) {
            getHomeScreenAds();
            getHomeScreenDoctors(platform);
        }
        return getCache(platform);
    }

    /**
     * Requests availabilities for the current patient, caches each entry by consultant id, then
     * passes the whole list to cb. A missing patient fails immediately without a request, and a
     * network error fails with "Request failed".
     */
    private void getAvailabilities(Callback<List<Availability>> cb) {
        String url = ODocConfig.CONSULTANT_URL() + "availabilities";
        JSONObject postparams = new JSONObject();
        PatientCreateResponse patient = AppController.getInstance().getPatient();
        if (patient == null) {
            cb.onFail("No patient details available");
            return;
        } else {
            int patientId = patient.getUser().getId();
            try {
                postparams.put(KEY_PATIENT_ID, patientId);
                performRequest(url, postparams, JSON_REQUEST_HEADERS, (JSONObject response) -> {
                    if (response.has(KEY_DATA)) {
                        try {
                            JSONArray availabilities = response.getJSONArray(KEY_DATA);
                            List<Availability> availabilityList = CustomGson.gson.fromJson(availabilities.toString(), AVAILABILITY_LIST_TYPE);
                            for (Availability availability : availabilityList) {
                                availabilityCache.put(availability.primaryConsultantId, availability);
                            }
                            cb.onSuccess(availabilityList);
                        } catch (JSONException err) {
                            Log.error(TAG, err.getMessage(), err);
                            cb.onFail(err.getMessage());
                        } catch (OutOfMemoryError err) {
                            Toast.makeText(AppController.getInstance(), R.string.out_of_memory_error, Toast.LENGTH_SHORT).show();
                            Log.error(TAG, err.getMessage(), err);
                            cb.onFail(err.getMessage());
                        }
                    } else {
                        cb.onFail("No data received");
                    }
                }, err -> {
                    Log.error(TAG, "Request failed", err);
                    cb.onFail("Request failed");
                }, Request.Method.GET);
            } catch (JSONException err) {
                Log.error(TAG, err.getMessage(), err);
                cb.onFail("Data parsing error");
            }

        }

    }

    /**
     * Reads the persisted platform list with force true and refreshes on-demand doctors against
     * it. If nothing is persisted, the null string yields a null list and no categories are
     * published.
     */
    public LiveData<Resource<List<ViewItem>>> getImmediateDoctorCategories(int platform, int options) {
        String DoctorsCached = getPersistedDoctors(platform, true);
        getImmediateDoctors(platform, DoctorsCached);
        return getCache(platform);
    }

    /**
     * Posts the patient id and platform name and reads DoctorID from the response. A value of 0
     * means no doctor is available and goes to onFail; any other value goes to onSuccess. A
     * missing patient throws NullPointerException to the caller, because that line is outside the
     * try.
     */
    public void getInstantConsultant(Callback<Integer> cb, int platform) {
        String url = "https://gen3api.example/gen1/apiv9/api/" + ODocConfig.GetFastestDoctor;
        int patientId = Objects.requireNonNull(AppController.getInstance().getPatient()).getUser().getId();

        JSONObject postparams = new JSONObject();
        try {
            postparams.put(KEY_PATIENT_ID, patientId);
            postparams.put(KEY_PLATFORM, getPlatform(platform));
            performRequest(url, postparams, JSON_REQUEST_HEADERS, (JSONObject response) -> {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // A response without DoctorID throws JSONException, which is reported through
                    // onError.
                    if (jsonObject.getInt(KEY_DOCTOR_ID) == 0) {
                        cb.onFail("There's no doctor available");
                    } else {
                        cb.onSuccess(jsonObject.getInt(KEY_DOCTOR_ID));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onError(e);
                }
            }, cb::onError, Request.Method.POST);

        } catch (JSONException err) {
            Log.error(TAG, err.toString(), err);
            cb.onError(err);
        }
    }

    /**
     * Returns null until getAvailabilities has loaded an entry for this consultant.
     */
    public Availability getAvailability(String primaryConsultantId) {
        return availabilityCache.get(primaryConsultantId);
    }

    public LiveData<Resource<List<ViewItem>>> getCache(int platform) {
        return cache.get(platform);
    }

    /**
     * Groups doctors into categories by row title, matching titles after trimming and
     * case-insensitively, so " Cardiology" and "cardiology" share the key "cardiology". The first
     * occurrence sets the category's displayed title, subtitle and sort order. A doctor with
     * several row titles appears in each of those categories.
     */
    public void convertData(int filter, List<DoctorInfo> DoctorsJsonArray, List<DoctorInfo> DoctorsOnDemandJArray, Boolean cache) {
        // New buckets are created on every call, so the categories are rebuilt from scratch rather
        // than merged into earlier results.
        SparseArray<Map<String, Category>> categoriesHashMaps = new SparseArray<>();
        for (int platform : DoctorInfo.DOCTOR_PLATFORMS) {
            categoriesHashMaps.put(platform, new HashMap<String, Category>());
        }
        DoctorCard firstCard = null;
        List<Integer> addedIds = new ArrayList<>();

        // On-demand doctors are processed first, so when an id appears in both lists the on-demand
        // DoctorInfo is the one used.
        for (DoctorInfo info : DoctorsOnDemandJArray) {
            DoctorCard doctorCard = new DoctorCard(info);
            // SparseArray.append acts like put for an existing key, so a repeated id replaces the
            // older card in map.
            map.append(info.DoctorID, doctorCard);
            addedIds.add(info.DoctorID);
            if (firstCard == null) {
                firstCard = doctorCard;
            }
            for (DoctorDetailResponse.RowTitle rowTitle : info.rowTitles) {
                String title = rowTitle.title.trim();
                // Doctors are bucketed by their own Platform field, not by filter, so one call
                // fills buckets for several codes. A platform name that getDoctorPlatform does not
                // recognize lands in bucket 1.
                Map<String, Category> categories = categoriesHashMaps.get(getDoctorPlatform(info.Platform));
                if (!categories.containsKey(title.toLowerCase())) {
                    Category category = new Category(title, rowTitle.subtitle, new ArrayList<>(), rowTitle.sortOrder);
                    categories.put(title.toLowerCase(), category);
                }
                categories.get(title.toLowerCase()).getCardList().add(doctorCard);
            }
        }
        for (DoctorInfo info : DoctorsJsonArray) {
            int id = info.DoctorID;
            if (!addedIds.contains(id)) {
                DoctorCard doctorCard = new DoctorCard(info);
                map.append(info.DoctorID, doctorCard);
                if (firstCard == null) {
                    firstCard = doctorCard;

                }
                for (DoctorDetailResponse.RowTitle rowTitle : info.rowTitles) {
                    String title = rowTitle.title.trim();
                    Map<String, Category> categories = categoriesHashMaps.get(getDoctorPlatform(info.Platform));
                    if (!categories.containsKey(title.toLowerCase())) {
                        Category category = new Category(title, rowTitle.subtitle, new ArrayList<>(), rowTitle.sortOrder);
                        categories.put(title.toLowerCase(), category);
                    }
                    categories.get(title.toLowerCase()).getCardList().add(doctorCard);
                }
            }
        }
        List<Category> categories;
        // Filter 10 publishes the union of the categories for codes 2 and 8. Any other filter
        // publishes only its own bucket, and a filter outside DOCTOR_PLATFORMS throws
        // NullPointerException here.
        if (filter == 10) {
            categories = new ArrayList<>(Objects.requireNonNull(categoriesHashMaps.get(2)).values());
            categories.addAll(new ArrayList<>(Objects.requireNonNull(categoriesHashMaps.get(8)).values()));
        } else {
            categories = new ArrayList<>(Objects.requireNonNull(categoriesHashMaps.get(filter)).values());
        }
        // Categories are sorted by their own ordering, and then the cards inside each category are
        // sorted.
        Collections.sort(categories);
        for (Category category : categories) {
            category.sortCards();
        }
        doctorCache.put(filter, categories);
        // A copy is published so the LiveData value is a separate list from the one stored in
        // doctorCache. The cache argument becomes the Resource flag.
        DoctorRepository.cache.get(filter).setValue(new Resource<List<ViewItem>>(new ArrayList<>(categories), cache));
        // Once ads are loaded, this republishes every platform with ads merged in, replacing the
        // value set just above.
        if (homeScreenAdvertisements != null) {
            homeScreenAdvertisements(homeScreenAdvertisements);
        }

    }

    /**
     * Posts the patient id and the platform name for the given code; 10 sends "ecl,heartaid", and
     * a code not in the switch sends no Platform field. On success, the Doctors array is persisted
     * under this code and passed to getImmediateDoctors, which builds the categories.
     */
    private void getHomeScreenDoctors(int flags) {
        int patientId;
        String url = ODocConfig.SERVICE_URL() + ODocConfig.GetHomeScreenDoctors;
        JSONObject postparams = new JSONObject();
        String platform = null;
        switch (flags) {
            case 2:
                platform = "ecl";
                break;
            case 1:
                platform = "odoc";
                break;
            case 4:
                platform = "moh";
                break;
            case 8:
                platform = "heartaid";
                break;
            case 10:
                platform = "ecl,heartaid";
        }
        try {
            patientId = CommonFunctions.getPatientDetail(AppController.getInstance()).getUser().getId();
            postparams.put(KEY_PATIENT_ID, patientId);
            if (platform != null) {
                postparams.put("Platform", platform);
            }
            performRequest(url, postparams, (response) -> {
                try {
                    // A result other than success shows the server's Message as a toast. All
                    // failure paths mark every platform's cache as failed through setCacheError.
                    if (response.getString(Constants.result).equals(Constants.success)) {
                        if (response.has("Doctors")) {
                            String doctors = response.getJSONArray("Doctors").toString();
                            persistDoctors(flags, doctors);
                            getImmediateDoctors(flags, doctors);
                        } else {
                            setCacheError();
                            throw new JSONException("Invalid response structure. Missing key 'Doctors'");
                        }
                    } else {
                        Toast.makeText(AppController.getInstance(), response.getString("Message"), Toast.LENGTH_SHORT).show();
                        setCacheError();
                    }
                } catch (JSONException err) {
                    Log.error(TAG, err.getMessage(), err);
                    setCacheError();
                }
            }, err -> {
                Log.error(TAG, "Failed to get home-screen doctors", err);
                setCacheError();
            });

        } catch (Exception err) {
            Log.error(TAG, err.getMessage(), err);
            setCacheError();
        }
    }

    /**
     * Only stores the ads when they arrive. They are merged by the next convertData call.
     */
    private void getHomeScreenAds() {
        AdsRepository.getInstance().getHomeScreenAdvertisements(result -> homeScreenAdvertisements = result);
    }

    /**
     * Fetches the on-demand list, persists it, then publishes categories twice: at once with no
     * availability and the flag true, and again with the flag false after availabilities arrive.
     * Both passes reuse the same DoctorInfo objects, so the second pass attaches availability to
     * the doctors already published.
     */
    public void getImmediateDoctors(int platform, String DoctorsJSON) {
        String url = ODocConfig.SERVICE_URL() + ODocConfig.GetImmediateDoctors;
        int patientId;
        JSONObject postparams = new JSONObject();
        try {
            patientId = CommonFunctions.getPatientDetail(AppController.getInstance()).getUser().getId();
            postparams.put(KEY_PATIENT_ID, patientId);
            performRequest(url, postparams, (response) -> {
                try {
                    if (response.getString(Constants.result).equals(Constants.success)) {
                        if (response.has("Doctors")) {
                            String doctors = response.getJSONArray("Doctors").toString();
                            persistOnDemandDoctors(doctors);
                            List<DoctorInfo> Doctors = CustomGson.gson.fromJson(DoctorsJSON, DOCTOR_INFO_LIST_TYPE);
                            List<DoctorInfo> onDemandDoctors = CustomGson.gson.fromJson(doctors, DOCTOR_INFO_LIST_TYPE);
                            setDoctorInformation(platform, Doctors, onDemandDoctors, new ArrayList<>(), true);
                            getAvailabilities((availabilities) -> {
                                setDoctorInformation(platform, Doctors, onDemandDoctors, availabilities, false);
                            });
                        } else {
                            setCacheError();
                            throw new JSONException("Invalid response structure. Missing key 'Doctors'");
                        }
                    } else {
                        Toast.makeText(AppController.getInstance(), response.getString("Message"), Toast.LENGTH_SHORT).show();
                        setCacheError();
                    }
                } catch (JSONException err) {
                    Log.error(TAG, err.getMessage(), err);
                    setCacheError();
                }
            }, err -> Log.error(TAG, "Failed to get home-screen doctors", err));

        } catch (Exception err) {
            Log.error(TAG, err.getMessage(), err);
            setCacheError();
        }
    }


    /**
     * Marks every platform's LiveData as failed while keeping its current items, so observers can
     * show an error without losing the list. Every write in this class sets a non-null Resource,
     * which the requireNonNull relies on.
     */
    private void setCacheError() {
        for (int i = 0; i < cache.size(); i++) {
            MutableLiveData<Resource<List<ViewItem>>> data = cache.valueAt(i);
            List<ViewItem> value = Objects.requireNonNull(data.getValue()).data;
            data.setValue(new Resource<>(value, false, true));
        }
    }

    /**
     * Returns every other card in map for which current.isSimilar holds, comparing cards from all
     * platforms. An id that is not in map gives an empty list.
     */
    public List<DoctorCard> getSimilarCards(int DoctorId) {
        List<DoctorCard> similar = new ArrayList<>();
        DoctorCard current = map.get(DoctorId);
        if (current == null) {
            return similar;
        }
        for (int i = 0; i < map.size(); i++) {
            DoctorCard card = map.valueAt(i);
            if ((card.getDoctorId() != current.getDoctorId() && current.isSimilar(card))) {
                similar.add(card);
            }
        }
        return similar;
    }

    /**
     * For each platform code, copies its stored categories and adds an Ads item for each
     * homeScreenAd whose platform passes BitMaskHelper.contains against that code. It then sorts
     * the mixed list and publishes it with the flag false.
     */
    public void homeScreenAdvertisements(List<HomeScreenAdsResponse> ads) {
        for (int flag : DoctorInfo.DOCTOR_PLATFORMS) {
            List<ViewItem> temp = new ArrayList<>(doctorCache.get(flag));
            for (HomeScreenAdsResponse adInfo : ads) {
                if (BitMaskHelper.contains(flag, getDoctorPlatform(adInfo.platform)) && adInfo.type.equals("homeScreenAd")) {
                    Ads adCard = new Ads(adInfo);
                    temp.add(adCard);
                }
            }
            // Sorting the mixed list lets the ViewItem ordering place ads among the categories
            // instead of appending them at the end.
            Collections.sort(temp);
            cache.get(flag).setValue(new Resource<>(new ArrayList<>(temp), false));
        }
    }

    /**
     * Returns LiveData that first holds a profile built from the cached card, if there is one. The
     * server profile for consultant id dr_<doctorId> then replaces it through
     * profileData::setValue.
     */
    public LiveData<DoctorProfile> getDoctorProfile(int doctorId) {
        MutableLiveData<DoctorProfile> profileData = new MutableLiveData<>();
        DoctorCard card = map.get(doctorId);
        if (card != null) {
            DoctorProfile p = new DoctorProfile(card.getDoctorInfo());
            profileData.setValue(p);
        }
        getDoctorProfile("dr_" + doctorId, profileData::setValue);
        return profileData;
    }
}
