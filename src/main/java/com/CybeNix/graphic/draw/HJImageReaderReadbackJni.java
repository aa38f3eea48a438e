/*
 * Copies RGBA image rows from a caller-supplied buffer into pooled direct frames, optionally
 * flipping them vertically, and publishes each copy as the newest frame. onFrame holds
 * mLifecycleLock while copyFrame takes a writable frame from HJReadbackFramePool, copies it
 * through the native or Java path, publishes it, bumps mFrameSequence and wakes waiters. The
 * listener then runs outside the lock. Readers call acquireLatestFrame, or acquireLatestFrameAfter
 * with a value from frameSequence(), and must release each frame they get. After release(), new
 * frames are ignored and every acquire returns null.
 */
package com.CybeNix.graphic.draw;

import android.media.Image;

import com.CybeNix.utils.HJLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HJImageReaderReadbackJni {
    private static final String TAG = HJImageReaderReadbackJni.class.getSimpleName();
    private static final boolean ENABLE_NATIVE_COPY = true;
    /**
     * Set once by the static initializer. It is false when loading the library threw, which sends
     * every contiguous copy down the Java path.
     */
    private static final boolean NATIVE_COPY_READY;
    private static final int DEFAULT_MAX_IMAGES = 3;
    private static final int RGBA_PIXEL_BYTES = 4;

    static {
        // Catching Throwable also catches UnsatisfiedLinkError, so a missing library does not fail
        // class initialization.
        boolean loaded = true;
        try {
            System.loadLibrary("HJInference");
        } catch (Throwable throwable) {
            loaded = false;
            HJLog.e(TAG, "loadLibrary HJInference failed: " + throwable.getMessage());
        }
        NATIVE_COPY_READY = loaded;
    }

    /**
     * Guards the copy-and-publish step, mFrameSequence and release. It is also the monitor that
     * acquireLatestFrameAfter waits on and that publish, clear and release notify.
     */
    private final Object mLifecycleLock = new Object();
    /**
     * Volatile so that the check in onFrame after the lock is released sees a release() made on
     * another thread.
     */
    private volatile boolean mReleased = true;
    private final boolean mYFlip;
    private final int mMaxImages;
    private final HJReadbackFramePool mFramePool;
    private volatile Runnable mFrameAvailableListener;
    /**
     * Incremented on every publish and every clear(), and only touched under mLifecycleLock, so
     * waiters can tell that something newer happened.
     */
    private long mFrameSequence = 0;

    public HJImageReaderReadbackJni() {
        this(true, DEFAULT_MAX_IMAGES);
    }

    public HJImageReaderReadbackJni(boolean yFlip, int maxImages) {
        mYFlip = yFlip;
        // A non-positive count falls back to 3, which also caps how many frames the pool may hold
        // at once.
        mMaxImages = maxImages > 0 ? maxImages : DEFAULT_MAX_IMAGES;
        mFramePool = new HJReadbackFramePool(mMaxImages);
        mReleased = false;
    }

    // Uses the native copy when available, otherwise falls back to a Java row copy.
    private String copyContiguousRows(ByteBuffer src, ByteBuffer dst,
                                      int width, int height,
                                      int rowStride,
                                      long[] outNativeCopyCostMs) {
        // JNI needs both buffers to be direct. If the native call returns nonzero, the failure is
        // logged and the Java copy redoes the whole frame, so outNativeCopyCostMs still records
        // the failed attempt.
        if (ENABLE_NATIVE_COPY && NATIVE_COPY_READY
                && src.isDirect() && dst.isDirect()) {
            final long nativeStartMs = System.currentTimeMillis();
            final int ret = nativeCopyRgba(src, dst, width, height, rowStride, mYFlip);
            outNativeCopyCostMs[0] = System.currentTimeMillis() - nativeStartMs;
            if (ret == 0) {
                return "native";
            }
            HJLog.e(TAG, "nativeCopyRgba failed ret=" + ret
                    + " size=" + width + "x" + height
                    + " rowStride=" + rowStride
                    + " yFlip=" + mYFlip);
        }
        copyContiguousRowsJava(src, dst, width, height, rowStride);
        return "javaContiguous";
    }

    /**
     * Copies width*4 bytes from each source row and skips the rowStride padding. With yFlip,
     * destination row r reads source row height-1-r; for example, height 4 makes row 0 read from
     * offset 3*rowStride. Bounds are absolute, so the position of src is ignored.
     */
    private void copyContiguousRowsJava(ByteBuffer src, ByteBuffer dst,
                                        int width, int height,
                                        int rowStride) {
        final int dstRowStride = width * RGBA_PIXEL_BYTES;
        for (int row = 0; row < height; row++) {
            final int srcRow = mYFlip ? (height - 1 - row) : row;
            // A duplicate per row leaves the caller's src position and limit untouched.
            final ByteBuffer rowSrc = src.duplicate();
            ((Buffer) rowSrc).position(srcRow * rowStride);
            ((Buffer) rowSrc).limit(srcRow * rowStride + dstRowStride);
            ((Buffer) dst).position(row * dstRowStride);
            dst.put(rowSrc);
        }
    }

    /**
     * Used when pixels are not 4 bytes apart. It takes the first 4 bytes of each pixel and packs
     * them; for example, with pixelStride 8, column 3 reads srcBase+24..27 into dstBase+12..15.
     * Absolute get and put move neither buffer's position.
     */
    private void copyPixelStrideRows(ByteBuffer src, ByteBuffer dst,
                                     int width, int height,
                                     int rowStride, int pixelStride) {
        for (int row = 0; row < height; row++) {
            final int srcRow = mYFlip ? (height - 1 - row) : row;
            final int srcBase = srcRow * rowStride;
            final int dstBase = row * width * RGBA_PIXEL_BYTES;
            for (int col = 0; col < width; col++) {
                final int srcIndex = srcBase + col * pixelStride;
                final int dstIndex = dstBase + col * RGBA_PIXEL_BYTES;
                dst.put(dstIndex, src.get(srcIndex));
                dst.put(dstIndex + 1, src.get(srcIndex + 1));
                dst.put(dstIndex + 2, src.get(srcIndex + 2));
                dst.put(dstIndex + 3, src.get(srcIndex + 3));
            }
        }
    }

    /**
     * Returns 0 on success; any other value makes copyContiguousRows fall back to the Java copy.
     */
    private native int nativeCopyRgba(ByteBuffer src, ByteBuffer dst,
                                      int width, int height,
                                      int rowStride,
                                      boolean yFlip);

    /**
     * dataSize sets the destination frame's size. The Java copy paths write height*width*4 bytes
     * into a buffer limited to dataSize, so a smaller dataSize makes them throw.
     */
    public void onFrame(Image image, ByteBuffer src, int width, int height,
                        int rowStride, int pixelStride, int dataSize, long timestampNs) {
        HJLog.i(TAG, "onFrame enter readback=" + this
                + " released=" + mReleased
                + " size=" + width + "x" + height
                + " rowStride=" + rowStride
                + " pixelStride=" + pixelStride
                + " dataSize=" + dataSize
                + " srcDirect=" + (src != null && src.isDirect())
                + " thread=" + Thread.currentThread().getName());
        final Runnable listener;
        // Copying under the lock keeps release() and clear() from emptying the pool mid-copy. It
        // also lets copyFrame call notifyAll, which requires owning this monitor.
        synchronized (mLifecycleLock) {
            if (mReleased) {
                HJLog.i(TAG, "onFrame ignored released readback=" + this + " size=" + width + "x" + height);
                return;
            }
            HJLog.i(TAG, "onFrame copy begin readback=" + this);
            listener = copyFrame(image, src, width, height, rowStride, pixelStride, dataSize, timestampNs);
            HJLog.i(TAG, "onFrame copy end readback=" + this
                    + " listener=" + listener
                    + " released=" + mReleased);
        }
        // The listener runs outside the lock so it can call acquireLatestFrame without blocking
        // producers. mReleased is checked again because release() may have run after the lock was
        // dropped.
        if (listener != null && !mReleased) {
            HJLog.i(TAG, "onFrame listener begin readback=" + this + " listener=" + listener);
            listener.run();
            HJLog.i(TAG, "onFrame listener end readback=" + this);
        } else {
            HJLog.i(TAG, "onFrame listener skip readback=" + this
                    + " listener=" + listener
                    + " released=" + mReleased);
        }
    }

    /**
     * Must be called with mLifecycleLock held. It returns the listener to run after a successful
     * publish, or null when the frame was rejected or dropped. stage records the exit point for
     * the timing log.
     */
    private Runnable copyFrame(Image image, ByteBuffer src, int width, int height,
                               int rowStride, int pixelStride, int dataSize, long timestampNs) {
        final long totalStartMs = System.currentTimeMillis();
        long acquireFrameCostMs = -1;
        long planeCostMs = -1;
        long copyRowsCostMs = -1;
        long nativeCopyCostMs = -1;
        long publishCostMs = -1;
        long listenerCostMs = -1;
        String stage = "start";
        String copyMode = "none";
        try {
            if (image == null || src == null || width <= 0 || height <= 0 || dataSize <= 0) {
                stage = "invalidFrame";
                return null;
            }
            stage = "acquireFrame";
            final long acquireStartMs = System.currentTimeMillis();
            // Returns null when every slot is queued or held by a reader; this frame is then
            // dropped.
            final HJReadbackFramePool.Frame frame = mFramePool.acquireWritable(dataSize);
            acquireFrameCostMs = System.currentTimeMillis() - acquireStartMs;
            if (frame == null) {
                stage = "noWritableFrame";
                return null;
            }
            final long planeStartMs = System.currentTimeMillis();
            final ByteBuffer dst = frame.writableBuffer(dataSize);
            planeCostMs = System.currentTimeMillis() - planeStartMs;

            stage = "copyRows";
            final long copyRowsStartMs = System.currentTimeMillis();
            // A pixel stride of 4 means tightly packed RGBA, so whole rows can be copied in one
            // step.
            if (pixelStride == RGBA_PIXEL_BYTES) {
                final long[] nativeCopyCostHolder = new long[]{-1};
                copyMode = copyContiguousRows(src, dst, width, height,
                        rowStride, nativeCopyCostHolder);
                nativeCopyCostMs = nativeCopyCostHolder[0];
            } else {
                copyMode = "javaPixelStride";
                copyPixelStrideRows(src, dst, width, height, rowStride, pixelStride);
            }
            copyRowsCostMs = System.currentTimeMillis() - copyRowsStartMs;
            ((Buffer) dst).position(0);
            if (mReleased) {
                stage = "releasedBeforePublish";
                return null;
            }
            stage = "publishFrame";
            final long publishStartMs = System.currentTimeMillis();
            // RGBA_PIXEL_BYTES is passed as the color type. Publishing unqueues every older frame
            // and drops those that no reader holds.
            mFramePool.publish(frame, width, height, RGBA_PIXEL_BYTES, dataSize, timestampNs);
            mFrameSequence++;
            // Wakes threads in acquireLatestFrameAfter whose afterSequence is now behind.
            mLifecycleLock.notifyAll();
            publishCostMs = System.currentTimeMillis() - publishStartMs;
            HJLog.i(TAG, "copyFrame publish done readback=" + this
                    + " frame=" + frame
                    + " size=" + width + "x" + height
                    + " dataSize=" + dataSize
                    + " timestampNs=" + timestampNs);
            // Reads the volatile field once so the value returned is the same one that was tested.
            final Runnable listener = mFrameAvailableListener;
            if (listener != null) {
                listenerCostMs = 0;
            } else {
                listenerCostMs = -1;
            }
            stage = "done";
            return listener;
        } finally {
            // Runs on every exit, including early returns and exceptions. A cost of -1 marks a
            // stage that was never reached.
            final long totalCostMs = System.currentTimeMillis() - totalStartMs;
            HJLog.i(TAG, "copyImage cost ms=" + totalCostMs
                    + " stage=" + stage
                    + " copyMode=" + copyMode
                    + " size=" + width + "x" + height
                    + " dataSize=" + dataSize
                    + " rowStride=" + rowStride
                    + " pixelStride=" + pixelStride
                    + " acquireFrame=" + acquireFrameCostMs
                    + " plane=" + planeCostMs
                    + " copyRows=" + copyRowsCostMs
                    + " nativeCopy=" + nativeCopyCostMs
                    + " publish=" + publishCostMs
                    + " listener=" + listenerCostMs);
        }
    }

    /**
     * Returns the newest published frame with its reference count raised, so the caller must
     * release or close it. Returns null when released or when nothing is queued.
     */
    public HJReadbackFramePool.Frame acquireLatestFrame() {
        synchronized (mLifecycleLock) {
            if (mReleased) {
                return null;
            }
            return mFramePool.acquireLatest();
        }
    }

    /**
     * Waits until mFrameSequence passes afterSequence, or until the deadline or release. For
     * example, reading frameSequence()=5 and calling with 5 and 30 returns once a publish makes it
     * 6, or null after about 30 ms. A negative timeout means no wait.
     */
    public HJReadbackFramePool.Frame acquireLatestFrameAfter(long afterSequence, long timeoutMs) {
        final long deadlineMs = System.currentTimeMillis() + Math.max(0, timeoutMs);
        synchronized (mLifecycleLock) {
            while (!mReleased && mFrameSequence <= afterSequence) {
                // The remaining time is recomputed on each pass because wait can wake early or be
                // woken by clear().
                final long waitMs = deadlineMs - System.currentTimeMillis();
                if (waitMs <= 0) {
                    return null;
                }
                try {
                    mLifecycleLock.wait(waitMs);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see it.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (mReleased) {
                return null;
            }
            // May be null after a clear(), which bumps the sequence without queueing a frame.
            return mFramePool.acquireLatest();
        }
    }

    /**
     * Pass this value to acquireLatestFrameAfter to wait for anything newer than what was already
     * seen.
     */
    public long frameSequence() {
        synchronized (mLifecycleLock) {
            return mFrameSequence;
        }
    }

    /**
     * Bumping the sequence wakes waiters, which then get null from the emptied pool until the next
     * publish.
     */
    public void clear() {
        synchronized (mLifecycleLock) {
            mFramePool.clear();
            mFrameSequence++;
            mLifecycleLock.notifyAll();
        }
    }

    /**
     * Frames still held by readers stay valid until they release them.
     */
    public void release() {
        synchronized (mLifecycleLock) {
            HJLog.i(TAG, "release readback=" + this);
            mReleased = true;
            mFrameAvailableListener = null;
            mFramePool.clear();
            mLifecycleLock.notifyAll();
        }
    }

    /**
     * Not taken under the lock; the volatile write is seen by the next publish.
     */
    public void setFrameAvailableListener(Runnable listener) {
        mFrameAvailableListener = listener;
    }
}
