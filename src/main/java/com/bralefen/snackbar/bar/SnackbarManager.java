package com.bralefen.snackbar.bar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Queues the snack bars of the app so that one shows at a time: the current bar is dismissed when
 * its time runs out or another bar asks to show, and the next one is shown once the current one is
 * gone. A bar is known by its {@link Callback}. Durations: {@link #LENGTH_INDEFINITE} stays until
 * dismissed, {@link #LENGTH_SHORT} and {@link #LENGTH_LONG} are the standard lengths, a positive
 * value is milliseconds.
 */
public class SnackbarManager {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /** Dismiss events handed to {@link Callback#dismiss(int)}. */
    public static final int DISMISS_EVENT_TIMEOUT = 2;
    public static final int DISMISS_EVENT_CONSECUTIVE = 4;

    static final int SHORT_DURATION_MS = 1500;
    static final int LONG_DURATION_MS = 2750;
    private static final int MSG_TIMEOUT = 0;

    private static SnackbarManager instance;

    /** What the manager asks a bar to do. */
    public interface Callback {
        void show();

        void dismiss(int event);
    }

    private final Object lock = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_TIMEOUT) {
                handleTimeout((SnackbarRecord) message.obj);
                return true;
            }
            return false;
        }
    });

    private SnackbarRecord currentSnackbar;
    private SnackbarRecord nextSnackbar;

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private SnackbarManager() {
    }

    public void show(int duration, Callback callback) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback)) {
                // Already showing: only its duration changes, and its timeout starts again.
                currentSnackbar.duration = duration;
                handler.removeCallbacksAndMessages(currentSnackbar);
                scheduleTimeoutLocked(currentSnackbar);
                return;
            } else if (isNextSnackbarLocked(callback)) {
                nextSnackbar.duration = duration;
            } else {
                nextSnackbar = new SnackbarRecord(duration, callback);
            }

            if (currentSnackbar != null && cancelSnackbarLocked(currentSnackbar, DISMISS_EVENT_CONSECUTIVE)) {
                // The current bar is being dismissed; the next one shows once it is gone.
                return;
            } else {
                currentSnackbar = null;
                showNextSnackbarLocked();
            }
        }
    }

    public void dismiss(Callback callback, int event) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback)) {
                cancelSnackbarLocked(currentSnackbar, event);
            } else if (isNextSnackbarLocked(callback)) {
                cancelSnackbarLocked(nextSnackbar, event);
            }
        }
    }

    /** The bar is gone from the screen: the next one, if any, shows now. */
    public void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback)) {
                currentSnackbar = null;
                if (nextSnackbar != null) {
                    showNextSnackbarLocked();
                }
            }
        }
    }

    /** The bar is on the screen: its time starts now. */
    public void onShown(Callback callback) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback)) {
                scheduleTimeoutLocked(currentSnackbar);
            }
        }
    }

    /** Stops the bar's time, e.g. while the user touches it. */
    public void cancelTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback) && !currentSnackbar.paused) {
                currentSnackbar.paused = true;
                handler.removeCallbacksAndMessages(currentSnackbar);
            }
        }
    }

    /** Starts the bar's time again from the full duration. */
    public void restoreTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback)) {
                currentSnackbar.paused = false;
                scheduleTimeoutLocked(currentSnackbar);
            }
        }
    }

    /** Starts the bar's time again only if it was paused. */
    public void restoreTimeoutIfPaused(Callback callback) {
        synchronized (lock) {
            if (isCurrentSnackbarLocked(callback) && currentSnackbar.paused) {
                currentSnackbar.paused = false;
                scheduleTimeoutLocked(currentSnackbar);
            }
        }
    }

    public boolean isCurrent(Callback callback) {
        synchronized (lock) {
            return isCurrentSnackbarLocked(callback);
        }
    }

    public boolean isCurrentOrNext(Callback callback) {
        synchronized (lock) {
            return isCurrentSnackbarLocked(callback) || isNextSnackbarLocked(callback);
        }
    }

    private static class SnackbarRecord {
        final WeakReference<Callback> callback;
        int duration;
        boolean paused;

        SnackbarRecord(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        boolean isSnackbar(Callback candidate) {
            return candidate != null && callback.get() == candidate;
        }
    }

    private void showNextSnackbarLocked() {
        if (nextSnackbar != null) {
            currentSnackbar = nextSnackbar;
            nextSnackbar = null;
            Callback callback = currentSnackbar.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                // The bar was collected: nothing to show.
                currentSnackbar = null;
            }
        }
    }

    private boolean cancelSnackbarLocked(SnackbarRecord record, int event) {
        Callback callback = record.callback.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    private boolean isCurrentSnackbarLocked(Callback callback) {
        return currentSnackbar != null && currentSnackbar.isSnackbar(callback);
    }

    private boolean isNextSnackbarLocked(Callback callback) {
        return nextSnackbar != null && nextSnackbar.isSnackbar(callback);
    }

    private void scheduleTimeoutLocked(SnackbarRecord record) {
        if (record.duration == LENGTH_INDEFINITE) {
            return;
        }
        int durationMs = LONG_DURATION_MS;
        if (record.duration > 0) {
            durationMs = record.duration;
        } else if (record.duration == LENGTH_SHORT) {
            durationMs = SHORT_DURATION_MS;
        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
    }

    void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            if (currentSnackbar == record || nextSnackbar == record) {
                cancelSnackbarLocked(record, DISMISS_EVENT_TIMEOUT);
            }
        }
    }
}
