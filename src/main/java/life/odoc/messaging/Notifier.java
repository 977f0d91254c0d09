/*
 * Sends and receives messages through a MessageTransport, with all callbacks, timeouts and
 * repeated polls run on one Handler. startListening registers with the transport and, on success,
 * starts a PollJob that keeps fetching a PollResult. Each poll first settles delivery
 * acknowledgements for messages sent through sendMessage. It then hands each new inbox message to
 * the Subscriber for its topic, with a SubscriberOutcome whose success triggers ackMessage.
 * Messages handed out but not yet acknowledged or expired are kept in requiredProcessing, and
 * while that set is non-empty the poll loop halts unless forced; acknowledgements and
 * received-message timeouts restart it.
 */
package life.odoc.messaging;

import android.content.Context;
import android.os.Handler;
import android.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import life.odoc.logger.Log;

public class Notifier {
    public static final int DEFAULT_RETRY_COUNT = 2;
    public static final long DEFAULT_POLLING_INTERVAL_MS = 100;
    public static final long CALL_POLLING_INTERVAL_MS = 3000; //3 seconds
    public static final String FORCE_POLL_REQUEST_ACTION = "FORCE_POLL_REQUEST_ACTION";
    private static final String TAG = "Notifier";

    /**
     * Slack added to a message's ttl when timing ackCache expiry and received-message timeouts;
     * for example, a ttl of 5000 acknowledged at time t is remembered until t + 5200.
     */
    private static final long TTL_DELTA_WINDOW_MS = 200;
    private static final int POLLING_COUNT = 1;
    /**
     * Static, so it is shared by every Notifier; it is the delay PollJob waits after each
     * completed poll before posting the next one.
     */
    private static long pollingInterval = DEFAULT_POLLING_INTERVAL_MS;


    /**
     * Maps each topic to its single Subscriber; every access synchronizes on the map itself,
     * because poll callbacks read it.
     */
    private final Map<String, Subscriber> subscribers;
    /**
     * Maps a sent message UUID to its listener. An entry is added only after the transport
     * confirms submission, and is removed by whichever comes first: an ack UUID in a poll or
     * SentMessageTimeoutJob.
     */
    private Map<String, DeliveryListener> pendingAcks;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the Notifier; subscriber callbacks, timeouts and poll reschedules all run there.
     */
    private Handler mainThreadHandler;
    /**
     * Holds UUIDs already acknowledged until ttl plus the window has passed, so a message repeated
     * in a later poll is not dispatched again.
     */
    private AckCache ackCache;
    private String url;

    private String senderId;
    private String deviceId;

    private Map<String, String> routes;
    private MessageTransport messageTransport;

    private PollJob pollJob;
    /**
     * Holds UUIDs handed to a subscriber that are still awaiting acknowledgement or expiry; it is
     * a synchronized set because transport callbacks and Handler jobs both change it.
     */
    private Set<String> requiredProcessing;

    private boolean destroyed = false;

    /**
     * Keyed by the SubscriberOutcome bucket, which is the message UUID. It is static so
     * SubscriberOutcome can reach it with no Notifier reference.
     */
    private static Map<String, SubscriberOutcome.ResultSuccessProcessor> resultProcessors = new HashMap<>();

    /**
     * Set by forcePoll so that the next PollJob run polls once even while requiredProcessing is
     * non-empty; that run clears it.
     */
    private boolean forced = false;
    private final Context context;

    private Notifier(Context context) {
        this.context = context;
        mainThreadHandler = new Handler();
        ackCache = new AckCache(mainThreadHandler);
        requiredProcessing = Collections.synchronizedSet(new HashSet<>());
        pendingAcks = new ArrayMap<>();
        subscribers = new ArrayMap<>();
    }

    /**
     * Called from the SubscriberOutcome constructor; a second outcome for the same bucket replaces
     * the earlier processor.
     */
    static void addMessageOutcomeProcessor(String bucket, SubscriberOutcome.ResultSuccessProcessor processor) {
        resultProcessors.put(bucket, processor);
    }

    /**
     * The processor is removed whether or not the result succeeded, so only the first of success()
     * or failed() counts. A failure sends no ack, which leaves the UUID in requiredProcessing
     * until ReceivedMessageTimeoutJob releases it.
     */
    static void processResult(String bucket, boolean succeeded) {
        synchronized (resultProcessors) {
            SubscriberOutcome.ResultSuccessProcessor proc = resultProcessors.remove(bucket);
            if (succeeded && proc != null)
                proc.process();
        }
    }

    /**
     * Requires a transport set through the Builder. The PollJob is created lazily and started only
     * if it is not already running, so repeated successful registrations do not start a second
     * loop.
     */
    public synchronized void startListening(final MessengerListener listener) {
        complainDestroyed();
        messageTransport.register(url, routes);
        messageTransport.register(senderId, deviceId, new MessageTransport.Listener<Boolean>() {
            @Override
            public void onComplete(final Boolean succeeded) {
                if (succeeded != null && succeeded) {
                    if (pollJob == null)
                        pollJob = new PollJob();
                    if (!pollJob.running) {
                        pollJob.start();
                    }
                    Log.info(TAG, "Notifier successfully registered with server senderId=" + senderId + ", deviceId=" + deviceId);
                } else
                    Log.error(TAG, "FATAL: Notifier failed to register with server");
                // Posted on failure as well as success, so a non-null listener always hears the
                // outcome on the Handler thread.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onComplete(succeeded);
                    }
                });
            }
        });
    }

    public long getPollingInterval() {
        return pollingInterval;
    }

    /**
     * Only clears running; a request already in flight finishes, and its callback then skips
     * rescheduling.
     */
    public void stopListening() {
        if (pollJob != null)
            pollJob.stop();
    }

    public void setCallMode(boolean callMode) {
    }

    /**
     * The flag only bypasses the requiredProcessing gate. If the loop is already running, start
     * does nothing and the flag is used at the next scheduled run.
     */
    public void forcePoll() {
        forced = true;
        Log.debug(TAG,"Forcing poll");
        restartPoll();
    }

    /**
     * PollJob.start posts only when the job is not running, so this revives a loop that halted
     * itself for pending processing; it does nothing before startListening has succeeded or after
     * destroy.
     */
    public void restartPoll() {
        if (!destroyed && pollJob != null) {
            Log.debug(TAG,"Restarting poll");
            pollJob.start();
        }
    }

    /**
     * Each topic allows one subscriber; subscribing to a topic that already has one throws until
     * that topic is unsubscribed.
     */
    public void subscribe(String topic, Subscriber subscriber) {
        complainDestroyed();
        synchronized (subscribers) {
            if (subscribers.containsKey(topic)) {
                throw new IllegalStateException("Cannot have Multiple subscribers for topics");
            }
            subscribers.put(topic, subscriber);
        }

    }

    /**
     * Removes by topic alone and returns true when a subscriber was present.
     */
    public boolean unsubscribe(String topic, Subscriber subscriber) {
        synchronized (subscribers) {
            return subscribers.remove(topic) != null;
        }
    }

    private void complainDestroyed() {
        if (destroyed)
            throw new IllegalStateException("Attempted to use a destroyed notifier");
    }

    public void sendMessage(Message message, DeliveryListener ackListener) {
        complainDestroyed();
        String uuid = UUID.randomUUID().toString();
        message.setUUID(uuid);
        // The timeout is armed before sending; when it fires, it fails the listener only if no
        // delivery ack has already removed the entry.
        mainThreadHandler.postDelayed(new SentMessageTimeoutJob(message.UUID), message.ttl);
        // Stored so that SentMessageTimeoutJob can log the expired message.
        ackListener.message = message;
        message.fromId = senderId;
        messageTransport.sendMessage(message, new MessageTransport.Listener<Boolean>() {
            @Override
            public void onComplete(Boolean succeeded) {
                if (succeeded != null && succeeded) {
                    synchronized (pendingAcks) {
                        pendingAcks.put(message.getUUID(), ackListener);
                    }
                    ackListener.triggerOnSubmitted(mainThreadHandler);
                } else
                    ackListener.triggerOnFailed(mainThreadHandler);
            }
        });

    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSenderId() {
        return senderId;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // Set first, so that restartPoll and the guarded public calls stop acting; acks and
        // timeouts already posted still run.
        destroyed = true;

        if (pollJob != null)
            pollJob.stop();
        synchronized (subscribers) {
            // Removing a copy of the keys through the live key view empties the map.
            Set<String> keys = new HashSet<>(subscribers.keySet());
            subscribers.keySet().removeAll(keys);
        }
        Log.info(TAG, "Notifier detroyed");
    }

    /**
     * Retries only on an explicit false result: DEFAULT_RETRY_COUNT 2 allows up to three attempts.
     * A null result or exhausted retries falls to the else branch and records the message as
     * acknowledged anyway.
     */
    protected void ackMessage(final Message message, final int retries) {
        if (message.getUUID() != null) {
            messageTransport.ackMessage(senderId, message, new MessageTransport.Listener<Boolean>() {
                @Override
                public void onComplete(Boolean succeeded) {
                    if (succeeded != null && !succeeded && retries > 0)
                        ackMessage(message, retries - 1);
                    else {
                        ackCache.add(new AckCache.AcknowledgedUUID(message.getUUID(), System.currentTimeMillis() + message.ttl + TTL_DELTA_WINDOW_MS));
                        // Releasing the UUID and restarting lets a loop halted by the
                        // requiredProcessing gate resume.
                        requiredProcessing.remove(message.UUID);
                        restartPoll();
                    }
                }
            });
        }
    }

    /**
     * Each run polls at most once and reschedules itself from the transport callback, so only one
     * request is outstanding at a time. running marks the loop as active, and inFlight drops runs
     * that start posts while a request is pending.
     */
    protected class PollJob implements Runnable {
        protected boolean running = false;
        private volatile boolean inFlight = false;

        public PollJob() {
        }

        @Override
        public void run() {
            if (!running || inFlight)
                return;

            // This gate sets running to false, so the loop stays stopped until restartPoll is
            // called, unless a forced poll is pending.
            if (!requiredProcessing.isEmpty()) {
                // Do not poll until all messages are processed
                if (!forced) {
                    running = false;
                    return;
                }
            }
            forced = false;

            Log.debug(TAG,"Poll job running ");
            inFlight = true;
            messageTransport.getMessages(senderId, response -> {
                // A null response skips processing, but the code below still clears inFlight and
                // reschedules.
                if (response != null) {
                    // Process delivery Acknowledgements
                    PollResult result = response.getData();
                    // Copying into a set means a UUID listed twice settles its listener only once.
                    Set<String> listenersForAck = new HashSet<>();
                    if (result.getAckUUID() != null) {
                        listenersForAck.addAll(result.getAckUUID());
                    }
                    for (String ackUUID : listenersForAck) {
                        synchronized (pendingAcks) {
                            // UUIDs with no pending listener, such as ones that already timed out,
                            // are ignored.
                            DeliveryListener listener = pendingAcks.remove(ackUUID);
                            if (listener != null)
                                listener.triggerOnDelivered(mainThreadHandler);
                        }
                    }
                    // Process Inboxed messages
                    List<Message> inbox = result.getInbox();
                    if (inbox != null) {
                        for (final Message message : inbox) {
                            // Skips messages already acknowledged or currently held by a
                            // subscriber, so a message repeated across polls is dispatched once.
                            if (!ackCache.contains(new AckCache.AcknowledgedUUID(message.UUID,0)) &&
                                    !requiredProcessing.contains(message.UUID)) { // Make sure we have not already processed this message
                                final Subscriber subscriber;
                                synchronized (subscribers) {
                                    subscriber = subscribers.get(message.getTopic());
                                }
                                // Messages for topics with no subscriber are neither tracked nor
                                // acknowledged here.
                                if (subscriber != null) {
                                    // Added before posting, so a poll that returns meanwhile
                                    // already sees the message as taken.
                                    requiredProcessing.add(message.UUID);
                                    mainThreadHandler.post(() -> {
                                        subscriber.onNewMessage(message, new SubscriberOutcome(message.UUID,
                                                () -> ackMessage(message, DEFAULT_RETRY_COUNT)));
                                        // The delay is timestamp + ttl - now + 200; for example,
                                        // timestamp 10000, ttl 5000 and now 12000 give 3200 ms.
                                        mainThreadHandler.postDelayed(new ReceivedMessageTimeoutJob(message.UUID), message.timestamp + message.ttl - System.currentTimeMillis() + TTL_DELTA_WINDOW_MS);
                                    });
                                }
                            }
                        }
                    }
                }
                // Cleared before rescheduling; if stop was called during the request, running is
                // false and the loop ends here.
                inFlight = false;
                if (running)
                    mainThreadHandler.postDelayed(PollJob.this, pollingInterval);
            });

        }

        /**
         * Posts only on a transition from stopped to running, so calling start on a running loop
         * does nothing.
         */
        public void start() {
            if (!running) {
                running = true;
                mainThreadHandler.post(this);
            }
        }


        public void stop() {
            running = false;
        }
    }


    /**
     * If the UUID is still in requiredProcessing when the message expires, it is released and
     * polling restarts, so a subscriber that never reports cannot stall polling.
     */
    protected class ReceivedMessageTimeoutJob implements Runnable {
        String UUID;

        public ReceivedMessageTimeoutJob(String UUID) {
            this.UUID = UUID;
        }

        @Override
        public void run() {
            if (requiredProcessing.remove(UUID)) {
                Log.debug(TAG, "Received Message Expired: " + UUID);
                restartPoll();
            }
        }
    }

    /**
     * Removing under the pendingAcks lock means that, for a submitted message, at most one of
     * delivered or timed-out failure fires.
     */
    protected class SentMessageTimeoutJob implements Runnable {
        String UUID;

        public SentMessageTimeoutJob(String UUID) {
            this.UUID = UUID;
        }

        @Override
        public void run() {
            DeliveryListener listener;
            synchronized (pendingAcks) {
                listener = pendingAcks.remove(UUID);
            }
            if (listener != null) {
                listener.triggerOnFailed(mainThreadHandler);
                Log.debug(TAG, "Sent Message Expired: " + listener.message.toString());
            }
        }
    }

    /**
     * Called on the Handler thread; the message is acknowledged only if the handler calls
     * success() on the outcome.
     */
    public interface Subscriber<T extends Message> {
        void onNewMessage(T inbox, SubscriberOutcome outcome);
    }

    public interface MessengerListener extends MessageTransport.Listener<Boolean> {
    }

    /**
     * The constructor creates the Notifier at once, and build returns that same instance on every
     * call; any setter not called leaves its field null.
     */
    public static class Builder {

        private Notifier messenger;

        public Builder(Context context) {
            messenger = new Notifier(context);
        }

        public life.odoc.messaging.Notifier.Builder messageTransport(MessageTransport messageTransport) {
            this.messenger.messageTransport = messageTransport;
            return this;
        }

        public life.odoc.messaging.Notifier.Builder senderId(String senderId) {
            messenger.senderId = senderId;
            return this;
        }

        public life.odoc.messaging.Notifier.Builder url(String url) {
            messenger.url = url;
            return this;
        }

        public life.odoc.messaging.Notifier.Builder deviceId(String deviceId) {
            messenger.deviceId = deviceId;
            return this;
        }

        public Notifier build() {
            return messenger;
        }

    }
}
