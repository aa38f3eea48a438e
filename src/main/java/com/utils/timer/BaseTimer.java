package com.utils.timer;

import java.util.Timer;

/**
 * Runs a task repeatedly on its own thread, e.g. a render or decode tick at 1000 / fps ms. As
 * with {@link Timer#schedule(java.util.TimerTask, long, long)}, each run starts one period after
 * the previous one started, and a late run delays the later ones rather than bunching them up.
 * After {@link #release()} the timer runs nothing more and cannot be scheduled again.
 */
public class BaseTimer {

    private final Timer timer = new Timer("BaseTimer", true);
    private boolean released;

    /** Runs the task after delayMs, then every periodMs (a period of 0 or less runs it once). */
    public synchronized void schedule(BaseTimerTask task, long delayMs, long periodMs) {
        if (released || task == null) {
            return;
        }
        long delay = Math.max(0, delayMs);
        if (periodMs > 0) {
            timer.schedule(task, delay, periodMs);
        } else {
            timer.schedule(task, delay);
        }
    }

    /** Stops the timer; a tick already running finishes, no later tick runs. */
    public synchronized void release() {
        released = true;
        timer.cancel();
        timer.purge();
    }
}
