package com.bralefen.living;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The living screen while it is started (between onStart and onStop). */
final class ActivityTracker {

    private static WeakReference<Activity> current;

    private ActivityTracker() {
    }

    static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    static void detach() {
        current = null;
    }
}
