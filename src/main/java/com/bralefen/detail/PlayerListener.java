package com.bralefen.detail;

import com.qihoo.biubiu.player.LivePlayer;

/** Hands the player's end of play to the old player screen, which shows the finish page. */
public class PlayerListener implements LivePlayer.Listener {

    private final ActivityPlay activity;

    public PlayerListener(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(final String info) {
        activity.handler.obtainMessage(0, new Runnable() {
            @Override
            public void run() {
                activity.hasFinished = true;
                activity.onPlayFinished(info);
            }
        }).sendToTarget();
    }
}
