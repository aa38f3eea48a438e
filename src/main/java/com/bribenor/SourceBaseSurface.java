package com.bribenor;

import android.opengl.Matrix;

import com.ralrito.utils.LogDebug;

import java.util.ArrayList;

/**
 * A surface that supplies a texture (camera, video, pictures, ...) to the renders that draw it on
 * target surfaces. Each target render registers itself here, hears when the source's size changes,
 * and draws the source's texture (getTextureID, getTextureType, getTextureMatrix) after
 * drawSurface has brought the source's frame up to date.
 */
public abstract class SourceBaseSurface extends BaseSurface {
    private static final String TAG = "BribeNor.SourceBaseSurface";

    private final ArrayList<BaseRender> mTargetRenders = new ArrayList<>();

    protected SourceBaseSurface() {
    }

    /**
     * asTarget as FramebufferBaseSurface takes it: whether renders are drawn into this surface. A
     * plain source takes none (false), so it sets no target interface either way; a subclass that
     * is a target sets its own.
     */
    protected SourceBaseSurface(boolean asTarget) {
    }

    public abstract int getTextureID();

    public abstract BaseGLUtils.TextureType getTextureType();

    /** Source factor with which a transparent render blends this source's texture (alpha not premultiplied). */
    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;
    }

    /** The render used to draw this source on a target when the caller gives none. */
    protected abstract BaseRender newDefaultBaseRender();

    /** Copies the texture matrix into textureMatrix (16 floats); identity unless a subclass knows better. */
    public int getTextureMatrix(float[] textureMatrix) {
        if (textureMatrix == null || textureMatrix.length < 16) {
            LogDebug.e(TAG, "getTextureMatrix() error! (textureMatrix == null || textureMatrix.length < 16)");
            return -1;
        }
        Matrix.setIdentityM(textureMatrix, 0);
        return 0;
    }

    void addTargetRender(BaseRender render) {
        if (render != null && !mTargetRenders.contains(render)) {
            mTargetRenders.add(render);
        }
    }

    void removeTargetRender(BaseRender render) {
        mTargetRenders.remove(render);
    }

    /** Brings the source's frame up to date for pts without any render drawing it. */
    public int passthroughSurface(long pts) {
        return drawSurface(pts);
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        int ret = super.setSurfaceSize(width, height);
        if (ret == 0) {
            for (BaseRender render : new ArrayList<>(mTargetRenders)) {
                render.sourceSurfaceSizeChanged(this);
            }
        }
        return ret;
    }

    /** Sets the viewport of the render that draws this source on target. */
    public int setViewportOnTarget(BaseSurface target, BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (target == null || target.getTargetBaseSurfaceInterface() == null) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (target == null || target has no TargetBaseSurfaceInterface)");
            return -1;
        }
        BaseRender render = target.getTargetBaseSurfaceInterface().getSourceRender(this);
        if (render == null) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (this source is not drawn on target)");
            return -1;
        }
        return render.setViewport(mode, x, y, width, height);
    }

    @Override
    public void release() {
        for (BaseRender render : new ArrayList<>(mTargetRenders)) {
            render.release();
        }
        mTargetRenders.clear();
        super.release();
    }
}
