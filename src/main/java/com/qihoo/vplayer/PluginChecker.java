package com.qihoo.vplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Checks on a worker thread that the player plugin is ready, then starts the playback of the proxy screen. */
final class PluginChecker {

    private final PlayerProxyActivity activity;

    PluginChecker(PlayerProxyActivity activity) {
        this.activity = activity;
    }

    void executeTask(final Context[] contexts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ready = PluginReadyChecker.isReady(contexts[0]);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready && !activity.isFinishing()) {
                            activity.startPlayback();
                        }
                    }
                });
            }
        }).start();
    }
}
