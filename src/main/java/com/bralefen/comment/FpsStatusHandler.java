package com.bralefen.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * Turns the frame-rate samples of a {@link FpsTimeStatusView} into its level: message 0 takes the
 * average of the samples held and starts a new set; message 1 (no sample for two seconds) counts
 * as no frames.
 */
class FpsStatusHandler extends Handler {
    private final FpsTimeStatusView view;

    FpsStatusHandler(FpsTimeStatusView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            List<Integer> samples = view.fpsHistory;
            if (samples.isEmpty()) {
                return;
            }
            int sum = 0;
            for (int fps : samples) {
                sum += fps;
            }
            view.updateStatusByFps(sum / samples.size());
            samples.clear();
        } else if (msg.what == 1) {
            view.updateStatusByFps(0);
        }
    }
}
