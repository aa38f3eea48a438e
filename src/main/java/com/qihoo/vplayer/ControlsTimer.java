package com.qihoo.vplayer;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** While the controls show, it refreshes the clock and the position every second. */
final class ControlsTimer {

    private final PlayerActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            handler.postDelayed(this, 1000);
        }
    };

    ControlsTimer(PlayerActivity activity) {
        this.activity = activity;
    }

    void updateStatus() {
        if (activity.clockView != null) {
            activity.clockView.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
        }
        int position = activity.PlayerGetCurrentPosition();
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setText(activity.formatTime(position / 1000));
        }
        if (activity.progressBar != null && activity.duration > 0) {
            activity.progressBar.setProgress((int) ((long) position * 1000 / activity.duration));
        }
    }

    void schedule() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    void cancel() {
        handler.removeCallbacks(tick);
    }
}
