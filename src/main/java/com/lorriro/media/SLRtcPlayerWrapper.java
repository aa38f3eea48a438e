/*
 * Routes a native RTC player's video into a SurfaceTexture-backed texture. open creates the
 * texture manager and registers a frame callback that forwards to the listener. It then wraps the
 * texture in a Surface and opens the player on it. The getters return null or -1 before open and
 * after release.
 */
package com.lorriro.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.alberen.shader.SurfaceTextureManager;

public class SLRtcPlayerWrapper {
    private final static String TAG = "SLRtcPlayerWrapper";
    private SurfaceTextureManager m_surfaceMgr;
    private SLRtcPlayer m_player;
    private RTCListener m_listener;
    private Surface m_rtcSurface;
    public interface RTCListener {
        void onFrameAviaiable();
    }

    public SurfaceTexture getSurfaceTexture(){
        SurfaceTexture st = null;
        if(m_surfaceMgr != null){
            st = m_surfaceMgr.getSurfaceTexture();
        }
        return st;
    }

    public int getTextureId(){
        int id = -1;
        if(m_surfaceMgr != null){
            id = m_surfaceMgr.getTextureId();
        }
        return id;
    }
    /**
     * Returns the first negative code. Whatever was created before a failure stays in its field,
     * so release still frees it. A 0 result can also mean the player's handle was invalid.
     */
    public int open(String param,int flag,RTCListener listener)
    {
        int ret = -1;
        m_listener = listener;
        m_surfaceMgr = new SurfaceTextureManager();
        ret = m_surfaceMgr.init();
        if (ret < 0)
            return ret;
        // The listener field is read when each frame arrives, so a null listener just drops the
        // notification after logging.
        m_surfaceMgr.setFrameAvaiable(new SurfaceTextureManager.SurfaceOnavaiable() {
            @Override
            public void onFrameAvaiable(SurfaceTexture st) {
                LogDebug.i(TAG,"onFrameAvaiable "+System.currentTimeMillis());
                if(m_listener != null){
                    m_listener.onFrameAviaiable();
                }
            }
        });
        m_rtcSurface = new Surface(m_surfaceMgr.getSurfaceTexture());
        m_player = new SLRtcPlayer();
        ret = m_player.init();
        if(ret <0)
            return ret;
        ret = m_player.open(param,flag,m_rtcSurface);
        return ret;
    }

    public void release()
    {
        // The player is shut down before the Surface it was opened with, and that Surface before
        // the manager whose texture backs it.
        if(m_player != null){
            m_player.done();
            m_player = null;
        }

        if(m_rtcSurface != null){
            m_rtcSurface.release();
            m_rtcSurface = null;
        }
        if(m_surfaceMgr != null){
            m_surfaceMgr.release();
            m_surfaceMgr = null;
        }

    }
}
