package com.bralefen.hot.tangram.custom;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One clock for the countdowns shown in a page: while started it ticks every second on the main
 * thread and tells each listener. It also keeps the countdowns that cards and rooms share, by key
 * (the end time of each); a room leaving clears them, reset() drops the ones that have run out.
 */
public class CountDownManager {

    public interface OnTickListener {
        void onTick();
    }

    private static final CountDownManager INSTANCE = new CountDownManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnTickListener> listeners = new ArrayList<>();
    private final Map<String, Long> endTimes = new HashMap<>();
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (OnTickListener listener : new ArrayList<>(listeners)) {
                listener.onTick();
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public static CountDownManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnTickListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnTickListener listener) {
        listeners.remove(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, 1000L);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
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
