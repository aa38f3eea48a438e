package com.bralefen.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.countdown.info.TimerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room's running countdowns, keyed by countdown id. The live room registers each countdown
 * that a count-down chat starts (getTimerMap().put) and removes it when it expires; web pages ask
 * for a countdown by id (requestCountDown) and get a copy whose countdowntime is the time left.
 * A request for a countdown that is not running yet waits in the task list until it starts, while
 * the room is active and not paused.
 */
public class CountdownManager {

    public interface CountDownListener {
        void onTimerInfo(@Nullable TimerInfo info);
    }

    /** The room that the countdowns belong to. */
    public interface PointListener {
        @Nullable
        String getLiveId();

        @Nullable
        LiveFeed getLiveFeed();

        @Nullable
        String getAuthorId();
    }

    private static volatile CountdownManager instance;

    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TimerMap timerMap = new TimerMap();
    /** Requests waiting for their countdown to start: countdown id and listener. */
    private final Map<String, List<CountDownListener>> countdownTasks = new HashMap<>();
    private final List<PointListener> pointListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private CountDownListener listener;
    private boolean active;
    private boolean paused;

    /** Countdowns by id; putting one answers the requests that wait for it. */
    public Map<String, TimerInfo> getTimerMap() {
        return timerMap;
    }

    public void removeTimer(String id) {
        synchronized (this) {
            timerMap.remove(id);
            countdownTasks.remove(id);
        }
    }

    /**
     * Answers with the running countdown of this id (its countdowntime is the time left in ms), or,
     * when none runs, once it starts.
     */
    public void requestCountDown(String id, CountDownListener callback) {
        if (TextUtils.isEmpty(id) || callback == null) {
            return;
        }
        TimerInfo running;
        synchronized (this) {
            running = timerMap.get(id);
            if (running == null || !canDeliver()) {
                List<CountDownListener> waiting = countdownTasks.get(id);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    countdownTasks.put(id, waiting);
                }
                waiting.add(callback);
                return;
            }
        }
        callback.onTimerInfo(remaining(running));
    }

    public Map<String, List<CountDownListener>> getCountdownTasks() {
        return countdownTasks;
    }

    /** Told of every countdown that starts. */
    public void setListener(@Nullable CountDownListener listener) {
        this.listener = listener;
    }

    public void addPointListener(PointListener pointListener) {
        if (pointListener != null && !pointListeners.contains(pointListener)) {
            pointListeners.add(pointListener);
        }
    }

    public void removePointListener(PointListener pointListener) {
        if (pointListener != null) {
            pointListeners.remove(pointListener);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        deliverWaiting();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        deliverWaiting();
    }

    private boolean canDeliver() {
        return active && !paused;
    }

    /** A copy of the countdown whose countdowntime is what is left of it now (never below 0). */
    private static TimerInfo remaining(TimerInfo info) {
        TimerInfo copy = new TimerInfo();
        copy.id = info.id;
        copy.type = info.type;
        copy.timeout = info.timeout;
        copy.totalTime = info.totalTime;
        copy.onceStartTime = info.onceStartTime;
        long left = info.countdowntime;
        if (info.onceStartTime > 0) {
            left = info.onceStartTime + info.countdowntime - SystemClock.elapsedRealtime();
        }
        copy.countdowntime = Math.max(0, left);
        return copy;
    }

    private void onTimerStarted(TimerInfo info) {
        CountDownListener all = listener;
        if (all != null) {
            all.onTimerInfo(info);
        }
        deliverWaiting();
    }

    /** Answers every waiting request whose countdown runs, when the room is active. */
    private void deliverWaiting() {
        if (!canDeliver()) {
            return;
        }
        final List<Runnable> answers = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, TimerInfo> e : timerMap.entrySet()) {
                List<CountDownListener> waiting = countdownTasks.remove(e.getKey());
                if (waiting == null) {
                    continue;
                }
                final TimerInfo info = remaining(e.getValue());
                for (final CountDownListener l : waiting) {
                    answers.add(() -> l.onTimerInfo(info));
                }
            }
        }
        for (Runnable r : answers) {
            mainHandler.post(r);
        }
    }

    private class TimerMap extends HashMap<String, TimerInfo> {
        @Override
        public TimerInfo put(String key, TimerInfo value) {
            TimerInfo old;
            synchronized (CountdownManager.this) {
                old = super.put(key, value);
            }
            if (value != null) {
                onTimerStarted(value);
            }
            return old;
        }
    }
}
