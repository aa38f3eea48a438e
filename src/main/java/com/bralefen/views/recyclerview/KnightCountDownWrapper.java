package com.bralefen.views.recyclerview;

import android.os.CountDownTimer;

/**
 * The countdown of a knight group's bus in the live room's audience row: from the bus's time to
 * its end time (both in seconds), shown on the knight row that is tracked, and the finish
 * listener told when it runs out.
 */
public class KnightCountDownWrapper {

    public interface TimerFinishListener {
        void onFinish();
    }

    private CountDownTimer timer;
    private TimerFinishListener finishListener;
    private KnightGroupViewHolder holder;
    private long secondsLeft;

    public void setTimerFinishListener(TimerFinishListener listener) {
        this.finishListener = listener;
    }

    /** Starts again from the given times; an end at or before the time finishes at once. */
    public void start(long time, long endTime) {
        cancel();
        long seconds = endTime - time;
        if (seconds <= 0) {
            secondsLeft = 0;
            show();
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return;
        }
        secondsLeft = seconds;
        show();
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft = (millisUntilFinished + 999L) / 1000L;
                show();
            }

            @Override
            public void onFinish() {
                secondsLeft = 0;
                timer = null;
                show();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The knight row that shows the time left; the last one bound wins. */
    public void track(KnightGroupViewHolder holder) {
        this.holder = holder;
        show();
    }

    private void show() {
        if (holder != null) {
            holder.showCountDown(secondsLeft);
        }
    }
}
