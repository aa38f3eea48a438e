package com.bralefen.video_render.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;

/**
 * A TextureView that the render engine draws into. Its TargetScreenSurface exists from the start;
 * it gets the view's SurfaceTexture and size when they are available, and its display rect is the
 * part of the view that is visible (the whole view unless it reaches off screen). While rendering
 * is enabled the surface is registered with VideoRenderEngine.
 */
public class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final TargetScreenSurface targetSurface = new TargetScreenSurface();
    private final Rect visibleRect = new Rect();

    public RenderTextureView(Context context) {
        this(context, null);
    }

    public RenderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public TargetScreenSurface getTargetSurface() {
        return targetSurface;
    }

    public void setRenderEnabled(boolean enabled) {
        targetSurface.setRenderEnabled(enabled);
        if (enabled) {
            VideoRenderEngine.INSTANCE.addSurface(targetSurface);
        } else {
            VideoRenderEngine.INSTANCE.releaseSurface(targetSurface, false);
        }
    }

    /** Gives the view the width w (layout height unchanged). */
    public void updateWidth(int w) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = w;
        }
        setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getLocalVisibleRect(visibleRect) && !visibleRect.equals(new Rect(0, 0, getWidth(), getHeight()))) {
            targetSurface.setDisplayRect(visibleRect);
        } else {
            targetSurface.setDisplayRect(null);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        targetSurface.attach(surface, width, height);
        if (targetSurface.isRenderEnabled()) {
            VideoRenderEngine.INSTANCE.addSurface(targetSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        targetSurface.setSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        targetSurface.detach();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
