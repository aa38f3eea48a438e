package com.lorriro.render;

import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

/**
 * Stand-in for the GL render environment that draws into an output surface (no EGL context can be
 * made here): it runs its events and its callbacks' init and release on its own thread, and draws
 * nothing, so no frame reaches the surface.
 */
public class SLRenderEnv {
    public interface glDrawCallback {
        int init();

        int draw();

        int nodraw();

        int release();
    }

    private final ArrayList<glDrawCallback> m_callbacks = new ArrayList<>();
    private BaseThreadEx m_thread = null;

    public int init(boolean i_bFormal, int i_nWidth, int i_nHeight, Object i_surface) {
        m_thread = new BaseThreadEx();
        m_thread.start();
        return 0;
    }

    public int SyncQueueEvent(int i_nMsgId, Runnable i_event) {
        return m_thread == null ? -1 : m_thread.SyncQueueEvent(i_nMsgId, i_event);
    }

    public void addCallback(final glDrawCallback i_callback) {
        synchronized (m_callbacks) {
            m_callbacks.add(i_callback);
        }
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                i_callback.init();
            }
        });
    }

    public int release() {
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                synchronized (m_callbacks) {
                    for (glDrawCallback callback : m_callbacks) {
                        callback.release();
                    }
                    m_callbacks.clear();
                }
            }
        });
        if (m_thread != null) {
            m_thread.release();
            m_thread = null;
        }
        return 0;
    }
}
