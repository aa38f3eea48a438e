package com.welsatix.cocos2dx.base;

import com.welsatix.utils.MTLog;

import org.cocos2dx.lib.MTCocos2dxRender;

/**
 * Base of the Cocos game layers: it keeps the render whose thread runs the layer's native calls,
 * the layer's run id (taken from the render's layer counter when the layer is made), the
 * listener and the last init parameters. A released layer has no render, so every later call of
 * a subclass answers -21.
 */
public class MTBaseGameLayer {
    private static final String TAG = "MTBaseGameLayer";

    protected MTCocos2dxRender m_MTCocosRender;
    protected MTBaseGameListener m_Listener;
    protected int m_LayerId;
    protected String m_InitParam = "";
    protected boolean m_IsRunning = false;

    public MTBaseGameLayer(MTCocos2dxRender render) {
        m_MTCocosRender = render;
        m_LayerId = MTCocos2dxRender.getLayerIndex();
    }

    public int init(String param) {
        if (m_MTCocosRender == null) {
            return -21;
        }
        if (param != null) {
            m_InitParam = param;
        }
        m_IsRunning = true;
        return 0;
    }

    public int stop() {
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_IsRunning = false;
        return 0;
    }

    public int setGameListener(MTBaseGameListener listener) {
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_Listener = listener;
        return 0;
    }

    public void release() {
        MTLog.i(TAG, "release layer " + m_LayerId);
        m_IsRunning = false;
        m_Listener = null;
        m_MTCocosRender = null;
    }
}
