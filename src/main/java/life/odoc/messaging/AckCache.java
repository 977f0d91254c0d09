/*
 * Remembers acknowledged message UUIDs for a limited time so repeats can be detected, removing
 * each entry later with a job posted to the given Handler. add and contains lock on the set
 * itself, which the eviction job also locks, so they can run from different threads.
 */
package life.odoc.messaging;

import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

import life.odoc.logger.Log;

class AckCache {

    public static class AcknowledgedUUID {
        private final String UUID;

        private final long timestamp;

        Runnable evictJob;

        public AcknowledgedUUID(String UUID, long timestamp) {
            this.UUID = UUID;
            this.timestamp = timestamp;
        }

        public String getUUID() {
            return UUID;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public boolean equals(Object o) {
            // Only the UUID decides equality; the timestamp is ignored, and an entry with a null
            // UUID matches nothing.
            if(o instanceof AcknowledgedUUID && UUID != null && UUID.equals(((AcknowledgedUUID) o).UUID)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return getUUID() != null ? getUUID().hashCode() : 0;
        }
    }

    private Handler mainthreadHandler;

    private static final String TAG = "AckCache";

    private Set<AcknowledgedUUID> cache = new HashSet<>();

    public AckCache(Handler handler) {
        this.mainthreadHandler = handler;
    }

    public void add(AcknowledgedUUID id) {
        synchronized (cache) {
            // A UUID already present is ignored, so its first eviction timer stays and is not
            // reset.
            if(!cache.contains(id)) {
                cache.add(id);
                id.evictJob = () -> {
                    Log.debug(TAG, "UUID " + id.UUID + " evicted from cache");
                    synchronized (cache) {
                        cache.remove(id);
                    }
                };

                // The timestamp is passed as the postDelayed delay in milliseconds, so an entry
                // added with 5000 is removed about five seconds later.
                mainthreadHandler.postDelayed(id.evictJob, id.timestamp);
            }
        }
    }

    public boolean contains(AcknowledgedUUID id) {
        synchronized (cache) {
            return cache.contains(id);
        }
    }
}
