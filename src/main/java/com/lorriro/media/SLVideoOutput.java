/*
 * Wraps a native video source and feeds its frames into a source node, either in a SourcePipeline
 * or in a renderer with a node. Both public init methods store their context and then call the
 * private init, which creates the native instance and registers this object as the node's texture
 * interface. Native events reach objectNotify and are run on the pipeline or GL thread. There a
 * frame-available event copies native data into a reused byte buffer and hands it to the node, and
 * an info event resizes that buffer. GL resource setup, texture updates and release are passed
 * straight to the native side using the inherited handle.
 */
package com.lorriro.media;

import com.bribenor.BaseGLRenderer;
import com.bribenor.Node.NodeUtils;
import com.bribenor.Pipeline.SourcePipeline;
import com.lorriro.base.SLObjectNotify;
import com.lorriro.bribenor.TexturePackerConfigInfo;

public class SLVideoOutput extends SLBaseNativeInstance implements SLObjectNotify, NodeUtils.TextureInterface {

    private static final String TAG = TexturePackerConfigInfo.class.getSimpleName();

    public static final int NOTIFY_ERROR_LOAD = -1;
    public static final int NOTIFY_ERROR_DEMUX = -2;
    public static final int NOTIFY_ERROR_DECODE = -3;
    public static final int NOTIFY_EOF = 0;
    public static final int NOTIFY_FRAME_AVALIABLE = 1;
    public static final int NOTIFY_INFO_UPDATED = 2;

    /**
     * Only one of mSourcePipeline and mRenderer is set, depending on which init was used. That
     * choice decides the thread in runOnRenderThread.
     */
    private SourcePipeline mSourcePipeline = null;
    private BaseGLRenderer mRenderer = null;
    private NodeUtils.SourceNodeInterface mSourceNode = null;
    private byte[] mBufferData = null;
    private long mTimestamp;
    private int mImageWidth, mImageHeight;

    private native int nativeInit(SLObjectNotify objectNotify, String file);
    private native void nativeInitGLResource(long handle);
    private native boolean nativeUpdateBuffer(long handle);
    private native boolean nativeUpdateTexImage(long handle, int textureType, long timestamp);
    private native void nativeReleaseGLResource(long handle);
    private native void nativeRelease(long handle);

    public SLVideoOutput() {
    }

    public int init(SourcePipeline sourcePipeline,
                    String file) {
        // Both arguments must be non-null; otherwise -1 is returned and nothing is stored.
        if (sourcePipeline == null || file == null)
            return -1;
        mSourcePipeline = sourcePipeline;
        mSourceNode = sourcePipeline.getSourceNodeInterface();
        return init(file);
    }

    @Override
    public void objectNotify(String obj, int event, int ext, String dataObj) {
        runOnRenderThread(() -> {
            // Only these two events are handled. Errors and EOF are ignored here.
            switch (event) {
            case NOTIFY_FRAME_AVALIABLE:
                onFrameAvaliable();
                break;
            case NOTIFY_INFO_UPDATED:
                updateBufferDataSize();
                break;
            }
        });
    }

    @Override
    public void onInitGLResource() {
        nativeInitGLResource(mHandle);
    }

    @Override
    public void onReleaseGLResource() {
        nativeReleaseGLResource(mHandle);
    }

    public void release() {
        mSourceNode = null;
        mRenderer = null;
        mSourcePipeline = null;
        // The handle is zeroed after the native release, so calling this again does not free it
        // twice.
        if (mHandle != 0) {
            nativeRelease(mHandle);
            mHandle = 0;
        }
    }

    @Override
    public boolean updateTexImage(final int textureType, final long timestamp) {
        return nativeUpdateTexImage(mHandle, textureType, timestamp);
    }

    public int init(BaseGLRenderer renderer,
                    NodeUtils.SourceNodeInterface sourceNode,
                    String file) {
        // file is not checked in this path and goes straight to nativeInit.
        if (renderer == null || sourceNode == null)
            return -1;
        mRenderer = renderer;
        mSourceNode = sourceNode;
        return init(file);
    }

    private int init(String file) {
        int ret;
        ret = nativeInit(this, file);
        if (ret < 0) {
            // On failure the stored pipeline, renderer and node are cleared, and the native error
            // code is returned unchanged.
            release();
            return ret;
        }
        // After registration the node can call updateTexImage, which goes to the native instance.
        mSourceNode.setTextureInterface(this);
        return 0;
    }

    private void runOnRenderThread(Runnable runnable) {
        // The pipeline thread is preferred. If neither context is set, as after release(), the
        // runnable is dropped.
        if (mSourcePipeline != null) {
            mSourcePipeline.runOnPipelineThread(runnable);
        } else if (mRenderer != null) {
            mRenderer.runOnGLThread(runnable);
        }
    }

    private void updateBufferDataSize() {
        // Uses 1.5 bytes per pixel, as in a YUV 4:2:0 frame. For example, 1280×720 gives
        // 1280*720*3/2 = 1,382,400 bytes.
        int len = mImageWidth * mImageHeight * 3 / 2;
        // The buffer is reallocated only when its size changes, so frames of the same size reuse
        // one array.
        if (mBufferData == null || mBufferData.length != len) {
            mBufferData = new byte[len];
        }
    }

    private void onFrameAvaliable() {
        // The node is handed a buffer only when the native side reports that it updated one.
        if (nativeUpdateBuffer(mHandle)) {
            // The node returns the array to keep for later frames, so the field is replaced by
            // whatever it gives back.
            mBufferData = mSourceNode.setSourceBuffer(mBufferData,
                    mImageWidth, mImageHeight, mTimestamp,
                    -1, 0, 0);
        }
    }
}
