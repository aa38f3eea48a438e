package com.qihoo.vplayer;

/** Polls the loading progress every half second until the screen is destroyed. */
final class ProgressUpdater implements Runnable {

    private final PlayerActivity activity;

    ProgressUpdater(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (!activity.isDestroyed) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed && activity.PlayerGetLoadProgress() >= 100) {
                        activity.setLoadingVisible(false);
                    }
                }
            });
        }
    }
}
