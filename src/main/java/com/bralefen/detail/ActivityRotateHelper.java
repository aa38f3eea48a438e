package com.bralefen.detail;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

/**
 * Turns the watch activity between portrait and landscape through its requested orientation. No
 * turn happens while rotation is locked (setRotateLock, e.g. while a red packet dialog is up) or
 * disabled (disableRotate); lockPortrait holds the activity in portrait until unlockPortrait.
 */
public class ActivityRotateHelper {

    private final WeakReference<Activity> activityRef;
    private boolean rotateLock;
    private boolean rotateDisabled;
    private boolean portraitLocked;

    public ActivityRotateHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isLandscape() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        int requested = activity.getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            return true;
        }
        if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean canRotate() {
        return !rotateLock && !rotateDisabled && !portraitLocked;
    }

    private boolean request(int orientation) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        activity.setRequestedOrientation(orientation);
        return true;
    }

    /**
     * Turns to landscape; false when rotation is not allowed, the activity is gone or it is
     * landscape already.
     */
    public boolean toLandscape() {
        if (!canRotate() || isLandscape()) {
            return false;
        }
        return request(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Turns to portrait; false when rotation is locked or disabled, the activity is gone or it is
     * portrait already.
     */
    public boolean toPortrait() {
        if (rotateLock || rotateDisabled || !isLandscape()) {
            return false;
        }
        return request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void rotateToLandscape() {
        toLandscape();
    }

    /**
     * Back to the room's own orientation, portrait, whatever the locks say.
     */
    public void resetOrientation() {
        request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setRotateLock(boolean rotateLock) {
        this.rotateLock = rotateLock;
    }

    public void disableRotate() {
        rotateDisabled = true;
    }

    public void lockPortrait() {
        portraitLocked = true;
        request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockPortrait() {
        portraitLocked = false;
    }

    /**
     * Applies the portrait lock again, e.g. after the activity came back.
     */
    public void refresh() {
        if (portraitLocked) {
            request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void release() {
        activityRef.clear();
    }
}
