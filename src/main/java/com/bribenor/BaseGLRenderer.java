package com.bribenor;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import com.hw.gles.EglCore;
import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Owns one GL work thread (BaseGLThread) with its EGL context. Sources, renders and screen
 * surfaces are created and changed on that thread: callers hand work to it through queueEvent,
 * syncQueueEvent or runOnGLThread. With the timer on, the thread calls every registered RunOnDraw
 * at its frame rate and draws every screen surface whose frame rate is above 0; with it off, the
 * owner draws through drawScreenBaseSurface.
 */
public class BaseGLRenderer {
    private static final String TAG = "BaseRender.BaseGLRenderer";

    /** Highest frame rate the thread draws at; getFrameRate clamps to it. */
    public static final int MAX_FRAME_RATE = 60;

    /** Work that runs once per frame on the work thread, at the frame rate it reports. */
    public interface RunOnDraw {
        int frameRate();

        void setFrameRate(int frameRate);

        void runOnDraw();
    }

    /** Gives the timestamp (nanoseconds) of the frame being rendered, or a negative value for none. */
    public interface GetRenderingTimestampInterface {
        long getRenderingTimestamp();
    }

    /** Hears when the work thread's EGL context is created and before it is destroyed. */
    public interface OnEGLContextListener {
        void onCreateEglContext();

        void onDestroyEglContext();
    }

    /** Creates the EGL context of the work thread (sharedContext: context to share with or null; flags: EglCore flags). */
    public interface EGLProxyFactory {
        IEGLProxy create(Object sharedContext, int flags);
    }

    /** A frame rate of 0 or less means "not drawn by the timer"; higher rates are capped at MAX_FRAME_RATE. */
    public static int getFrameRate(int frameRate) {
        if (frameRate <= 0) {
            return 0;
        }
        return Math.min(frameRate, MAX_FRAME_RATE);
    }

    private static final long NANOS_PER_SECOND = 1000000000L;

    private volatile BaseGLThread mThread;
    private BaseGLThread.BaseGLThreadListener mThreadListener;
    private EGLProxyFactory mEGLProxyFactory;
    private int mEglFlags;
    private boolean mUseTimer;

    // The fields below belong to the work thread.
    private IEGLProxy mEglProxy;
    private Object mEGLContext;
    private long mNativeContext;
    private final ArrayList<DrawItem> mRunOnDraws = new ArrayList<>();
    private final ArrayList<ScreenSurface> mScreenSurfaces = new ArrayList<>();
    private final ArrayList<OnEGLContextListener> mEGLContextListeners = new ArrayList<>();
    private GetRenderingTimestampInterface mGetRenderingTimestampInterface;

    private static final class DrawItem {
        final RunOnDraw runOnDraw;
        long nextDrawNanos;

        DrawItem(RunOnDraw runOnDraw) {
            this.runOnDraw = runOnDraw;
        }
    }

    /** The screen target: an EGL window surface made from the surface set by setScreenSurface. */
    private static final class ScreenSurface extends EGLSurfaceBaseSurface {
        int frameRate;
        long nextDrawNanos;

        int draw(long pts) {
            setPts(pts);
            setWantDrawSufrace(true);
            return drawSurface(pts);
        }
    }

    public int init(boolean tryGles3, BaseGLThread.BaseGLThreadListener listener, EGLProxyFactory factory) {
        return init(tryGles3, listener, factory, true);
    }

    /**
     * Starts the work thread and creates its EGL context (through factory, or an EglCoreProxy when
     * factory is null). A context that can't be created is reported to the listener's onError;
     * the thread still runs events. Returns -1 when already started.
     */
    public int init(boolean tryGles3, BaseGLThread.BaseGLThreadListener listener, EGLProxyFactory factory, boolean useTimer) {
        synchronized (this) {
            if (mThread != null) {
                LogDebug.e(TAG, "init() error! (mThread != null)");
                return -1;
            }
            mThreadListener = listener;
            mEGLProxyFactory = factory;
            mEglFlags = tryGles3 ? EglCore.FLAG_TRY_GLES3 : 0;
            mUseTimer = useTimer;

            final CountDownLatch started = new CountDownLatch(1);
            BaseGLThread thread = new BaseGLThread(new BaseGLThread.Worker() {
                @Override
                public void onStart() {
                    try {
                        createEglContext();
                    } finally {
                        started.countDown();
                    }
                }

                @Override
                public long onIdle(long nowNanos) {
                    return mUseTimer ? drawDueFrames(nowNanos) : -1;
                }

                @Override
                public void onExit() {
                    releaseOnExit();
                }
            }, listener);
            mThread = thread;
            thread.start();
            try {
                started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    /** Ends the work thread after the events queued so far and waits for it unless called on it. */
    public void release() {
        BaseGLThread thread;
        synchronized (this) {
            thread = mThread;
            if (thread == null) {
                return;
            }
        }
        thread.quit();
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            if (mThread == thread) {
                mThread = null;
            }
        }
    }

    /** The work thread, or null before init and after release. */
    public Thread getWorkThread() {
        return mThread;
    }

    /** Runs event on the work thread after the events queued before it; -1 when there is no thread. */
    public int queueEvent(Runnable event) {
        BaseGLThread thread = mThread;
        if (thread == null || event == null || !thread.queueEvent(event)) {
            LogDebug.e(TAG, "queueEvent() error! (no work thread or event == null)");
            return -1;
        }
        return 0;
    }

    /** Like queueEvent, but waits until event ran; on the work thread it runs at once. */
    public int syncQueueEvent(Runnable event) {
        BaseGLThread thread = mThread;
        if (thread == null || event == null) {
            LogDebug.e(TAG, "syncQueueEvent() error! (no work thread or event == null)");
            return -1;
        }
        if (Thread.currentThread() == thread) {
            event.run();
            return 0;
        }
        final CountDownLatch done = new CountDownLatch(1);
        if (!thread.queueEvent(() -> {
            try {
                event.run();
            } finally {
                done.countDown();
            }
        })) {
            return -1;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        return 0;
    }

    public int runOnGLThread(Runnable runnable) {
        return runOnGLThread(runnable, -1);
    }

    /** Runs at once on the work thread, else queues; what names the request in the log when it fails. */
    public int runOnGLThread(Runnable runnable, int what) {
        if (Thread.currentThread() == mThread && runnable != null) {
            runnable.run();
            return 0;
        }
        int ret = queueEvent(runnable);
        if (ret < 0) {
            LogDebug.e(TAG, "runOnGLThread() error! what = " + what);
        }
        return ret;
    }

    public int runOnGLThreadSynchronously(Runnable runnable) {
        return syncQueueEvent(runnable);
    }

    private boolean onWorkThread(String method) {
        if (Thread.currentThread() != mThread) {
            LogDebug.e(TAG, method + " error! (getWorkThread() != Thread.currentThread())");
            return false;
        }
        return true;
    }

    // ---- EGL context ----

    private void createEglContext() {
        IEGLProxy proxy = null;
        try {
            proxy = mEGLProxyFactory != null ? mEGLProxyFactory.create(null, mEglFlags) : new EglCoreProxy(null, mEglFlags);
            if (proxy != null && proxy.makeCurrent(null) < 0) {
                proxy.release();
                proxy = null;
            }
        } catch (RuntimeException | LinkageError e) {
            LogDebug.w(TAG, "createEglContext() failed", e);
            proxy = null;
        }
        if (proxy == null) {
            if (mThreadListener != null) {
                mThreadListener.onError(1, -1, 0, "EGL context not created");
            }
            return;
        }
        mEglProxy = proxy;
        mEGLContext = null;
        mNativeContext = 0;
        try {
            EGLContext context = EGL14.eglGetCurrentContext();
            if (context != null && !EGL14.EGL_NO_CONTEXT.equals(context)) {
                mEGLContext = context;
                mNativeContext = context.getNativeHandle();
            }
        } catch (RuntimeException | LinkageError e) {
            LogDebug.w(TAG, "createEglContext() no current context", e);
        }
        onCreateEglContext();
    }

    /** Called on the work thread once its EGL context exists; gives the screen surfaces their GL resources. */
    public int onCreateEglContext() {
        if (mEglProxy == null) {
            return -1;
        }
        for (ScreenSurface screen : mScreenSurfaces) {
            screen.setEglContext(mEglProxy);
            screen.initAllGLResource();
        }
        for (OnEGLContextListener l : new ArrayList<>(mEGLContextListeners)) {
            l.onCreateEglContext();
        }
        return 0;
    }

    /** Called on the work thread before its EGL context is destroyed. */
    public void onDestroyEglContext() {
        for (OnEGLContextListener l : new ArrayList<>(mEGLContextListeners)) {
            l.onDestroyEglContext();
        }
        for (ScreenSurface screen : mScreenSurfaces) {
            screen.releaseAllGLResource();
        }
    }

    private void releaseOnExit() {
        if (mEglProxy != null) {
            onDestroyEglContext();
        }
        while (!mScreenSurfaces.isEmpty()) {
            mScreenSurfaces.remove(0).release();
        }
        mRunOnDraws.clear();
        mEGLContextListeners.clear();
        mGetRenderingTimestampInterface = null;
        if (mEglProxy != null) {
            mEglProxy.makeNothingCurrent();
            mEglProxy.release();
            mEglProxy = null;
        }
        mEGLContext = null;
        mNativeContext = 0;
    }

    /** The EGL context of the work thread (an android.opengl.EGLContext), or null when there is none. */
    public Object getEGLContext() {
        return mEGLContext;
    }

    /** The native handle of the work thread's EGL context, 0 when there is none. */
    public long getNativeContext() {
        return mNativeContext;
    }

    public void addOnEGLContextListener(OnEGLContextListener listener) {
        if (!onWorkThread("addOnEGLContextListener()") || listener == null) {
            return;
        }
        if (!mEGLContextListeners.contains(listener)) {
            mEGLContextListeners.add(listener);
        }
    }

    public void removeOnEGLContextListener(OnEGLContextListener listener) {
        if (!onWorkThread("removeOnEGLContextListener()")) {
            return;
        }
        mEGLContextListeners.remove(listener);
    }

    // ---- per-frame work ----

    public int addRunOnDraw(RunOnDraw runOnDraw) {
        if (!onWorkThread("addRunOnDraw()")) {
            return -1;
        }
        if (runOnDraw == null) {
            LogDebug.e(TAG, "addRunOnDraw() error! (runOnDraw == null)");
            return -1;
        }
        for (DrawItem item : mRunOnDraws) {
            if (item.runOnDraw == runOnDraw) {
                return 0;
            }
        }
        mRunOnDraws.add(new DrawItem(runOnDraw));
        BaseGLThread thread = mThread;
        if (thread != null) {
            thread.wakeUp();
        }
        return 0;
    }

    public void removeRunOnDraw(RunOnDraw runOnDraw) {
        if (!onWorkThread("removeRunOnDraw()")) {
            return;
        }
        for (int i = 0; i < mRunOnDraws.size(); i++) {
            if (mRunOnDraws.get(i).runOnDraw == runOnDraw) {
                mRunOnDraws.remove(i);
                return;
            }
        }
    }

    public void setGetRenderingTimestampInterface(GetRenderingTimestampInterface getRenderingTimestampInterface) {
        if (!onWorkThread("setGetRenderingTimestampInterface()")) {
            return;
        }
        mGetRenderingTimestampInterface = getRenderingTimestampInterface;
    }

    /** The timestamp of the frame being rendered, -1 off the work thread or without a timestamp source. */
    public long getRenderingTimestamp() {
        if (Thread.currentThread() != mThread || mGetRenderingTimestampInterface == null) {
            return -1;
        }
        return mGetRenderingTimestampInterface.getRenderingTimestamp();
    }

    /** Runs what is due at nowNanos; returns the nanoseconds until the next item is due, -1 for none. */
    private long drawDueFrames(long nowNanos) {
        long next = Long.MAX_VALUE;
        for (DrawItem item : new ArrayList<>(mRunOnDraws)) {
            int fps = getFrameRate(item.runOnDraw.frameRate());
            if (fps <= 0) {
                continue;
            }
            if (nowNanos - item.nextDrawNanos >= 0) {
                item.runOnDraw.runOnDraw();
                item.nextDrawNanos = nowNanos + NANOS_PER_SECOND / fps;
            }
            next = Math.min(next, item.nextDrawNanos - nowNanos);
        }
        for (ScreenSurface screen : new ArrayList<>(mScreenSurfaces)) {
            if (screen.frameRate <= 0) {
                continue;
            }
            if (nowNanos - screen.nextDrawNanos >= 0) {
                long pts = getRenderingTimestamp();
                screen.draw(pts >= 0 ? pts : nowNanos);
                screen.nextDrawNanos = nowNanos + NANOS_PER_SECOND / screen.frameRate;
            }
            next = Math.min(next, screen.nextDrawNanos - nowNanos);
        }
        return next == Long.MAX_VALUE ? -1 : Math.max(next, 0);
    }

    // ---- screen surfaces ----

    public Object newScreenSurface(int frameRate, Object surface) {
        return newScreenSurface(frameRate, surface, false);
    }

    /**
     * A screen target drawn frameRate times a second by the timer (0: only through
     * drawScreenBaseSurface); surface may be null and set later. setPts gives each frame its
     * presentation time. Returns the handle the other screen methods take, or null.
     */
    public Object newScreenSurface(int frameRate, Object surface, boolean setPts) {
        if (!onWorkThread("newScreenSurface()")) {
            return null;
        }
        ScreenSurface screen = new ScreenSurface();
        if (screen.init(setPts) < 0) {
            return null;
        }
        screen.frameRate = getFrameRate(frameRate);
        screen.setEglContext(mEglProxy);
        screen.setSurface(surface);
        mScreenSurfaces.add(screen);
        BaseGLThread thread = mThread;
        if (thread != null) {
            thread.wakeUp();
        }
        return screen;
    }

    private ScreenSurface screenOf(Object handle, String method) {
        if (!onWorkThread(method)) {
            return null;
        }
        if (!(handle instanceof ScreenSurface) || !mScreenSurfaces.contains(handle)) {
            LogDebug.e(TAG, method + " error! (not a screen surface of this renderer)");
            return null;
        }
        return (ScreenSurface) handle;
    }

    public void setScreenSurface(Object handle, Object surface) {
        ScreenSurface screen = screenOf(handle, "setScreenSurface()");
        if (screen != null) {
            screen.setSurface(surface);
        }
    }

    public void setScreenSurfaceSize(Object handle, int width, int height) {
        ScreenSurface screen = screenOf(handle, "setScreenSurfaceSize()");
        if (screen != null) {
            screen.setSurfaceSize(width, height);
        }
    }

    public void setScreenSurfaceFrameRate(Object handle, int frameRate) {
        ScreenSurface screen = screenOf(handle, "setScreenSurfaceFrameRate()");
        if (screen != null) {
            screen.frameRate = getFrameRate(frameRate);
            mThread.wakeUp();
        }
    }

    public BaseSurface getScreenBaseSurface(Object handle) {
        return screenOf(handle, "getScreenBaseSurface()");
    }

    /** Draws the screen surface now with presentation time pts (nanoseconds); the draw result, -1 on an error. */
    public int drawScreenBaseSurface(Object handle, long pts) {
        ScreenSurface screen = screenOf(handle, "drawScreenBaseSurface()");
        if (screen == null) {
            return -1;
        }
        return screen.draw(pts);
    }

    public void releaseScreenSurface(Object handle) {
        ScreenSurface screen = screenOf(handle, "releaseScreenSurface()");
        if (screen != null) {
            mScreenSurfaces.remove(screen);
            screen.release();
        }
    }

    // ---- surfaces and renders ----

    /** Releases a source or target surface (and the renders drawing it) on the work thread. */
    public void releaseBaseSurface(BaseSurface baseSurface) {
        if (!onWorkThread("releaseBaseSurface()") || baseSurface == null) {
            return;
        }
        baseSurface.release();
    }

    public BaseRender addBaseRender(SourceBaseSurface src, BaseSurface dst, boolean transparent) {
        return addBaseRender(src, null, dst, transparent);
    }

    /** A render that draws no source (points, landmarks, ...) on dst. */
    public BaseRender addBaseRender(BaseRender render, BaseSurface dst, boolean transparent) {
        return addRender(null, render, dst, transparent);
    }

    /** Draws src on dst through render, or through src's default render when render is null. */
    public BaseRender addBaseRender(SourceBaseSurface src, BaseRender render, BaseSurface dst, boolean transparent) {
        if (src == null) {
            LogDebug.e(TAG, "addBaseRender() error! (src == null)");
            return null;
        }
        return addRender(new SourceBaseSurface[]{src}, render, dst, transparent);
    }

    /** Draws several sources on dst through one render (the first source's default one when render is null). */
    public BaseRender addBaseRender(SourceBaseSurface[] srcs, BaseRender render, BaseSurface dst, boolean transparent) {
        if (srcs == null || srcs.length == 0) {
            LogDebug.e(TAG, "addBaseRender() error! (srcs == null || srcs.length == 0)");
            return null;
        }
        for (SourceBaseSurface src : srcs) {
            if (src == null) {
                LogDebug.e(TAG, "addBaseRender() error! (a source is null)");
                return null;
            }
        }
        return addRender(srcs, render, dst, transparent);
    }

    private BaseRender addRender(SourceBaseSurface[] srcs, BaseRender render, BaseSurface dst, boolean transparent) {
        if (!onWorkThread("addBaseRender()")) {
            return null;
        }
        if (dst == null || dst.getTargetBaseSurfaceInterface() == null) {
            LogDebug.e(TAG, "addBaseRender() error! (dst == null || dst is no target)");
            return null;
        }
        if (srcs == null && render == null) {
            LogDebug.e(TAG, "addBaseRender() error! (no source and no render)");
            return null;
        }
        return dst.getTargetBaseSurfaceInterface().addSourceRender(null, srcs, render, transparent);
    }
}
