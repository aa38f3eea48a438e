package com.bralefen.gift.schedule;

import java.util.ArrayDeque;

/**
 * A queue that turns what the room receives (I) into what an animation view plays (O): add
 * converts and queues an item and tells the consumer that one is waiting; the consumer takes them
 * with poll. While disabled nothing new is taken; after release nothing at all.
 */
public abstract class Provider<I, O> {

    private final ArrayDeque<O> queue = new ArrayDeque<>();
    private Runnable onNoticeAvailable;
    private boolean enabled = true;
    private boolean released;

    /** The item to play for {@code input}, or null to drop it. */
    protected abstract O convert(I input);

    public void add(I input) {
        if (input == null || released || !enabled) {
            return;
        }
        O item = convert(input);
        if (item == null) {
            return;
        }
        queue.addLast(item);
        if (onNoticeAvailable != null) {
            onNoticeAvailable.run();
        }
    }

    public O poll() {
        return queue.pollFirst();
    }

    public int size() {
        return queue.size();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnNoticeAvailable(Runnable listener) {
        this.onNoticeAvailable = listener;
    }

    public void clear() {
        queue.clear();
    }

    public void release() {
        released = true;
        queue.clear();
        onNoticeAvailable = null;
    }
}
