/*
 * Wraps an ArrayList so that each list operation except copy runs under the instance lock, letting
 * several threads share it. dump drains a snapshot into a caller's list in one locked step.
 */
package com.utils.base;

import java.util.ArrayList;
import java.util.List;

public class BaseList<T> {
    private List<T> m_list;
    private static final String TAG = "BaseList";

    public BaseList() {
        m_list = new ArrayList<>();
    }

    public synchronized void add(T t) {
        m_list.add(t);
    }

    /**
     * A null argument is ignored.
     */
    public synchronized void add(List<T> args) {

        if (null == args) {
            return;
        }

        int nCnt = args.size();
        for (int i = 0; i < nCnt; i++) {
            m_list.add(args.get(i));
        }
    }

    public synchronized void clear() {
        m_list.clear();
    }

    /**
     * Not synchronized and never touches m_list: appends every element of src to dest in order.
     */
    public void copy(List<T> dest, List<T> src) {
        for (int i = 0; i < src.size(); i++) {
            dest.add(src.get(i));
        }
    }

    /**
     * Returns the element count at the time of the call. With bClear set, the copy and the clear
     * happen under one lock, so no element added concurrently is lost between them.
     */
    public synchronized int dump(List<T> dest, boolean bClear) {
        int nCount = m_list.size();
        if (nCount > 0) {
            for (int i = 0; i < nCount; i++) {
                dest.add(m_list.get(i));
            }
            if (bClear == true) {
                m_list.clear();
            }
        }

        return nCount;
    }

    /**
     * Returns null when the list is empty or when the stored element is null. A bad index on a
     * non-empty list throws IndexOutOfBoundsException from ArrayList.
     */
    public synchronized T get(int nIndex) {
        if (m_list.isEmpty() == true) {
            return null;
        } else {
            return m_list.get(nIndex);
        }
    }

    public synchronized boolean isEmpty() {
        return m_list.isEmpty();
    }

    public synchronized void release() {
        m_list.clear();
    }

    /**
     * Out-of-range indexes return null instead of throwing; for example, index 3 on a 3-element
     * list returns null.
     */
    public synchronized T remove(int nIndex) {
        if (nIndex >= m_list.size() || nIndex < 0) {
            return null;
        } else {
            return m_list.remove(nIndex);
        }
    }

    public synchronized int size() {
        return m_list.size();
    }

}
