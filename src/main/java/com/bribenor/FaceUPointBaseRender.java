/*
 * Draws the 95 landmarks of the first detected face as 7-pixel points in a single colour. Each
 * frame, the listener fills the face-info slot, and the landmark pixels are mapped straight to
 * normalised device coordinates. They are written into a direct buffer and drawn with a shader
 * that applies no transform. The colour buffer is built once in the constructor, and the GL
 * program is created and deleted through the init and release hooks.
 */
package com.bribenor;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FaceUPointBaseRender extends BaseRender {
    /**
     * Landmarks drawn per face; the face slot must carry at least this many points.
     */
    private static final int FACE_POINTS = 95;
    private static final int MAX_FACE_NUMBER = 1;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 a_Position;\n" +
            "attribute vec4 a_Color;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_Position = a_Position;\n" +
            "    gl_PointSize = 7.0;\n" +
            "    v_Color = a_Color;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_FragColor = v_Color;\n" +
            "}";

    private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos;
    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

    private FloatBuffer mPoints;
    private FloatBuffer mColors;

    private int mProgram;
    private int mPositionLocation;
    private int mColorLocation;

    private int mDrawPoints = 1;

    /**
     * colors must hold at least four floats: one RGBA colour, repeated for every point.
     */
    public FaceUPointBaseRender(float[] colors, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];

        for (int i = 0; i < mFaceUFaceInfos.length; i++) {
            final FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();

            for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                faceUFaceInfo.mFacePoints[j] = new PointF();
            }

            mFaceUFaceInfos[i] = faceUFaceInfo;
        }

        // Direct buffers in native byte order, holding x,y per point and r,g,b,a per point.
        mPoints = ByteBuffer.allocateDirect(FACE_POINTS*2*4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        float[] arrayColors = new float[FACE_POINTS*4];
        for (int i = 0; i < FACE_POINTS; i++) {
            arrayColors[i*4] = colors[0];
            arrayColors[i*4+1] = colors[1];
            arrayColors[i*4+2] = colors[2];
            arrayColors[i*4+3] = colors[3];
        }
        mColors = ByteBuffer.allocateDirect(FACE_POINTS*4*4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound after filling so that GL reads from the start.
        mColors.put(arrayColors).position(0);

        mListener = listener;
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
            mColorLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Color");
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
        // A missing listener or a negative listener result skips the frame.
        if (mListener == null || mListener.onGetFaceInfo(mFaceUFaceInfos, timestampUs) < 0) {
            return;
        }

        // 未检测到人脸则不进行绘制
        if (!mFaceUFaceInfos[0].mDetected) {
            return;
        }

        final float[] arrayPoints = new float[FACE_POINTS*2];
        for (int i = 0; i < FACE_POINTS; i++) {
            // Maps detector pixels to -1..1: x = W/4 gives -0.5.
            arrayPoints[i*2] = 2*mFaceUFaceInfos[0].mFacePoints[i].x/(float) mFaceUFaceInfos[0].mFaceDetWidth-1;
            // Without the flip, image y=0 maps to +1 at the top; with the flip, the y axis is not
            // inverted.
            if (isVerticalFlip()) {
                arrayPoints[i*2+1] = 2*mFaceUFaceInfos[0].mFacePoints[i].y/(float) mFaceUFaceInfos[0].mFaceDetHeight-1;
            } else {
                arrayPoints[i*2+1] = 1-2*mFaceUFaceInfos[0].mFacePoints[i].y/(float) mFaceUFaceInfos[0].mFaceDetHeight;
            }
        }
        // Rewound so that the attribute pointer starts at the first point.
        mPoints.put(arrayPoints).position(0);

        BaseGLUtils.useProgram(mProgram);

        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPoints);
        mColors.position(0);
        BaseGLUtils.vertexAttribPointer(mColorLocation, 4, mColors);

        // All 95 points are drawn in a single call.
        BaseGLUtils.drawArrays(GLES20.GL_POINTS, 0, FACE_POINTS);

        // The counter steps once per drawn frame, from 1 up to FACE_POINTS and back to 1.
        if (++mDrawPoints > FACE_POINTS) {
            mDrawPoints = 1;
        }
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
    }
}
