/*
 * Stand-in for the host platform's sequence numbers: strings of digits of a fixed length, unique
 * within this process (they follow the clock and never repeat).
 */
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final AtomicLong LAST_14 = new AtomicLong();

    private static final AtomicLong LAST_18 = new AtomicLong();

    private Sequence() {
    }

    public static String gen14Sequence() {
        return next(LAST_14, System.currentTimeMillis() * 10L);
    }

    public static String gen18Sequence() {
        return next(LAST_18, System.currentTimeMillis() * 100000L);
    }

    private static String next(AtomicLong last, long now) {
        return String.valueOf(last.updateAndGet(previous -> Math.max(previous + 1, now)));
    }
}
