/*
 * Stand-in for the host platform's shared cache: an in-process map whose entries expire.
 */
package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CosmicCache {

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private CosmicCache() {
    }

    public static String get(String key) {
        Entry entry = ENTRIES.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expiresAt <= System.currentTimeMillis()) {
            ENTRIES.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static void putIfAbsentWithExpire(String key, String value, int ttl, TimeUnit unit) {
        if (get(key) == null) {
            ENTRIES.put(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(ttl)));
        }
    }

    private static class Entry {

        private final String value;

        private final long expiresAt;

        private Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
