/*
 * Plays a numbered PNG frame sequence by decoding frames on background threads and copying each
 * into one shared RGBA ByteBuffer that a renderer can read. play starts three threads linked by
 * two queues: a loader decodes frames in index order into the bounded renderer queue, a renderer
 * copies each bitmap into BufferData and hands it to the release queue, and a releaser recycles
 * it. The threads share only the volatile index and flags below and hold weak references to this
 * object; the releaser clears mIsRunning last, which lets play start again.
 */
package com.Pelnotec.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatix.utils.MTStringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @brief 播放序列帧图片动画
 */
public class SpriteTexture {
    private static final String TAG = "pelnotec";

    /**
     * The renderer thread writes mBuffer while holding this object's monitor, so a reader that
     * locks the same object sees one whole frame.
     */
    public class BufferData {

        private ByteBuffer mBuffer;
        private int mWidth;
        private int mHeight;

        /**
         * Only the renderer thread sets this, to true, after each copied frame; nothing in this
         * class resets it.
         */
        private boolean mIsChanged = false;

        public BufferData(ByteBuffer buffer, int width, int height) {
            mBuffer = buffer;
            mWidth = width;
            mHeight = height;
        }

        public ByteBuffer getBuffer() {
            return mBuffer;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public boolean isChanged() {
            return mIsChanged;
        }

        public void setChangeFlag(boolean isChanged) {
            mIsChanged = isChanged;
        }

    }

    /**
     * Capacity 8: the loader's put blocks once eight decoded bitmaps are waiting, which caps how
     * many frames sit in memory.
     */
    private BlockingQueue mRendererQueue = new LinkedBlockingQueue(8);
    /**
     * Unbounded, so the renderer's put here never blocks.
     */
    private BlockingQueue mReleaseQueue = new LinkedBlockingQueue();

    /**
     * Next frame the loader will decode; the renderer also reads it to decide when the sequence
     * has ended.
     */
    private volatile int mCurrentIndex = 0;
    private int mTotalCount = 0;
    private volatile boolean mIsCancelled = false;
    private volatile boolean mIsFirstFrame = true;
    private volatile boolean mIsRunning = false;

    private String mFolderPath;
    private String mFilePrefix;
    private BufferData mBufferData;

    public SpriteTexture(PelnotecSpriteBean bean) {
        mTotalCount = bean.frame_count;
        mFolderPath = MTStringUtils.appendUrlString(bean.res_path, bean.image_path);
        mFilePrefix = bean.image_prefix;

        // Four bytes per pixel, e.g. 100 x 50 frames give a 20000-byte buffer; copyPixelsToBuffer
        // throws if a frame needs more, and the renderer then cancels.
        ByteBuffer buffer = ByteBuffer.allocate(bean.image_w * bean.image_h * 4);
        mBufferData = new BufferData(buffer, bean.image_w, bean.image_h);
    }

    private Bitmap loadBitmap(int index) {

        Bitmap bitmap = null;
        // Frame numbers are not zero-padded: prefix "f" and index 3 give <folder>/f3.png.
        String file = mFolderPath + File.separator + mFilePrefix + Integer.toString(index) + ".png";

        new StringBuilder().append("load a new bitmap file = ").append(file);

        try {
            // decodeFile returns null for a missing or undecodable file, and the loader then skips
            // that frame.
            bitmap = BitmapFactory.decodeFile(file);
        } catch (Exception e) {
            e.getMessage();
        }

        return bitmap;
    }

    public BufferData getBufferData() {
        return mBufferData;
    }

    /**
     * The mIsRunning guard makes a call while threads are active do nothing; since only the
     * releaser clears it on exit, play right after stop is ignored until then.
     */
    public synchronized void play() {
        if (!mIsRunning) {
            mIsRunning = true;
            mIsCancelled = false;
            mCurrentIndex = 0;
            new Thread(new LoaderRunnable(this)).start();
            new Thread(new RendererRunnable(this)).start();
            new Thread(new ReleaseRunnable(this)).start();
        }
    }

    /**
     * Only raises the flag; each thread notices it at its next loop check.
     */
    public void stop() {
        mIsCancelled = true;
    }

    private static class LoaderRunnable implements Runnable {
        private WeakReference<SpriteTexture> mSpriteTextureRef;

        public LoaderRunnable(SpriteTexture spriteTexture) {
            mSpriteTextureRef = new WeakReference<SpriteTexture>(spriteTexture);
        }

        @Override
        public void run() {
            // The loop ends when the SpriteTexture has been garbage collected or cancelled.
            while (mSpriteTextureRef != null && mSpriteTextureRef.get() != null && !SpriteTexture.isCancelled(mSpriteTextureRef.get())) {
                try {
                    // The index advances after each attempt. A null bitmap skips that frame.
                    if (SpriteTexture.readCurrentIndex(mSpriteTextureRef.get()) < SpriteTexture.getTotalCount(mSpriteTextureRef.get())) {
                        Bitmap bitmap = SpriteTexture.loadFrame(mSpriteTextureRef.get(), SpriteTexture.readCurrentIndex(mSpriteTextureRef.get()));
                        if (bitmap != null) {
                            SpriteTexture.getRendererQueue(mSpriteTextureRef.get()).put(bitmap);
                        }
                        SpriteTexture spriteTexture = mSpriteTextureRef.get();
                        SpriteTexture.setCurrentIndex(spriteTexture, SpriteTexture.readCurrentIndex(spriteTexture) + 1);
                    } else {
                        // Wrapping to 0 makes the loader cycle through the frames again until
                        // cancelled.
                        SpriteTexture.setCurrentIndex(mSpriteTextureRef.get(), 0);

                    }
                } catch (OutOfMemoryError e) {
                    if (mSpriteTextureRef != null && mSpriteTextureRef.get() != null) {
                        // Index total + 1 makes the renderer's index test fail, so it exits once
                        // its queue is drained; the cancel flag stops the releaser too.
                        SpriteTexture.setCurrentIndex(mSpriteTextureRef.get(), SpriteTexture.getTotalCount(mSpriteTextureRef.get()) + 1);
                        SpriteTexture.setCancelled(mSpriteTextureRef.get(), true);
                    }
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    if (mSpriteTextureRef != null && mSpriteTextureRef.get() != null) {
                        SpriteTexture.setCurrentIndex(mSpriteTextureRef.get(), SpriteTexture.getTotalCount(mSpriteTextureRef.get()) + 1);
                        SpriteTexture.setCancelled(mSpriteTextureRef.get(), true);
                    }
                    return;
                }
            }
        }
    }

    private static class ReleaseRunnable implements Runnable {

        private WeakReference<SpriteTexture> mSpriteTextureRef;

        public ReleaseRunnable(SpriteTexture spriteTexture) {
            mSpriteTextureRef = new WeakReference<SpriteTexture>(spriteTexture);
        }

        @Override
        public void run() {

            try {
                do {
                    // poll does not block; an empty queue leads to a 100 ms sleep instead.
                    Object data = SpriteTexture.getReleaseQueue(mSpriteTextureRef.get()).poll();

                    if (data != null) {
                        Bitmap bitmap = (Bitmap) data;
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();

                        }
                    } else {
                        Thread.sleep(100);
                    }
                } while (!SpriteTexture.isCancelled(mSpriteTextureRef.get()) || !SpriteTexture.getReleaseQueue(mSpriteTextureRef.get()).isEmpty());
                SpriteTexture.setRunning(mSpriteTextureRef.get(), false);

            } catch (Exception ex) {
                ex.getMessage();
            }

            System.gc();
        }
    }

    private static class RendererRunnable implements Runnable {

        private WeakReference<SpriteTexture> mSpriteTextureRef;

        public RendererRunnable(SpriteTexture spriteTexture) {
            mSpriteTextureRef = new WeakReference<SpriteTexture>(spriteTexture);
        }

        @Override
        public void run() {

            try {
                do {
                    // Exits quietly once the SpriteTexture has been collected.
                    if (mSpriteTextureRef == null || mSpriteTextureRef.get() == null) {
                        return;
                    }

                    // poll returns null while the loader has not queued a frame.
                    Object data = SpriteTexture.getRendererQueue(mSpriteTextureRef.get()).poll();

                    if (data != null) {
                        Bitmap bitmap = (Bitmap) data;
                        synchronized (SpriteTexture.readBufferData(mSpriteTextureRef.get())) {
                            // copyPixelsToBuffer writes from the current position and advances it,
                            // so it is reset to 0 to overwrite the previous frame from the start.
                            SpriteTexture.readBufferData(mSpriteTextureRef.get()).getBuffer().position(0);
                            bitmap.copyPixelsToBuffer(SpriteTexture.readBufferData(mSpriteTextureRef.get()).getBuffer());
                        }

                        SpriteTexture.readBufferData(mSpriteTextureRef.get()).setChangeFlag(true);
                        // Queued for recycling only after its pixels are in the buffer.
                        SpriteTexture.getReleaseQueue(mSpriteTextureRef.get()).put(bitmap);
                        if (SpriteTexture.isFirstFrame(mSpriteTextureRef.get())) {
                            SpriteTexture.setFirstFrame(mSpriteTextureRef.get(), false);
                        }
                    } else {
                        Thread.sleep(100);
                    }

                    // Each pass waits at least 100 ms, or 200 ms when no frame was ready, so at
                    // most about ten frames are shown per second.
                    Thread.sleep(100);
                } while ((!SpriteTexture.isCancelled(mSpriteTextureRef.get()) && SpriteTexture.readCurrentIndex(mSpriteTextureRef.get()) < SpriteTexture.getTotalCount(mSpriteTextureRef.get())) || !SpriteTexture.getRendererQueue(mSpriteTextureRef.get()).isEmpty());
                // Setting cancel here also stops the loader and lets the releaser finish.
                SpriteTexture.setCancelled(mSpriteTextureRef.get(), true);

            } catch (Exception e) {
                e.getMessage();
                if (mSpriteTextureRef != null && mSpriteTextureRef.get() != null) {
                    SpriteTexture.setCancelled(mSpriteTextureRef.get(), true);
                }
            }
        }
    }

    /**
     * Static accessors let the static runnables, which hold only weak references, reach the
     * instance fields.
     */
    static BufferData readBufferData(SpriteTexture spriteTexture) {
        return spriteTexture.mBufferData;
    }

    static int readCurrentIndex(SpriteTexture spriteTexture) {
        return spriteTexture.mCurrentIndex;
    }

    static boolean isCancelled(SpriteTexture spriteTexture) {
        return spriteTexture.mIsCancelled;
    }

    static boolean isFirstFrame(SpriteTexture spriteTexture) {
        return spriteTexture.mIsFirstFrame;
    }

    static BlockingQueue getReleaseQueue(SpriteTexture spriteTexture) {
        return spriteTexture.mReleaseQueue;
    }

    static BlockingQueue getRendererQueue(SpriteTexture spriteTexture) {
        return spriteTexture.mRendererQueue;
    }

    static int getTotalCount(SpriteTexture spriteTexture) {
        return spriteTexture.mTotalCount;
    }

    static void setCurrentIndex(SpriteTexture spriteTexture, int value) {
        spriteTexture.mCurrentIndex = value;
    }

    static void setCancelled(SpriteTexture spriteTexture, boolean value) {
        spriteTexture.mIsCancelled = value;
    }

    static void setFirstFrame(SpriteTexture spriteTexture, boolean value) {
        spriteTexture.mIsFirstFrame = value;
    }

    static void setRunning(SpriteTexture spriteTexture, boolean value) {
        spriteTexture.mIsRunning = value;
    }

    static Bitmap loadFrame(SpriteTexture spriteTexture, int index) {
        return spriteTexture.loadBitmap(index);
    }
}
