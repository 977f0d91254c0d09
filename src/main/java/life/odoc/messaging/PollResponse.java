package life.odoc.messaging;

import com.squareup.moshi.Json;

/**
 * Reply of the long poll and of the setup call: {"data":{"inbox":[...],"ackUUIDs":[...]}}.
 */
public class PollResponse {

    @Json(name = "data")
    private PollResult data;

    public PollResult getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PollResponse{" +
                "data=" + data +
                '}';
    }
}
