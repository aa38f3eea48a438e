/*
 * Video sink for one remote user that hands every frame the RTC engine delivers to a
 * BaseVideoRenderer drawing onto the given Surface. init must store the EGL context before the
 * engine calls onInitialize, which initialises the renderer with it. The start, stop and dispose
 * callbacks map directly onto the renderer's start, stop and release. Buffer type, pixel format
 * and mirroring are configured on the renderer through the setters. Each consume method first runs
 * the first-frame check, which reports the user id and frame size to the event handler the first
 * time a frame arrives.
 */
package com.qihoo.livecloud.hostin.sdk.agora.mediaio;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.utils.HostinLogger;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHVCRemoteVideoHelper implements IVideoSink {
    private static final String TAG = "QHVCRemoteVideoHelper";
    /**
     * Every sink operation delegates to this renderer; it is created in the constructor and bound
     * to the surface there.
     */
    private BaseVideoRenderer mRender;
    private EglBase.Context mEglContext;
    private String userId;
    private QHLiveCloudEngineEventHandler engineEventHandler;

    /**
     * Starts false and is set to true by the first consumed frame; no code here resets it.
     */
    private AtomicBoolean mHasCallbackFirstFrame = new AtomicBoolean(false);

    /**
     * The Context argument is not used; only the surface and user id are kept.
     */
    public QHVCRemoteVideoHelper(Context contex, Surface surface, String userId) {
        mRender = new BaseVideoRenderer(TAG);
        mRender.setRenderSurface(surface);
        this.userId = userId;
        mHasCallbackFirstFrame.set(false);
    }

    /**
     * Must be called before onInitialize, otherwise the renderer is initialised with a null EGL
     * context.
     */
    public void init(EglBase.Context context) {
        mEglContext = context;
    }
    /**
     * Return capture buffer type
     * @return int see {@link MediaIO.BufferType}
     */
    @Override
    public int getBufferType() {
        // The renderer reports -1 until setBufferType has been called, and that case is turned
        // into an exception instead of being passed to the engine.
        int bufferType = mRender.getBufferType();
        if (bufferType == -1)
            throw new IllegalArgumentException("Buffer type is not set");
        return bufferType;
    }

    /**
     * Return capture pixel format
     * @return int see {@link MediaIO.PixelFormat}
     */
    @Override
    public int getPixelFormat() {
        // Same rule as the buffer type: -1 means setPixelFormat was never called.
        int pixelFormat = mRender.getPixelFormat();
        if (pixelFormat == -1)
            throw new IllegalArgumentException("Pixel format is not set");
        return pixelFormat;
    }

    @Override
    public void onDispose() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onDispose()...  uid: "+userId+" QHVCRemoteVideoHelper: " + this);

        // Releases the renderer; the helper should not be started again after this.
        mRender.release();
    }

    @Override
    public boolean onInitialize() {
        // Always reports success; any failure inside the renderer's init is not reflected in the
        // return value.
        mRender.init(mEglContext);
        return true;
    }

    @Override
    public boolean onStart() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onStart()...  uid: "+userId+" QHVCRemoteVideoHelper: " + this);

        // The engine gets the renderer's own start result, so a failed start is visible to it.
        return mRender.start();

    }

    @Override
    public void onStop() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onStop()...  uid: "+userId+" QHVCRemoteVideoHelper: " + this);

        mRender.stop();
    }

    /**
     * consume a byte[] frame
     * @param data frame data
     */
    @Override
    public void consumeByteArrayFrame(byte[] data, int pixelFormat, int width, int height, int rotation, long timestamp) {
        // Runs before rendering, so the first-frame event fires even if this frame then fails to
        // render.
        callbackFirstRemoteVideoFrame(width, height);

        // Only the byte-array path catches renderer exceptions and logs them; the buffer and
        // texture paths let them propagate to the caller.
        try {
            mRender.consume(data, pixelFormat, width, height, rotation, timestamp);
        } catch (Exception e) {
            HostinLogger.w("LiveCloudHostIn", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * consume a byteBuffer frame
     * @param data frame data
     */
    @Override
    public void consumeByteBufferFrame(ByteBuffer data, int pixelFormat, int width, int height, int rotation, long timestamp) {
        callbackFirstRemoteVideoFrame(width, height);
        mRender.consume(data, pixelFormat, width, height, rotation, timestamp);
    }

    /**
     * consume a texture frame
     */
    @Override
    public void consumeTextureFrame(int data, int pixelFormat, int width,
                                    int height, int rotation, long timestamp, float[] matrix) {
        callbackFirstRemoteVideoFrame(width, height);
        mRender.consume(data, pixelFormat, width, height, rotation, timestamp, matrix);
    }

    /**
     * return egl context of video sink
     */
    @Override
    public long getEGLContextHandle() {
        // Lets the engine see the renderer's EGL context, which it may use when choosing how to
        // deliver frames.
        return mRender.getEGLContextHandle();
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        mRender.setBufferType(bufferType);
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mRender.setPixelFormat(pixelFormat);
    }

    /**
     * render sink can be mirror mode or not
     * @param mirror boolean value
     */
    public void setMirror(boolean mirror) {
        // Requires the renderer's EGL render object to exist; mirroring is applied at draw time.
        mRender.getEglRender().setMirror(mirror);
    }

    private void callbackFirstRemoteVideoFrame(int width, int height) {
        // The flag is set even when no handler is registered, so a handler added after the first
        // frame never receives this event.
        if (!mHasCallbackFirstFrame.get()) {
            mHasCallbackFirstFrame.set(true);

            if (null != engineEventHandler) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, uid:"+userId +",width:"
                        +width+",height:"+height+" ,elapsed: 0"+", QHVCRemoteVideoHelper: " + this);
                // Elapsed time is always reported as 0, as the log line above also shows.
                engineEventHandler.onFirstRemoteVideoFrame(userId, width, height, 0);
            }
        }
    }

    /**
     * Should be set before frames start arriving for the first-frame event to be delivered.
     */
    public void setEngineEventHandler(QHLiveCloudEngineEventHandler eventListener) {
        engineEventHandler = eventListener;
    }

}
