/*
 * Holds one poll response as Moshi maps it from JSON: the inbox of new messages and the UUIDs of
 * sent messages reported as delivered; either list is null when absent.
 */
package life.odoc.messaging;

import com.squareup.moshi.Json;

import java.util.List;

public class PollResult {

    @Json(name = "inbox")
    private List<Message> inbox;
    @Json(name = "ackUUIDs")
    private List<String> ackUUID;

    public List<Message> getInbox() {
        return inbox;
    }

    public void setInbox(List<Message> inbox) {
        this.inbox = inbox;
    }

    public List<String> getAckUUID() {
        return ackUUID;
    }

    public void setAckUUID(List<String> ackUUID) {
        this.ackUUID = ackUUID;
    }

    @Override
    public String toString() {
        return "PollResult{" +
                "inbox=" + inbox +
                ", ackUUID=" + ackUUID +
                '}';
    }
}
