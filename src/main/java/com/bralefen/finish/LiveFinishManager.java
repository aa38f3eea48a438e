package com.bralefen.finish;

import com.bralefen.utils.LivingLog;

/**
 * Keeps whether a room's finish screen is showing: the room's views post onFinishShow when they
 * put it up and onFinishRemove when they take it down.
 */
public class LiveFinishManager {

    private static final String TAG = "LiveFinishManager";
    private static final LiveFinishManager INSTANCE = new LiveFinishManager();

    private volatile boolean finishShowing;

    public static LiveFinishManager getInstance() {
        return INSTANCE;
    }

    public void onFinishShow() {
        finishShowing = true;
        LivingLog.d(TAG, "finish shown");
    }

    public void onFinishRemove() {
        finishShowing = false;
        LivingLog.d(TAG, "finish removed");
    }
}
