/*
 * Gson model of a booking quote with a hand-written serializer and deserializer. The serializer
 * writes consultantId, customerId, renderItems and every values entry, and leaves properties out.
 * The deserializer reads the same keys back, accepts a missing or null consultantId, and always
 * replaces properties with a new empty object. getTotal picks the price labelled as a total from
 * the render items.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingQuote {
    private static final String TAG = "BookingQuote";

    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_CONSULTANT_ID = "consultantId";
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_VALUES = "values";
    private static final String KEY_RENDER_ITEMS = "renderItems";

    @Expose
    @SerializedName("consultantId")
    public String consultantId;
    @Expose
    @SerializedName("customerId")
    public String customerId;
    /**
     * Never written by the serializer; after deserialization it is always a plain new Object,
     * whatever the JSON contained.
     */
    @Expose
    @SerializedName("properties")
    private Object properties;
    @Expose
    @SerializedName("renderItems")
    public RenderItems renderItems;
    @Expose
    @SerializedName("values")
    private Map<String, QuoteValue> values;

    /**
     * values must be non-null because every entry is iterated. Each QuoteValue is serialized
     * through the context, so it uses the Gson instance's own adapters.
     */
    public static final JsonSerializer<BookingQuote> serializer = (src, typeOfSrc, context) -> {
        JsonObject object = new JsonObject();
        object.addProperty(KEY_CONSULTANT_ID, src.consultantId);
        object.addProperty(KEY_CUSTOMER_ID, src.customerId);
        object.add(KEY_RENDER_ITEMS, context.serialize(src.renderItems));
        JsonObject valuesObject = new JsonObject();
        for(Map.Entry<String, QuoteValue> entry: src.values.entrySet()) {
            valuesObject.add(entry.getKey(), context.serialize(entry.getValue()));
        }
        object.add(KEY_VALUES, valuesObject);
        return object;
    };

    public static final JsonDeserializer<BookingQuote> deserializer = (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement jsonConsultantId = jsonObject.get(KEY_CONSULTANT_ID);
        // consultantId is optional: an absent key or JSON null both give null.
        String consultantId = (jsonConsultantId == null || jsonConsultantId.isJsonNull()) ? null : jsonConsultantId.getAsString();
        // customerId, renderItems and the values object are read without null checks. A missing
        // customerId or values key makes get or getAsJsonObject return null, and the following
        // call then throws.
        String customerId = jsonObject.get(KEY_CUSTOMER_ID).getAsString();
        RenderItems renderItems = context.deserialize(jsonObject.get(KEY_RENDER_ITEMS), RenderItems.class);
        Map<String, QuoteValue> values = new HashMap<>();
        for(Map.Entry<String, JsonElement> entry: jsonObject.getAsJsonObject(KEY_VALUES).entrySet()) {
            values.put(entry.getKey(), context.deserialize(entry.getValue(), QuoteValue.class));
        }

        BookingQuote bookingQuote = new BookingQuote();
        bookingQuote.consultantId = consultantId;
        bookingQuote.customerId = customerId;
        bookingQuote.renderItems = renderItems;
        bookingQuote.values = values;
        // properties is replaced rather than read back, so a serialize and deserialize round trip
        // never keeps its content.
        bookingQuote.properties = new Object();

        return bookingQuote;
    };


    /**
     * Prefers the summary when its label contains "total" in any case, and otherwise returns the
     * first item whose label does. Because this is a substring match, "Subtotal" also matches. The
     * result is null without render items or without any match, and items must be non-null when
     * the summary does not match.
     */
    public Float getTotal() {
        if (renderItems != null) {
            if (renderItems.summary != null && renderItems.summary.label != null &&
                    renderItems.summary.label.toLowerCase().contains("total")) {
                return renderItems.summary.value.getValue();
            } else {
                for (QuoteRenderItem renderItem : renderItems.items) {
                    if (renderItem.label != null && renderItem.label.toLowerCase().contains("total")) {
                        return renderItem.value.getValue();
                    }
                }
            }
        }
        return null;
    }

    public Map<String, QuoteValue> getValues() {
        return values;
    }

    public static class RenderItems {
        @Expose
        @SerializedName("items")
        public List<QuoteRenderItem> items;
        @Expose
        @SerializedName("summary")
        public QuoteRenderItem summary;
    }
}
