package com.bralefen.hot.tangram.custom;

import java.util.HashMap;
import java.util.Map;

/**
 * The countdowns that cards and rooms share, by key (the end time of each). A room leaving clears
 * them; reset() drops the ones that have already run out.
 */
public class CountDownManager {
    private static final CountDownManager INSTANCE = new CountDownManager();

    private final Map<String, Long> endTimes = new HashMap<>();

    public static CountDownManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String key, long endTimeMillis) {
        endTimes.put(key, endTimeMillis);
    }

    /** Milliseconds left for the key, 0 when it has none or has run out. */
    public synchronized long getLeftTime(String key) {
        Long end = endTimes.get(key);
        return end == null ? 0 : Math.max(0, end - System.currentTimeMillis());
    }

    public synchronized void reset() {
        long now = System.currentTimeMillis();
        endTimes.values().removeIf(end -> end <= now);
    }

    public synchronized void clear() {
        endTimes.clear();
    }
}
