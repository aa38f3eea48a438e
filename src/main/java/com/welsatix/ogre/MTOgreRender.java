/*
 * Drives a native 3D engine through the base class's handler and maps public calls onto it. Each
 * public method wraps its work in a Runnable and passes it to runSyncTask or, when async mode is
 * chosen, to queueEvent; the private onHandle* methods then work on the engine, executor and
 * window list. In async mode a periodic executor task posts a draw-frame message, and handling
 * that message renders one frame; in sync mode the caller drives frames through drawFrame.
 * initRender must come first, since it starts the handler and creates the engine; runRender then
 * binds a surface and starts the scene, and stopRender tears everything down. Two state codes,
 * m_RunState and m_GamesRunState, gate drawing, touch input and pause/resume.
 */
package com.welsatix.ogre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.welsatix.base.MTWeakRef;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.MTMotionInfo;

// Ogre3D的OpenGL渲染引擎支持，支持多视频通道下的独立渲染
@SuppressLint("NewApi")
public class MTOgreRender extends MTThreadHandler implements MTThreadHandler.HandleMessageListener,
        MTOgreBaseListener {


    private static final String TAG = "MTOgreRender";

    private static final int OGRE_FRAMERATE = 15;             /* ogre engine framerate */
    /**
     * 1000L * 1000000 / 15 is 1,000,000,000 / 15, which long division truncates to 66,666,666.
     * This value is handed to the executor as the period between draw-frame posts.
     */
    private static long sAnimationInterval = (1000L * 1000000 / OGRE_FRAMERATE);
    /* render run sate */
    private int m_RunState = 0;

    /**
     * Second state code, tracked apart from m_RunState. It is set to 2 on init, 5 on pause, 4 on
     * resume or when onNotify gets message 3, and 6 on stop. isRunning requires both codes to
     * count as running.
     */
    private int m_GamesRunState = 0;
    /**
     * Chooses how runRender and resumeRender dispatch their tasks and whether the periodic draw
     * timer is started. It stays false unless a runRender overload sets it, so runSyncRender on a
     * fresh instance still starts the timer when init succeeds.
     */
    private boolean mIsSync = false;
    private boolean mIsLog = false;
    private static final int MSG_NONE = 0;
    private static final int MSG_INIT_RENDER = MSG_NONE + 1;
    private static final int MSG_STOP_RENDER = MSG_INIT_RENDER + 1;
    private static final int MSG_RUN_GAMES = MSG_STOP_RENDER + 1;
    private static final int MSG_STOP_GAMES = MSG_RUN_GAMES + 1;
    private static final int MSG_PAUSE_GAMES = MSG_STOP_GAMES + 1;
    private static final int MSG_RESUME_GAMES = MSG_PAUSE_GAMES + 1;
    private static final int MSG_DRAW_FRAME = MSG_RESUME_GAMES + 1;
    private static final int MSG_RENDER_SCRIPT = MSG_DRAW_FRAME + 1;
    /**
     * Static counters shared by every instance; getLayerIndex and getRenderWindowIndex hand them
     * out under the class lock.
     */
    private static int mLayerIndex = 0;
    private static int mRenderWindowIndex = 0;

    /**
     * Volatile so that a value written on one thread is seen by the Runnable submitted to the
     * executor and by the task code that reads it.
     */
    private volatile Handler mHandler;    // 事件处理队列
    private MTExecutor mExecutor;
    private MTArea mEngineRegion;
    private MTOgreEngine mOgreEngine;
    /**
     * Held weakly. Methods that need assets re-read it and return -21 once it has been cleared.
     */
    private MTWeakRef<Context> mWeakContext;
    /**
     * stopRender sets this to null, so the later null checks in stopRender and onHandleStopRender
     * are needed.
     */
    private ArrayList<MTOgreBaseLayer> mLayerList = new ArrayList<>();
    private MTOgreRenderTouch m_touch = null;
    private MTOgreRenderStatListen m_statListen = null;
    private MTOgreBaseListener mOgreRenderListener = null;
    /**
     * The constructor makes this a CopyOnWriteArrayList. Callers add and remove windows while the
     * tasks iterate it, and its iterators walk a snapshot, so those loops do not throw
     * ConcurrentModificationException.
     */
    private List<MTOgreRenderWindow> mRenderWindows;

    /**
     * Wraps a texture in a window sized from the texture and appends it only if a Surface could be
     * made. A null texture, a missing SurfaceTexture or a failed Surface returns null without
     * touching the list.
     */
    private MTOgreRenderWindow addRenderWindow(MTSurfaceTextureEx surfaceTex) {
        if (surfaceTex == null
                || surfaceTex.getSurfaceTexture() == null) {
            return null;
        }
        MTOgreRenderWindow mRenderWindow = new MTOgreRenderWindow(
                surfaceTex.getTextureSize().getWidth(),
                surfaceTex.getTextureSize().getHeight(),
                surfaceTex.getSurfaceTexture());
        if (mRenderWindow.getSurface() == null) {
            MTLog.e(TAG, "addRenderWindow create surface err:");
            // The half-built window is released here because it is never added to the list and
            // nothing else would free it.
            mRenderWindow.release();
            return null;
        }

        mRenderWindows.add(mRenderWindow);
        return mRenderWindow;
    }

    public interface MTOgreRenderStatListen {
        void onStat(long durationMs);
    }

    /**
     * Post-increment under the class lock, so concurrent callers get distinct values: the first
     * call returns 0, the next returns 1.
     */
    public static synchronized int getLayerIndex() {
        return mLayerIndex++;
    }

    public static synchronized int getRenderWindowIndex() {
        return mRenderWindowIndex++;
    }

    public static String getVersion() {
        return MTOgreEngine.getVersion();
    }

    /**
     * Matches by reference identity, so a window is found only with the very SurfaceTexture object
     * it was built from. Returns null when none matches.
     */
    private MTOgreRenderWindow getWindowFromSurfaceTexture(SurfaceTexture surfaceTex) {
        MTOgreRenderWindow mRenderWindow;
        if (mRenderWindows.size() <= 0) {
            return null;
        }
        for (Iterator<MTOgreRenderWindow> it = mRenderWindows.iterator(); it.hasNext(); ) {
            mRenderWindow = it.next();
            if (surfaceTex == mRenderWindow.getSurfaceTexture()) {
                return mRenderWindow;
            }
        }
        return null;
    }

    // Getters
    public List<MTOgreRenderWindow> getmRenderWindows() {
        return mRenderWindows;
    }

    public MTOgreRender(Context context) {
        mWeakContext = new MTWeakRef<>(context);
        mRenderWindows = new CopyOnWriteArrayList<>();
    }

    /**
     * Renders one frame only while m_RunState counts as running and at least one window exists;
     * otherwise it returns 0 without drawing, or -21 if there is no engine. curTimeMS is -1 for
     * timer-driven frames and the caller's time for drawFrame.
     */
    private int onHandleDrawFrame(long curTimeMS) {
        int bRet = 0;
        if (mOgreEngine == null) {
            return -21;
        }
        if (MTRunState.isRunning(m_RunState) && mRenderWindows.size() > 0) {
            long startMS = (long) System.currentTimeMillis();
            bRet = mOgreEngine.renderOneFrame(curTimeMS);
            // The listener gets the wall-clock milliseconds spent in renderOneFrame; for example,
            // a start of 1000 and an end of 1012 give onStat(12).
            if (m_statListen != null) {
                long endMS = (long) System.currentTimeMillis();
                m_statListen.onStat((endMS - startMS));
            }
        }
        return bRet;
    }

    /**
     * Logs the failure and forwards it on the same listener channel as engine notices, with
     * message ID 4096 and the failing code as the value. Returns 0 when no listener is set.
     */
    private int onHandleError(int errValue, String msgDesc) {
        int nRet = 0;
        MTLog.e(TAG, "notify error, value:" + errValue + ", desc:" + msgDesc);
        if (mOgreRenderListener != null) {
            nRet = mOgreRenderListener.onNotify(4096, errValue, msgDesc);
        }
        return nRet;
    }

    /**
     * Builds the engine and its frame executor once; a second call returns -20 because the engine
     * already exists. Both state codes become 2 only when the executor initialised. On failure the
     * engine object remains, so a retry also gets -20.
     */
    private int onHandleInitRender() {
        int nRet = 0;
        if (mOgreEngine != null) {
            return -20;
        }
        MTLog.i(TAG, "onHandleInitRender entry");
        // 初始化Ogre引擎
        mOgreEngine = new MTOgreEngine();

        mExecutor = new MTExecutor(3, 1);
        nRet = mExecutor.init();
        if (nRet != 0) {
            MTLog.e(TAG, "new MTExecutor err:" + nRet);
        } else {
            m_RunState = 2;
            m_GamesRunState = 2;
        }

        return nRet;
    }

    /**
     * Stops the timer first, then drops every queued message and callback, so no draw-frame
     * message already posted can reach the paused engine. The engine is then paused and each
     * window's SurfaceTexture is detached.
     */
    private int onHandlePauseGames() {
        m_GamesRunState = 5;
        MTLog.i(TAG, "onHandlePauseGames entry");

        if (mExecutor != null) {
            mExecutor.unScheduleAllTask();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mOgreEngine != null) {
            mOgreEngine.pause();
        }

        for (MTOgreRenderWindow mRenderWindow : mRenderWindows) {
            mRenderWindow.setSurfaceTexture((SurfaceTexture) null);
        }

        return 0;
    }

    /**
     * Does nothing if the games state already counts as running. Each window is re-bound to the
     * engine in list order, and the first nonzero result is returned before the engine resumes,
     * which leaves it paused.
     */
    private int onHandleResumeGames() {
        if (MTRunState.isRunning(m_GamesRunState)) {
            return 0;
        }
        if (mOgreEngine == null) {
            return -21;
        }
        MTLog.i(TAG, "onHandleResumeGames entry");
        for (MTOgreRenderWindow mRenderWindow : mRenderWindows) {
            int nRet = mOgreEngine.resetRenderWindow(mRenderWindow);
            if (nRet != 0) {
                return nRet;
            }
        }
        mOgreEngine.resume();

        // In async mode the timer is restarted with the same period. Each tick removes any pending
        // draw-frame message before sending one, so at most one such message waits in the queue
        // even if rendering falls behind.
        if (!mIsSync) {
            mExecutor.setTaskPeriod(sAnimationInterval);
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_DRAW_FRAME);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAW_FRAME));
                    }
                }
            });
        }
        m_GamesRunState = 4;
        return 0;
    }

    /**
     * Starts the scene on the first window in the list, or returns -21 when there is none.
     */
    private int onHandleRunGames(String startupScript) {
        if (mRenderWindows.size() <= 0) {
            return -21;
        }

        return onHandleRunGames(startupScript, mRenderWindows.get(0));
    }

    /**
     * Returns -19 when the engine, window or Surface is missing, and -21 when the context is gone.
     * The engine is initialised with the app's assets, the window, this object as its listener and
     * the log flag. The draw timer starts only on success in async mode.
     */
    private int onHandleRunGames(String startupScript, MTOgreRenderWindow mWindow) {
        if ((mOgreEngine == null)
                || (mWindow == null)
                || (mWindow.getSurface() == null)) {
            return -19;
        }

        Context context = mWeakContext.getRef();
        if (context == null) {
            return -21;
        }

        MTLog.i(TAG, "onHandleRunGames entry");
        AssetManager mgr = context.getAssets();
        int nRet = mOgreEngine.init(startupScript, mgr, mWindow, this, mIsLog);
        if (nRet != 0) {
            MTLog.e(TAG, "handleRunGames err:" + nRet);
        } else if (!mIsSync) {
            mExecutor.setTaskPeriod(sAnimationInterval);
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_DRAW_FRAME);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAW_FRAME));
                    }
                }
            });
        }
        MTLog.i(TAG, "onHandleRunGames end, mGamesIndex:");
        return nRet;
    }

    /**
     * Teardown order matters: the message queue is cleared and the executor released before the
     * engine is finished and released, so no timer tick or queued draw can reach a released
     * engine. Windows are released last, then m_RunState becomes 6.
     */
    private int onHandleStopRender() {
        MTLog.i(TAG, "onHandleStopRender entry");
        m_GamesRunState = 6;
        if (mLayerList != null) {
            mLayerList.clear();
            mLayerList = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mExecutor != null) {
            mExecutor.unScheduleAllTask();
            mExecutor.release();
            mExecutor = null;
        }
        if (mOgreEngine != null) {
            mOgreEngine.done();      // 确保在release前
            mOgreEngine.release();
            mOgreEngine = null;
        }
        for (MTOgreRenderWindow mRenderWindow : mRenderWindows) {
            mRenderWindow.release();
        }
        mRenderWindows.clear();
        m_RunState = 6;
        MTLog.i(TAG, "onHandleStopRender end");
        return 0;
    }

    /**
     * Returns 0 as soon as any window has a Surface, and -21 otherwise, including for an empty
     * list. pauseRender uses it.
     */
    private int validRenderWindows() {
        for (MTOgreRenderWindow mRenderWindow : mRenderWindows) {
            if (mRenderWindow.getSurface() != null) {
                return 0;
            }
        }

        return -21;
    }

    /**
     * Stricter than validRenderWindows: it returns 0 only when the list is non-empty and every
     * window has a Surface. resumeRender uses it.
     */
    private int invalidRenderWindows() {
        if (mRenderWindows.size() <= 0) {
            return -21;
        }
        for (MTOgreRenderWindow mRenderWindow : mRenderWindows) {
            if (mRenderWindow.getSurface() == null) {
                return -21;
            }
        }

        return 0;

    }

    /**
     * Both methods require an engine and a window with a Surface, or they return -19. Otherwise
     * the engine's own result is passed back unchanged.
     */
    private int onHandleCreateRenderWindow(MTOgreRenderWindow mRenderWindow) {
        if (mOgreEngine == null
                || mRenderWindow.getSurface() == null) {
            return -19;
        }
        MTLog.i(TAG, "onHandleCreateRenderWindow entry");
        return mOgreEngine.createRenderWindow(mRenderWindow);
    }

    private int onHandleDestroyRenderWindow(MTOgreRenderWindow mRenderWindow) {
        if (mOgreEngine == null
                || mRenderWindow.getSurface() == null) {
            return -19;
        }
        MTLog.i(TAG, "onHandleDestroyRenderWindow entry");
        return mOgreEngine.destroyRenderWindow(mRenderWindow);
    }

    public boolean IsTouchEnable() {
        return m_touch != null ? m_touch.IsEnable() : false;
    }

    /**
     * Returns -21 before the engine exists. A null layer is ignored and the call still returns 0.
     */
    public int addBaseLayer(MTOgreBaseLayer layer) {
        if (mOgreEngine == null) {
            return -21;
        }
        if (layer != null) {
            mLayerList.add(layer);
        }

        return 0;
    }

    /**
     * The window is added to the list here, on the caller's thread, before the engine is asked to
     * create it. A failed engine creation is reported through onHandleError, but the window is
     * still returned.
     */
    public MTOgreRenderWindow createRenderWindow(MTSurfaceTextureEx tex) {
        final MTOgreRenderWindow renderWindow = addRenderWindow(tex);
        if (renderWindow == null) {
            return null;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleCreateRenderWindow(renderWindow);
                if (nRet != 0) {
                    onHandleError(nRet, "init run games failed");
                }
            }
        };
        runSyncTask(task);
        return renderWindow;
    }

    /**
     * Removes the layer, then stops and releases it, so the caller must not reuse it afterwards.
     */
    public int delBaseLayer(MTOgreBaseLayer layer) {
        if (mOgreEngine == null) {
            return -21;
        }
        if (layer != null) {
            mLayerList.remove(layer);
            layer.stop();
            layer.release();
        }

        return 0;
    }

    /**
     * The engine destroy task is handed off first; only then is the window removed from the list
     * and released.
     */
    public void destroyRenderWindow(final MTOgreRenderWindow renderWindow) {
        if (renderWindow == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleDestroyRenderWindow(renderWindow);
                if (nRet != 0) {
                    onHandleError(nRet, "init run games failed");
                }
            }
        };
        runSyncTask(task);
        mRenderWindows.remove(renderWindow);
        renderWindow.release();
    }

    /**
     * Frame entry for sync mode. The caller's time goes to the engine and 0 is returned
     * regardless; failures reach the listener through onHandleError.
     */
    public int drawFrame(final long time) {
        MTLog.i(TAG, "drawFrame time:" + time);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleDrawFrame(time);
                if (nRet != 0) {
                    onHandleError(nRet, "drawFrame games failed");
                }
            }
        };
        runSyncTask(task);
        return 0;
    }

    /**
     * Returns -262146 when the surface maps to no known window. Otherwise it returns 0 after
     * dispatch, and the engine's result is reported only through onHandleError.
     */
    public int disableRenderWindow(MTSurfaceTextureEx surf) {
        final MTOgreRenderWindow window = getWindowFromSurfaceTexture(surf.getSurfaceTexture());
        int nRet = 0;
        if (window == null) {
            MTLog.e(TAG, "window null disableRenderWindow fail");
            nRet = -262146;
            return nRet;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The engine may have been stopped between the lookup and this task running, so it
                // is checked again inside the task.
                if (mOgreEngine == null) {
                    int nRet = -262146;
                    onHandleError(nRet, "init pause games failed");
                    return;
                }
                int nRet1 = mOgreEngine.disableRenderWindow(window);

                MTLog.i(TAG, "disableRenderWindow enter " + window.hashCode() + " res " + nRet1);
                if (nRet1 != 0) {
                    onHandleError(nRet1, "init pause games failed");
                }
            }
        };
        runSyncTask(task);

        return nRet;
    }

    /**
     * True only when the games state counts as paused and the engine still exists, so it turns
     * false after stopRender.
     */
    public boolean isPausing() {
        return MTRunState.isPause(m_GamesRunState) && mOgreEngine != null;
    }


    /**
     * Mirror of disableRenderWindow: it re-binds the window through resetRenderWindow, with the
     * same codes and the same reporting.
     */
    public int enableRenderWindow(MTSurfaceTextureEx surf) {
        final MTOgreRenderWindow window = getWindowFromSurfaceTexture(surf.getSurfaceTexture());
        int nRet = 0;
        if (window == null) {
            MTLog.e(TAG, "window null enableRenderWindow fail");
            nRet = -262146;
            return nRet;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mOgreEngine == null) {
                    int nRet = -262146;
                    onHandleError(nRet, "init pause games failed");
                    return;
                }
                int nRet1 = mOgreEngine.resetRenderWindow(window);

                MTLog.i(TAG, "resetRenderWindow enter " + window.hashCode() + " res " + nRet1);
                if (nRet1 != 0) {
                    onHandleError(nRet1, "init pause games failed");
                }
            }
        };
        runSyncTask(task);
        return nRet;
    }

    /**
     * Touch input reaches the engine's static handlers only while m_RunState is exactly 4, which
     * runRender, runSyncRender and resumeRender set.
     */
    public void handleAction(int action, int actionID, float x, float y) {
        if (m_RunState == 4) {
            MTOgreEngine.handleAction(action, actionID, x, y);
        }
    }

    public void handleActionMove(int count, int[] actionIDs, float[] xs, float[] ys) {
        if (m_RunState == 4) {
            MTOgreEngine.handleActionMove(count, actionIDs, xs, ys);
        }
    }

    /**
     * Setup order: start the base class, fetch its handler and register this object for messages,
     * and only then dispatch engine creation through that handler. Returns -21 without a context,
     * the begin code if begin fails, and -16 without a handler. Otherwise it returns 0 even if
     * engine creation failed, because that failure is only reported to the listener.
     */
    public int initRender(boolean isLog) {
        MTLog.i(TAG, "initRender entry, version:1.0.5.015");
        Context context = mWeakContext.getRef();
        if (context == null) {
            return -21;
        }

        int nRet = super.begin();
        if (nRet != 0) {
            return nRet;
        }
        this.mIsLog = isLog;
        // 初始化引擎处理线程
        mHandler = getHandler();
        if (mHandler == null) {
            return -16;
        } else {
            super.setHandleMessageListener((MTThreadHandler.HandleMessageListener) this);
        }
        long startMS = (long) System.currentTimeMillis();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleInitRender();
                if (nRet != 0) {
                    onHandleError(nRet, "init ogre render failed");
                }
            }
        };
        runSyncTask(task);
        m_touch = new MTOgreRenderTouch(this);
        // Set after the init task is dispatched. The touch helper is created only here, so touch
        // calls made earlier fall back to defaults.
        m_RunState = 1;

        long endMS = (long) System.currentTimeMillis();
        MTLog.i(TAG, "initRender end, time:" + (endMS - startMS));
        return 0;
    }

    /* 是否正在运行 */
    public boolean isRunning() {
        return MTRunState.isRunning(m_RunState)
                && MTRunState.isRunning(m_GamesRunState);
    }

    /**
     * Only draw-frame messages are acted on; any other code is logged. The result is always 0, and
     * render failures go to onHandleError.
     */
    @Override
    public int onHandleMessage(Message msg) {
        int nRet = 0;
        if (msg.what == MSG_DRAW_FRAME) {
            nRet = onHandleDrawFrame(-1);
            if (nRet != 0) {
                onHandleError(nRet, "on Handle Draw Frame failed");
            }
        } else {
            MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
        }
        return 0;
    }

    /**
     * Message ID 3 from the engine sets the games state to 4 before the notice is forwarded.
     * Without a listener the result is 0.
     */
    @Override
    public int onNotify(int msgID, int msgValue, String msgDesc) {
        MTLog.i(TAG, "onNotify msgId:" + msgID + " , msgValue:" + msgValue + ", msgDesc:" + msgDesc);
        if (msgID == 3) {
            m_GamesRunState = 4;
        }

        int nRet = 0;
        if (mOgreRenderListener != null) {
            nRet = mOgreRenderListener.onNotify(msgID, msgValue, msgDesc);
        }
        return nRet;
    }

    /**
     * Relays the engine's request to the listener and returns its reply, or an empty string when
     * no listener is set.
     */
    @Override
    public String onRequireMessage(String msgDesc, int reqID) {
        MTLog.i(TAG, "onRequireMessage:" + msgDesc + ", flags:" + reqID);
        String reMsg = "";
        if (mOgreRenderListener != null) {
            reMsg = mOgreRenderListener.onRequireMessage(msgDesc, reqID);
        }
        MTLog.i(TAG, "onRequireMessage end, reMsg:" + reMsg);
        return reMsg;
    }

    /**
     * Returns true when no touch helper exists, that is, before initRender. The size is split into
     * width and height for the helper.
     */
    public boolean onTouchEvent(MotionEvent ev, MTMotionInfo motionInfo, MTSize realSize, MTSize size) {
        return m_touch != null ? m_touch.onTouchEvent(ev, motionInfo, realSize, size.getWidth(), size.getHeight()) : true;
    }

    /* 暂停引擎 */
    public int pauseRender() {

        // Refuses with -21 unless at least one window has a Surface. m_RunState becomes 5 on the
        // caller's thread before the pause task is dispatched, which stops touch forwarding at
        // once.
        MTLog.i(TAG, "pauseRender entry");
        int nRet = validRenderWindows();
        if (nRet != 0) {
            return nRet;
        }
        m_RunState = 5;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandlePauseGames();
                if (nRet != 0) {
                    onHandleError(nRet, "init pause games failed");
                }
            }
        };
        runSyncTask(task);
        MTLog.i(TAG, "pauseRender end");
        return 0;
    }

    /**
     * Only the base release runs here; stopRender is what tears down the engine, executor and
     * windows.
     */
    @Override
    public void release() {
        super.release();
    }

    /* 恢复渲染 */
    public int resumeRender() {

        // Needs every window to have a Surface, otherwise the check's code is returned. The task
        // goes through runSyncTask or queueEvent according to mIsSync. m_RunState becomes 4
        // straight after dispatch, without waiting for the task's result.
        MTLog.i(TAG, "resumeRender entry");
        int nRet = invalidRenderWindows();
        if (nRet != 0) {
            return nRet;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleResumeGames();
                if (nRet != 0) {
                    onHandleError(nRet, "init resume games failed");
                }
            }
        };
        if (mIsSync) {
            runSyncTask(task);
        } else {
            queueEvent(task);
        }
        m_RunState = 4;
        MTLog.i(TAG, "resumeRender end");
        return 0;
    }

    /* 开始运行 */
    public MTOgreRenderWindow runRender(final String startupScript, MTSurfaceTextureEx mSurface, boolean isOnSyncMode) {
        // The window joins the list before the task runs, and mIsSync is set first so that the
        // task's timer decision follows the chosen mode. The window is returned and m_RunState
        // becomes 4 whatever the engine init later reports.
        if (mSurface == null) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return null;
        }
        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);
        final MTOgreRenderWindow mWindow = addRenderWindow(mSurface);

        if (mWindow == null) {
            return null;
        }
        this.mIsSync = isOnSyncMode;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleRunGames(startupScript, mWindow);
                if (nRet != 0) {
                    onHandleError(nRet, "handle run games failed");
                }
            }
        };
        if (this.mIsSync) {
            runSyncTask(task);
        } else {
            queueEvent(task);
        }
        m_RunState = 4;
        return mWindow;
    }

    /* 同步渲染 */
    public MTOgreRenderWindow runSyncRender(final String startupScript, MTSurfaceTextureEx mSurface) {
        // Same flow as the runRender overload, but always through runSyncTask and without changing
        // mIsSync.
        if (mSurface == null) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return null;
        }
        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);
        final MTOgreRenderWindow mWindow = addRenderWindow(mSurface);

        if (mWindow == null) {
            return null;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleRunGames(startupScript, mWindow);
                if (nRet != 0) {
                    onHandleError(nRet, "handle run games failed");
                }
            }
        };

        runSyncTask(task);
        m_RunState = 4;
        return mWindow;
    }


    public void setOgreRenderListener(MTOgreBaseListener mOgreRenderListener) {
        this.mOgreRenderListener = mOgreRenderListener;
    }

    public void setScaleMode(int nScaleMode) {
        if (m_touch != null) {
            m_touch.setScaleMode(nScaleMode);
        }
    }

    public void setStatListen(MTOgreRenderStatListen l) {
        this.m_statListen = l;
    }

    public void setTouchEnalbe(boolean bEnable) {
        if (m_touch != null) {
            m_touch.setEnalbe(bEnable);
        }
    }

    /* 停止引擎 */
    public int stopRender() {

        // Returns -21 once m_RunState counts as stopped, so a second call does nothing. Layers are
        // stopped and released on the caller's thread, and the list is nulled before the stop task
        // runs.
        MTLog.i(TAG, "stopRender entry, m_RunState:" + m_RunState);
        if (MTRunState.isStop(m_RunState)) {
            return -21;
        }
        // 释放Layer层
        if (mLayerList != null) {
            for (MTOgreBaseLayer layer : mLayerList) {
                layer.stop();
                layer.release();
            }

            mLayerList.clear();
            mLayerList = null;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                onHandleStopRender();
            }
        };
        runSyncTask(task);
        MTLog.i(TAG, "stopRender end");
        return 0;
    }

    /* 开始运行游戏 */
    public int runRender(final String startupScript, boolean isOnSyncMode) {
        // Starts the scene on the first listed window, so a window must already have been added,
        // for example through createRenderWindow. With an empty list the task reports -21 to the
        // listener, while this method still returns 0 and sets m_RunState to 4.
        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);
        this.mIsSync = isOnSyncMode;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int nRet = onHandleRunGames(startupScript);
                if (nRet != 0) {
                    onHandleError(nRet, "handle run games failed");
                }
            }
        };
        if (mIsSync) {
            runSyncTask(task);
        } else {
            queueEvent(task);
        }
        m_RunState = 4;
        return 0;
    }
}
