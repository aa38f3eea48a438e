package com.bralefen.video_render.widget;

import com.bralefen.video_render.engine.TargetScreenSurface;

/**
 * Stand-in for the render engine's 3D (Ogre) widget: a layer of the screen a 3D scene draws on.
 * The engine is not in the build: the widget keeps its type, rect and visibility and draws nothing.
 */
public class OgreWidget extends LiveWidget {

    public enum Type {
        PORTRAIT, LANDSCAPE, VIRTUAL_SQUARE
    }

    /** Told when the widget was released; destroyed says whether it is gone for good. */
    public interface ReleaseCallback {
        void onReleased(boolean destroyed);
    }

    private final Type type;
    private boolean visible;
    private final int[] rect = new int[4];

    public OgreWidget(int zOrder, Type type) {
        super((String) null);
        setZorder(zOrder);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setRect(int x, int y, int w, int h, boolean needPost, TargetScreenSurface surface) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
    }

    public void refresh(TargetScreenSurface surface, boolean isMute, boolean show) {
        setAudioMute(isMute);
        visible = show;
    }

    public void release(ReleaseCallback callback) {
        visible = false;
        if (callback != null) {
            callback.onReleased(true);
        }
    }
}
