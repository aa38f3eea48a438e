package com.bribenor;

import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;

/**
 * An offscreen framebuffer with one RGBA texture as its colour attachment. init fixes the work
 * thread and the size; the GL objects exist between initGLResource and releaseGLResource (a size
 * change while they exist rebuilds them at the new size).
 */
public class FramebufferCore {
    private static final String TAG = "BaseRender.FramebufferCore";

    private Thread mWorkThread;
    private int mWidth;
    private int mHeight;
    private int mFramebufferID;
    private int mTextureID;
    private boolean mGLResourceWanted;

    public int init(int width, int height) {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }
        if (width < 0 || height < 0) {
            LogDebug.e(TAG, "init() error! width = " + width + ", height = " + height);
            return -1;
        }
        mWorkThread = Thread.currentThread();
        mWidth = width;
        mHeight = height;
        return 0;
    }

    public Thread getWorkThread() {
        return mWorkThread;
    }

    private boolean onWorkThread(String method) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, method + " error! (mWorkThread != Thread.currentThread())");
            return false;
        }
        return true;
    }

    /** Creates the texture and the framebuffer (once the size is above 0). */
    public void initGLResource() {
        if (!onWorkThread("initGLResource()")) {
            return;
        }
        mGLResourceWanted = true;
        createGLObjects();
    }

    public void releaseGLResource() {
        if (!onWorkThread("releaseGLResource()")) {
            return;
        }
        mGLResourceWanted = false;
        deleteGLObjects();
    }

    /** Frees the GL objects and the work thread; init may be called again. */
    public void release() {
        if (!onWorkThread("release()")) {
            return;
        }
        releaseGLResource();
        mWidth = 0;
        mHeight = 0;
        mWorkThread = null;
    }

    /** 0 when the size changed, 1 when it is the same, -1 on an error. */
    public int setFramebufferSize(int width, int height) {
        if (!onWorkThread("setFramebufferSize()")) {
            return -1;
        }
        if (width < 0 || height < 0) {
            LogDebug.e(TAG, "setFramebufferSize() error! width = " + width + ", height = " + height);
            return -1;
        }
        if (width == mWidth && height == mHeight) {
            return 1;
        }
        mWidth = width;
        mHeight = height;
        if (mGLResourceWanted) {
            deleteGLObjects();
            createGLObjects();
        }
        return 0;
    }

    public int getFramebufferWidth() {
        return mWidth;
    }

    public int getFramebufferHeight() {
        return mHeight;
    }

    public int getFramebufferID() {
        return mFramebufferID;
    }

    public int getTextureID() {
        return mTextureID;
    }

    private void createGLObjects() {
        if (mFramebufferID != 0 || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        int[] textures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
        mTextureID = textures[0];
        BaseGLUtils.texImage2D(mTextureID, mWidth, mHeight, null);

        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        mFramebufferID = framebuffers[0];
        int binding = BaseGLUtils.getBindingFramebuffer();
        BaseGLUtils.bindFramebuffer(mFramebufferID);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTextureID, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        BaseGLUtils.bindFramebuffer(binding);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LogDebug.e(TAG, "createGLObjects() error! framebuffer status = " + status);
            deleteGLObjects();
        }
    }

    private void deleteGLObjects() {
        if (mFramebufferID != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFramebufferID}, 0);
            mFramebufferID = 0;
        }
        if (mTextureID != 0) {
            BaseGLUtils.deleteTextures(new int[]{mTextureID});
            mTextureID = 0;
        }
    }
}
