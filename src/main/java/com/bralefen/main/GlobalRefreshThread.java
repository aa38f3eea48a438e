package com.bralefen.main;

/** While GlobalFragment lives, redraws its rows once a minute when it is shown (their times age). */
class GlobalRefreshThread extends Thread {
    private static final long PERIOD_MS = 60_000;
    private final GlobalFragment fragment;
    volatile boolean running = true;

    GlobalRefreshThread(GlobalFragment fragment) {
        super("GlobalRefresh");
        this.fragment = fragment;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (running && fragment.visible && fragment.handler != null) {
                fragment.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshAdapter();
                    }
                });
            }
        }
    }
}
