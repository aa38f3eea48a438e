/*
 * Declares the package's own double-ended queue contract on top of java.util.Queue. It offers
 * insert, remove and inspect operations for each end, stack-style push and pop, removal of the
 * first or last match of an object, and a descending iterator. Queue's methods are declared again
 * with @Override.
 */
package com.callario.deque;

import java.util.Iterator;
import java.util.Queue;

public interface Deque<E> extends Queue<E> {
    void addFirst(E e);
    void addLast(E e);
    boolean offerFirst(E e);
    boolean offerLast(E e);
    E removeFirst();
    E removeLast();
    E pollFirst();
    E pollLast();
    E getFirst();
    E getLast();
    E peekFirst();
    E peekLast();

    /**
     * 返回并删除一个元素
     */
    E pop();

    @Override
    boolean add(E e);

    /**
     * 删除指定的元素
     */
    boolean removeFirstOccurrence(Object o);
    /**
     * 删除指定的元素
     */
    boolean removeLastOccurrence(Object o);

    /**
     * 推入一个元素
     */
    void push(E e);

    @Override
    Iterator<E> iterator();

    Iterator<E> descendingIterator();

    @Override
    boolean offer(E e);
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
}
