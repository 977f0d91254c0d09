// Stand-in for part of the Leap SDK (is.leap.android, not served): Leap's state kept in shared preferences.
package is.leap.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Kept in "leap_prefs", survey events in "leap_survey_analytics"; the SDK's start creates it with a context. */
public class LeapSharedPref {
    private static final String PROJECT_COMPLETED = "projectCompleted_";
    private static final String FLOW_COMPLETED = "flowCompleted_";
    private static final String DISMISSED_BY_USER = "dismissedByUser_";
    private static final String DISABLED_EXP_PROJECTS = "disabledExpProjectIds";
    private static LeapSharedPref instance;

    private final SharedPreferences prefs;
    private final SharedPreferences surveyPrefs;

    public LeapSharedPref(Context context) {
        prefs = context.getSharedPreferences("leap_prefs", Context.MODE_PRIVATE);
        surveyPrefs = context.getSharedPreferences("leap_survey_analytics", Context.MODE_PRIVATE);
        instance = this;
    }

    public static LeapSharedPref getInstance() {
        return instance;
    }

    public static SharedPreferences getSurveyAnalyticsSharedPref() {
        return instance == null ? null : instance.surveyPrefs;
    }

    public void setProjectCompleted(String projectId) {
        prefs.edit().putBoolean(PROJECT_COMPLETED + projectId, true).apply();
    }

    public Map<String, Boolean> getProjectCompletedMap() {
        Map<String, Boolean> map = new HashMap<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(PROJECT_COMPLETED)) map.put(key.substring(PROJECT_COMPLETED.length()), prefs.getBoolean(key, false));
        }
        return map;
    }

    public void setFlowCompleted(int flowId) {
        prefs.edit().putBoolean(FLOW_COMPLETED + flowId, true).apply();
    }

    public SparseBooleanArray getFlowCompletedMap() {
        return readIdFlags(FLOW_COMPLETED);
    }

    public void setDiscoveryDismissByUser(int discoveryId) {
        prefs.edit().putBoolean(DISMISSED_BY_USER + discoveryId, true).apply();
    }

    public SparseBooleanArray getDiscoveryDismissByUserMap() {
        return readIdFlags(DISMISSED_BY_USER);
    }

    private SparseBooleanArray readIdFlags(String prefix) {
        SparseBooleanArray flags = new SparseBooleanArray();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) flags.put(Integer.parseInt(key.substring(prefix.length())), prefs.getBoolean(key, false));
        }
        return flags;
    }

    public void setPerAppFrequencyForDiscovery(int discoveryId, int frequency) {
        prefs.edit().putInt("perAppFrequency_" + discoveryId, frequency).apply();
    }

    public int getDiscoveryPerAppFrequency(int discoveryId) {
        return prefs.getInt("perAppFrequency_" + discoveryId, 0);
    }

    public void setNSessionFrequency(int discoveryId, int frequency) {
        prefs.edit().putInt("sessionFrequency_" + discoveryId, frequency).apply();
    }

    public int getNSessionFrequency(int discoveryId) {
        return prefs.getInt("sessionFrequency_" + discoveryId, 0);
    }

    public void setNDismissByUserFrequency(int discoveryId, int frequency) {
        prefs.edit().putInt("dismissFrequency_" + discoveryId, frequency).apply();
    }

    public int getNDismissByUserFrequency(int discoveryId) {
        return prefs.getInt("dismissFrequency_" + discoveryId, 0);
    }

    public Set<String> getDisabledExpProjectIDs() {
        return new HashSet<>(prefs.getStringSet(DISABLED_EXP_PROJECTS, new HashSet<String>()));
    }

    public void clearDisabledExpProject(String projectId) {
        Set<String> ids = getDisabledExpProjectIDs();
        ids.remove(projectId);
        prefs.edit().putStringSet(DISABLED_EXP_PROJECTS, ids).apply();
    }

    public String getLanguageSelected() {
        return prefs.getString("languageSelected", null);
    }

    public void setLanguageSelected(String language) {
        prefs.edit().putString("languageSelected", language).apply();
    }

    public String getClientAppLocale() {
        return prefs.getString("clientAppLocale", null);
    }

    public void setClientAppLocale(String locale) {
        prefs.edit().putString("clientAppLocale", locale).apply();
    }

    /** The install's Leap id, made on first use. */
    public String getLeapUID() {
        String id = prefs.getString("leapUniqueId", null);
        if (id == null) saveLeapUniqueID(id = UUID.randomUUID().toString());
        return id;
    }

    public void saveLeapUniqueID(String leapUniqueId) {
        prefs.edit().putString("leapUniqueId", leapUniqueId).apply();
    }

    /** -1 when no pause was recorded. */
    public long getLastSessionOnPauseTime() {
        return prefs.getLong("lastSessionOnPauseTime", -1);
    }

    public void saveLastSessionOnPauseTime(long time) {
        prefs.edit().putLong("lastSessionOnPauseTime", time).apply();
    }

    /** -1 when no first session was recorded. */
    public long getFirstSessionTime() {
        return prefs.getLong("firstSessionTime", -1);
    }

    public void saveFirstSessionTimeStamp(long time) {
        prefs.edit().putLong("firstSessionTime", time).apply();
    }

    public int getSessionCount() {
        return prefs.getInt("sessionCount", 0);
    }

    public void saveSessionCount(int sessionCount) {
        prefs.edit().putInt("sessionCount", sessionCount).apply();
    }

    public long getTotalTimeSpentOnApp() {
        return prefs.getLong("totalTimeSpentOnApp", 0);
    }

    public void saveTotalTimeSpentOnApp(long total) {
        prefs.edit().putLong("totalTimeSpentOnApp", total).apply();
    }

    public String getDeviceLanguage() {
        return prefs.getString("deviceLanguage", null);
    }

    public void saveDeviceLanguage(String language) {
        prefs.edit().putString("deviceLanguage", language).apply();
    }

    public String getDeviceLanguageCode() {
        return prefs.getString("deviceLanguageCode", null);
    }

    public void saveDeviceLanguageCode(String code) {
        prefs.edit().putString("deviceLanguageCode", code).apply();
    }

    public void saveFirstInstallTimeStamp(String timeStamp) {
        prefs.edit().putString("firstInstallTimeStamp", timeStamp).apply();
    }

    public void saveLastUpdateTimeStamp(String timeStamp) {
        prefs.edit().putString("lastUpdateTimeStamp", timeStamp).apply();
    }

    public void saveTimeElapsedSinceFirstInstall(long seconds) {
        prefs.edit().putLong("timeElapsedSinceFirstInstall", seconds).apply();
    }

    public void saveTimeElapsedSinceLastUpdate(long seconds) {
        prefs.edit().putLong("timeElapsedSinceLastUpdate", seconds).apply();
    }

    public String getLeapCustomProperties() {
        return prefs.getString("customProperties", null);
    }

    public void saveCustomProps(String json) {
        prefs.edit().putString("customProperties", json).apply();
    }

    public void clearProperties() {
        prefs.edit().remove("customProperties").apply();
    }
}
