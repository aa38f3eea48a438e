package com.qihoo.livecloud.tools;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the live-cloud SDK's thread helper (the SDK is not served by any registry). */
public class GPThreadTools {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task at once on the main thread, or posts it there from any other thread. */
    public static void runOnUiThread(Runnable task) {
        if (task == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
