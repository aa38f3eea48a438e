package com.welsatix.ogre.base;

import com.bribenor.EngineSurfaceTextureBaseSurface;

import com.welsatix.ogre.MTOgreRender;
import com.welsatix.ogre.MTOgreRenderWindow;

/**
 * A layer of an Ogre render. It gets a render-wide layer id when it is created; init keeps the
 * layer's init info, window and listener and registers the layer with its render (which stops and
 * releases its layers when it stops). Each kind of layer starts and ends its native part itself.
 */
public abstract class MTOgreBaseLayer {
    protected MTOgreRender m_OgreRender;
    protected final int m_LayerId;
    protected String m_InitInfo;
    protected MTOgreRenderWindow m_Window;
    protected MTOgreBaseListener m_Listener;
    private EngineSurfaceTextureBaseSurface m_EngineSurface;

    protected MTOgreBaseLayer(MTOgreRender render) {
        m_OgreRender = render;
        m_LayerId = MTOgreRender.getLayerIndex();
    }

    /** Returns 0, or -21 without a render (the layer is then not registered). */
    public int init(String initInfo, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        m_InitInfo = initInfo;
        m_Window = window;
        m_Listener = listener;
        if (m_OgreRender == null) {
            return -21;
        }
        return m_OgreRender.addBaseLayer(this);
    }

    /** The engine surface that made this layer (null once it is detached from it). */
    public EngineSurfaceTextureBaseSurface getEngineSurfaceTextureBaseSurface() {
        return m_EngineSurface;
    }

    public void setEngineSurfaceTextureBaseSurface(EngineSurfaceTextureBaseSurface surface) {
        m_EngineSurface = surface;
    }

    public int stop() {
        return 0;
    }

    public void release() {
        m_Listener = null;
        m_Window = null;
    }
}
