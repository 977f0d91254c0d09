package life.odoc.messaging;

import java.io.Serializable;

public class SubscriberOutcome implements Serializable {

    private final String bucket;

    SubscriberOutcome(String bucket, ResultSuccessProcessor processor) {
        this.bucket = bucket;
        Notifier.addMessageOutcomeProcessor(bucket, processor);
    }

    /**
     * Marks the message as successfully processed and acknowledges it.
     */
    public void success() {
        Notifier.processResult(bucket, true);
    }

    /**
     * Marks the message as failed to process. The message is not acknowledged.
     */
    public void failed() {
        Notifier.processResult(bucket, false);
    }

    interface ResultSuccessProcessor {
        void process();
    }

}
