package com.qihoo.vplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads the player for {url, proxy, extra path}; the proxy screen runs one task without the
 * proxy and one through it, and the first that is ready opens the player and closes the screen.
 */
final class PluginLoadTask {

    private final Context context;
    private final PlayerProxyActivity activity;
    private volatile boolean cancelled;

    PluginLoadTask(Context context, PlayerProxyActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    void executeTask(final String[] params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ready = PluginReadyChecker.isReady(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ready || cancelled || activity.proxyStarted || activity.isFinishing()) {
                            return;
                        }
                        activity.proxyStarted = true;
                        ConnectivityHelper.startPlayer(activity, params[0], params[1]);
                        activity.finish();
                    }
                });
            }
        }).start();
    }

    void cancel(boolean mayInterrupt) {
        cancelled = true;
    }
}
