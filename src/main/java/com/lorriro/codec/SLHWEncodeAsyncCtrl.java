/*
 * Runs an SLHWEncodeAsync encoder on its own BaseThreadEx worker, so that opening, end of stream,
 * bitrate changes and closing all happen as queued tasks on that one thread. init starts the
 * thread and queues the open task; the encoder, its surface and m_bReady are set only inside that
 * task. set_eof and adjust_bitrate queue tasks that do nothing unless m_bReady is true.
 */
package com.lorriro.codec;

import android.view.Surface;

import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

public class SLHWEncodeAsyncCtrl {

    private static final String TAG = SLHWEncodeAsyncCtrl.class.getSimpleName();

    private static final int MSG_OPEN = 1;
    private static final int MSG_SETEOF = 2;
    private static final int MSG_ADJUSTBITS = 3;
    private static final int MSG_CLOSE = 5;

    private video_cap_interf m_listen = null;

    private BaseThreadEx m_thread = null;

    private SLHWEncodeAsync m_encoder = null;

    private Surface m_surface = null;

    /**
     * True only between a successful open task and the close task.
     */
    private boolean m_bReady = false;

    /**
     * Returns 0 once the open task is queued, not once the encoder is open. An open failure
     * reaches the caller only as onErr(-1) from the worker thread.
     */
    public int init(video_cap_interf listen, final int i_nWidth, final int i_nHeight, final int i_nBitRate, final int i_nFrameRate, final int i_nKeyInterval, final int i_nType) {
        if (listen != null) {
            if (i_nWidth <= 0 || i_nHeight <= 0 || i_nBitRate <= 0 || i_nFrameRate <= 0 || i_nKeyInterval < -1) {
                LogDebug.i(TAG, "encode init param err");
                return -1;
            } else {
                m_listen = listen;
                m_thread = new BaseThreadEx();
                m_thread.start();
                // The open is queued with SyncQueueEvent, like the close, while set_eof and
                // adjust_bitrate use AsyncQueueEvent.
                m_thread.SyncQueueEvent(MSG_OPEN, new Runnable() {
                    @Override
                    public void run() {
                        m_encoder = new SLHWEncodeAsync();
                        m_encoder.set_listen(m_listen);
                        if (m_encoder.init(i_nType, i_nWidth, i_nHeight, i_nBitRate, i_nFrameRate, i_nKeyInterval) < 0) {
                            LogDebug.e(TAG, "init error");
                            m_listen.onErr(-1);
                        } else {
                            m_surface = m_encoder.getInputSurface();
                            m_bReady = true;
                            LogDebug.i(TAG, "open encoder success");
                        }
                    }
                });
                return 0;
            }
        }
        return -1;
    }

    public int set_eof() {
        if (m_thread != null) {
            m_thread.AsyncQueueEvent(MSG_SETEOF, new Runnable() {
                @Override
                public void run() {
                    if (m_encoder == null || !m_bReady)
                        return;
                    m_encoder.set_eof();
                }
            });
        }
        return 0;
    }

    /**
     * The close task clears m_bReady before releasing the encoder, so later tasks skip it. The
     * worker thread is released after the close is queued, and m_thread is then cleared, which
     * turns later calls into no-ops.
     */
    public int release() {
        if (m_thread != null) {
            m_thread.SyncQueueEvent(MSG_CLOSE, new Runnable() {
                @Override
                public void run() {
                    m_bReady = false;
                    if (m_encoder != null) {
                        m_surface = null;
                        m_encoder.release();
                        m_encoder = null;
                    }
                    LogDebug.i(TAG, "encoder release");
                }
            });
            m_thread.release();
            m_thread = null;
            LogDebug.i(TAG, "thread release");
        }
        return 0;
    }

    public int adjust_bitrate(final int targetBitrate) {

        if (m_thread != null) {
            m_thread.AsyncQueueEvent(MSG_ADJUSTBITS, new Runnable() {
                @Override
                public void run() {
                    if (m_encoder == null || !m_bReady)
                        return;

                    m_encoder.adjust_bitrate(targetBitrate);
                }
            });
        }
        return 0;
    }

    /**
     * Null until the open task succeeds, and again after release.
     */
    public Surface getSurface() {
        return m_surface;
    }
}
