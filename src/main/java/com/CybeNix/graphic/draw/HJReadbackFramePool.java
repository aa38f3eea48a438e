/*
 * Keeps a small set of direct native-order buffers as Frames, with at most one queued as the
 * latest publish. A producer gets a frame from acquireWritable, fills it, then calls publish,
 * which unqueues every other frame. Readers count themselves in with acquireLatest and out with
 * Frame.release or close. A frame that is neither queued nor referenced is removed from the list,
 * and all of this state is guarded by mLock.
 */
package com.CybeNix.graphic.draw;

import com.CybeNix.utils.HJLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class HJReadbackFramePool {
    /**
     * mQueued marks the current latest publish and mRefCount counts readers; both are changed only
     * under the owner's mLock.
     */
    public static final class Frame implements AutoCloseable {
        private final HJReadbackFramePool mOwner;
        private final ByteBuffer mBuffer;
        private int mWidth;
        private int mHeight;
        private int mColorType;
        private int mDataSize;
        private long mTimestampNs;
        private boolean mQueued;
        private int mRefCount;

        private Frame(HJReadbackFramePool owner, int capacity) {
            mOwner = owner;
            // Capacity is fixed here at the minCapacity first requested, and the frame is reused
            // only for requests that fit.
            mBuffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
        }

        /**
         * Gives each reader its own view limited to the published bytes, so one reader's position
         * changes do not affect another.
         */
        public ByteBuffer buffer() {
            ByteBuffer dup = mBuffer.duplicate().order(ByteOrder.nativeOrder());
            ((Buffer) dup).position(0);
            ((Buffer) dup).limit(mDataSize);
            return dup;
        }

        /**
         * No capacity check is made; a size above capacity() makes limit throw
         * IllegalArgumentException.
         */
        public ByteBuffer writableBuffer(int size) {
            ByteBuffer dup = mBuffer.duplicate().order(ByteOrder.nativeOrder());
            ((Buffer) dup).position(0);
            ((Buffer) dup).limit(size);
            return dup;
        }

        public int capacity() {
            return mBuffer.capacity();
        }

        public int width() {
            return mWidth;
        }

        public int height() {
            return mHeight;
        }

        public int colorType() {
            return mColorType;
        }

        public int dataSize() {
            return mDataSize;
        }

        public long timestampNs() {
            return mTimestampNs;
        }

        /**
         * Call once per acquireLatest. An extra call only logs a warning and leaves the count
         * unchanged.
         */
        public void release() {
            mOwner.releaseFrame(this);
        }

        @Override
        public void close() {
            release();
        }

        /**
         * Called by publish under mLock; marking the frame queued is what makes acquireLatest
         * return it.
         */
        private void set(int width, int height, int colorType, int dataSize, long timestampNs) {
            mWidth = width;
            mHeight = height;
            mColorType = colorType;
            mDataSize = dataSize;
            mTimestampNs = timestampNs;
            mQueued = true;
            ((Buffer) mBuffer).position(0);
            ((Buffer) mBuffer).limit(dataSize);
        }
    }

    private static final String TAG = HJReadbackFramePool.class.getSimpleName();

    /**
     * The most recent publish sits at the end, so acquireLatest scans from the back.
     */
    private final ArrayList<Frame> mFrames = new ArrayList<Frame>();
    private final Object mLock = new Object();
    private int mMaxFrameCount;

    public HJReadbackFramePool(int maxFrameCount) {
        mMaxFrameCount = maxFrameCount > 0 ? maxFrameCount : 1;
    }

    /**
     * Reuses an idle frame that is big enough, or else allocates one if the list is under
     * mMaxFrameCount. The returned frame is not marked, so it stays unqueued and unreferenced
     * until publish, which re-adds it if it was dropped in the meantime.
     */
    public Frame acquireWritable(int minCapacity) {
        if (minCapacity <= 0) {
            return null;
        }
        synchronized (mLock) {
            for (Frame frame : mFrames) {
                if (!frame.mQueued && frame.mRefCount == 0
                        && frame.capacity() >= minCapacity) {
                    return frame;
                }
            }
            // Dropping idle frames first frees slots for the size check.
            dropReleasedStaleFramesLocked();
            if (mFrames.size() < mMaxFrameCount) {
                final Frame frame = new Frame(this, minCapacity);
                mFrames.add(frame);
                return frame;
            }
            return null;
        }
    }

    public void publish(Frame frame, int width, int height, int colorType,
                        int dataSize, long timestampNs) {
        if (frame == null || width <= 0 || height <= 0 || dataSize <= 0) {
            return;
        }
        synchronized (mLock) {
            // Iterating backwards keeps remove(i) from shifting entries not yet visited.
            for (int i = mFrames.size() - 1; i >= 0; i--) {
                final Frame old = mFrames.get(i);
                if (old == frame) {
                    continue;
                }
                // Older frames still held by readers stay listed but unqueued, and releaseFrame
                // removes them when the last reference goes.
                old.mQueued = false;
                if (old.mRefCount == 0) {
                    mFrames.remove(i);
                }
            }
            frame.set(width, height, colorType, dataSize, timestampNs);
            // Removing and re-adding moves the frame to the end, where acquireLatest looks first.
            mFrames.remove(frame);
            mFrames.add(frame);
            dropReleasedStaleFramesLocked();
        }
    }

    public Frame acquireLatest() {
        synchronized (mLock) {
            for (int i = mFrames.size() - 1; i >= 0; i--) {
                final Frame frame = mFrames.get(i);
                if (frame.mQueued) {
                    frame.mRefCount++;
                    return frame;
                }
            }
            return null;
        }
    }

    /**
     * Referenced frames survive unqueued, so acquireLatest returns null until the next publish.
     */
    public void clear() {
        synchronized (mLock) {
            for (int i = mFrames.size() - 1; i >= 0; i--) {
                final Frame frame = mFrames.get(i);
                frame.mQueued = false;
                if (frame.mRefCount == 0) {
                    mFrames.remove(i);
                }
            }
        }
    }

    /**
     * Held frames are kept even above the new limit; the limit only restricts new allocations.
     */
    public void setMaxFrameCount(int maxFrameCount) {
        synchronized (mLock) {
            mMaxFrameCount = maxFrameCount > 0 ? maxFrameCount : 1;
            dropReleasedStaleFramesLocked();
        }
    }

    private void releaseFrame(Frame frame) {
        synchronized (mLock) {
            if (frame.mRefCount > 0) {
                frame.mRefCount--;
                // A frame is removed only when it is both unreferenced and no longer the latest
                // publish.
                if (frame.mRefCount == 0 && !frame.mQueued) {
                    mFrames.remove(frame);
                }
            } else {
                HJLog.w(TAG, "release frame refCount invalid " + frame.mRefCount);
            }
        }
    }

    /**
     * The caller must hold mLock.
     */
    private void dropReleasedStaleFramesLocked() {
        for (int i = mFrames.size() - 1; i >= 0; i--) {
            final Frame old = mFrames.get(i);
            if (!old.mQueued && old.mRefCount == 0) {
                mFrames.remove(i);
            }
        }
    }
}
