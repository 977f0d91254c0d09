/*
 * Callback base for one message's delivery outcome: each trigger method sets the message's state
 * on the calling thread, then posts the matching callback to the given Handler. init or setMessage
 * must run before any trigger, since message starts null.
 */
package life.odoc.messaging;

import android.os.Handler;

public abstract class DeliveryListener {

    protected Message message;

    protected void init(Message m) {
        message = m;
    }

    protected void triggerOnSubmitted(Handler handler) {
        message.setState(Message.State.SUBMITTED);
        handler.post(() -> onSubmitted(message));
    }

    protected void triggerOnDelivered(Handler handler) {
        message.setState(Message.State.DELIVERED);
        handler.post(() -> onDelivered(message));
    }

    protected void triggerOnFailed(Handler handler) {
        message.setState(Message.State.FAILED);
        handler.post(() -> onFailed(message));
    }


    protected void setMessage(Message m) {
        this.message = m;
    }

    protected Message getMessage() {
        return message;
    }

    public abstract void onDelivered(Message m);

    /**
     * Optional hook; subclasses must implement only onDelivered and onFailed.
     */
    public void onSubmitted(Message m) { }

    public abstract void onFailed(Message m);
}
