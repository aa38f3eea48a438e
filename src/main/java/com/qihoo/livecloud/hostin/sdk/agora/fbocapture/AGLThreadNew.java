/*
 * Captures frames that arrive on an external OES SurfaceTexture, copies each one into an offscreen
 * RGBA framebuffer texture, and hands the result to a subclass through drawFrame. run() does GL
 * setup, then a render loop, then teardown, and sends every GL step through
 * textureBufferHelper.invoke. The loop renders once and then waits on this object's monitor. It
 * wakes when onFrameAvailable notifies it through the single-thread scheduler, or when
 * releaseAGLThread calls notifyAll. updateSize and switchToSoftware change fields that the loop
 * reads on its next pass, and releaseAGLThread ends the loop so that run() frees the textures, the
 * framebuffer and the helper.
 */
package com.qihoo.livecloud.hostin.sdk.agora.fbocapture;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import com.qihoo.livecloud.hostin.utils.HostinLogger;

import io.agora.base.TextureBufferHelper;
import io.agora.rtc2.gl.EglBaseProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AGLThreadNew extends Thread implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "QHLiveCloudUseAgora_AGLThread";

    /**
     * Owns the EGL context, created as a share of Agora's root EGL context, in which all GL work
     * here runs; release() disposes it and sets the field to null, so getTextureBufferHelper
     * returns null after run() ends.
     */
    private TextureBufferHelper textureBufferHelper = TextureBufferHelper.create("PushExternalVideo", EglBaseProvider.instance().getRootEglBase().getEglBaseContext());
    private SurfaceTexture surfaceTexture = null;
    private int texId = 0;
    /**
     * Set by releaseAGLThread; the loop in run() checks it only after wait() returns, so the
     * notifyAll that follows the assignment is what makes it take effect.
     */
    private boolean quit_status = false;
    private boolean isRendering = false;
    /**
     * True from the end of createTexture until deInitGL; a render pass skips all drawing while it
     * is false.
     */
    private boolean isReady = false;

    protected int width;
    protected int height;
    /**
     * Zero means no framebuffer exists yet, and the render pass then calls createFbo; updateSize
     * resets it through deleteFbo so that the next pass rebuilds the framebuffer at the new size.
     */
    private int mFbo = 0;
    private int mDstTexture = 0;
    /**
     * Selects the read-back path; only switchToSoftware sets it, and nothing clears it.
     */
    private boolean mRequestSoftwareEncoder = false;
    /**
     * Built lazily on the first render pass, and the flip chosen then stays for its lifetime;
     * teardown sets it back to null.
     */
    private TextureRenderer mSurfaceTextureToFbo;

    /**
     * Creates the thread for a capture of the given size.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public AGLThreadNew( int inWidth, int inHeight ) {
        isRendering = false;
        width = inWidth;
        height = inHeight;
    }

    /**
     * Raises a RuntimeException if a GL error has been encountered.
     */
    public static void checkNoGLES2Error( String msg ) {
        int error = GLES20.glGetError();
        if ( error != GLES20.GL_NO_ERROR ) {
            throw new RuntimeException( msg + ": GLES20 error: " + error + " " + GLUtils.getEGLErrorString(error));
        }
    }


    /**
     * Allocates an empty width-by-height RGBA texture with linear filtering and edge clamping,
     * attaches it as color attachment 0 of a new framebuffer, and stores both names in mFbo and
     * mDstTexture. The framebuffer stays bound on return; an incomplete status is only logged, and
     * mFbo keeps its nonzero name.
     */
    private int createFbo( int mVideoWidth, int mVideoHeight ) {
        int[] vDstTexture = new int[1];
        int[] vFrameBuffer = new int[1];
        GLES20.glGenFramebuffers( 1, vFrameBuffer, 0 );
        GLES20.glGenTextures( 1, vDstTexture, 0 );
        mFbo = vFrameBuffer[0];
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mDstTexture = vDstTexture[0] );
        GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mVideoWidth, mVideoHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, mFbo );
        GLES20.glFramebufferTexture2D( GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mDstTexture, 0 );
        int mFboStatus = GLES20.glCheckFramebufferStatus( GLES20.GL_FRAMEBUFFER );
        if ( mFboStatus != GLES20.GL_FRAMEBUFFER_COMPLETE ) {
            HostinLogger.e( "AGLThread", "failed to create framebuffer" );
            return 0;
        }
        return 0;
    }


    /**
     * Creates the external OES texture and the SurfaceTexture that feeds it.
     *
     * @throws RuntimeException
     */
    private int createTexture() throws RuntimeException {
        int[] textures = new int[1];

        GLES20.glGenTextures( 1, textures, 0 );

        // Each glGetError check here turns a failure into a RuntimeException, which run() catches
        // to abort startup before the loop begins.
        int error = GLES20.glGetError();
        if ( error != 0 ) {
            throw new RuntimeException( "EglError " + error );
        }

        texId = textures[0];
        GLES20.glBindTexture( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId );

        error = GLES20.glGetError();
        if ( error != 0 ) {
            throw new RuntimeException( "EglError " + error );
        }

        // Create a SurfaceTexture, with an external texture, in this EGL context.
        GLES20.glTexParameterf( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        GLES20.glTexParameterf( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

        // The SurfaceTexture wraps texId, so frames written to it update this external texture;
        // its frame callback is this object's onFrameAvailable.
        surfaceTexture = new SurfaceTexture( texId );
        surfaceTexture.setOnFrameAvailableListener( this );

        isReady = true;

        return 0;
    }

    /**
     * Deletes only nonzero names, and resets mFbo to zero so that the render loop recreates the
     * framebuffer on its next pass.
     */
    private void deleteFbo() {
        int[] vDstTexture = new int[1];
        int[] vFrameBuffer = new int[1];
        vDstTexture[0] = mDstTexture;
        vFrameBuffer[0] = mFbo;

        if ( vDstTexture[0] != 0 ) {
            GLES20.glDeleteTextures( 1, vDstTexture, 0 );
        }
        if ( vFrameBuffer[0] != 0 ) {
            GLES20.glDeleteFramebuffers( 1, vFrameBuffer, 0 );
            mFbo = 0;
        }
        HostinLogger.i( TAG, "deleteFbo over!" );
    }

    /**
     * Drops the SurfaceTexture and deletes the external texture.
     */
    private void destroyTexture() {
        if ( surfaceTexture != null ) {
            surfaceTexture.release();
        }
        surfaceTexture = null;
        int[] mGLTextures = new int[] { texId };
        if ( texId != 0 ) {
            GLES20.glDeleteTextures( 1, mGLTextures, 0 );
        }
    }

    /**
     * Wakes the render loop waiting for a new frame.
     */
    private void notifyNewFrameAvailable() {
        // Holding the monitor is required for notify(); the call blocks while run() holds the
        // monitor during a render pass and proceeds once run() is inside wait().
        synchronized ( this ) {
            notify();
        }
    }

    /**
     * Checks for null before disposing, because run() calls this both on the setup failure path
     * and at the end of teardown.
     */
    private void release() {
        if ( textureBufferHelper != null ) {
            textureBufferHelper.dispose();
            textureBufferHelper = null;
            HostinLogger.i( TAG, " textureBufferHelper release() success." );
        }
    }

    @Override
    public void onFrameAvailable( SurfaceTexture st ) {
        try {
            // The notify is handed to the single-thread scheduler, so the SurfaceTexture callback
            // thread never blocks on this object's monitor; after shutdownNow, schedule throws and
            // the catch below logs it.
            mScheduler.schedule( new Runnable() {
                @Override
                public void run() {
                    notifyNewFrameAvailable();
                }
            }, 0, TimeUnit.MILLISECONDS );
        } catch ( Exception e ) {
            HostinLogger.e( TAG, "failed to notify new frame, maybe threadpool terminated" );
        }
    }

    /**
     * Asks the render loop to quit and stops the scheduler.
     */
    public final void releaseAGLThread() {
        // The flag is set before notifyAll, so the woken loop sees it and exits to teardown; the
        // scheduler is stopped afterwards, so later frame callbacks and updateSize calls only log.
        quit_status = true;
        synchronized ( this ) {
            notifyAll();
        }
        mScheduler.shutdownNow();
        HostinLogger.i( "LiveCloudHostIn", "QHLiveCloudUseAgora_AGLThread releaseAGLThread over. " );
    }


    /**
     * Entry point for the thread.
     */
    @Override
    public synchronized void run() {
        setName( "AGLThread " + getId() );
        HostinLogger.i( TAG, "thread starting tid = " + getId() );

        try {
            // Setup runs in the helper's context: makeCurrent, then the OES texture and its
            // SurfaceTexture. A RuntimeException here disposes the helper and ends the thread
            // without entering the loop.
            textureBufferHelper.invoke( new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    initGL();
                    createTexture();
                    return null;
                }
            } );
        } catch ( RuntimeException e ) {
            HostinLogger.e( TAG, "failed to create texture" );
            release();
            return;
        }

        // Each pass renders once, even before the first frame has arrived, then sleeps until it is
        // notified.
        while ( !quit_status ) {
            textureBufferHelper.invoke( new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The framebuffer is rebuilt here after updateSize has deleted it, using the
                    // current width and height.
                    if ( mFbo == 0 ) {
                        createFbo( width, height );
                    }

                    if ( mSurfaceTextureToFbo == null ) {
                        mSurfaceTextureToFbo = new TextureRenderer( true );
                        if ( !mRequestSoftwareEncoder ) {
                            mSurfaceTextureToFbo.flip( false, false );
                        } else {
                            mSurfaceTextureToFbo.flip( true, false );
                        }
                    }
                    if ( isReady ) {
                        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
                        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
                        float[] texMatrix = new float[16];

                        try {
                            // A failed updateTexImage is only logged, and the pass still draws
                            // whatever the external texture already holds.
                            surfaceTexture.updateTexImage();
                        } catch ( Exception e ) {
                            HostinLogger.e( TAG, "updateTexImage " + Log.getStackTraceString( e ) );
                        }

                        surfaceTexture.getTransformMatrix( texMatrix );
                        GLES20.glFinish();
                        GLES20.glViewport( 0, 0, width, height );
                        // Draws the external texture into the FBO over the full width-by-height
                        // viewport.
                        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, mFbo );
                        mSurfaceTextureToFbo.draw( texId );

                        if ( mRequestSoftwareEncoder ) {
                            // The buffer holds four bytes per RGBA pixel, so 640x480 gives
                            // 1,228,800 bytes, and it is allocated fresh for every frame.
                            // glReadPixels fills it from the bound FBO, and the subclass receives
                            // it with rotation -180.
                            ByteBuffer fboData = ByteBuffer.wrap( new byte[width * height * 4] );
                            fboData.order( ByteOrder.LITTLE_ENDIAN );
                            GLES20.glReadPixels( 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fboData );
                            checkNoGLES2Error( "glReadPixels" );
                            drawFrame( fboData, -180, texMatrix );
                            // The default framebuffer is rebound only after drawFrame returns, so
                            // the subclass runs with the FBO still bound.
                            GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
                        } else {
                            // The hardware path passes the FBO color texture name and the
                            // SurfaceTexture transform matrix without reading pixels back.
                            drawFrame( mDstTexture, texMatrix );
                            GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
                        }
                    }
                    return null;
                }
            } );


            // go to sleep -- wake up on new frame or catch exception
            try {
                // Releases the monitor until notify arrives from the scheduler or notifyAll from
                // releaseAGLThread; an interrupt throws, which breaks to teardown.
                wait();
            } catch ( Exception e ) {
                break;
            }
        }

        // Teardown runs in the helper context before the helper itself is disposed below, because
        // the GL names belong to that context.
        textureBufferHelper.invoke( new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                mSurfaceTextureToFbo = null;
                deleteFbo();
                destroyTexture();
                deInitGL();
                HostinLogger.i( TAG, " deleteFbo、 destroyTexture() success." );
                return null;
            }
        } );

        release();
    }


    /**
     * Runs on the scheduler and then in the helper context. The new size is stored only when a
     * framebuffer exists, and deleting that framebuffer makes the next render pass call createFbo
     * with w and h. If no framebuffer exists yet, width and height stay unchanged.
     */
    public final void updateSize( final int w, final int h ) {
        try {
            mScheduler.schedule( new Runnable() {
                @Override
                public void run() {
                    textureBufferHelper.invoke( new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            if ( mFbo != 0 ){
                                deleteFbo();
                                width = w;
                                height = h;
                            }
                            return null;
                        }
                    } );
                }
            }, 0, TimeUnit.MILLISECONDS );
        } catch ( Exception e ) {
            HostinLogger.e( TAG, "failed to notify new frame, maybe threadpool terminated" );
            HostinLogger.e( "LiveCloudHostIn", e.toString() );
        }
    }

    /**
     * Returns the SurfaceTexture.
     */
    public final SurfaceTexture getSurfaceTexture() {
        // Null until run() finishes setup and again after teardown; isReady reports whether the
        // texture is set up.
        return surfaceTexture;
    }


    public TextureBufferHelper getTextureBufferHelper() {
        return textureBufferHelper;
    }


    //~ ========================= implement ======================================

    public abstract void drawFrame( int mTexGL, float[] texMatrix );

    /**
     * Software path callback, called from inside textureBufferHelper.invoke with width*height*4
     * RGBA bytes read from the FBO, rotate -180 and the frame's transform matrix.
     */
    public abstract void drawFrame( ByteBuffer byteBuffer, int rotate, float[] texMatrix );

    private void deInitGL() {
        isReady = false;
    }

    private void initGL() throws RuntimeException {
        // Makes the helper's EGL context current on the calling thread before any texture is
        // generated.
        textureBufferHelper.getEglBase().makeCurrent();
    }

    public final boolean isReady() {
        return this.isReady;
    }

    /**
     * Takes effect on the next render pass; the renderer's flip, however, is chosen only when the
     * renderer is first built.
     */
    public final void switchToSoftware() {
        mRequestSoftwareEncoder = true;
    }

    /**
     * Single worker that orders frame notifications and size updates; although declared last, it
     * is initialized before the constructor body runs.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool( 1 );
}
