package com.bralefen.rtc.agora;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.engine.logfile.LogManagerLite;

import io.agora.base.TextureBufferHelper;
import io.agora.base.internal.video.EglBase;
import io.agora.base.internal.video.EglBaseFactory;
import io.agora.base.internal.video.GlRectDrawer;
import io.agora.base.internal.video.GlTextureFrameBuffer;
import io.agora.base.internal.video.GlUtil;

import java.nio.ByteBuffer;

/**
 * GL thread behind the Agora camera source. It owns an EGL context, an OES texture with the
 * SurfaceTexture the camera draws into, and an RGBA frame buffer of width x height. Each camera
 * frame is drawn from the OES texture into the frame buffer and its texture is handed to
 * onTextureAvailable; renderBlackFrame hands over the frame buffer cleared to black instead, and
 * isRenderingBlackFrame tells the two apart during the call. The TextureBufferHelper shares the
 * thread's EGL context, so the engine can wrap the frame buffer's texture.
 */
public abstract class AgoraCameraRenderThread extends Thread {

    private static final String TAG = "AgoraCameraRenderThread";

    protected volatile int width;
    protected volatile int height;

    private volatile boolean ready;
    private volatile boolean renderingBlackFrame;
    private volatile Handler handler;

    private EglBase eglBase;
    private int oesTextureId;
    private SurfaceTexture surfaceTexture;
    private GlTextureFrameBuffer frameBuffer;
    private GlRectDrawer drawer;
    private TextureBufferHelper textureBufferHelper;
    private final float[] transformMatrix = new float[16];
    private boolean hasCameraFrame;

    public AgoraCameraRenderThread(int width, int height) {
        super(TAG);
        this.width = width;
        this.height = height;
    }

    /** A frame (camera or black) is in the texture textureId, a 2D RGB texture of width x height. */
    public abstract void onTextureAvailable(int textureId, float[] transformMatrix);

    /** Pixels of a frame read back from the GPU, for a receiver that needs them in memory. */
    public abstract void onPixelsAvailable(ByteBuffer pixelBuffer, int textureId, float[] transformMatrix);

    @Override
    public void run() {
        Looper.prepare();
        try {
            eglBase = EglBaseFactory.create();
            eglBase.createDummyPbufferSurface();
            eglBase.makeCurrent();
            oesTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture = new SurfaceTexture(oesTextureId);
            surfaceTexture.setDefaultBufferSize(width, height);
            frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
            frameBuffer.setSize(width, height);
            drawer = new GlRectDrawer();
            textureBufferHelper = TextureBufferHelper.create(TAG, eglBase.getEglBaseContext());
            handler = new Handler(Looper.myLooper());
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture texture) {
                    drawCameraFrame();
                }
            }, handler);
            ready = true;
        } catch (RuntimeException e) {
            LogManagerLite.getInstance().error(TAG, e);
            releaseGl();
            return;
        }
        Looper.loop();
        releaseGl();
    }

    private void drawCameraFrame() {
        if (!ready) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        hasCameraFrame = true;
        drawLatestCameraImage();
    }

    private void drawLatestCameraImage() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
        drawer.drawOes(oesTextureId, transformMatrix, width, height, 0, 0, width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glFinish();
        onTextureAvailable(frameBuffer.getTextureId(), transformMatrix);
    }

    /** Hands one black frame to onTextureAvailable, on the GL thread. */
    public void renderBlackFrame() {
        post(new Runnable() {
            @Override
            public void run() {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glFinish();
                renderingBlackFrame = true;
                try {
                    onTextureAvailable(frameBuffer.getTextureId(), GlUtil.IDENTITY_MATRIX);
                } finally {
                    renderingBlackFrame = false;
                }
            }
        });
    }

    /**
     * Hands the latest camera image over again as a real frame (after a black stream ends), on
     * the GL thread; nothing happens before the camera delivered its first frame.
     */
    public void requestRealFrame(final String reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasCameraFrame) {
                    LogManagerLite.getInstance().info(TAG, "requestRealFrame before any camera frame, reason=" + reason);
                    return;
                }
                drawLatestCameraImage();
            }
        });
    }

    public boolean isRenderingBlackFrame() {
        return renderingBlackFrame;
    }

    /** The output size changes for the frames that follow. */
    public void resize(final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                AgoraCameraRenderThread.this.width = width;
                AgoraCameraRenderThread.this.height = height;
                surfaceTexture.setDefaultBufferSize(width, height);
                frameBuffer.setSize(width, height);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public TextureBufferHelper getTextureBufferHelper() {
        return textureBufferHelper;
    }

    /** Stops the thread; its GL objects are freed on the thread before it ends. */
    public void release() {
        ready = false;
        Handler h = handler;
        if (h != null) {
            h.getLooper().quitSafely();
        }
    }

    private void post(Runnable r) {
        Handler h = handler;
        if (h != null && ready) {
            h.post(r);
        }
    }

    private void releaseGl() {
        ready = false;
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureBufferHelper != null) {
            textureBufferHelper.dispose();
            textureBufferHelper = null;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (oesTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
            oesTextureId = 0;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }
}
