package com.bralefen.living;

/** Ten seconds after the recording starts, the debug dump of camera frames stops. */
final class DelayedStopTask implements Runnable {

    private final LivingActivity activity;

    DelayedStopTask(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recording = false;
    }
}
