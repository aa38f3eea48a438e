package com.bralefen.video_render.engine;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.bralefen.video_render.engine.enhance.VideoEnhanceOptions;

/**
 * A screen surface that the render engine draws into: the SurfaceTexture of a view while it is
 * available, its size, and the part of it that is shown on screen (the display rect; the whole
 * surface unless the view says otherwise). Its frame rate is the engine's business
 * (VideoRenderEngine.setFrameRate). Widgets are laid out in its coordinates.
 */
public class TargetScreenSurface {
    private SurfaceTexture surfaceTexture;
    private int width;
    private int height;
    private final Rect displayRect = new Rect();
    private boolean displayRectSet;
    private boolean renderEnabled;
    private VideoEnhanceOptions videoEnhance = VideoEnhanceOptions.DISABLED;

    /** The view's SurfaceTexture of width x height is ready: the engine may draw into it. */
    public synchronized void attach(SurfaceTexture texture, int width, int height) {
        this.surfaceTexture = texture;
        setSize(width, height);
    }

    /** The view's SurfaceTexture is gone: nothing is drawn until the next attach. */
    public synchronized void detach() {
        surfaceTexture = null;
    }

    public synchronized void setSize(int width, int height) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public SurfaceTexture getSurface() {
        return getSurfaceTexture();
    }

    public synchronized boolean isAvailable() {
        return surfaceTexture != null && width > 0 && height > 0;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    /** The whole surface, (0, 0, width, height). */
    public synchronized Rect getRenderRect() {
        return new Rect(0, 0, width, height);
    }

    /** The part shown on screen, in surface coordinates; null resets it to the whole surface. */
    public synchronized void setDisplayRect(Rect rect) {
        displayRectSet = rect != null;
        if (rect != null) {
            displayRect.set(rect);
        }
    }

    public synchronized Rect getDisplayRect() {
        return displayRectSet ? new Rect(displayRect) : getRenderRect();
    }

    public synchronized void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public synchronized boolean isRenderEnabled() {
        return renderEnabled;
    }

    /** The video enhancement the renderer applies to this surface: the options, or none. */
    public synchronized void applyVideoEnhance(boolean enabled, VideoEnhanceOptions options) {
        videoEnhance = enabled && options != null ? options : VideoEnhanceOptions.DISABLED;
    }

    public synchronized VideoEnhanceOptions getVideoEnhance() {
        return videoEnhance;
    }

    @Override
    public synchronized String toString() {
        return "TargetScreenSurface{" + width + "x" + height + (surfaceTexture != null ? ", attached" : "")
                + (renderEnabled ? ", enabled" : "") + "}";
    }
}
