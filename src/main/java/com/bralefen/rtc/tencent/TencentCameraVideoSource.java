package com.bralefen.rtc.tencent;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.engine.logfile.LogManagerLite;
import com.bralefen.rtc.IRtcVideoSourceEvent;
import com.bralefen.rtc.agora.AgoraCameraRenderThread;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 将相机纹理通过 TRTC 自定义视频采集推送出去：相机画到渲染线程的 SurfaceTexture 上，渲染线程每出一帧
 * 纹理就连同它的 EGL 上下文交给 sendCustomVideoData（大画面流）。
 */
public class TencentCameraVideoSource implements IRtcVideoSourceEvent {

    private static final String TAG = "TencentCameraVideoSource";

    private final TRTCCloud trtcCloud;
    private AgoraCameraRenderThread renderThread;
    private SurfaceTexture surfaceTexture;
    private int renderWidth;
    private int renderHeight;
    private final AtomicBoolean running = new AtomicBoolean(false);

    public TencentCameraVideoSource(TRTCCloud trtcCloud) {
        this.trtcCloud = trtcCloud;
    }

    @Override
    public void attach() {
        LogManagerLite.getInstance().info(TAG, "attach()");
        running.set(true);
        trtcCloud.enableCustomVideoCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true);
    }

    @Override
    public void detach() {
        LogManagerLite.getInstance().info(TAG, "detach()");
        running.set(false);
        trtcCloud.enableCustomVideoCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false);
        if (renderThread != null) {
            renderThread.release();
            renderThread = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void setVideoTransMode(int transMode) {
        // 与声网一致：只走纹理推流，transMode 不区分
        trtcCloud.enableCustomVideoCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true);
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        running.set(true);
        if (renderThread != null) {
            renderThread.resize(width, height);
        } else {
            renderThread = new AgoraCameraRenderThread(width, height) {
                @Override
                public void onTextureAvailable(int textureId, float[] transformMatrix) {
                    if (!running.get() || isRenderingBlackFrame()) {
                        return;
                    }
                    // 回调在渲染线程上，当前 EGL 上下文就是该纹理所在的上下文
                    TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
                    frame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D;
                    frame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE;
                    frame.texture = new TRTCCloudDef.TRTCTexture();
                    frame.texture.textureId = textureId;
                    frame.texture.eglContext14 = EGL14.eglGetCurrentContext();
                    frame.width = renderWidth;
                    frame.height = renderHeight;
                    frame.timestamp = 0;
                    trtcCloud.sendCustomVideoData(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, frame);
                }

                @Override
                public void onPixelsAvailable(ByteBuffer pixelBuffer, int textureId, float[] transformMatrix) {
                }
            };
            renderThread.start();
        }
        // 等渲染线程准备好 SurfaceTexture，最多约 3 秒
        for (int i = 0; i < 150 && surfaceTexture == null && running.get(); i++) {
            if (renderThread.isReady()) {
                surfaceTexture = renderThread.getSurfaceTexture();
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return surfaceTexture;
    }

    @Override
    public void updateSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        if (renderThread != null) {
            renderThread.resize(width, height);
        }
    }

    @Override
    public void deliverFrame(byte[] yuvData, int strideY, int strideU, int strideV, int strideA,
                             int width, int height, int rotation, long ts, int yuvFormat) {
        // 纹理推流模式下不处理字节帧
    }
}
