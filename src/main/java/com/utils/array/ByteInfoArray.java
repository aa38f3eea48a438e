package com.utils.array;

import java.util.ArrayDeque;

/**
 * A queue of ByteInfo buffers (first in, first out) shared between threads. create fills it with
 * count buffers of size bytes; popBlock waits until a buffer is there (or the queue is woken by
 * join or released, which give null); popNoBlock gives null at once when it is empty.
 */
public class ByteInfoArray {
    private final ArrayDeque<ByteInfo> m_queue = new ArrayDeque<>();
    private boolean m_released;
    private int m_wakeups;

    public synchronized void create(int count, int size) {
        for (int i = 0; i < count; i++) {
            m_queue.add(new ByteInfo(size));
        }
    }

    public synchronized void push(ByteInfo info) {
        if (info != null && !m_released) {
            m_queue.add(info);
            notifyAll();
        }
    }

    public synchronized ByteInfo popNoBlock() {
        return m_queue.poll();
    }

    public synchronized ByteInfo popBlock() {
        int wakeups = m_wakeups;
        while (m_queue.isEmpty() && !m_released && wakeups == m_wakeups) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return m_queue.poll();
    }

    public synchronized int getSize() {
        return m_queue.size();
    }

    /** Wakes every thread waiting in popBlock; they get null if nothing is queued. */
    public synchronized void join() {
        m_wakeups++;
        notifyAll();
    }

    public synchronized void release() {
        m_released = true;
        m_queue.clear();
        notifyAll();
    }
}
