/*
 * Stand-in for the host platform's distributed lock. Here the cluster is this one process: a key
 * is held by at most one DLock at a time, so a second holder of the same key fails tryLock.
 */
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DLock {

    private static final ConcurrentMap<String, DLock> HELD = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key, String owner) {
        return new DLock(key);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(key, this) == null;
    }

    public void unlock() {
        HELD.remove(key, this);
    }
}
