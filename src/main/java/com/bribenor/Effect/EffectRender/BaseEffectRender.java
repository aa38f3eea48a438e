package com.bribenor.Effect.EffectRender;

import android.opengl.GLES20;

import com.bribenor.BaseGLUtils;
import com.bribenor.FramebufferCore;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.Utils.BaseUtils;

/**
 * A render that draws an effect of its first source into its target: each frame the effect gets
 * the source's texture and matrix and the bound framebuffer at the target's size. A failed draw
 * is told to the listener (tag 3, the effect's error type, the result).
 */
public abstract class BaseEffectRender extends SquareTexturesBaseRender {
    protected final BaseUtils.OnErrorListener mListener;
    protected final BaseUtils.TargetSurface mTargetSurface = new BaseUtils.TargetSurface();
    private final BaseUtils.SourceSurface mSourceSurface = new BaseUtils.SourceSurface();
    /** The offscreen target of an effect that renders to a texture (renderToTexture), made by the effect. */
    protected FramebufferCore mFramebuffer;

    protected BaseEffectRender(BaseUtils.OnErrorListener listener) {
        mListener = listener;
    }

    /** The error type that the listener is told with this effect's failures. */
    protected abstract int errorType();

    protected abstract int onInitEffect();

    protected abstract void onReleaseEffect();

    protected abstract int onDrawEffect(BaseUtils.SourceSurface source, BaseUtils.TargetSurface target);

    @Override
    protected void onInitGLResource() {
        super.onInitGLResource();
        int ret = onInitEffect();
        if (ret < 0 && mListener != null) {
            mListener.onError(3, errorType(), ret, null);
        }
    }

    @Override
    protected void onReleaseGLResource() {
        onReleaseEffect();
        if (mFramebuffer != null) {
            mFramebuffer.release();
            mFramebuffer = null;
        }
        super.onReleaseGLResource();
    }

    /** Whether the effect draws into mFramebuffer, whose texture is then drawn into the target. */
    protected boolean renderToTexture() {
        return false;
    }

    /**
     * Draws texture into the bound target at the viewport, with the source's texture matrix; 0 is
     * mFramebuffer's texture (the effect drew there).
     */
    protected void onDrawTextureToTarget(int texture) {
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length < 1 || mSourceBaseSurfaces[0] == null) {
            return;
        }
        if (texture == 0 && mFramebuffer != null) {
            texture = mFramebuffer.getTextureID();
        }
        getTextureMatrix(mTextureMatrix);
        getVertexMatrix(mSourceBaseSurfaces[0], mVertexMatrix);
        mBaseFilterGroup.getMainBaseFilter().onDraw(texture, mPosition, mVertexMatrix, mTextureCoordinate, mTextureMatrix);
    }

    @Override
    protected void onDrawTargetSurface(long timestamp) {
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length < 1 || mSourceBaseSurfaces[0] == null) {
            return;
        }
        SourceBaseSurface source = mSourceBaseSurfaces[0];
        mSourceSurface.texture = source.getTextureID();
        mSourceSurface.target = source.getTextureType() == null
                ? GLES20.GL_TEXTURE_2D : source.getTextureType().target;
        mSourceSurface.width = source.getSurfaceWidth();
        mSourceSurface.height = source.getSurfaceHeight();
        mSourceSurface.timestamp = timestamp;
        source.getTextureMatrix(mSourceSurface.textureMatrix);

        mTargetSurface.framebuffer = BaseGLUtils.getBindingFramebuffer();
        mTargetSurface.texture = 0;
        mTargetSurface.width = mTargetBaseSurface.getSurfaceWidth();
        mTargetSurface.height = mTargetBaseSurface.getSurfaceHeight();

        GLES20.glViewport(mViewportX, mViewportY, mViewportWidth, mViewportHeight);
        int ret = onDrawEffect(mSourceSurface, mTargetSurface);
        if (ret < 0 && mListener != null) {
            mListener.onError(3, errorType(), ret, null);
        }
    }
}
