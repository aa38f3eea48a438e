package com.qihoo.vplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** The player screen's messages: loading, the controls' hide, the gesture overlay, and the player's events. */
final class MessageHandler extends Handler {

    private final PlayerActivity activity;

    MessageHandler(PlayerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isDestroyed) {
            return;
        }
        if (msg.what == activity.MSG_LOADING_START) {
            activity.setLoadingVisible(true);
        } else if (msg.what == activity.MSG_LOADING_UPDATE) {
            activity.updateLoadingProgress();
        } else if (msg.what == activity.MSG_HIDE_CONTROLS) {
            if (activity.hideContainer != null) {
                activity.hideContainer.setVisibility(View.INVISIBLE);
            }
            if (activity.controlsTimer != null) {
                activity.controlsTimer.cancel();
            }
        } else if (msg.what == activity.MSG_CLEAR_OPERATION) {
            if (activity.operationContainer != null) {
                activity.operationContainer.setVisibility(View.INVISIBLE);
            }
        } else if (msg.what == activity.EVENT_PLAY) {
            activity.setLoadingVisible(false);
            activity.onPrepared();
        }
    }
}
