package life.odoc.callkit.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the doc_canceled poll: {"success":true,"event":null} while the doctor has not
 * cancelled the call, and the cancelling call event once they have.
 */
public class DocCancelled {
    @SerializedName("success")
    private Boolean success;
    @SerializedName("event")
    private CallEvent event;

    public Boolean getSuccess() {
        return success;
    }

    public CallEvent getEvent() {
        return event;
    }
}
