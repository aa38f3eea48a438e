package com.zalnenix;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.SourceBaseSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the newest MediaPipe landmarks (the face mesh's 468 points, or a hand's 21) as dots over
 * its target. With posed set, the points are 3D mesh vertices placed by the result's pose matrix
 * through a perspective of the surface's aspect (setSurfaceSize); else they are x, y in 0..1 of
 * the image (y down). Nothing is drawn while the landmarks give no result.
 */
public class MPLandmarksBaseRender extends BaseRender {
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 u_Matrix;\n" +
            "attribute vec4 a_Position;\n" +
            "void main() {\n" +
            "    gl_Position = u_Matrix * a_Position;\n" +
            "    gl_PointSize = 4.0;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(0.0, 1.0, 0.0, 1.0);\n" +
            "}";

    private final MPUtils.LandmarksInterface mLandmarks;
    private final boolean mPosed;
    private final float[] mPoints;
    private final float[] mPose = new float[16];
    private final float[] mProjection = new float[16];
    private final float[] mMatrix = new float[16];
    private final MPUtils.MPWapper mWapper = new MPUtils.MPWapper();
    private final FloatBuffer mPointBuffer;
    private int mSurfaceWidth, mSurfaceHeight;
    private int mProgram;
    private int mPositionLocation;
    private int mMatrixLocation;

    public MPLandmarksBaseRender(MPUtils.LandmarksInterface landmarks, boolean posed) {
        mLandmarks = landmarks;
        mPosed = posed;
        mPoints = new float[landmarks.getLandmarksSize() * 3];
        mPointBuffer = ByteBuffer.allocateDirect(mPoints.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    protected boolean isGLResourceInited() {
        return mProgram != 0;
    }

    @Override
    protected void onInitGLResource() {
        if (mProgram == 0) {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Position");
            mMatrixLocation = GLES20.glGetUniformLocation(mProgram, "u_Matrix");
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
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface target) {
        return 0;
    }

    @Override
    protected void preDrawTargetSurface(long timestampUs) {
    }

    @Override
    protected void onDrawTargetSurface(long timestampUs) {
        if (mLandmarks.getLandmarks(-1, mPoints, mPose, mWapper, 0) <= 0) {
            return;
        }
        if (mPosed) {
            float aspect = mSurfaceHeight > 0 ? (float) mSurfaceWidth / mSurfaceHeight : 1f;
            Matrix.perspectiveM(mProjection, 0, 63f, aspect, 1f, 10000f);
            Matrix.multiplyMM(mMatrix, 0, mProjection, 0, mPose, 0);
        } else {
            // 0..1 image coordinates (y down) to clip space.
            Matrix.setIdentityM(mMatrix, 0);
            Matrix.translateM(mMatrix, 0, -1f, isVerticalFlip() ? -1f : 1f, 0f);
            Matrix.scaleM(mMatrix, 0, 2f, isVerticalFlip() ? 2f : -2f, 1f);
        }
        mPointBuffer.put(mPoints).position(0);
        BaseGLUtils.useProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMatrixLocation, 1, false, mMatrix, 0);
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 3, mPointBuffer);
        BaseGLUtils.drawArrays(GLES20.GL_POINTS, 0, mPoints.length / 3);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
    }
}
