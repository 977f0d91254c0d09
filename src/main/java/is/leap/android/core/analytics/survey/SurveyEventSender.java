/*
 * Sends batches of survey event JSON to the survey endpoint by POST on the given executor. Events
 * not yet sent are kept in the survey-analytics SharedPreferences, keyed by each event's
 * properties.wfe_event_id, with the event's JSON text as the value. A 200 reply removes the
 * batch's events from that store; any other status, or a transport failure, writes them into it.
 * sendRemainingEvents reads every stored entry back, parses it and resends the lot through send,
 * so stored events are retried until a successful send removes them.
 */
package is.leap.android.core.analytics.survey;

import android.content.SharedPreferences;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.networking.BaseNetworkTask;
import is.leap.android.core.networking.Http;
import is.leap.android.core.networking.ThreadExecutor;
import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SurveyEventSender extends BaseNetworkTask {
    private final ThreadExecutor executor;

    public SurveyEventSender(ThreadExecutor executor) {
        this.executor = executor;
    }

    /**
     * Returns the non-empty properties.wfe_event_id, or null when the object, its properties or
     * the id is missing. This id is the key under which events are stored and removed.
     */
    private String getEventId(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject properties = jsonObject.optJSONObject("properties");
        if (properties == null) {
            return null;
        }
        String wfeEventId = properties.optString("wfe_event_id", "");
        if (StringUtils.isNullOrEmpty(wfeEventId)) {
            return null;
        }
        return wfeEventId;
    }

    private void removeSentEvent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String wfeEventId = getEventId(jsonObject);
        if (StringUtils.isNullOrEmpty(wfeEventId)) {
            return;
        }

        SharedPreferences surveyAnalyticsSharedPref = LeapSharedPref.getSurveyAnalyticsSharedPref();
        if (!surveyAnalyticsSharedPref.contains(wfeEventId)) {
            return;
        }

        surveyAnalyticsSharedPref.edit().remove(wfeEventId).apply();
    }

    /**
     * Nothing is removed unless the store holds at least as many entries as the list has events.
     * For example, a 3-event batch checked against a store of 2 entries leaves the store
     * untouched.
     */
    private void removeSentEvents(List<JSONObject> jsonObjectList) {
        if (jsonObjectList == null || jsonObjectList.isEmpty()) {
            return;
        }

        Map<String, ?> surveyAnalyticsMap = LeapSharedPref.getSurveyAnalyticsSharedPref().getAll();
        if (surveyAnalyticsMap == null || surveyAnalyticsMap.size() < jsonObjectList.size()) {
            return;
        }

        for (JSONObject jsonObj : jsonObjectList) {
            removeSentEvent(jsonObj);
        }
    }

    /**
     * Both callbacks capture the events list, so a 200 removes exactly those events from the store
     * and any other outcome writes them back.
     */
    public synchronized void send(List<JSONObject> events, String projectId, String channelId) {
        String url = getSurveyEventUrl(projectId);
        new Http.Request("POST")
                .url(url)
                .enableLog(LeapCoreCache.isLogEnabled)
                .body(events)
                .header(getSurveyHeaders(projectId, channelId))
                .execute(executor, new Http.HttpCb() {
                    @Override
                    public void onResponse(Http.Request request, Http.Response response) {
                        int statusCode = response.status;

                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // stores the batch for retry.
                        switch (statusCode) {
                            case 200:
                                LeapLogger.log("Survey event successfully sent");
                                removeSentEvents(events);
                                break;

                            default:
                                saveFailedEvents(events);
                                LeapLogger.log("Survey event sending failed with code : " + statusCode);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Http.Request request, Http.Response response, Exception e) {
                        saveFailedEvents(events);
                        LeapLogger.log("Survey event sending failed: " + e.getMessage());
                    }
                });
    }

    /**
     * The second argument is forwarded as send's channelId.
     */
    public void sendRemainingEvents(String projectId, String apiKey) {
        SharedPreferences surveyAnalyticsSharedPref = LeapSharedPref.getSurveyAnalyticsSharedPref();
        if (surveyAnalyticsSharedPref == null) {
            return;
        }
        Map<String, ?> analyticsMap = surveyAnalyticsSharedPref.getAll();

        if (analyticsMap == null || analyticsMap.isEmpty()) {
            return;
        }

        List<JSONObject> remainingEventList = new ArrayList<>();
        for (Map.Entry<String, ?> analyticsEntry : analyticsMap.entrySet()) {
            // Every stored value is cast to String, which is how saveFailedEvents writes them.
            // Entries holding an empty string are skipped.
            String eventJsonString = (String) analyticsEntry.getValue();
            if (StringUtils.isNullOrEmpty(eventJsonString)) {
                continue;
            }
            remainingEventList.add(JsonUtils.parseJSONObject(eventJsonString));
        }

        if (remainingEventList.isEmpty()) {
            return;
        }

        LeapLogger.log("Sending remaining survey events from shared prefs, size: " + remainingEventList.size());
        send(remainingEventList, projectId, apiKey);
    }

    void saveFailedEvents(List<JSONObject> events) {
        if (events == null || events.isEmpty()) {
            return;
        }

        SharedPreferences surveyAnalyticsSharedPref = LeapSharedPref.getSurveyAnalyticsSharedPref();
        for (JSONObject eventJson : events) {
            String eventId = getEventId(eventJson);
            // An event with no id returns from the whole method, so neither it nor any event after
            // it in the list is stored.
            if (StringUtils.isNullOrEmpty(eventId)) {
                return;
            }
            // Putting under the event id overwrites any earlier copy, so resending a stored event
            // does not duplicate it in the store.
            surveyAnalyticsSharedPref.edit().putString(eventId, eventJson.toString()).apply();
        }
    }
}
