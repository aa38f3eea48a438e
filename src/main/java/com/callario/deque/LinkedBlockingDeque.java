package com.callario.deque;

/**
 * A blocking deque over linked nodes, optionally bounded: the platform's
 * {@link java.util.concurrent.LinkedBlockingDeque} seen through this package's
 * {@link BlockingDeque}.
 */
public class LinkedBlockingDeque<E> extends java.util.concurrent.LinkedBlockingDeque<E>
        implements BlockingDeque<E> {

    private static final long serialVersionUID = -387911632671998426L;

    public LinkedBlockingDeque() {
        super();
    }

    public LinkedBlockingDeque(int capacity) {
        super(capacity);
    }
}
