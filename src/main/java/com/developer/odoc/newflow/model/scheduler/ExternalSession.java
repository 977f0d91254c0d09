/*
 * Models a session on an external platform and supplies hand-written Gson serializer and
 * deserializer lambdas, which take effect only once registered with a GsonBuilder. Dates travel as
 * epoch-millisecond numbers instead of Gson's default date text. The quote map is written as a
 * nested JSON object keyed by the map keys. The nested SessionAppointment follows the same pattern
 * for the session's next appointment.
 */
package com.developer.odoc.newflow.model.scheduler;

import com.developer.odoc.newflow.model.PracticeLocation;
import com.developer.odoc.newflow.model.QuoteValue;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExternalSession {
    protected static final String KEY_PLATFORM = "platform";
    protected static final String KEY_PLATFORM_ID = "platformId";
    protected static final String KEY_PLAT_CONS_ID = "platformConsultantId";
    protected static final String KEY_START_TIME = "startTime";
    protected static final String KEY_END_TIME = "endTime";
    protected static final String KEY_DURATION = "duration";
    protected static final String KEY_LOCATION = "location";
    protected static final String KEY_NEXT_APPMNT = "nextAppointment";
    protected static final String KEY_PLAT_TOTAL = "platformTotal";
    protected static final String KEY_DOCTOR_NOTES = "notes";
    protected static final String KEY_QUOTE = "quote";
    @Expose
    @SerializedName("platform")
    public String platform;
    @Expose
    @SerializedName("platformId")
    public String platformId;
    @Expose
    @SerializedName("platformConsultantId")
    public String platformConsultantId;
    @Expose
    @SerializedName("startTime")
    public Date startTime;
    @Expose
    @SerializedName("endTime")
    public Date endTime;
    @Expose
    @SerializedName("duration")
    public long duration;
    @Expose
    @SerializedName("location")
    public PracticeLocation location;
    @Expose
    @SerializedName("nextAppointment")
    public SessionAppointment nextAppointment;
    @Expose
    @SerializedName("platformTotal")
    public QuoteValue platformTotal;
    @Expose
    @SerializedName("notes")
    public String notes;
    @Expose
    @SerializedName("quote")
    public Map<String, QuoteValue> quote;

    public static final JsonSerializer<ExternalSession> serializer = (src, typeOfSrc, context) -> {
        JsonObject obj = new JsonObject();
        obj.addProperty(KEY_PLATFORM, src.platform);
        obj.addProperty(KEY_PLATFORM_ID, src.platformId);
        obj.addProperty(KEY_PLAT_CONS_ID, src.platformConsultantId);
        // A null Date becomes JSON null, because addProperty turns a null Number into JsonNull.
        // Otherwise the Date is written as its millisecond count, so a time 1000 ms after the
        // epoch is written as 1000.
        obj.addProperty(KEY_START_TIME, src.startTime != null ? src.startTime.getTime() : null);
        obj.addProperty(KEY_END_TIME, src.endTime != null ? src.endTime.getTime() : null);
        // duration is a primitive and is always written, as 0 when it was never set.
        obj.addProperty(KEY_DURATION, src.duration);
        // Nested objects go through the context, so any adapter registered for their types, such
        // as SessionAppointment's, is applied.
        obj.add(KEY_LOCATION, context.serialize(src.location));
        obj.add(KEY_NEXT_APPMNT, context.serialize(src.nextAppointment));
        obj.add(KEY_PLAT_TOTAL, context.serialize(src.platformTotal));
        obj.addProperty(KEY_DOCTOR_NOTES, src.notes);
        // quote is always emitted as an object. A null map becomes {}, which the deserializer
        // reads back as an empty map, not null.
        JsonObject quoteJson = new JsonObject();
        if (src.quote != null) {
            for (Map.Entry<String, QuoteValue> entry : src.quote.entrySet()) {
                quoteJson.add(entry.getKey(), context.serialize(entry.getValue()));
            }
        }
        obj.add(KEY_QUOTE, quoteJson);
        return obj;
    };
    /**
     * platform, platformId, platformConsultantId and duration are read without checks, so the
     * input must hold each of them with a non-null value. A missing key makes get return null, and
     * calling a getter on it throws.
     */
    public static final JsonDeserializer<ExternalSession> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        ExternalSession externalSession = new ExternalSession();
        externalSession.platform = jsonObject.get(KEY_PLATFORM).getAsString();
        externalSession.platformId = jsonObject.get(KEY_PLATFORM_ID).getAsString();
        externalSession.platformConsultantId = jsonObject.get(KEY_PLAT_CONS_ID).getAsString();
        // Optional: a missing key and an explicit JSON null both leave startTime null. Otherwise
        // the number is taken as epoch milliseconds.
        externalSession.startTime = jsonObject.has(KEY_START_TIME) && !jsonObject.get(KEY_START_TIME).isJsonNull() ? new Date(jsonObject.get(KEY_START_TIME).getAsLong()) : null;
        externalSession.endTime = jsonObject.has(KEY_END_TIME) && !jsonObject.get(KEY_END_TIME).isJsonNull() ?
                new Date(jsonObject.get(KEY_END_TIME).getAsLong()) : null;
        externalSession.duration = jsonObject.get(KEY_DURATION).getAsLong();
        // A missing key passes null to the context, which Gson returns as a null field rather than
        // failing.
        externalSession.location = context.deserialize(jsonObject.get(KEY_LOCATION), PracticeLocation.class);
        externalSession.nextAppointment = context.deserialize(jsonObject.get(KEY_NEXT_APPMNT), SessionAppointment.class);
        externalSession.platformTotal = context.deserialize(jsonObject.get(KEY_PLAT_TOTAL), QuoteValue.class);
        // Notes are optional and stay null when absent or JSON null.
        if (jsonObject.has(KEY_DOCTOR_NOTES) && !jsonObject.get(KEY_DOCTOR_NOTES).isJsonNull()) {
            externalSession.notes = jsonObject.get(KEY_DOCTOR_NOTES).getAsString();
        }
        // getAsJsonObject returns null for a missing key, which leaves quote null. When the key is
        // present, its value must be an object, or the cast fails.
        JsonObject quoteJson = jsonObject.getAsJsonObject(KEY_QUOTE);
        if (quoteJson != null) {
            externalSession.quote = new HashMap<>();
            // Each entry is converted on its own, so {"a":{...},"b":{...}} yields a map with keys
            // a and b.
            for (Map.Entry<String, JsonElement> entry : quoteJson.entrySet()) {
                QuoteValue quoteValue = context.deserialize(entry.getValue(), QuoteValue.class);
                externalSession.quote.put(entry.getKey(), quoteValue);
            }
        }
        return externalSession;
    };

    /**
     * Next appointment within a session, with its own adapters that keep the estimate in epoch
     * milliseconds.
     */
    public static class SessionAppointment {
        protected static final String KEY_PLAT_SESSION_ID = "platformSessionId";
        protected static final String KEY_TOKEN_NUMBER = "tokenNumber";
        protected static final String KEY_ESTIMATE = "estimate";
        @Expose
        @SerializedName("platformSessionId")
        private String platformSessionId;
        @Expose
        @SerializedName("tokenNumber")
        private int tokenNumber;
        @Expose
        @SerializedName("estimate")
        private Date estimate;
        public static JsonSerializer<SessionAppointment> serializer =
                (src, typeOfSrc, context) -> {
                    JsonObject obj = new JsonObject();
                    obj.addProperty(KEY_TOKEN_NUMBER, src.tokenNumber);
                    // As in the outer serializer, a null estimate is written as JSON null and not
                    // left out.
                    obj.addProperty(KEY_ESTIMATE, src.estimate != null ? src.estimate.getTime() : null);
                    obj.addProperty(KEY_PLAT_SESSION_ID, src.platformSessionId);
                    return obj;
                };
        public static JsonDeserializer<SessionAppointment> deserializer =
                (json, typeOfT, context) -> {
                    SessionAppointment sessionAppointment = new SessionAppointment();
                    JsonObject jsonObject = json.getAsJsonObject();
                    // The estimate key must be present, though its value may be null. A missing
                    // key makes get return null, and isJsonNull then throws.
                    sessionAppointment.estimate = jsonObject.get(KEY_ESTIMATE).isJsonNull() ? null : new Date(jsonObject.get(KEY_ESTIMATE).getAsLong());
                    // tokenNumber and platformSessionId must both be present and non-null.
                    sessionAppointment.tokenNumber = jsonObject.get(KEY_TOKEN_NUMBER).getAsInt();
                    sessionAppointment.platformSessionId = jsonObject.get(KEY_PLAT_SESSION_ID).getAsString();
                    return sessionAppointment;
                };
    }
}
