package com.bralefen.views.gradual;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayDeque;

/**
 * Queues the room's prop danmaku and shows them one after another on the fixed danmaku view,
 * each for SHOW_MILLIS. Paused or hidden, the queue waits; cleared, it is emptied.
 */
public class DanmakuManager {
    public static final long SHOW_MILLIS = 3000;

    private final FixedDanmakuView view;
    private final ArrayDeque<CharSequence> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::showNext;
    private boolean paused;
    private boolean showing;
    private AuchorBean author;

    public DanmakuManager(Context context, FixedDanmakuView view) {
        this.view = view;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    public void add(CharSequence text) {
        queue.add(text);
        if (!showing && !paused) {
            showNext();
        }
    }

    private void showNext() {
        handler.removeCallbacks(next);
        CharSequence text = paused ? null : queue.poll();
        showing = text != null;
        if (view != null) {
            if (text != null) {
                view.showDanmaku(text);
            } else {
                view.hideDanmaku();
            }
        }
        if (showing) {
            handler.postDelayed(next, SHOW_MILLIS);
        }
    }

    public void show() {
        paused = false;
        if (!showing) {
            showNext();
        }
    }

    public void hide() {
        pause();
    }

    public void pause() {
        paused = true;
        showNext();
    }

    public void clear() {
        queue.clear();
        showNext();
    }

    public void stop() {
        queue.clear();
        pause();
    }

    public void destroy() {
        stop();
        handler.removeCallbacksAndMessages(null);
    }
}
