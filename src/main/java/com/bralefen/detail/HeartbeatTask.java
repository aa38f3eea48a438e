package com.bralefen.detail;

import java.util.TimerTask;

/**
 * Every tick, while the play has not finished, tells the comment panel whether its player plays and
 * lets it show its loading state when the stream stalls.
 */
public class HeartbeatTask extends TimerTask {

    private final ActivityPlay activity;

    public HeartbeatTask(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.hasFinished || activity.closed) {
            return;
        }
        activity.handler.obtainMessage(0, new Runnable() {
            @Override
            public void run() {
                if (activity.commentFragment != null && activity.commentFragment.isAdded()) {
                    activity.commentFragment.checkPlayer();
                    activity.commentFragment.checkLoading();
                }
            }
        }).sendToTarget();
    }
}
