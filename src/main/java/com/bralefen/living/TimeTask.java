package com.bralefen.living;

import java.util.Locale;
import java.util.TimerTask;

/** Counts the live's time, once a second, into the screen's time text (mm:ss, or h:mm:ss). */
final class TimeTask extends TimerTask {

    private final LivingFragment fragment;
    private int seconds;

    TimeTask(LivingFragment fragment) {
        this.fragment = fragment;
    }

    static String format(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    public void run() {
        final String text = format(++seconds);
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.destroyed && fragment.timeText != null) {
                    fragment.timeText.setText(text);
                }
            }
        });
    }
}
