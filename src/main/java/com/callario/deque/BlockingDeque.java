/*
 * Declares a double-ended queue contract that can also block. It joins the package's own Deque
 * with java.util.concurrent.BlockingQueue, so one type offers both end-specific operations and the
 * standard producer/consumer calls. Many methods that both parents declare are declared again here
 * with @Override, so that each shared signature maps to one abstract method. The operations come
 * in families for each end: put and take forms that may wait, timed offer and poll forms that take
 * a timeout and TimeUnit, and plain forms without either.
 */
package com.callario.deque;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 可阻塞双端队列
 */
public interface BlockingDeque<E> extends Deque<E>, BlockingQueue<E> {
    /**
     * @throws InterruptedException
     */
    void putFirst(E e) throws InterruptedException;

    /**
     * @throws InterruptedException
     */
    void putLast(E e) throws InterruptedException;

    /**
     * @throws InterruptedException
     */
    E takeFirst() throws InterruptedException;

    /**
     * @throws InterruptedException
     */
    E takeLast() throws InterruptedException;

    /**
     * Declared again without a throws clause, so callers need not handle InterruptedException
     * here, unlike with putFirst.
     */
    @Override
    void addFirst(E e);

    @Override
    void addLast(E e);

    /**
     * @throws InterruptedException
     */
    boolean offerFirst(E e, long timeout, TimeUnit unit) throws InterruptedException;

    /**
     * @throws InterruptedException
     */
    E pollFirst(long timeout, TimeUnit unit) throws InterruptedException;

    /**
     * @throws InterruptedException
     */
    boolean offerLast(E e, long timeout, TimeUnit unit) throws InterruptedException;

    /**
     * @throws InterruptedException
     */
    E pollLast(long timeout, TimeUnit unit) throws InterruptedException;

    @Override
    boolean add(E e);
    @Override
    boolean removeFirstOccurrence(Object o);
    @Override
    boolean removeLastOccurrence(Object o);
    @Override
    void push(E e);
    @Override
    boolean offerFirst(E e);
    @Override
    boolean offerLast(E e);

    @Override
    E element();
    @Override
    E peek();
    @Override
    E poll();
    @Override
    E remove();
    @Override
    boolean remove(Object o);
    @Override
    boolean contains(Object o);
    @Override
    int size();
    /**
     * put and take name no end. Which end they act on is left to the implementing class.
     */
    @Override
    void put(E e) throws InterruptedException;
    @Override
    boolean offer(E e);
    @Override
    boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException;
    @Override
    E take() throws InterruptedException;
    @Override
    E poll(long timeout, TimeUnit unit) throws InterruptedException;
    @Override
    Iterator<E> iterator();
}
