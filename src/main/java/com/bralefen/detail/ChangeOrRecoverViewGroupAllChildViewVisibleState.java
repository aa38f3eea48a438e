/*
 * nextId returns the current counter value and advances it in a compare-and-set retry loop, so
 * concurrent callers each get a distinct value.
 */
package com.bralefen.detail;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out sequential IDs from a counter.
 */
public class ChangeOrRecoverViewGroupAllChildViewVisibleState {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int nextId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread changed the counter after get, the CAS fails and the loop rereads.
            // With the counter at 5 it returns 5 and stores 6.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
