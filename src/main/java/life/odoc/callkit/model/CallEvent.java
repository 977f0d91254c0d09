package life.odoc.callkit.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a call's event log, as the "call events" socket message lists them: the call's
 * uuid and the event id (10: the user rejected or the peer dismissed the call).
 */
public class CallEvent {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("event_id")
    private int event_id;

    public String getUuid() {
        return uuid;
    }

    public int getEvent_id() {
        return event_id;
    }
}
