package com.bralefen.detail.gift.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.giftnew.observer.GiftEventSubject;

/**
 * The repeat button of the portrait gift bar, shown while a repeat run is open. A tap adds one
 * step; holding it adds a step every long-click interval until it is let go. It shows the run's
 * count (never above the pay type's maximum) and the time left in the run.
 */
public class GiftBurstViewV2 extends TextView {

    public interface Listener {
        void onBurstClick();

        void onBurstLongClick();
    }

    /** The run's events as the backpack bar hears them. */
    public interface GiftEventListener {
        /** Steps gathered while pressed, added to the run at once. */
        void onAddRepeat(Long pack);

        void onRepeatSend(Long repeat);

        void onExtraAction();

        void onLongPressStart();
    }

    /** Not pressed. */
    public static final int STATE_IDLE = 0;
    /** Held down: steps follow each other until it is let go or the press times out. */
    public static final int STATE_PRESSING = 1;

    /** Interval of the steps while the button is held, at the default frame rate. */
    private static final long LONG_CLICK_INTERVAL_MS = 200L;

    private Listener listener;
    private GiftEventListener giftEventListener;
    /** Steps gathered but not yet added to the run. */
    private long pendingNum;
    /** A press longer than this ends by itself; 0 keeps it until it is let go. */
    private long pressTimeout;
    private GiftEventSubject eventSubject;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean burstEnabled = true;
    private int repeatCount;
    private long maxRepeatCount = Long.MAX_VALUE;
    private int countdownMs;
    private int reqFps;
    private long longClickTime;
    private boolean pressing;

    private final Runnable longClickStep = new Runnable() {
        @Override
        public void run() {
            if (!pressing || !burstEnabled) {
                return;
            }
            longClickTime += getLongClickInterval();
            if (listener != null) {
                listener.onBurstLongClick();
            }
            handler.postDelayed(this, getLongClickInterval());
        }
    };

    public GiftBurstViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (burstEnabled && listener != null) {
                    listener.onBurstClick();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGiftEventListener(GiftEventListener giftEventListener) {
        this.giftEventListener = giftEventListener;
    }

    public void setPendingNum(long pendingNum) {
        this.pendingNum = Math.max(pendingNum, 0L);
        show();
    }

    public void setPressTimeout(long pressTimeout) {
        this.pressTimeout = pressTimeout;
        if (pressing) {
            handler.removeCallbacks(pressTimeoutEnd);
            if (pressTimeout > 0) {
                handler.postDelayed(pressTimeoutEnd, pressTimeout);
            }
        }
    }

    public int getState() {
        return pressing ? STATE_PRESSING : STATE_IDLE;
    }

    /** Puts the button in state: an idle state ends a press. */
    public void applyState(int state) {
        if (state == STATE_IDLE) {
            stopLongClick();
        }
        show();
    }

    /** Draws the run's count and time left again. */
    public void refreshBurst() {
        show();
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
    }

    public void setBurstEnabled(boolean enabled) {
        this.burstEnabled = enabled;
        if (!enabled) {
            stopLongClick();
        }
    }

    public void setRepeatCount(int count) {
        this.repeatCount = (int) Math.min(count, maxRepeatCount);
        show();
    }

    public void setMaxRepeatCount(long max) {
        this.maxRepeatCount = max <= 0 ? Long.MAX_VALUE : max;
        this.repeatCount = (int) Math.min(repeatCount, maxRepeatCount);
        show();
    }

    public void resetRepeat() {
        repeatCount = 0;
        stopLongClick();
        show();
    }

    /** Time left in the run, in milliseconds. */
    public void setCountdown(int millis) {
        this.countdownMs = Math.max(millis, 0);
        show();
    }

    /** Steps per second while the button is held. */
    public void setReqFps(int fps) {
        this.reqFps = fps;
    }

    public void setLongClickTime(long time) {
        this.longClickTime = time;
    }

    public long getLongClickTime() {
        return longClickTime;
    }

    /** One step per frame of the asked frame rate; the default interval without one. */
    public long getLongClickInterval() {
        return reqFps > 0 ? Math.max(1000L / reqFps, 1L) : LONG_CLICK_INTERVAL_MS;
    }

    public void startLongClick(long delay) {
        pressing = true;
        handler.removeCallbacks(longClickStep);
        handler.postDelayed(longClickStep, delay);
        handler.removeCallbacks(pressTimeoutEnd);
        if (pressTimeout > 0) {
            handler.postDelayed(pressTimeoutEnd, pressTimeout);
        }
        if (giftEventListener != null) {
            giftEventListener.onLongPressStart();
        }
    }

    public void stopLongClick() {
        pressing = false;
        handler.removeCallbacks(longClickStep);
        handler.removeCallbacks(pressTimeoutEnd);
    }

    private final Runnable pressTimeoutEnd = new Runnable() {
        @Override
        public void run() {
            stopLongClick();
        }
    };

    public void playClickAnimation() {
        animate().cancel();
        setScaleX(0.9f);
        setScaleY(0.9f);
        animate().scaleX(1f).scaleY(1f).setDuration(120L).start();
    }

    /** A touch forwarded from the gift bar: letting go ends a long press. */
    public void onRepeatTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopLongClick();
        }
    }

    private void show() {
        setText("x" + repeatCount + (pendingNum > 0 ? " +" + pendingNum : "") + "\n" + (countdownMs / 100));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLongClick();
    }
}
