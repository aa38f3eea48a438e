package com.welsatix.ogre;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.welsatix.view.MTSurfaceTextureEx;

/**
 * A window the Ogre engine renders into: a Surface on a SurfaceTexture of width x height, with a
 * render-wide window id. setSurfaceTexture(null) detaches it (the surface is released) and a new
 * texture attaches it again.
 */
public class MTOgreRenderWindow {
    private final int m_WindowId;
    private final int m_Width;
    private final int m_Height;
    private SurfaceTexture m_SurfaceTexture;
    private Surface m_Surface;

    public MTOgreRenderWindow(int width, int height, SurfaceTexture surfaceTexture) {
        m_WindowId = MTOgreRender.getRenderWindowIndex();
        m_Width = width;
        m_Height = height;
        setSurfaceTexture(surfaceTexture);
    }

    public int getWindowId() {
        return m_WindowId;
    }

    public int getWidth() {
        return m_Width;
    }

    public int getHeight() {
        return m_Height;
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        return m_SurfaceTexture;
    }

    public synchronized Surface getSurface() {
        return m_Surface;
    }

    public synchronized void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (m_Surface != null) {
            m_Surface.release();
            m_Surface = null;
        }
        m_SurfaceTexture = surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(m_Width, m_Height);
            m_Surface = new Surface(surfaceTexture);
        }
    }

    /** Rebinds the window to the wrapper's texture (null detaches it). */
    public void setSurfaceTexture(MTSurfaceTextureEx surfaceTexture) {
        setSurfaceTexture(surfaceTexture == null ? null : surfaceTexture.getSurfaceTexture());
    }

    public void release() {
        setSurfaceTexture((SurfaceTexture) null);
    }
}
