package com.bralefen.hot.tangram.custom;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One clock for the countdowns shown in a page: while started it ticks every second on the main
 * thread and tells each listener.
 */
public class CountDownManager {

    public interface OnTickListener {
        void onTick();
    }

    private static final CountDownManager INSTANCE = new CountDownManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnTickListener> listeners = new ArrayList<>();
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
}
