package com.bralefen.video_render.widget.ogre;

import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.widget.OgreWidget;

import java.util.List;

/**
 * Stand-in for the render engine's 3D scene layer: a scene started on an Ogre widget, which takes
 * commands for its roles and tells its listener the scene's events. The engine is not in the
 * build: a layer starts when it has a widget and a scene, runs nothing and sends no events.
 */
public class Virtual3DLayer {
    private IGift3DBaseListener listener;
    private boolean started;
    private boolean released;

    public void setListener(IGift3DBaseListener listener) {
        this.listener = listener;
    }

    public IGift3DBaseListener getListener() {
        return listener;
    }

    public boolean start(OgreWidget widget, String sceneConfig) {
        started = !released && widget != null && sceneConfig != null && !sceneConfig.isEmpty();
        return started;
    }

    public void sendCommand(String virtualId, int code, String params) {
    }

    public void sendCommandList(String virtualId, int code, List<String> params) {
    }

    public void destroy() {
        started = false;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
