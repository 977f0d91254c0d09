/*
 * Turns a survey submission into analytics events and a submit payload. SurveyEvent stamps each
 * answer object in the submission's body array with session, user and active-flow identifiers. It
 * then moves the answer under wfu_survey_answer and wraps it as properties plus type wf_survey and
 * a one-element userIds array. buildSurveySubmitPayload folds such wrapped events into one
 * survey_submit body, reading shared fields from the first event's properties and one question
 * entry from each event. The wfe_id shared by all answers of one SurveyEvent becomes the payload's
 * id.
 */
package is.leap.android.core.analytics.survey;

import is.leap.android.core.data.model.ActiveFlow;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyEvents {
    public static SurveyEvent createSurveyEvent(JSONObject eventJson, ActiveFlow activeFlow, String sessionId, String userId) {
        return new SurveyEvent(eventJson, activeFlow, sessionId, userId);
    }

    public static JSONObject buildSurveySubmitPayload(List<JSONObject> surveyQuestionEvents, ActiveFlow activeFlow) {
        JSONObject jsonBody = new JSONObject();
        // A missing optional key is left out of the returned body, and the build continues.
        try {
            // The list must be non-empty: get(0) on an empty list throws
            // IndexOutOfBoundsException, which the JSONException catch does not handle. Shared
            // fields are read from the first event only.
            JSONObject surveyProperties = (JSONObject) surveyQuestionEvents.get(0).get("properties");
            // Unlike the optional keys, a missing wfe_id or wfe_timestamp throws, so the body is
            // returned holding only the keys put before that point.
            jsonBody.putOpt("id", surveyProperties.getString("wfe_id"));
            jsonBody.putOpt("timestamp", surveyProperties.getString("wfe_timestamp"));
            jsonBody.putOpt("language", surveyProperties.optString("wfe_language", null));
            jsonBody.putOpt("projectName", surveyProperties.optString("wfe_survey_name", null));
            jsonBody.putOpt("deploymentVersion", activeFlow.deploymentVersion);
            jsonBody.putOpt("eventName", "survey_submit");
            jsonBody.putOpt("projectId", activeFlow.projectId);
            jsonBody.putOpt("isDeploymentTypeLink", activeFlow.isDeploymentTypeLink());

            JSONArray surveyData = new JSONArray();
            for (JSONObject surveyQuestionEvent : surveyQuestionEvents) {
                JSONObject questionEvent = new JSONObject();
                JSONObject eventProperties = (JSONObject) surveyQuestionEvent.get("properties");
                questionEvent.putOpt("questionId", eventProperties.optString("wfe_survey_question_id", null));
                questionEvent.putOpt("question", eventProperties.optString("wfe_survey_question", null));
                // wfu_survey_answer is the key toJsonList renames the answer to. If any event
                // lacks it, the loop stops and data is never added.
                questionEvent.putOpt("answer", eventProperties.getString("wfu_survey_answer"));
                surveyData.put(questionEvent);
            }
            jsonBody.putOpt("data", surveyData);
        } catch (JSONException ignored) {
        }

        return jsonBody;
    }

    /**
     * Identifiers are fixed at construction from the flow, session and user. Language and element
     * name can be set fluently before toJsonList; any left unset are omitted from each answer.
     */
    public static class SurveyEvent {
        private final String surveyDeploymentVersion;
        private final String surveyDeploymentId;
        private final String surveyId;
        private final String appId;
        private final String projectId;
        private final String deploymentId;
        private final String leapId;
        private final String userId;
        private final String sessionId;
        /**
         * This id is generated once per instance, so every answer produced by one toJsonList call
         * shares the same wfe_id.
         */
        private final String eventId = StringUtils.getRandomUUID();
        private final String timestamp;

        private final String surveyName;
        private final JSONObject eventJson;

        private String language;
        private String elementName;

        private SurveyEvent(JSONObject eventJson, ActiveFlow activeFlow, String sessionId, String userId) {
            this.sessionId = sessionId;
            // The cast selects the Date overload. The timestamp is taken once here, not once per
            // answer.
            this.timestamp = AppUtils.formatTimestamp((Date) null);
            this.eventJson = eventJson;
            this.userId = userId;
            this.leapId = userId;
            this.surveyName = activeFlow.name;
            this.projectId = activeFlow.projectId;
            this.deploymentId = activeFlow.deploymentId;
            this.appId = activeFlow.appId;
            this.surveyId = activeFlow.surveyId;
            this.surveyDeploymentId = activeFlow.surveyDeploymentId;
            this.surveyDeploymentVersion = activeFlow.surveyDeploymentVersion;
        }

        private JSONArray toJsonArray(String... elements) {
            JSONArray jsonArray = new JSONArray();
            for (String element : elements) {
                jsonArray.put(element);
            }
            return jsonArray;
        }

        public SurveyEvent setLanguage(String language) {
            this.language = language;
            return this;
        }

        public SurveyEvent setElementName(String elementName) {
            this.elementName = elementName;
            return this;
        }

        /**
         * This stamps the objects inside eventJson's body array in place rather than copies of
         * them. A second call on the same eventJson finds wfe_survey_answer already removed,
         * throws, and returns null. Likewise, a missing answer in any one entry discards the whole
         * list.
         */
        public List<JSONObject> toJsonList() {
            try {
                List<JSONObject> eventList = new ArrayList<>();
                JSONArray bodyArray = eventJson.getJSONArray("body");
                for (int i = 0; i < bodyArray.length(); i++) {
                    Object eventObj = bodyArray.get(i);
                    // Entries that are not objects, such as strings or numbers, are skipped
                    // without error.
                    if (!(eventObj instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject jsonObject = (JSONObject) eventObj;

                    // Each answer gets its own random id; SurveyEventSender stores and removes
                    // events under this properties.wfe_event_id.
                    jsonObject.putOpt("wfe_event_id", StringUtils.getRandomUUID());
                    jsonObject.putOpt("wfe_id", eventId);
                    jsonObject.putOpt("wfe_user_id", userId);
                    jsonObject.putOpt("wfe_leap_id", leapId);
                    jsonObject.putOpt("wfe_session_id", sessionId);
                    jsonObject.putOpt("wfe_timestamp", timestamp);
                    // putOpt skips null values, so an unset language or element name produces no
                    // key.
                    jsonObject.putOpt("wfe_language", language);
                    jsonObject.putOpt("wfe_survey_language", language);
                    jsonObject.putOpt("wfe_element_name", elementName);
                    jsonObject.putOpt("wfe_survey_name", surveyName);
                    jsonObject.putOpt("wfe_project_id", projectId);
                    jsonObject.putOpt("wfe_deployment_id", deploymentId);
                    jsonObject.putOpt("wfe_app_id", appId);
                    jsonObject.putOpt("wfe_survey_id", surveyId);
                    jsonObject.putOpt("wfe_survey_deployment_id", surveyDeploymentId);
                    jsonObject.putOpt("wfe_survey_deployment_version", surveyDeploymentVersion);

                    // The answer moves from wfe_survey_answer to wfu_survey_answer, the key that
                    // buildSurveySubmitPayload reads.
                    String answer = jsonObject.getString("wfe_survey_answer");
                    jsonObject.remove("wfe_survey_answer");
                    jsonObject.putOpt("wfu_survey_answer", answer);

                    JSONObject event = wrapSurveyEvent(jsonObject);
                    event.putOpt("type", "wf_survey");
                    event.putOpt("userIds", toJsonArray(userId));

                    eventList.add(event);
                }
                return eventList;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * Drops the required key from the passed object itself, then nests that object under
     * properties.
     */
    private static JSONObject wrapSurveyEvent(JSONObject argProps) {
        argProps.remove("required");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("properties", argProps);
        } catch (JSONException ignored) {
        }
        return jsonObj;
    }
}
