package com.bralefen.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows two views in turn: every interval the shown one fades out and the other fades in over the
 * given duration. Each swap moves the position on by one and tells the listener, which is also told
 * the start position when the swipe starts. One swipe runs at a time; starting another, or the first
 * view leaving its window, ends it.
 */
public class SwiperHelper {

    public interface AnimationListener {
        void onSwipe(int pos);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static int currentPosition;
    private static Runnable running;

    public static void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public static void startSwipe(final View first, final View second, final long duration, final long interval,
                                  final AnimationListener listener) {
        stopSwipe();
        show(first, currentPosition % 2 == 0);
        show(second, currentPosition % 2 != 0);
        listener.onSwipe(currentPosition);
        running = new Runnable() {
            @Override
            public void run() {
                View out = currentPosition % 2 == 0 ? first : second;
                View in = out == first ? second : first;
                out.animate().alpha(0f).setDuration(duration).withEndAction(() -> out.setVisibility(View.INVISIBLE)).start();
                in.setVisibility(View.VISIBLE);
                in.animate().alpha(1f).setDuration(duration).start();
                currentPosition++;
                listener.onSwipe(currentPosition);
                HANDLER.postDelayed(this, interval);
            }
        };
        final Runnable swipe = running;
        first.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (running == swipe) {
                    stopSwipe();
                }
            }
        });
        HANDLER.postDelayed(running, interval);
    }

    private static void show(View view, boolean shown) {
        view.animate().cancel();
        view.setAlpha(shown ? 1f : 0f);
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    private static void stopSwipe() {
        if (running != null) {
            HANDLER.removeCallbacks(running);
            running = null;
        }
    }
}
