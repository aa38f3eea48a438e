package com.callario.deque;

/**
 * A {@link BlockingDeque} which orders image load tasks in a last-in-first-out manner.
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    private static final long serialVersionUID = -4114786347960826192L;

    /**
     * Inserts at the head. With remove() also taking from the head, the newest task leaves first.
     */
    @Override
    public boolean offer(T object) {
        return super.offerFirst(object);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
