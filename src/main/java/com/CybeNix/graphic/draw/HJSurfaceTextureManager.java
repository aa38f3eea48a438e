/*
 * Owns one GL texture and a SurfaceTexture bound to it, so frames streamed into the SurfaceTexture
 * can be latched into that texture by a GL thread. init creates the texture, then starts a worker
 * thread whose handler receives the SurfaceTexture's frame callbacks; onFrameAvailable sets a
 * ready flag under mFrameLock and forwards the event to the listener. updateTexImage consumes that
 * flag, latches the newest frame and refreshes the transform matrix that getTextureMatrix exposes.
 * release tears down in reverse order: ready flag, SurfaceTexture, callback thread, then the GL
 * texture, and reset is release followed by init.
 */
package com.CybeNix.graphic.draw;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.CybeNix.utils.HJBaseThread;
import com.CybeNix.utils.HJLog;

///////////////////////////////////////////////////////////////////////////////
public class HJSurfaceTextureManager implements SurfaceTexture.OnFrameAvailableListener {

    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG = HJSurfaceTextureManager.class.getSimpleName();
    private static final int MSG_CREATE_SURFACE_TEXTURE   = 0;
    private static final int MSG_RELEASE_SURFACE_TEXTURE  = 1;

    ///////////////////////////////////////////////////////////////////////////
    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture, int textureId);
        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }

    ///////////////////////////////////////////////////////////////////////////
    private int                              mTextureId      = -1;
    private final int[]                      mTextureIds     = new int[1];
    private SurfaceTexture                   mSurfaceTexture;
    private final Object                     mFrameLock      = new Object();
    /**
     * Set on the callback thread in onFrameAvailable and cleared by updateTexImage or release, so
     * every read and write goes through mFrameLock.
     */
    private boolean                          mFrameReady;
    /**
     * Filled by getTransformMatrix on each successful updateTexImage and all zeros before the
     * first one; getTextureMatrix hands out this same array, so later updates overwrite what
     * callers hold.
     */
    private final float[]                    mTextureMatrix  = new float[16];
    private SurfaceTextureListener           mListener;
    private HJBaseThread                     mThread;

    ///////////////////////////////////////////////////////////////////////////
    private int priCreateSurfaceTexture() {
        // A running callback thread counts as already created, so a second call returns 0 without
        // building another SurfaceTexture.
        if (mThread != null) return 0;
        mThread = new HJBaseThread();
        int ret = mThread.start();
        if (ret < 0) {
            // Dropping the failed thread lets a later call try to start a new one.
            mThread = null;
            return ret;
        }
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // Frame callbacks arrive on the worker thread's handler, not on the thread that called
        // init, which is why the ready flag needs a lock.
        mSurfaceTexture.setOnFrameAvailableListener(this, mThread.getHandler());

        HJLog.i(TAG, "surfaceTexture created textureId=" + mTextureId);
        if (mListener != null && mSurfaceTexture != null) {
            mListener.onSurfaceTextureCreated(mSurfaceTexture, mTextureId);
        }
        return mSurfaceTexture == null ? -1 : 0;
    }

    /////////////////////////////////////////////////////////////////
    private void priReleaseSurfaceTexture() {
        final HJBaseThread thread = mThread;
        if (mSurfaceTexture != null) {
            HJLog.i(TAG, "surfaceTexture release textureId=" + mTextureId);
            // Detaching the listener before release stops further onFrameAvailable calls for this
            // SurfaceTexture.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (thread != null) {
            // A logging event is queued on the callback thread under MSG_RELEASE_SURFACE_TEXTURE
            // before that thread is released.
            thread.SyncQueueEvent(MSG_RELEASE_SURFACE_TEXTURE, () -> HJLog.i(
                    TAG, "surfaceTexture callback looper release"));
            thread.release();
            mThread = null;
        }
    }

    /////////////////////////////////////////////////////////////////
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /////////////////////////////////////////////////////////////////
    public int getTextureId() {
        return mTextureId;
    }

    public float[] getTextureMatrix() {
        return mTextureMatrix;
    }

    /////////////////////////////////////////////////////////////////
    public int init() {
        // While a SurfaceTexture exists init returns 0 and changes nothing; reset is the way to
        // rebuild.
        if(mSurfaceTexture != null) return 0;

        mTextureId = HJShaderCommon.textureCreate(0, mTextureIds);
        if (mTextureId <= 0) return -1;

        return priCreateSurfaceTexture();
    }

    /////////////////////////////////////////////////////////////////
    public boolean isReady() {
        synchronized (mFrameLock) {
            return mFrameReady;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameLock) {
            mFrameReady = true;
        }
        // Copying mListener into a local keeps the null check and the call on the same reference
        // even if setListener runs meanwhile.
        final SurfaceTextureListener listener = mListener;
        if (listener != null) {
            listener.onFrameAvailable(st);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    public void release() {
        synchronized (mFrameLock) {
            mFrameReady = false;
        }

        priReleaseSurfaceTexture();

        // Deleting the GL texture needs the GL context that created it to be current on the
        // calling thread.
        if (mTextureId > 0) {
            GLES20.glDeleteTextures(1, mTextureIds, 0);
            mTextureIds[0] = 0;
            mTextureId = -1;
        }
    }

    /////////////////////////////////////////////////////////////////
    public void reset() {
        release();
        init();
    }

    /////////////////////////////////////////////////////////////////
    public void setListener(final SurfaceTextureListener listener) {
        mListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////
    public boolean updateTexImage() {
        // Returns false when nothing is attached or no frame has arrived since the last latch.
        if(mSurfaceTexture == null) return false;

        synchronized (mFrameLock) {
            if (!mFrameReady) return false;
            // The flag is cleared before latching, so a frame arriving during updateTexImage sets
            // it again and is picked up by the next call.
            mFrameReady = false;
        }
        // Must run on the thread where the texture's GL context is current, as SurfaceTexture
        // requires.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTextureMatrix);
        return true;
    }
} // class
///////////////////////////////////////////////////////////////////////////////
