package com.bribenor;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Blends two pictures over a source: its inputs are the source, a light and a shadow (each a 2D
 * texture of the same frame). Mode 9 screens the light over the source and multiplies the shadow
 * in; any other mode lays the light over the source by its alpha. The light can be dragged: a
 * touch (in target pixels) starts, moves and stops a drag that shifts the light, the touch's
 * pressure its strength; a reset puts it back.
 */
public class BlendBaseRender extends BaseRender {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = aTextureCoord.xy;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D uSource;\n" +
            "uniform sampler2D uLight;\n" +
            "uniform sampler2D uShadow;\n" +
            "uniform vec2 uOffset;\n" +
            "uniform float uStrength;\n" +
            "uniform int uMode;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(uSource, vTextureCoord);\n" +
            "    vec4 light = texture2D(uLight, vTextureCoord - uOffset);\n" +
            "    vec4 shadow = texture2D(uShadow, vTextureCoord);\n" +
            "    vec3 color;\n" +
            "    if (uMode == 9) {\n" +
            "        color = 1.0 - (1.0 - base.rgb) * (1.0 - light.rgb * light.a * uStrength);\n" +
            "        color = mix(color, color * shadow.rgb, shadow.a);\n" +
            "    } else {\n" +
            "        color = mix(base.rgb, light.rgb, light.a * uStrength);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(color, base.a);\n" +
            "}";

    private final int mMode;
    private final FloatBuffer mPosition = BaseGLUtils.getDefaultPosition();
    private final FloatBuffer mTextureCoordinate = BaseGLUtils.getDefaultTextureCoordinate();
    private int mProgram;
    private int mPositionLocation, mTextureCoordLocation;
    private final int[] mSamplerLocations = new int[3];
    private int mOffsetLocation, mStrengthLocation, mModeLocation;
    private float mOffsetX, mOffsetY;
    private float mStrength = 1.0f;
    private boolean mDragging;
    private float mLastX, mLastY;

    public BlendBaseRender(int mode) {
        mMode = mode;
    }

    public void blendActionStart(float x, float y) {
        mDragging = true;
        mLastX = x;
        mLastY = y;
    }

    public void blendActionMove(float x, float y, float pressure) {
        if (!mDragging || mTargetBaseSurface == null || mTargetBaseSurface.getSurfaceWidth() <= 0 || mTargetBaseSurface.getSurfaceHeight() <= 0) {
            return;
        }
        mOffsetX += (x - mLastX) / mTargetBaseSurface.getSurfaceWidth();
        mOffsetY -= (y - mLastY) / mTargetBaseSurface.getSurfaceHeight();
        mLastX = x;
        mLastY = y;
        if (pressure > 0.0f) {
            mStrength = Math.min(1.0f, pressure);
        }
    }

    public void blendActionStop() {
        mDragging = false;
    }

    public void blendActionReset() {
        mDragging = false;
        mOffsetX = 0.0f;
        mOffsetY = 0.0f;
        mStrength = 1.0f;
    }

    @Override
    protected boolean isGLResourceInited() {
        return mProgram != 0;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface target) {
        return sources == null || sources.length < 3 ? -1 : 0;
    }

    @Override
    protected void onInitGLResource() {
        if (mProgram == 0) {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "aPosition");
            mTextureCoordLocation = BaseGLUtils.getAttribLocation(mProgram, "aTextureCoord");
            mSamplerLocations[0] = BaseGLUtils.getUniformLocation(mProgram, "uSource");
            mSamplerLocations[1] = BaseGLUtils.getUniformLocation(mProgram, "uLight");
            mSamplerLocations[2] = BaseGLUtils.getUniformLocation(mProgram, "uShadow");
            mOffsetLocation = BaseGLUtils.getUniformLocation(mProgram, "uOffset");
            mStrengthLocation = BaseGLUtils.getUniformLocation(mProgram, "uStrength");
            mModeLocation = BaseGLUtils.getUniformLocation(mProgram, "uMode");
        }
    }

    @Override
    protected void onReleaseGLResource() {
        if (mProgram != 0) {
            BaseGLUtils.deleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    protected void preDrawTargetSurface(long pts) {
    }

    @Override
    protected void onDrawTargetSurface(long pts) {
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length < 3) {
            return;
        }
        BaseGLUtils.useProgram(mProgram);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSourceBaseSurfaces[i].getTextureID());
            GLES20.glUniform1i(mSamplerLocations[i], i);
        }
        GLES20.glUniform2f(mOffsetLocation, mOffsetX, mOffsetY);
        GLES20.glUniform1f(mStrengthLocation, mStrength);
        GLES20.glUniform1i(mModeLocation, mMode);
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPosition);
        BaseGLUtils.vertexAttribPointer(mTextureCoordLocation, 2, mTextureCoordinate);
        BaseGLUtils.drawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface baseSurface) {
    }
}
