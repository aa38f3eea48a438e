package com.qihoo.vplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A double tap toggles play and pause; every other touch goes on to the screen's own handling. */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final PlayerActivity activity;

    GestureListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.isLocked) {
            return false;
        }
        activity.PlayerPause();
        return true;
    }
}
