package com.bribenor.Effect.EffectRender;

import android.opengl.GLES20;

import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.Utils.BaseUtils;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.EffectParams;

/**
 * The makeup render on the RI face detector's points (MakeupRender finds them each frame). The
 * makeup materials at its path are drawn by no engine of the build, so it draws its source as it
 * is into the target; the effect parameters are kept.
 */
public class RIMakeupRender extends MakeupRender {
    private final String mMakeupPath;
    private EffectParams mEffectParams;
    private CopyShaderEx mShader2D;

    public RIMakeupRender(String makeupPath, PipelineUtils.DetectorsInterface detectors, BaseUtils.OnErrorListener listener) {
        super(detectors, listener);
        mMakeupPath = makeupPath;
    }

    public void setEffectParams(EffectParams params) {
        mEffectParams = params;
    }

    @Override
    protected int errorType() {
        return 1;
    }

    @Override
    protected int onInitEffect() {
        if (mShader2D == null) {
            mShader2D = new CopyShaderEx(1);
            return mShader2D.init(1, 1);
        }
        return 0;
    }

    @Override
    protected void onReleaseEffect() {
        if (mShader2D != null) {
            mShader2D.release();
            mShader2D = null;
        }
    }

    @Override
    protected int onDrawEffect(BaseUtils.SourceSurface source, BaseUtils.TargetSurface target) {
        if (mShader2D == null || source == null || target == null) {
            return ERROR_DRAW_ERROR;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.framebuffer);
        GLES20.glViewport(0, 0, target.width, target.height);
        return mShader2D.draw(source.texture) < 0 ? ERROR_DRAW_ERROR : target.texture;
    }
}
