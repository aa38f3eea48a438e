/*
 * Feeds camera frames into the renderer and passes each frame to detectors in three forms: the
 * source buffer, a GL framebuffer and an upright raw RGB copy. A SourceSurfaceTexture or a
 * SourceTexture, chosen in the constructor, produces the frames. init registers that surface with
 * the renderer and attaches two forwarding listeners that relay frames to the registered state
 * listeners. The nested adapter converts NV21 frames to rotated RGB on its own thread, using a
 * three-slot pool and a generation number to drop stale frames. unInit undoes init in reverse
 * order.
 */
package com.bribenor.Node;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.zalnenix.MPUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseSurface;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SurfaceTextureBaseSurface;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.RefObjectPool;
import com.lorriro.libyuv2.SLEntryLibYuv2;
import com.utils.thread.BaseThread2;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SourceNode extends BaseNode implements NodeUtils.SourceNodeInterface {
    private static final String TAG = "bribenor.Node.SourceNode";

    /**
     * Runs once per frame. It wraps the surface's buffer as a pull interface, offers it to every
     * buffer state listener, then hands the same interface to the raw RGB adapter.
     */
    private final MPUtils.OnBufferAvailableListener mOnBufferAvailableListener;
    /**
     * Read and changed without a lock; add and remove act only when onWordThread() is true.
     */
    private final ArrayList<DetectorUtils.OnDetectingBufferStateListener> mBufferStateListeners = new ArrayList<DetectorUtils.OnDetectingBufferStateListener>();
    private final OrientedRawRgbBufferAdapter mRawRgbAdapter = new OrientedRawRgbBufferAdapter();
    private final SourceSurfaceBaseSurface mSourceSurface;
    /**
     * Relays framebuffers to mTextureStateListeners. Its reset method is empty because
     * resetSourceSurfaceTexture calls those listeners directly.
     */
    private final DetectorUtils.OnDetectingTextureStateListener mOnTextureStateListener;
    private final ArrayList<DetectorUtils.OnDetectingTextureStateListener> mTextureStateListeners = new ArrayList<DetectorUtils.OnDetectingTextureStateListener>();
    /**
     * Set by the surface's created callback, cleared by its destroyed callback and by unInit.
     */
    private SurfaceTexture mSourceSurfaceTexture;

    public SourceNode(BaseGLRenderer renderer, boolean useSurfaceTexture) {
        super(renderer);

        mOnBufferAvailableListener = dbi -> {
            NodeUtils.GetDetectingBufferInterface o = new NodeUtils.GetDetectingBufferInterface() {
                @Override
                public int getDetectingBuffer(DetectorUtils.OnDetectingBufferListener listener) {
                    // Returns -1 if the surface field is not set; otherwise the surface's own
                    // result is returned as is.
                    if (mSourceSurface == null)
                        return (-1);
                    return mSourceSurface.getDetectingBuffer(listener::onDetectingBuffer);
                }
            };
            for (DetectorUtils.OnDetectingBufferStateListener listener : mBufferStateListeners) {
                listener.onDetectingBufferAvailable(o);
            }
            // The adapter gets the same pull interface after the direct listeners, and it reads
            // the frame later on its copy thread.
            mRawRgbAdapter.onNv21BufferAvailable(o);
        };

        mOnTextureStateListener = new DetectorUtils.OnDetectingTextureStateListener() {
            @Override
            public void onDetectingTextureAvailable(Framebuffers.Framebuffer framebuffer) {
                for (DetectorUtils.OnDetectingTextureStateListener listener : mTextureStateListeners) {
                    listener.onDetectingTextureAvailable(framebuffer);
                }
            }

            @Override
            public void onDetectingTextureReset() {
            }
        };

        // true selects the SurfaceTexture source and false the plain texture source; the field is
        // final, so the choice holds for the node's life.
        if (useSurfaceTexture) {
            mSourceSurface = new SourceSurfaceTexture();
        } else {
            mSourceSurface = new SourceTexture();
        }
    }

    @Override
    public void addOnDetectingBufferStateListener(DetectorUtils.OnDetectingBufferStateListener listener) {
        // Null or off-thread calls are ignored without logging; the identity loop keeps each
        // listener instance at most once.
        if (listener == null || !onWordThread())
            return;
        for (DetectorUtils.OnDetectingBufferStateListener l : mBufferStateListeners) {
            if (l == listener)
                return;
        }
        mBufferStateListeners.add(listener);
    }

    @Override
    public void addOnDetectingRawRgbBufferStateListener(DetectorUtils.OnDetectingRawRgbBufferStateListener listener) {
        if (listener == null || !onWordThread())
            return;
        mRawRgbAdapter.addListener(listener);
    }

    @Override
    public void addOnDetectingTextureStateListener(DetectorUtils.OnDetectingTextureStateListener listener) {
        if (listener == null || !onWordThread())
            return;
        for (DetectorUtils.OnDetectingTextureStateListener l : mTextureStateListeners) {
            if (l == listener)
                return;
        }
        mTextureStateListeners.add(listener);
    }

    @Override
    public SurfaceTexture getSourceSurfaceTexture() {
        if (!onWordThread()) {
            LogDebug.e(TAG, "getSourceSurfaceTexture() error! (!onWordThread())");
            return (null);
        }
        return (mSourceSurfaceTexture);
    }

    /**
     * This node only produces frames, so it has no target surface.
     */
    @Override
    public BaseSurface getSurfaceForTarget() {
        return (null);
    }

    @Override
    public SourceBaseSurface getSurfaceForSource() {
        if (!onWordThread()) {
            LogDebug.e(TAG, "getSourceSurface() error! (!onWordThread())");
            return (null);
        }
        return (mSourceSurface);
    }

    /**
     * The setup runs through BaseNode.init, and any failed step returns -1. The frame listeners
     * are attached last, after the surface is registered for drawing and as the renderer's
     * timestamp source.
     */
    public int init(boolean needYuvSource, int oesTexture, SourceNodeListener listener) {
        return (super.init(() -> {
            if (listener == null) {
                LogDebug.e(TAG, "init() error! (listener == null)");
                return (-1);
            }
            if (mSourceSurface.init(needYuvSource, oesTexture, new SurfaceTextureBaseSurface.SurfaceTextureListener() {
                // Last size reported. Because it starts at 0x0, the first frame of, say, 1280x720
                // calls onSurfaceSizeChanged once; later 1280x720 frames return early until the
                // size changes.
                int mSourceSurfaceWidth = 0;
                int mSourceSurfaceHeight = 0;

                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    int surfaceWidth = mSourceSurface.getSurfaceWidth();
                    int surfaceHeight = mSourceSurface.getSurfaceHeight();
                    if ((surfaceWidth == mSourceSurfaceWidth) && (surfaceHeight == mSourceSurfaceHeight))
                        return;
                    mSourceSurfaceWidth = surfaceWidth;
                    mSourceSurfaceHeight = surfaceHeight;
                    listener.onSurfaceSizeChanged(surfaceWidth, surfaceHeight);
                }

                @Override
                public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                    mSourceSurfaceTexture = surfaceTexture;
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    mSourceSurfaceTexture = null;
                    return (true);
                }

                @Override
                public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
                }
            }) < 0) {
                return (-1);
            }

            if (mRawRgbAdapter.init() < 0) {
                return (-1);
            }

            if (mRenderer.addRunOnDraw(mSourceSurface) < 0) {
                return (-1);
            }

            // The source surface becomes the renderer's source of rendering timestamps.
            mRenderer.setGetRenderingTimestampInterface(mSourceSurface);

            mSourceSurface.addDetectingBufferListener(mOnBufferAvailableListener);
            mSourceSurface.addDetectingTextureListener(mOnTextureStateListener);
            return (0);
        }));
    }

    @Override
    public void removeOnDetectingBufferStateListener(DetectorUtils.OnDetectingBufferStateListener listener) {
        if (listener == null || !onWordThread())
            return;
        // ArrayList.remove matches by equals and removes only the first match; the add method
        // already keeps a single copy of each instance.
        mBufferStateListeners.remove(listener);
    }

    @Override
    public void removeOnDetectingRawRgbBufferStateListener(DetectorUtils.OnDetectingRawRgbBufferStateListener listener) {
        if (listener == null || !onWordThread())
            return;
        mRawRgbAdapter.removeListener(listener);
    }

    @Override
    public void removeOnDetectingTextureStateListener(DetectorUtils.OnDetectingTextureStateListener listener) {
        if (listener == null || !onWordThread())
            return;
        mTextureStateListeners.remove(listener);
    }

    @Override
    public SurfaceTexture resetSourceSurfaceTexture() {
        if (!onWordThread()) {
            LogDebug.e(TAG, "resetSourceSurfaceTexture() error! (!onWordThread())");
            return (null);
        }
        for (DetectorUtils.OnDetectingTextureStateListener listener : mTextureStateListeners) {
            listener.onDetectingTextureReset();
        }
        if (mSourceSurface.resetSurfaceTexture() < 0) {
            return (null);
        }
        for (DetectorUtils.OnDetectingBufferStateListener listener : mBufferStateListeners) {
            listener.onDetectingBufferReset();
        }
        mRawRgbAdapter.notifyReset();
        return (mSourceSurfaceTexture);
    }

    @Override
    public byte[] setSourceBuffer(byte[] buffer, int length, int bufferDataSize, long timestamp, int cameraId, int senserOrientation, int displayRotation) {
        if (!onWordThread()) {
            LogDebug.e(TAG, "setSourceBuffer() error! (!onWordThread())");
            // Off the node's thread the caller gets its own array back unchanged.
            return (buffer);
        }
        return (mSourceSurface.setBuffer(buffer, length, bufferDataSize, timestamp, cameraId, senserOrientation, displayRotation));
    }

    @Override
    public void setSourceDrawing(boolean needDrawing) {
        if (!onWordThread())
            return;
        mSourceSurface.setNeedDrawing(needDrawing);
    }

    public void setSourceFrameRate(int frameRate) {
        if (!onWordThread())
            return;
        mSourceSurface.setFrameRate(frameRate);
    }

    @Override
    public void setTextureInterface(NodeUtils.TextureInterface textureInterface) {
        if (!onWordThread())
            return;
        mSourceSurface.setTextureInterface(textureInterface);
    }

    @Override
    protected void unInit() {
        mSourceSurfaceTexture = null;
        mRawRgbAdapter.release();
        mSourceSurface.removeDetectingTextureListener(mOnTextureStateListener);

        mSourceSurface.removeDetectingBufferListener(mOnBufferAvailableListener);
        mRenderer.setGetRenderingTimestampInterface(null);
        mRenderer.removeRunOnDraw(mSourceSurface);
        mRenderer.releaseBaseSurface(mSourceSurface);
        super.unInit();
    }

    /**
     * Converts NV21 frames into rotated RGB with 3 bytes per pixel on a private thread and offers
     * them to raw RGB listeners. Each frame is pulled into mNv21WorkBuffer, converted into a pool
     * entry and published under the generation captured when the copy was queued. Listeners are
     * then notified and pull entries back out of the pool.
     */
    private static class OrientedRawRgbBufferAdapter {
        private static final String TAG = "bribenor.Node.OrientedRawRgbBufferAdapter";
        private static final int MSG_COPY_NV21 = 1;
        /**
         * Size of mRawRgbPool; when no slot is free for producing, onNv21BufferAvailable skips the
         * frame.
         */
        private static final int RAW_RGB_BUFFER_COUNT = 3;

        /**
         * Every access takes the lock, because the copy thread reads this list while SourceNode
         * adds and removes entries.
         */
        private final ArrayList<DetectorUtils.OnDetectingRawRgbBufferStateListener> mListeners = new ArrayList<DetectorUtils.OnDetectingRawRgbBufferStateListener>();
        /**
         * Used only during a conversion; it holds a direct-buffer copy of the frame's NV21 bytes.
         */
        private final BaseUtils.ImageBuffer mNv21WorkBuffer = new BaseUtils.ImageBuffer();
        private final RefObjectPool<BaseUtils.ImageBuffer> mRawRgbPool = new RefObjectPool<BaseUtils.ImageBuffer>(RAW_RGB_BUFFER_COUNT, BaseUtils.ImageBuffer::new);
        private SLEntryLibYuv2 mLibYuv2;
        private BaseThread2 mCopyThread;

        /**
         * Runs on the copy thread. The generation is checked again after each slow step (pulling
         * the frame, converting it). If it has changed, the entry is released without publishing,
         * so a frame captured under an older generation never reaches listeners.
         */
        private void copyAndPublishRawRgb(NodeUtils.GetDetectingBufferInterface sourceInterface, int generation) {
            if ((mLibYuv2 == null) || (generation != mRawRgbPool.generation()))
                return;
            RefObjectPool.Entry<BaseUtils.ImageBuffer> entry = mRawRgbPool.acquireForProduce();
            if (entry == null)
                return;
            BaseUtils.ImageBuffer outBuffer = entry.value();
            // The bytes are copied inside the callback, so the conversion below reads the work
            // buffer and not the source's array. A null buffer or a non-NV21 format makes the pull
            // return -1, and the entry is then released.
            int ret = sourceInterface.getDetectingBuffer((buffer) -> {
                if ((buffer == null) || (buffer.bufferData == null))
                    return (-1);
                // only NV21 input (format 1) is accepted
                if (buffer.format != 1)
                    return (-1);
                // The copy length is the whole array length, not the reported data size.
                copyByteArrayToNativeBuffer(buffer.bufferData, mNv21WorkBuffer, buffer.bufferData.length);
                mNv21WorkBuffer.format = 1;
                mNv21WorkBuffer.timestamp = buffer.timestamp;
                mNv21WorkBuffer.imageWidth = buffer.imageWidth;
                mNv21WorkBuffer.imageHeight = buffer.imageHeight;
                mNv21WorkBuffer.cameraId = buffer.cameraId;
                mNv21WorkBuffer.senserOrientation = buffer.senserOrientation;
                mNv21WorkBuffer.displayRotation = buffer.displayRotation;
                mNv21WorkBuffer.mirrored = false;
                return (0);
            });
            if (ret < 0) {
                entry.release();
                return;
            }
            if (generation != mRawRgbPool.generation()) {
                entry.release();
                return;
            }

            int orientation = BaseUtils.getCameraDisplayOrientation(mNv21WorkBuffer);
            // For the front camera the rotation direction is flipped: 90 becomes 270, 270 becomes
            // 90, and 0 stays 0 because (360 - 0) % 360 is 0.
            if (mNv21WorkBuffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (360 - orientation) % 360;
            }

            // a quarter turn swaps the output width and height
            int outImageWidth = mNv21WorkBuffer.imageWidth;
            int outImageHeight = mNv21WorkBuffer.imageHeight;
            // For example, a 640x480 frame at 90 degrees gives 480x640 output, so outputLength is
            // 480 * 640 * 3 = 921600 bytes.
            if ((orientation == 90) || (orientation == 270)) {
                outImageWidth = mNv21WorkBuffer.imageHeight;
                outImageHeight = mNv21WorkBuffer.imageWidth;
            }
            int outputLength = outImageWidth * outImageHeight * 3;
            ensureNativeBufferData(outBuffer, outputLength);
            ret = mLibYuv2.nv21ToRawRgbRotate(mNv21WorkBuffer.nativeBufferData, mNv21WorkBuffer.imageWidth, mNv21WorkBuffer.imageHeight,
                    outBuffer.nativeBufferData, outImageWidth, outImageHeight, orientation);
            if (ret < 0) {
                entry.release();
                return;
            }
            if (generation != mRawRgbPool.generation()) {
                entry.release();
                return;
            }

            // format 2: raw RGB
            outBuffer.format = 2;
            // Only the native buffer carries the pixels; position and limit bound it to exactly
            // outputLength bytes.
            outBuffer.bufferData = null;
            outBuffer.bufferDataSize = outputLength;
            outBuffer.nativeBufferData.position(0);
            outBuffer.nativeBufferData.limit(outputLength);
            outBuffer.timestamp = mNv21WorkBuffer.timestamp;
            outBuffer.imageWidth = outImageWidth;
            outBuffer.imageHeight = outImageHeight;
            outBuffer.cameraId = mNv21WorkBuffer.cameraId;
            outBuffer.senserOrientation = mNv21WorkBuffer.senserOrientation;
            outBuffer.displayRotation = mNv21WorkBuffer.displayRotation;
            // The input was marked unmirrored; the output is flagged mirrored only for the front
            // camera.
            outBuffer.mirrored = mNv21WorkBuffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Listeners hear about the frame only if the pool accepts the entry for this
            // generation.
            if (mRawRgbPool.publish(entry, generation)) {
                notifyRawRgbBufferAvailable();
            }
        }

        private static void copyByteArrayToNativeBuffer(byte[] srcBuffer, BaseUtils.ImageBuffer dstBuffer, int length) {
            ensureNativeBufferData(dstBuffer, length);
            ByteBuffer byteBuffer = dstBuffer.nativeBufferData;
            byteBuffer.clear();
            byteBuffer.put(srcBuffer, 0, length);
            byteBuffer.position(0);
            byteBuffer.limit(length);
        }

        /**
         * A new buffer is allocated whenever the capacity differs from length, whether larger or
         * smaller, so afterwards the capacity equals length; bufferDataSize is set in both cases.
         */
        private static void ensureNativeBufferData(BaseUtils.ImageBuffer buffer, int length) {
            if ((buffer.nativeBufferData == null) || (buffer.nativeBufferData.capacity() != length)) {
                buffer.nativeBufferData = ByteBuffer.allocateDirect(length);
            }
            buffer.bufferDataSize = length;
        }

        private boolean hasListener() {
            synchronized(mListeners) {
                return (!mListeners.isEmpty());
            }
        }

        private void notifyRawRgbBufferAvailable() {
            // Works on a copy, so the lock is not held while listeners run.
            ArrayList<DetectorUtils.OnDetectingRawRgbBufferStateListener> listeners = snapshotListeners();
            if (listeners.isEmpty())
                return;
            // All listeners share one pull interface, but each call takes its own consume entry.
            // If the listener returns a negative value or throws a RuntimeException, the entry is
            // released here. On success it is passed on, and this code does not release it.
            NodeUtils.GetDetectingRawRgbBufferInterface getBufferInterface = listener -> {
                if (listener == null)
                    return (-1);
                RefObjectPool.Entry<BaseUtils.ImageBuffer> entry = mRawRgbPool.acquireForConsume();
                if (entry == null)
                    return (-1);
                BaseUtils.ImageBuffer buffer = entry.value();
                if ((buffer.nativeBufferData == null) || (buffer.bufferDataSize <= 0) || (buffer.format != 2)) {
                    entry.release();
                    return (-1);
                }
                try {
                    int ret = listener.onDetectingRawRgbBuffer(entry);
                    if (ret < 0) {
                        entry.release();
                    }
                    return (ret);
                } catch (RuntimeException e) {
                    entry.release();
                    LogDebug.e(TAG, "getDetectingRawRgbBuffer() error! " + e);
                    return (-1);
                }
            };
            for (DetectorUtils.OnDetectingRawRgbBufferStateListener listener : listeners) {
                listener.onDetectingRawRgbBufferAvailable(getBufferInterface);
            }
        }

        private ArrayList<DetectorUtils.OnDetectingRawRgbBufferStateListener> snapshotListeners() {
            synchronized(mListeners) {
                return (new ArrayList<DetectorUtils.OnDetectingRawRgbBufferStateListener>(mListeners));
            }
        }

        void addListener(DetectorUtils.OnDetectingRawRgbBufferStateListener listener) {
            if (listener == null)
                return;
            synchronized(mListeners) {
                for (DetectorUtils.OnDetectingRawRgbBufferStateListener l : mListeners) {
                    if (l == listener)
                        return;
                }
                mListeners.add(listener);
            }
        }

        /**
         * Returns 1 if already set up and 0 after creating the converter and the copy thread. If
         * the thread fails to start, both are released and the fields set to null, returning -1,
         * so a later call runs setup again.
         */
        int init() {
            if (mCopyThread != null) {
                return (1);
            }
            mLibYuv2 = new SLEntryLibYuv2();
            mCopyThread = new BaseThread2();
            if (mCopyThread.init(null, throwable -> LogDebug.e(TAG, "copy thread runtime error: " + throwable)) < 0) {
                mCopyThread.release();
                mCopyThread = null;
                mLibYuv2.release();
                mLibYuv2 = null;
                return (-1);
            }
            return (0);
        }

        /**
         * Posts a null task under MSG_COPY_NV21, the key that copy work uses, then resets the pool
         * and tells each listener about the reset.
         */
        void notifyReset() {
            if (mCopyThread != null) {
                mCopyThread.AsyncQueueClearEvent(MSG_COPY_NV21, null);
            }
            mRawRgbPool.reset();
            for (DetectorUtils.OnDetectingRawRgbBufferStateListener listener : snapshotListeners()) {
                listener.onDetectingRawRgbBufferReset();
            }
        }

        /**
         * These cheap checks run on the caller's thread, so nothing is queued when no one listens,
         * no slot is free or the adapter is not set up. The generation is captured now so
         * copyAndPublishRawRgb can tell whether the pool has moved on by the time it runs.
         */
        void onNv21BufferAvailable(NodeUtils.GetDetectingBufferInterface sourceInterface) {
            if ((sourceInterface == null) || !hasListener() || !mRawRgbPool.hasAvailableForProduce())
                return;
            if ((mCopyThread == null) || (mLibYuv2 == null))
                return;
            final int generation = mRawRgbPool.generation();
            mCopyThread.AsyncQueueClearEvent(MSG_COPY_NV21, () -> copyAndPublishRawRgb(sourceInterface, generation));
        }

        /**
         * Each part is checked or reset on its own, so a call after a failed init, or with no init
         * at all, skips the null fields.
         */
        void release() {
            if (mCopyThread != null) {
                mCopyThread.AsyncQueueClearEvent(MSG_COPY_NV21, null);
                mCopyThread.release();
                mCopyThread = null;
            }
            if (mLibYuv2 != null) {
                mLibYuv2.release();
                mLibYuv2 = null;
            }
            mNv21WorkBuffer.reset();
            mRawRgbPool.reset();
            synchronized(mListeners) {
                mListeners.clear();
            }
        }

        void removeListener(DetectorUtils.OnDetectingRawRgbBufferStateListener listener) {
            if (listener == null)
                return;
            synchronized(mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Called from the frame callback set up in init, only when the source surface size changes.
     */
    public interface SourceNodeListener {
        void onSurfaceSizeChanged(int width, int height);
    }
}
