package com.bralefen.detail.backpack;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Closes the backpack screen when the room it was opened from ends. The backpack screen registers
 * itself while it is open; close() finishes it if it is still alive.
 */
public class BackpackActivityCloseManager {

    private static WeakReference<Activity> backpack;

    public static synchronized void register(Activity activity) {
        backpack = activity == null ? null : new WeakReference<>(activity);
    }

    public static synchronized void close() {
        Activity activity = backpack == null ? null : backpack.get();
        backpack = null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
