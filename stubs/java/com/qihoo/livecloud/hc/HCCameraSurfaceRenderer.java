package com.qihoo.livecloud.hc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.qihoo.livecloud.faceu.QHVCDrawEff2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the SDK's GL renderer of the camera preview (beauty filters, stickers, encoder
 * input). No GL renderer runs in this build: the settings are kept and nothing is drawn; beauty is
 * not supported, so the beauty and face libraries are never set up.
 */
public class HCCameraSurfaceRenderer implements GLSurfaceView.Renderer {
    public static boolean initBeautyLibary_OK = true;
    public static boolean initFaceULibaru_OK = true;

    private final RendererCallback callback;
    private int encodeWidth;
    private int encodeHeight;
    private int bitrate;
    private int maxFps;
    private int iframeInterval;
    private boolean frontCamera;

    public interface RendererCallback {
        void onSurfaceCreated(SurfaceTexture texture);

        void onSurfaceChanged(SurfaceTexture texture);
    }

    public HCCameraSurfaceRenderer(HCTextureMovieEncoder encoder, RendererCallback callback, Context context,
                                   int orientation, int encodeMethod, boolean usePublish) {
        this.callback = callback;
    }

    public static boolean isMeiyanSupported() { return false; }

    public void setEncodeSize(int width, int height) {
        this.encodeWidth = width;
        this.encodeHeight = height;
    }

    public void setBitrate(int bitrate) { this.bitrate = bitrate; }

    public void setMaxFps(int maxFps) { this.maxFps = maxFps; }

    public void setIframeInterval(int interval) { this.iframeInterval = interval; }

    public void setDrawEff(QHVCDrawEff2 drawEff) { }

    public void setUseQhface(boolean use) { }

    public void setCameraPreviewSize(int width, int height, int scale, int flag) { }

    public void setIsFrontCamera(boolean front) { this.frontCamera = front; }

    public void setNeedMirro(boolean mirror) { }

    public void setNeedPreviewMirro(boolean mirror) { }

    public void setNeedCapture() { }

    public void setSharedSurfaceTexture(SurfaceTexture texture) { }

    public void setMeiyanIndex(float index) { }

    public void setWhiteIndex(float index) { }

    public void setBigEyeIndex(float index) { }

    public void setSharpFaceIndex(float index) { }

    public void changeFaceUIDByPath(String path, int duration) { }

    public void startEncode() { }

    public void notifyPausing() { }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) { }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) { }

    @Override
    public void onDrawFrame(GL10 gl) { }
}
