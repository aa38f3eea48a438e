/*
 * Runs a rendering environment on a dedicated BaseThreadEx worker thread. init copies the
 * settings, starts the thread and queues open on it. When the settings ask for a timer, init also
 * schedules periodic frame events that call draw. syncDraw queues one extra draw and logs how long
 * it took. release queues a final event that stops the timer and calls close, then releases the
 * thread. In this class open, close and draw are hooks that only log or return 0, meant for
 * subclasses to override.
 */
package com.lorriro.render;

import android.graphics.SurfaceTexture;

import com.ralrito.utils.LogDebug;
import com.lorriro.base.LorriRoInfo;
import com.utils.thread.BaseThreadEx;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

public class SLRenderEnvBase {
    private static final String TAG = SLRenderEnvBase.class.getSimpleName();

    private BaseThreadEx m_thread = null;
    private static final int MSG_OPEN = 1;
    private static final int MSG_CLOSE = 3;
    private static final int MSG_RENDER_FRAME = 4;
    protected LorriRoInfo.SLRenderInfo m_renderInfo = new LorriRoInfo.SLRenderInfo();
    protected SurfaceTexture m_surfaceTexture = null;
    private BaseTimer m_timer = null;

    /**
     * Type 1 yields SLRenderEnvFormal; every other value, including 0 and negatives, yields
     * SLRenderEnvSimple.
     */
    public static SLRenderEnvBase createRenderEnv(int i_type) {
        if (i_type == 1) {
            return new SLRenderEnvFormal();
        } else {
            return new SLRenderEnvSimple();
        }
    }

    /**
     * This class never assigns m_surfaceTexture, so it stays null unless a subclass sets it.
     */
    public SurfaceTexture getSurfaceTexture() {
        return m_surfaceTexture;
    }

    /**
     * The thread is started before open is queued on it, and the timer is scheduled only after
     * that queuing call returns.
     */
    public int init(LorriRoInfo.SLRenderInfo i_info, final Object i_object) {
        m_renderInfo.copy(i_info);
        m_thread = new BaseThreadEx();
        m_thread.start();
        m_thread.SyncQueueEvent(MSG_OPEN, new Runnable() {
            @Override
            public void run() {
                open(i_object);
            }
        });
        if (m_renderInfo.isUseTimer()) {
            // A missing or non-positive timer rate falls back to 15 frames per second, which the
            // period below turns into 1000 / 15 = 66 ms by integer division.
            int timerFr = 15;
            if (m_renderInfo.getTimerFr() > 0) {
                timerFr = m_renderInfo.getTimerFr();
            }
            m_timer = new BaseTimer();
            m_timer.schedule(new BaseTimerTask() {
                @Override
                public void run() {
                    // release sets m_thread to null, so a tick that fires afterwards queues
                    // nothing.
                    if (null != m_thread) {
                        m_thread.AsyncQueueClearEvent(MSG_RENDER_FRAME, new Runnable() {
                            @Override
                            public void run() {
                                // present time type 1 uses the system clock, otherwise no timestamp
                                long nano = -1;
                                if (1 == m_renderInfo.getPresentTimeType()) {
                                    nano = System.currentTimeMillis();
                                }
                                draw(nano);
                            }
                        });
                    }
                }
            }, 0, 1000 / timerFr);
        }
        return 0;
    }

    public int open(Object i_object) {
        LogDebug.i(TAG, "base open");
        return 0;
    }

    public int close() {
        return 0;
    }

    public int release() {
        if (null != m_thread) {
            m_thread.SyncQueueEvent(MSG_CLOSE, new Runnable() {
                @Override
                public void run() {
                    // The timer is released on the worker thread inside the close event, ahead of
                    // the call to close.
                    if (null != m_timer) {
                        m_timer.release();
                        m_timer = null;
                    }
                    close();
                    LogDebug.i("test", "20170427 sync release render run end");
                }
            });
            // The close event goes in first, so close and the timer release are queued before the
            // worker is released and the field is cleared.
            m_thread.release();
            m_thread = null;
        }
        return 0;
    }

    public int draw(long i_time) {
        return 0;
    }

    public void setSrcWidthHeight(int i_width, int i_height) {
        m_renderInfo.setSrcWidth(i_width);
        m_renderInfo.setSrcHeight(i_height);
    }

    /**
     * Always returns 0, even when the thread is absent or the draw fails; a negative draw result
     * is only logged.
     */
    public int syncDraw(long i_time) {
        if (null != m_thread) {
            m_thread.SyncQueueEvent(MSG_RENDER_FRAME, new Runnable() {
                @Override
                public void run() {
                    // The timing brackets only the draw call, so the logged diff is its duration
                    // in milliseconds.
                    long start = System.currentTimeMillis();
                    int nRet = draw(i_time);
                    long stop = System.currentTimeMillis();
                    LogDebug.i(TAG, "draw diff " + (stop - start));
                    if (nRet < 0) {
                        LogDebug.e(TAG, " draw error ");
                    }
                }
            });
        }
        return 0;
    }
}
