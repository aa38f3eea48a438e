/*
 * Drives a RenderEffectGraph that draws camera frames with effects, either on a dedicated
 * BaseThreadEx with its own EGL context and window surface or inline on the caller's thread. Every
 * public setter wraps its work in a Runnable. With a render thread the Runnable is queued under a
 * message id; otherwise it runs at once, so whether m_render_thread is null selects the mode for
 * the whole object. The camera init sizes the output and pelnotec buffers, creates the
 * PelnotecManager, starts the thread when needed, then opens the graph synchronously. Frames are
 * drawn through render_frame, triggered by the graph's frame-available callback or by a BaseTimer.
 * stop frees the graph and surface, release also frees the EGL core, the thread and the manager,
 * and m_bValid gates drawing between a successful open and either of them.
 */
package com.alberen.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;

import androidx.annotation.RequiresApi;

import com.Pelnotec.PelnotecManager;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.welsatix.base.MTWeakContext;
import com.ralrito.utils.LogDebug;
import com.alberen.derive.SurfaceTextureRender;
import com.alberen.derive.SurfaceTextureRenderEffect;
import com.alberen.utils.EffectParams;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.RenderDetailCb;
import com.alberen.utils.RenderErrCb;
import com.utils.thread.BaseThreadEx;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.nio.IntBuffer;

public class RenderManager {
    private final static String TAG = "RenderManager";
    /**
     * Read only while the graph is being opened, so a context given later never reaches an open
     * graph.
     */
    private MTWeakContext mWeakContext;
    /**
     * Non-null only after the camera init ran with a null TextureInterface. Every method checks it
     * to choose between queueing on this thread and running inline, and it decides whether this
     * class owns EGL and presents frames itself.
     */
    private BaseThreadEx m_render_thread = null;
    /**
     * Created on the render thread in syncOpenRender, and only in own-thread mode.
     * syncReleaseRender frees it but stop does not.
     */
    private EglCore mEglCore = null;
    /**
     * render_detail makes this surface current before each draw and swaps it afterwards. Once stop
     * nulls it, render_detail returns early in own-thread mode.
     */
    private WindowSurface m_eglSurface = null;
    /**
     * The defaults match a 1280x720 camera divided by pelnotec_scale. init and change_param recompute
     * them from the camera size before rotation.
     */
    private int pelnotec_width = 320;
    private int pelnotec_height = 180;
    /**
     * Divisor from camera size to pelnotec size, for example 1920x1080 / 4 = 480x270. The division is
     * integer, so 1278 / 4 gives 319.
     */
    private static final int pelnotec_scale = 4;
    /**
     * Face-detect level sent to the graph on open and on every later set_param. Both init
     * overloads overwrite it.
     */
    private int face_detect = 4;
    /**
     * Output size after rotation. Both inits and both change_param overloads set it through
     * set_dst_size, and it becomes the SurfaceTexture's default buffer size.
     */
    private int dst_width = 0;
    private int dst_height = 0;
    /**
     * Held only by the camera init. set_dst_size resizes its buffers and setEglChange builds a new
     * window surface on it.
     */
    private SurfaceTexture m_surfaceTexture = null;
    private RenderErrCb m_err_cb = null;
    private RenderEffectGraph m_graph = null;
    private PelnotecManager m_pelnotecManager = null;
    /**
     * When true, the timer triggers drawing and the graph's frame-available callback is ignored.
     * render_frame then queues with the clearing variant.
     */
    private boolean m_isUseTimer = false;
    /**
     * Frames per second for the timer, turned into a period of 1000 / rate milliseconds by integer
     * division, so 15 gives 66 ms and 30 gives 33 ms.
     */
    private int m_nFrameRt = 15;
    private BaseTimer m_gl_timer = null;
    /**
     * True only when the camera init accepted a model file. While false, open refuses every effect
     * but 0; while true, change_param sends the model again.
     */
    private boolean m_bIsSupportPelnotec = false;
    /**
     * Kept so that change_param can apply the same model again with the new pelnotec size.
     */
    private String m_strPelnotecModel = "";
    /**
     * Copied to the graph only when it is opened, so changing it later does not reach a graph that
     * is already open.
     */
    private int m_BeautyFlags = 0;

    /**
     * Message ids for the render thread's queue. Several are shared: MSG_INIT_GRAPH by
     * set_graph_param and setUseGaussianBlur, MSG_SET_EFFECTPARAMS by setEffectParams and
     * reloadLiquifyShader, MSG_SET_BYTEDPARAMS by five composer and rotation setters, and
     * MSG_FILL_LIGHT by both fill-light setters.
     */
    private static final int MSG_OPEN_STYLE = 1;
    private static final int MSG_INIT_GRAPH = 2;

    private static final int MSG_SET_EFFECTPARAMS = 0;
    private static final int MSG_SETBEAUTYMODEL = 5;
    private static final int MSG_SETBYTEDCOMPOSER = 10;
    private static final int MSG_SET_BYTEDPARAMS = 11;
    private static final int MSG_SET_BYTEDFILTERRESPATH = 12;
    private static final int MSG_UPDATEINTENSITY = 13;
    private static final int MSG_SETBYTEDLICENSE = 9;
    private static final int MSG_SETCAMERAPOS = 14;

    /**
     * Last camera size and rotation before any swap. The three-argument change_param compares
     * against these rather than against dst.
     */
    private int m_nRecCameraW = 0;
    private int m_nRecCameraH = 0;
    private int m_nRecCameraR = 0;
    private static final int MSG_CHANGECAMERA = 6;
    private static final int MSG_RENDER_FRAME = 3;
    private static final int MSG_OPEN_RENDER = 4;
    private static final int MSG_RELEASE_RENDER = 8;
    private static final int MSG_STOP_RENDER = 7;

    private static final int MSG_CANCEBYTEDEFFECT = 15;
    private static final int MSG_CHANGEFRAMERATE = 16;
    private static final int MSG_FILL_LIGHT = 17;

    /**
     * Becomes true only at the end of a successful open, and false again on stop or release.
     * render_detail and changeFrameRt do nothing while it is false.
     */
    private boolean m_bValid = false;

    /**
     * Callbacks the graph calls back into. onDetectPelnotec asks the manager for a mask on each
     * request, and onFrameAvaiable draws each new frame unless the timer triggers drawing.
     */
    private RenderDetailCb m_render_cb = new RenderDetailCb() {
        @Override
        public void onUpdateTexImage(float[] transform) {
        }

        @Override
        public PelnotecManager.PelnotecMask onDetectPelnotec() {
            return m_pelnotecManager.detect();
        }

        @Override
        public void onFrameAvaiable() {
            // In timer mode only the timer triggers drawing, so this callback is ignored.
            if (!m_isUseTimer) {
                render_frame();
            }
        }
    };

    /**
     * Only stores settings; no thread, EGL or graph exists until init. framert is used when the
     * graph opens in timer mode, and changeFrameRt replaces it.
     */
    public RenderManager(RenderErrCb err_cb, boolean isUseTimer, int framert) {
        m_err_cb = err_cb;
        m_isUseTimer = isUseTimer;
        m_nFrameRt = framert;
    }

    /**
     * release calls this only after the queued GL release has run, so the thread is never closed
     * with its own GL objects still alive.
     */
    private void closeRenderThread() {
        if (m_render_thread != null) {
            m_render_thread.release();
            m_render_thread = null;
        }
    }

    /**
     * Replaces any running timer with one that fires at once and then every 1000 / framert ms.
     * framert must be positive, which changeFrameRt checks. When a render thread exists, both
     * callers run this on it.
     */
    private void priProcTimer(int framert) {
        if (m_gl_timer != null) {
            m_gl_timer.release();
            m_gl_timer = null;
        }
        // This is always true after the release above, so a new timer is made on every call.
        if (m_gl_timer == null) {
            m_gl_timer = new BaseTimer();
            m_gl_timer.schedule(new BaseTimerTask() {
                                    @Override
                                    public void run() {
                                        // Without an own render thread the caller's GL context is
                                        // not current on the timer thread, so the caller draws.
                                        if (m_render_thread != null) {
                                            render_frame();
                                        }
                                    }
                                }, 0,
                    1000 / framert);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    private void pri_err_cb(int nErr, int nErrEx) {
        // The first code groups the failure: -100 for EGL and draw steps, -1 for graph setup, -900
        // for open and -200 for shader reload. The second code is a detail code or the graph's own
        // error.
        LogDebug.e(TAG, "pri_err_cb: i_nErr:" + nErr);
        if (m_err_cb != null) {
            m_err_cb.onErr(nErr, nErrEx);
        }
    }

    /**
     * Draws one frame. In own-thread mode the window surface is made current first and swapped
     * after drawing. In inline mode the caller's current context is used and nothing is swapped.
     * The time of each step is logged in milliseconds.
     */
    private void render_detail() {
        if (!m_bValid) {
            LogDebug.i(TAG, "bValid false not render frame");
            return;
        }
        long time_1 = System.currentTimeMillis();
        // stop nulls the surface while the thread lives on, so a frame still queued after stop
        // returns here quietly.
        if (m_render_thread != null && m_eglSurface == null) {
            return;
        }
        if (m_render_thread != null && m_eglSurface.makeCurrent() < 0) {
            pri_err_cb(-100, -102);
            return;
        }
        long time_2 = System.currentTimeMillis();
        // A negative draw result reports -100/-104, and the frame is neither swapped nor timed.
        if (m_graph.draw() < 0) {
            pri_err_cb(-100, -104);
            return;
        }
        long time_3 = System.currentTimeMillis();
        // A frame the graph does not report as ready is drawn but not presented.
        if (m_graph.IsDrawReady()) {
            if (m_render_thread != null) {
                LogDebug.i(TAG, "20171110 swapbuffer");
                boolean bSuc = m_eglSurface.swapBuffers();
                LogDebug.i(TAG, "20171110 swapbuffer out");
                if (!bSuc) {
                    pri_err_cb(-100, -103);
                    return;
                }
            }
        } else {
            LogDebug.i(TAG, "20170509 not swapbuffer");
        }
        long time_4 = System.currentTimeMillis();
        LogDebug.i(TAG, "20170508 graph draw total "
                + (time_4 - time_1) + " makecurrent "
                + (time_2 - time_1) + " draw "
                + (time_3 - time_2) + " swap " + (time_4 - time_3));
    }



    @RequiresApi(api = 15)
    private int setEglChange(final int new_w, final int new_h,
                                           final int old_w, final int old_h) {
        // The surface is rebuilt only in own-thread mode, and only when the first size pair is
        // positive and differs from the second. Otherwise this returns 0 and keeps the current
        // surface.
        if (isEglSurfaceChange(new_w, new_h, old_w, old_h)) {
            if (m_render_thread != null && m_eglSurface != null) {
                m_eglSurface.release();
                m_eglSurface = null;
                // Unbinds the context before the new WindowSurface is made on the same
                // SurfaceTexture. The result of making the new surface current becomes this
                // method's result.
                mEglCore.makeNothingCurrent();
                LogDebug.i(TAG, "change param, m_eglSurface release and create now");
                m_eglSurface = new WindowSurface(mEglCore, m_surfaceTexture,
                        false);
                return m_eglSurface.makeCurrent();
            }
        }
        return 0;
    }

    @RequiresApi(api = 15)
    private void set_graph_param(final int new_egl_w, final int new_egl_h,
                                           final int old_egl_w, final int old_egl_h) {
        // Queued asynchronously when a thread exists, so change_param returns before the surface
        // and the graph have the new size. A failed surface rebuild reports -100/-101 and skips
        // the graph update.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                int nErr = setEglChange(new_egl_w, new_egl_h, old_egl_w,
                        old_egl_h);
                if (nErr < 0) {
                    pri_err_cb(-100, -101);
                    return;
                } else {
                    LogDebug.i(TAG, "change param, graph set");
                    // Face-detect level and pelnotec size are resent along with dst size each time.
                    nErr = m_graph.set_param(dst_width, dst_height,
                            face_detect, pelnotec_width, pelnotec_height);
                    if (nErr < 0) {
                        pri_err_cb(-1, -3);
                        return;
                    }
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_INIT_GRAPH, run);
        } else {
            run.run();
        }
    }

    /**
     * Returns 0 in every case.
     */
    private int startRenderThread() {
        m_render_thread = new BaseThreadEx();
        m_render_thread.start();
        return 0;
    }

    /**
     * Opens the graph and, with a render thread, waits for it. In own-thread mode an EglCore and a
     * window surface on surfaceTexture are made current first. The graph then gets the interface,
     * callbacks, beauty flags and context, builds its effects and receives its sizes. m_bValid and
     * the timer turn on only if every step succeeds, so any failure leaves nothing drawing and is
     * reported through the error callback.
     */
    private void syncOpenRender(final SurfaceTexture surfaceTexture,
                                final FaceDetectCb detectCb, final SurfaceTextureRender.TextureInterface ti) {
        LogDebug.i(TAG, "20170427 sync open render enter");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LogDebug.i(TAG, "20170427 sync open run enter");
                int nErr;
                if (m_render_thread != null) {
                    mEglCore = new EglCore(null, 1);
                    m_eglSurface = new WindowSurface(mEglCore, surfaceTexture,
                            false);
                    nErr = m_eglSurface.makeCurrent();
                    if (nErr < 0) {
                        pri_err_cb(-100, -102);
                        return;
                    }
                }
                m_graph = new RenderEffectGraph();
                m_graph.setTextureInterface(ti);
                m_graph.setRenderCb(m_render_cb);
                m_graph.setErrCb(m_err_cb);
                m_graph.setBeautyFlags(m_BeautyFlags);
                // Only a context given through setContext before this point reaches the graph.
                if (mWeakContext != null) {
                    m_graph.setContext(mWeakContext.getContext());
                }
                nErr = m_graph.create_effect_graph(detectCb);
                if (nErr < 0) {
                    pri_err_cb(-1, -2);
                    return;
                }
                LogDebug.i(TAG, "20170427 sync open run end");
                nErr = m_graph.set_param(dst_width, dst_height, face_detect,
                        pelnotec_width, pelnotec_height);
                if (nErr < 0) {
                    pri_err_cb(-1, -3);
                    return;
                }
                m_bValid = true;
                if (m_isUseTimer) {
                    priProcTimer(m_nFrameRt);
                }
            }
        };
        if (m_render_thread != null) {
            // Synchronous, so init returns only after the graph exists or has failed.
            m_render_thread.SyncQueueEvent(MSG_OPEN_RENDER, run);
        } else {
            run.run();
        }
    }

    /**
     * Frees the timer, graph, window surface and EGL core in that order, waiting for the render
     * thread when one exists. m_bValid goes false first, so frames queued behind this task return
     * early in render_detail.
     */
    private void syncReleaseRender() {
        LogDebug.i(TAG, "20170427 sync release render enter");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                m_bValid = false;
                if (m_gl_timer != null) {
                    m_gl_timer.release();
                    m_gl_timer = null;
                }
                if (m_graph != null) {
                    m_graph.release();
                    m_graph = null;
                }
                if (m_eglSurface != null) {
                    m_eglSurface.release();
                    m_eglSurface = null;
                }
                if (mEglCore != null) {
                    mEglCore.release();
                    mEglCore = null;
                }
                LogDebug.i(TAG, "20170427 sync release render run end");
            }
        };
        if (m_render_thread != null) {
            m_render_thread.SyncQueueEvent(MSG_RELEASE_RENDER, run);
        } else {
            run.run();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    private boolean isEglSurfaceChange(int new_egl_w, int new_egl_h,
                                       int old_egl_w, int old_egl_h) {
        // Example: (720, 1280) against (1280, 720) gives true. (0, 720) against anything gives
        // false, and equal pairs give false.
        return ((new_egl_w > 0 && new_egl_h > 0) && (new_egl_w != old_egl_w || new_egl_h != old_egl_h));
    }

    @SuppressLint("NewApi")
    private void set_dst_size(int width, int height, int nDegree) {
        dst_width = width;
        dst_height = height;
        if (nDegree == 90 || nDegree == 270) {
            dst_width = height;
            dst_height = width;
        }
        // Null in the init that takes only a TextureInterface, where only the fields change.
        if (m_surfaceTexture != null) {
            m_surfaceTexture.setDefaultBufferSize(dst_width, dst_height);
        }
    }

    private int set_pelnotec_manager(String model_file_path,
                                  int preview_w, int preview_h) {
        // Returns the manager's result. Both callers treat a negative value as failure and return
        // it as their own.
        return m_pelnotecManager.set_param(model_file_path, preview_w, preview_h);
    }

    /**
     * Handed to the graph through setUseGaussianBlur; this class never calls it itself.
     */
    public interface GaussianBlurCallback {
        void onBlurStarted();

        void onBlurStoped();
    }

    /**
     * Static forward to SurfaceTextureRenderEffect that touches no state of this object.
     */
    public static void setUseAcademiaBeforeInit(boolean bUseAcademia) {
        SurfaceTextureRenderEffect.setUseAcademiaBeforeInit(bUseAcademia);
    }

    public int getPelnotecScale() {
        return pelnotec_scale;
    }

    /**
     * Same as the six-argument push_yuv with a null matrix.
     */
    public int push_yuv(final byte[] data, final int nwidth,
                        final int nheight, final int nFormat,
                        final long timestamp) {
        return push_yuv(data, nwidth, nheight, nFormat, timestamp, null);
    }

    /**
     * Frames go straight to the PelnotecManager on the caller's thread, not through the render queue.
     */
    public int push_yuv(final byte[] data, final int nwidth,
                        final int nheight, final int nFormat,
                        final long timestamp, final float[] matrix) {
        return m_pelnotecManager.push_yuv(data, nwidth, nheight, nFormat, timestamp, matrix);
    }

    /**
     * Runs detection on the caller's thread with a buffer the caller supplies, outside the render
     * queue.
     */
    public int detectPelnotec(final IntBuffer texture_buffer,
                           final int nWidth, final int nHeight) {
        return m_pelnotecManager.detect(texture_buffer, nWidth, nHeight);
    }

    /**
     * Order matters. GL resources are freed on the render thread first, then the thread is closed,
     * then the pelnotec manager is released.
     */
    public void release() {
        LogDebug.i(TAG, "release enter");
        syncReleaseRender();
        LogDebug.i(TAG, "syncReleaseRender end");
        closeRenderThread();
        LogDebug.i(TAG, "closeRenderThread end");
        // Null-checked because the init that takes only a TextureInterface never creates a
        // manager.
        if (m_pelnotecManager != null) {
            m_pelnotecManager.release();
            m_pelnotecManager = null;
        }
        m_surfaceTexture = null;
        LogDebug.i(TAG, "release end");
    }

    /**
     * Init without a SurfaceTexture. No render thread or EGL is created here and pelnotec is off, so
     * only effect 0 is opened. Everything runs inline on the caller's thread.
     */
    public int init(int nWidth, int nHeight, FaceDetectCb detectCb,
                     int nFaceDetect, SurfaceTextureRender.TextureInterface ti) {
        // Rejects a missing interface or a non-positive size with -1 before any state changes.
        if (ti == null || nWidth <= 0 || nHeight <= 0) {
            return-1;
        }
        face_detect = nFaceDetect;
        set_dst_size(nWidth, nHeight, 0);
        // No PelnotecManager is created on this path.
        LogDebug.i(TAG, "not support pelnotec");
        m_bIsSupportPelnotec = false;
        syncOpenRender(null, detectCb, ti);
        open(0, "");
        return 0;
    }

    @RequiresApi(api = 15)
    public int change_param(int nWidth, int nHeight) {
        // Compares the new size with dst as it stands, which may be a rotated size from the camera
        // init. Rotation is forced to 0 here, so 720x1280 stays 720x1280.
        int old_egl_w = dst_width, old_egl_h = dst_height;
        if (nWidth <= 0 || nHeight <= 0) {
            return -1;
        }
        if (nWidth == old_egl_w && nHeight == old_egl_h) {
            LogDebug.i(TAG, "not change param, w " + nWidth + " h " + nHeight);
            return 0;
        }
        set_dst_size(nWidth, nHeight, 0);
        set_graph_param(old_egl_w, old_egl_h, dst_width, dst_height);
        return 0;
    }

    public int init(SurfaceTexture surfaceTexture, int nWidth, int nHeight,
                    int nDegree, FaceDetectCb detectCb, int nFaceDetect,
                    String model_file, PelnotecDetectCb detect_cb) {
        return init(surfaceTexture, nWidth, nHeight, nDegree, detectCb,
                nFaceDetect, model_file, detect_cb, null);
    }

    /**
     * Init for camera preview. pelnotec_width and pelnotec_height come from the unrotated camera size,
     * while dst may be swapped by nDegree. A null, empty or "NULL" model path turns pelnotec off. A
     * render thread and its own EGL are used only when ti is null.
     */
    @TargetApi(15)
    public int init(SurfaceTexture surfaceTexture, int nWidth, int nHeight,
                    int nDegree, FaceDetectCb detectCb, int nFaceDetect,
                    String model_file, PelnotecDetectCb detect_cb, SurfaceTextureRender.TextureInterface ti) {
        // At least one output is needed: the SurfaceTexture for drawing on an own thread, or ti
        // for drawing on the caller's context.
        if ((surfaceTexture == null && ti == null) || nWidth <= 0 || nHeight <= 0 ) {
            return -1;
        }
        // Stored before any failure check, so a failed init still leaves these updated.
        m_nRecCameraW = nWidth;
        m_nRecCameraH = nHeight;
        m_nRecCameraR = nDegree;
        m_surfaceTexture = surfaceTexture;
        // Created before the checks that follow, so it exists even when a later step fails, and
        // release still frees it.
        m_pelnotecManager = new PelnotecManager(detect_cb);
        int nErr = m_pelnotecManager.init();
        // A PelnotecManager init failure returns before any GL setup, so the render thread is never
        // started.
        if (nErr < 0) {
            return nErr;
        }
        // Example: a 1280x720 camera gives 320x180 whatever the rotation.
        pelnotec_width = m_nRecCameraW / pelnotec_scale;
        pelnotec_height = m_nRecCameraH / pelnotec_scale;
        face_detect = nFaceDetect;
        set_dst_size(nWidth, nHeight, nDegree);
        if (model_file == null
                || model_file.equals("") || model_file.equals("NULL")) {
            LogDebug.i(TAG, "not support pelnotec");
            m_bIsSupportPelnotec = false;
        } else {
            // A model the manager rejects makes init fail with the manager's code, before any
            // render thread exists.
            nErr = set_pelnotec_manager(model_file, pelnotec_width, pelnotec_height);
            if (nErr < 0) {
                return nErr;
            }
            m_bIsSupportPelnotec = true;
            m_strPelnotecModel = model_file;
        }
        // startRenderThread returns 0 in every case, so this branch only starts the thread.
        if (ti == null) {
            nErr = startRenderThread();
            if (nErr < 0) {
                return nErr;
            }
        }

        syncOpenRender(surfaceTexture, detectCb, ti);
        // With pelnotec available, no effect is opened here and the caller must call open. Without
        // pelnotec, effect 0 is opened right away.
        if (!m_bIsSupportPelnotec) {
            open(0, "");
        }
        // Returns the last non-negative step result, which need not be 0. Failures in opening the
        // graph or an effect are not returned here; they reach the error callback.
        return nErr;
    }

    /**
     * Draws one frame, queued on the render thread when one exists. Timer mode queues with
     * AsyncQueueClearEvent and callback mode with AsyncQueueEvent, both under MSG_RENDER_FRAME.
     * Without a thread the frame is drawn at once on the caller's thread.
     */
    public void render_frame() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                render_detail();
            }
        };
        if (m_render_thread != null) {
            if (m_isUseTimer) {
                m_render_thread.AsyncQueueClearEvent(MSG_RENDER_FRAME, run);
            } else {
                m_render_thread.AsyncQueueEvent(MSG_RENDER_FRAME, run);
            }
        } else {
            run.run();
        }
    }

    public void setBeautyFlags(int flags) {
        m_BeautyFlags = flags;
    }

    public int getBeautyFlags() {
        return m_BeautyFlags;
    }

    /**
     * Read on the caller's thread without queueing. It is null before open completes and after
     * stop or release.
     */
    public SurfaceTexture getSurfaceTexture() {
        if (m_graph != null) {
            return m_graph.getSurfaceTexture();
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////////////////
    public void open(final int i_Eff, final String res_path) {
        // Effect 0 is always allowed. Any other effect is refused quietly unless a pelnotec model was
        // accepted at init.
        if (!m_bIsSupportPelnotec && i_Eff != 0) {
            LogDebug.e(TAG, "not support pelnotec");
            return;
        }
        // Queued without waiting, so a graph error arrives later through the error callback as
        // -900 with the graph's code. Before open or after stop the graph is null and the task
        // does nothing.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    int nErr = m_graph.open(i_Eff, res_path);
                    if (nErr < 0) {
                        pri_err_cb(-900, nErr);
                        return;
                    }
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_OPEN_STYLE, run);
        } else {
            run.run();
        }
    }

    /**
     * Waits for the render thread while it frees the timer, graph and window surface, but keeps
     * the EGL core and the thread. Afterwards nothing draws, because m_bValid is false and the
     * graph is null; release frees the rest.
     */
    public void stop() {
        LogDebug.i(TAG, "stop enter");
        Runnable run1 = new Runnable() {
            @Override
            public void run() {
                m_bValid = false;
                LogDebug.i(TAG, "timer stop enter");
                if (m_gl_timer != null) {
                    m_gl_timer.release();
                    m_gl_timer = null;
                }
                if (m_graph != null) {
                    m_graph.release();
                    m_graph = null;
                }
                if (m_eglSurface != null) {
                    m_eglSurface.release();
                    m_eglSurface = null;
                }
                LogDebug.i(TAG, "timer stop end");
            }
        };
        if (m_render_thread != null) {
            m_render_thread.SyncQueueEvent(MSG_STOP_RENDER, run1);
        } else {
            run1.run();
        }
        LogDebug.i(TAG, "stop end");
    }


    /**
     * Queued without waiting, and fx_params is read when the task runs rather than when this is
     * called. Does nothing if no graph is open.
     */
    public void setEffectParams(final EffectParams fx_params) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setEffectParams(fx_params);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_EFFECTPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * The callback reaches the graph on the render thread when that task runs, and not at all if
     * no graph is open.
     */
    public void setUseGaussianBlur(final boolean useGaussianBlur,
                                   final GaussianBlurCallback gaussianBlurCallback) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setUseGaussianBlur(useGaussianBlur, gaussianBlurCallback);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_INIT_GRAPH, run);
        } else {
            run.run();
        }
    }

    /**
     * Forwarded to the open graph without waiting. A path set before init is dropped because the
     * graph does not exist yet.
     */
    public void setBeautyModelPath(final String path) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setBeautyModelPath(path);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SETBEAUTYMODEL, run);
        } else {
            run.run();
        }
    }

    /**
     * A failure reports -200 with the graph's code and logs it, but leaves m_bValid and the graph
     * as they are.
     */
    public void reloadLiquifyShader(final String path) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    int nErr = m_graph.reloadLiquifyShader(path);
                    if (nErr < 0) {
                        pri_err_cb(-200, nErr);
                        LogDebug.e(TAG, "reloadLiquifyShader error");
                    }
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_EFFECTPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * Forwarded to the graph on the render thread without waiting; the log line marks the end even
     * when no graph is open.
     */
    public void changeCamera() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.changeCamera();
                }
                LogDebug.i(TAG, "changeCamera end");
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_CHANGECAMERA, run);
        } else {
            run.run();
        }
    }

    /**
     * The positive check keeps the 1000 / frameRate period in priProcTimer from dividing by zero.
     * The change applies only while valid, and it starts a timer even on an object built without
     * timer mode; that timer draws only when a render thread exists. Returns 0 once queued, before
     * the change runs.
     */
    public int changeFrameRt(int frameRate) {
        if (frameRate <= 0) {
            LogDebug.e(TAG, "changeFrameRt error " + frameRate);
            return -1;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (!m_bValid) {
                    LogDebug.i(TAG, "bValid false not change frameRate");
                    return;
                }
                m_nFrameRt = frameRate;
                LogDebug.e(TAG, "changeFrameRt the new frameRt is " + frameRate);
                priProcTimer(m_nFrameRt);
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_CHANGEFRAMERATE, run);
        } else {
            run.run();
        }

        return 0;
    }

    /**
     * This change is detected against the stored camera size and rotation, not against dst. A call
     * that only changes rotation also rebuilds the dst size and the pelnotec size.
     */
    @TargetApi(15)
    public int change_param(int nRecCameraW, int nRecCameraH,
                            int nRecCameraR) {
        int old_egl_w = dst_width, old_egl_h = dst_height;
        if (nRecCameraW <= 0 || nRecCameraH <= 0) {
            return -1;
        }
        // The same size and rotation return 0 without touching anything.
        if (nRecCameraW == m_nRecCameraW && nRecCameraH == m_nRecCameraH
                && nRecCameraR == m_nRecCameraR) {
            LogDebug.i(TAG, "not change param, w " + nRecCameraW + " h "
                    + m_nRecCameraH + " r " + m_nRecCameraR);
            return 0;
        }
        LogDebug.i(TAG, "change param, old w " + m_nRecCameraW + " old h "
                + m_nRecCameraH + " old r " + m_nRecCameraR);
        m_nRecCameraW = nRecCameraW;
        m_nRecCameraH = nRecCameraH;
        m_nRecCameraR = nRecCameraR;
        LogDebug.i(TAG, "change param, new w " + m_nRecCameraW + " new h "
                + m_nRecCameraH + " new r " + m_nRecCameraR);
        // As in init, the pelnotec size is the unrotated camera size divided by pelnotec_scale.
        pelnotec_width = m_nRecCameraW / pelnotec_scale;
        pelnotec_height = m_nRecCameraH / pelnotec_scale;
        // Example: a 1280x720 camera turning from 0 to 90 keeps pelnotec at 320x180 and changes
        // dst from 1280x720 to 720x1280.
        set_dst_size(nRecCameraW, nRecCameraH, nRecCameraR);
        int nErr = 0;
        // The manager is reset with the stored model only when a model was accepted at init. On
        // failure this returns before the graph sees the new size, although the dst and pelnotec
        // fields are already updated.
        if (m_bIsSupportPelnotec) {
            nErr = set_pelnotec_manager(m_strPelnotecModel, pelnotec_width, pelnotec_height);
            if (nErr < 0) {
                return nErr;
            }
            m_bIsSupportPelnotec = true;
        }
        // Queued for the render thread, so the return value reflects only the manager step.
        set_graph_param(old_egl_w, old_egl_h, dst_width, dst_height);
        return nErr;
    }

    /**
     * Uses the clearing queue variant, like setFilterResourcePath and updateFilterIntensity.
     */
    public void setCameraPostion(final boolean isFrontCamera) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setCameraPostion(isFrontCamera);
                }
            }
        };

        if (m_render_thread != null) {
            m_render_thread.AsyncQueueClearEvent(MSG_SETCAMERAPOS, run);
        } else {
            run.run();
        }

    }

    /**
     * Forwarded to the open graph on the render thread without waiting; a no-op before open or
     * after stop.
     */
    public void setFilterResourcePath(final String path) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setFilterResPath(path);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueClearEvent(MSG_SET_BYTEDFILTERRESPATH, run);
        } else {
            run.run();
        }
    }

    /**
     * subType and intensity are passed to the graph unchanged, with no range check here.
     */
    public void updateFilterIntensity(final int subType, final float intensity) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.updateFilterIntensity(subType, intensity);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueClearEvent(MSG_UPDATEINTENSITY, run);
        } else {
            run.run();
        }
    }

    /**
     * Forwarded under MSG_SET_BYTEDPARAMS without waiting; ignored while no graph is open.
     */
    public void updateInitComposerNodes(final String path, final String key, final float value) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.updateInitComposerNodes(path, key, value);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * Passed to the graph's setBytedLicencePath without waiting; a path set before init does not
     * reach the graph.
     */
    public void setBytedLicensePath(final String path) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setBytedLicencePath(path);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SETBYTEDLICENSE, run);
        } else {
            run.run();
        }
    }

    /**
     * Forwarded without waiting; nothing happens until a graph is open.
     */
    public void setBytedComposerPath(final String path) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setBytedComposerPath(path);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SETBYTEDCOMPOSER, run);
        } else {
            run.run();
        }
    }

    /**
     * The array reference is handed to the graph when the task runs, so its contents at that
     * moment are what the graph sees.
     */
    public void setInitComposerNodes(final String[] nodes) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setInitComposerNodes(nodes);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * Same queueing as setInitComposerNodes, but calls the graph's setComposerNodes.
     */
    public void setComposerNodes(final String[] nodes) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setComposerNodes(nodes);
                }
            }
        };

        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * Forwarded as the node, key and value, without waiting; ignored while no graph is open.
     */
    public void updateComposerNodes(final String node, final String key, final float value) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.updateComposerNodes(node, key, value);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * Read only in syncOpenRender, so this must be called before init for the graph to receive the
     * context.
     */
    public void setContext(Context context) {
        mWeakContext = new MTWeakContext(context);
    }

    /**
     * rotate is passed to the graph unchanged on the render thread; set_dst_size's rotation does
     * not affect it.
     */
    public void setBytedImageRotate(final int rotate) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setBytedImageRotate(rotate);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, run);
        } else {
            run.run();
        }
    }

    /**
     * Queued under its own message id and forwarded without waiting; does nothing until a graph is
     * open.
     */
    public void cancelBeautyEffect() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.cancelBeautyEffect();
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_CANCEBYTEDEFFECT, run);
        } else {
            run.run();
        }
    }

    /**
     * Shares MSG_FILL_LIGHT with setFillLightLevel. suc and path are passed to the graph
     * unchanged.
     */
    public void setFillLight(final boolean suc, final String path) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setFillLight(suc, path);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_FILL_LIGHT, run);
        } else {
            run.run();
        }


    }

    /**
     * level is passed to the graph unchanged, with no range check here.
     */
    public void setFillLightLevel(final float level) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (m_graph != null) {
                    m_graph.setFillLightLevel(level);
                }
            }
        };
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_FILL_LIGHT, run);
        } else {
            run.run();
        }

    }
}
