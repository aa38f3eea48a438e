package com.bralefen.living;

/** After a login, the recording starts once the screen is back (startLiving waits 800 ms). */
final class DelayedStartTask implements Runnable {

    private final LivingActivity activity;

    DelayedStartTask(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed) {
            activity.startRecording();
        }
    }
}
