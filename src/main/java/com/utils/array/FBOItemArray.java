package com.utils.array;

import com.alberen.derive.FBOBaseRender;

import java.util.ArrayList;

/**
 * An ordered list of framebuffer renders, oldest first: push adds at the end, get(i) reads from the
 * oldest, pop takes the oldest off. init fills it with count framebuffers of the given size;
 * release frees every framebuffer it holds. Used from the GL thread only.
 */
public class FBOItemArray {
    private final ArrayList<FBOBaseRender> m_items = new ArrayList<>();

    /** Returns 0, or the first negative result of creating or sizing a framebuffer. */
    public int init(int count, int width, int height) {
        for (int i = 0; i < count; i++) {
            FBOBaseRender item = new FBOBaseRender();
            int err = item.create(0);
            if (err >= 0) {
                err = item.setFBOWH(width, height);
            }
            if (err < 0) {
                item.release();
                return err;
            }
            m_items.add(item);
        }
        return 0;
    }

    public void push(FBOBaseRender item) {
        if (item != null) {
            m_items.add(item);
        }
    }

    /** The oldest item, taken off; null when empty. */
    public FBOBaseRender pop() {
        return m_items.isEmpty() ? null : m_items.remove(0);
    }

    /** The i-th item from the oldest; null outside the list. */
    public FBOBaseRender get(int i) {
        return i >= 0 && i < m_items.size() ? m_items.get(i) : null;
    }

    public int getSize() {
        return m_items.size();
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    public void release() {
        for (FBOBaseRender item : m_items) {
            item.release();
        }
        m_items.clear();
    }
}
