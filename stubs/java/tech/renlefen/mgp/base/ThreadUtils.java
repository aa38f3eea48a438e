package tech.renlefen.mgp.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game SDK's thread helper: tasks run on the main looper.
 */
public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** True on the main thread. */
    public static boolean checkUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task on the main thread: at once when already there, else posted. */
    public static void postUITask(Runnable task) {
        if (checkUIThread()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void postDelayedUITask(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }
}
