package io.agora.rtc.mediaio;

import io.agora.rtc.gl.EglBase;

import java.lang.ref.WeakReference;

/**
 * Stand-in for Agora 3.x's texture video source: no SurfaceTexture or EGL is made and no engine
 * attaches a consumer, so a subclass's frames go nowhere.
 */
public abstract class TextureSource {
    protected WeakReference<IVideoFrameConsumer> mConsumer;
    protected int mWidth;
    protected int mHeight;

    public TextureSource(EglBase.Context sharedContext, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    protected abstract boolean onCapturerOpened();

    protected abstract void onCapturerClosed();

    protected abstract boolean onCapturerStarted();

    protected abstract void onCapturerStopped();

    public void onTextureFrameAvailable(int textureId, float[] transformMatrix, long timestampNs) {
    }
}
