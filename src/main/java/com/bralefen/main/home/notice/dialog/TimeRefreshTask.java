package com.bralefen.main.home.notice.dialog;

import com.bralefen.utils.TimeUtils;

import java.util.TimerTask;

/**
 * Written for the build: the first commit lacks it. Each second, the notice card's time is shown
 * again (on the main thread), so "how long ago" keeps up.
 */
class TimeRefreshTask extends TimerTask {

    private final DialogNoticeContainerFragment fragment;

    TimeRefreshTask(DialogNoticeContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final android.widget.TextView timeView = fragment.timeTextView;
        if (timeView == null || fragment.feedNotice == null) {
            return;
        }
        final long time = fragment.feedNotice.forecast.time;
        timeView.post(() -> timeView.setText(TimeUtils.formatShowTime(time)));
    }
}
