/*
 * Data model for one message, serialised to and from JSON with Moshi through the @Json field names
 * and also Java-serialisable. Its payload lives in a nested Data holding a Notification and a
 * key-value map; builders fill fields in place and return the same instance. Delivery state is
 * kept locally and is not serialised, and ack and reject hand the message's UUID to Notifier with
 * the outcome.
 */
package life.odoc.messaging;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Message implements Serializable {

    public static final long LONG_TTL = 50000;

    /**
     * Leaves data and pushPriority null; only the no-arg constructor creates a Data and sets the
     * priority to high.
     */
    public Message(String UUID) {
        this.UUID = UUID;
    }

    @Json(name = "UUID")
    protected String UUID;

    @Json(name = "topic")
    protected String topic;

    @Json(name = "data")
    protected Data data;

    @Json(name = "timestamp")
    protected long timestamp;

    @Json(name = "fromUserID")
    String fromId;

    @Json(name = "toUserID")
    protected String toId;

    @Json(name = "TTL")
    protected long ttl;

    @Json(name = "received")
    protected boolean received;

    /**
     * transient keeps the delivery state out of Java serialisation and Moshi's JSON; it changes
     * only through setState.
     */
    private transient State state = State.PENDING;

    @Json(name = "pushPriority")
    protected String pushPriority;

    public Message() {
        data = new Data();
        // Stored as the enum constant's name, so the JSON carries the string "high" rather than an
        // ordinal.
        pushPriority = PushPriority.high.name();
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isReceived() {
        return received;
    }

    private void setReceived(boolean received) {
        this.received = received;
    }

    public String getUUID() {
        return UUID;
    }

    protected void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Data getData() {
        return data;
    }

    private void setData(Data data) {
        this.data = data;
    }

    public String getFromId() {
        return fromId;
    }

    protected void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public long getTtl() {
        return ttl;
    }

    public Message.State getState() {
        return state;
    }

    public void setState(Message.State state) {
        this.state = state;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the UUID alone: two messages with the same UUID are equal whatever their
        // other fields, and one whose UUID is null equals no message.
        if(o instanceof Message) {
            Message other = (Message) o;

            if (other.getUUID() != null && other.getUUID().equals(getUUID())) {
                return true;
            }

        }
        return false;
    }

    public String getPushPriority() {
        return pushPriority;
    }

    public void setPushPriority(PushPriority priority) {
        this.pushPriority = priority.name();
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the UUID, so messages can serve as HashSet or HashMap
        // keys.
        return getUUID() == null ? 0 : getUUID().hashCode();
    }

    @Override
    public String toString() {
        // Leaves out ttl, pushPriority and state.
        return "Message{" +
                "UUID='" + UUID + '\'' +
                ", topic='" + topic + '\'' +
                ", data=" + data +
                ", timestamp=" + timestamp +
                ", fromId='" + fromId + '\'' +
                ", toId='" + toId + '\'' +
                ", received=" + received +
                '}';
    }

    public void ack() {
        // Reports acceptance of this message to Notifier by UUID; reject passes false instead.
        Notifier.processResult(UUID, true);
    }

    public void reject() {
        Notifier.processResult(UUID, false);
    }

    /**
     * Each setter writes straight into the wrapped message and returns this, so calls chain and
     * build returns the same object that was mutated, not a copy.
     */
    protected static abstract class AbstractBuilder<T extends Message> {
        protected T message;

        public AbstractBuilder(T message) {
            this.message = message;
        }

        public T build() {
            return message;
        }

        public AbstractBuilder<T> to(String to) {
            message.toId = to;
            return this;
        }

        public AbstractBuilder<T> ttl(long ttl) {
            message.ttl = ttl;
            return this;
        }

        public AbstractBuilder<T> topic(String topic) {
            message.topic = topic;
            return this;
        }

        public AbstractBuilder<T> data(Map<String, Object> data) {
            // Replaces the whole map rather than merging, dropping any entries set earlier.
            message.data.data = data;
            return this;
        }

        public AbstractBuilder<T> notification(Notification notification) {
            message.data.notification = notification;
            return this;
        }

        public AbstractBuilder<T> pushPriority(PushPriority priority) {
            message.pushPriority = priority.name();
            return this;
        }
    }

    /**
     * Starts from the no-arg constructor, so data and notification exist and priority is high
     * before any setter runs.
     */
    public static class Builder extends AbstractBuilder<Message> {

        public Builder() {
            super(new Message());
        }
    }

    public enum State {
        PENDING,
        DELIVERED,
        SUBMITTED,
        FAILED
    }

    public static class Notification implements Serializable {

        @Json(name = "title")
        protected String title;

        @Json(name = "body")
        protected String body;

        @Json(name = "missedCallBody")
        protected String missedCallBody;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getMissedCallBody() {
            return missedCallBody;
        }

        public void setMissedCallBody(String missedCallBody) {
            this.missedCallBody = missedCallBody;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Notification{");
            sb.append("title='").append(title).append('\'');
            sb.append(", body='").append(body).append('\'');
            sb.append(", missedCallBody='").append(missedCallBody).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static class Data implements Serializable {

        @Json(name = "notification")
        protected Notification notification = new Notification();

        /**
         * The default TreeMap keeps keys sorted, so until setData replaces it, entries iterate in
         * key order.
         */
        @Json(name = "data")
        protected Map<String, Object> data = new TreeMap<>();

        public Notification getNotification() {
            return notification;
        }

        public void setNotification(Notification notification) {
            this.notification = notification;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Data{");
            sb.append("notification='").append(notification).append('\'');
            sb.append(", data='").append(mapToString(data, null).toString()).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * Builds the text recursively: the top call opens with {, each entry adds key=value
         * followed by a comma and space, and every call appends a closing }; for {a=1, b=x} the
         * result is {a=1, b=x, }. A nested map is written into the same builder rather than a new
         * one, and if that recursion throws, the value's own toString is appended instead.
         */
        private StringBuilder mapToString(Map<String,Object> map, StringBuilder builder) {
            if(map == null) {
                return new StringBuilder("null");
            }

            if(builder == null) {
                builder = new StringBuilder();
                builder.append("{");
            }
            for(Map.Entry<String,Object> entry : map.entrySet()) {
                builder.append(entry.getKey() + "=");
                if(entry.getValue() instanceof Map) {
                    try {
                        mapToString((Map<String, Object>)entry.getValue(), builder);
                    } catch(Exception e) {
                        builder.append(entry.getValue().toString() + ", ");
                    }
                }else {
                    builder.append(String.valueOf(entry.getValue()) + ", ");
                }
            }
            builder.append("}");
            return builder;
        }
    }

    /**
     * Only the constant names reach JSON, so renaming a constant changes what is sent.
     */
    public enum PushPriority {
        none,
        low,
        normal,
        high,
        ring,
        voip
    }
}
