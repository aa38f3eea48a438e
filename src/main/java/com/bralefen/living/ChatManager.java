package com.bralefen.living;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.comment.StuCommentItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The live screen's chat: comments are queued and shown one at a time (every 300 ms on the
 * screen's timer), the list keeps the last {@link #MAX_SHOWN}, and gifts float up at once. Each
 * change goes to the listener on the main thread.
 */
final class ChatManager {

    static final int MAX_SHOWN = 50;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayDeque<StuCommentItem> queue = new ArrayDeque<>();
    private final List<StuCommentItem> shown = new ArrayList<>();
    private final TimerTask pump = new TimerTask() {
        @Override
        public void run() {
            final StuCommentItem next;
            synchronized (queue) {
                next = queue.poll();
            }
            if (next != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        show(next);
                    }
                });
            }
        }
    };
    private LivingCallback listener;
    private boolean stopped;

    ChatManager(Timer timer) {
        timer.schedule(pump, 300L, 300L);
    }

    void setListener(LivingCallback listener) {
        this.listener = listener;
    }

    /** Queues a comment; {@code mine} is the anchor's own, which shows before the others. */
    void addComment(StuCommentItem item, boolean mine) {
        synchronized (queue) {
            if (mine) {
                queue.addFirst(item);
            } else {
                queue.addLast(item);
            }
        }
    }

    /** A line that the room itself writes (a like count): queued as a comment. */
    void addComment(StuCommentItem item, boolean mine, boolean notice) {
        addComment(item, mine);
    }

    void addGift(final String id, int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && listener != null) {
                    listener.onShareEvent(new ChangeEvent(ChangeEvent.TYPE_GIFT, id));
                }
            }
        });
    }

    void stop() {
        stopped = true;
        pump.cancel();
        synchronized (queue) {
            queue.clear();
        }
    }

    private void show(StuCommentItem item) {
        if (stopped || listener == null) {
            return;
        }
        shown.add(item);
        listener.onCommentEvent(new CommentEvent(true, false, item));
        if (shown.size() > MAX_SHOWN) {
            listener.onCommentEvent(new CommentEvent(false, false, shown.remove(0)));
        }
    }
}
