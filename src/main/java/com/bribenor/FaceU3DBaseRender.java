/*
 * Draws a coloured 3D model over the first detected face, placed with a perspective camera. Each
 * frame, the listener fills the face-info array. If a face is present, its landmarks and angles
 * become a scale, a rotation and a translation, which are combined with a fixed view and the
 * projection built in setViewport. The model's interleaved vertex and index buffers are then drawn
 * with depth testing on. The GL program is created in onInitGLResource and deleted in
 * onReleaseGLResource.
 */
package com.bribenor;

import android.graphics.PointF;
import android.opengl.Matrix;

public class FaceU3DBaseRender extends BaseRender {
    /**
     * Public shader sources for external OES textures, 2D textures and a matrix-transformed vertex
     * stage; this class compiles none of them.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER_OES = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public static final String NO_FILTER_FRAGMENT_SHADER_2D = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public static final String MATRIX_VERTEX_SHADER = "" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * Transforms each vertex by the combined model-view-projection matrix and passes its colour
     * through unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 u_VertexMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec4 a_Color;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_Position = u_VertexMatrix * a_Position;\n" +
            "    v_Color = a_Color;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_FragColor = v_Color;\n" +
            "}";

    /**
     * Only one face slot is allocated, and only slot 0 is drawn.
     */
    private static final int MAX_FACE_NUMBER = 1;

    /**
     * Vertical field of view in degrees. The camera sits at z=LOOK_AT_EYE_Z looking at the origin,
     * so the model is placed on the z=0 plane.
     */
    private static final float PERSPECTIVE_FOV_Y = 60;
    private static final float LOOK_AT_EYE_Z     = 50;

    private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos;
    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

    private int mProgram;
    private int mVertexMatrixLocation;
    private int mPositionLocation;
    private int mColorLocation;

    private float[] mViewMatrix;
    private float[] mProjectionMatrix;

    /**
     * Each slot's landmark array is filled with PointF objects up front; the same array is handed
     * to the listener every frame.
     */
    public FaceU3DBaseRender(FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        mViewMatrix = new float[16];
        mProjectionMatrix = new float[16];

        mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];

        for (int i = 0; i < mFaceUFaceInfos.length; i++) {
            final FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();

            for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                faceUFaceInfo.mFacePoints[j] = new PointF();
            }

            mFaceUFaceInfos[i] = faceUFaceInfo;
        }

        mListener = listener;
    }

    @Override
    protected boolean isGLResourceInited() {
        // Initialised exactly when a program exists.
        return mProgram != 0;
    }

    @Override
    protected void onInitGLResource() {
        // Guarded so that repeated init calls keep the existing program and locations.
        if (mProgram == 0) {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mVertexMatrixLocation = BaseGLUtils.getUniformLocation(mProgram, "u_VertexMatrix");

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
    public int setViewport(DisplayMode mode, int x, int y, int width, int height) {
        if (super.setViewport(mode, x, y, width, height) < 0) {
            return -1;
        }

        // The aspect ratio comes from the new viewport (1280x720 gives about 1.78), with near 1
        // and far 100; the eye at 50 keeps the z=0 plane inside that range.
        Matrix.perspectiveM(mProjectionMatrix, 0, PERSPECTIVE_FOV_Y, ((float)width)/height, 1f, 100);

        return 0;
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

        // PERSPECTIVE_FOV_Y的一半（弧度）
        final double halfFovY = 0.5235987755982988;

        // Height of the visible z=0 plane as seen from the eye: tan(30 deg)*50*2 is about 57.74
        // units.
        final double surfaceHeight = Math.tan(halfFovY)*LOOK_AT_EYE_Z*2;
        // The width at the same depth follows the viewport aspect; at 1280x720 it is about 102.6
        // units.
        final double surfaceWidth = mViewportWidth*surfaceHeight/mViewportHeight;

        final double faceRealWidth  = surfaceWidth;

        // Midpoint of landmarks 63 and 74, mapped from detector pixels to -1..1; a midpoint at
        // half the detector width gives 0.
        final double cos = (double)(mFaceUFaceInfos[0].mFacePoints[63].x + mFaceUFaceInfos[0].mFacePoints[74].x)
                /mFaceUFaceInfos[0].mFaceDetWidth-1;

        // The same mapping for y, inverted so that a smaller image y gives a larger value.
        final double sin = 1-(double)(mFaceUFaceInfos[0].mFacePoints[63].y + mFaceUFaceInfos[0].mFacePoints[74].y)
                /mFaceUFaceInfos[0].mFaceDetHeight;

        // Offsets from the centre in world units; with cos 0.5 and a width of 102.6, radioX is
        // about 25.7.
        final double radioX = surfaceWidth*cos/2;
        final double radioY = surfaceHeight*sin/2;

        final double dx = mFaceUFaceInfos[0].mFacePoints[0].x - mFaceUFaceInfos[0].mFacePoints[18].x;
        final double dy = mFaceUFaceInfos[0].mFacePoints[0].y - mFaceUFaceInfos[0].mFacePoints[18].y;
        // Distance between landmarks 0 and 18 in detector pixels, multiplied by the world width;
        // dividing by the detector width below turns it into world units.
        double faceWidth = (float)Math.sqrt(dx*dx + dy*dy);
        faceWidth = faceWidth*faceRealWidth;

        // Multiplied by EYE_Z over the distance from the eye to the face position, so a centred
        // face keeps its size and an off-centre one is reduced. The model's y is then flattened to
        // a quarter of this.
        final float faceScaleX = (float) (faceWidth/mFaceUFaceInfos[0].mFaceDetWidth*LOOK_AT_EYE_Z/Math.sqrt(radioX*radioX + radioY*radioY + LOOK_AT_EYE_Z*LOOK_AT_EYE_Z));
        final float faceScaleY = faceScaleX /4;

        final float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        // The final matrix is projection*view*translate*rotate*scale, so vertices are scaled first
        // and moved last.
        Matrix.scaleM(modelMatrix, 0, faceScaleX, faceScaleY, faceScaleX);
        // 每次相乘前复制modelMatrix，在上一次结果上累积
        final float[] src = new float[16];

        {
            // Rotations are applied about X, then Y, then Z. The detector's radian angles are
            // converted to degrees, and the X angle is negated.
            final float[] rotateMatrix = new float[16];
            Matrix.setIdentityM(rotateMatrix, 0);

            // 绕X轴旋转
            Matrix.rotateM(rotateMatrix, 0, BaseGLUtils.normalizeAngle((float) Math.toDegrees(-mFaceUFaceInfos[0].mAngleX)), 1, 0, 0);
            // 绕Y轴旋转
            Matrix.rotateM(rotateMatrix, 0, BaseGLUtils.normalizeAngle((float) Math.toDegrees(mFaceUFaceInfos[0].mAngleY)), 0, 1, 0);
            // 绕Z轴旋转
            Matrix.rotateM(rotateMatrix, 0, BaseGLUtils.normalizeAngle((float) Math.toDegrees(mFaceUFaceInfos[0].mAngleZ)), 0, 0, 1);

            System.arraycopy(modelMatrix, 0, src, 0, 16);
            // multiplyMM gives undefined results when the result array overlaps an input, hence
            // the copy into src.
            Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, src, 0);
        }
        {
            final float[] moveMatrix = new float[16];
            Matrix.setIdentityM(moveMatrix, 0);
            // Only x and y move; z stays on the plane the visible width and height were computed
            // for.
            Matrix.translateM(moveMatrix, 0, (float)radioX, (float)radioY, 0);
            System.arraycopy(modelMatrix, 0, src, 0, 16);
            Matrix.multiplyMM(modelMatrix, 0, moveMatrix, 0, src, 0);
        }

        // Eye at (0,0,50), looking at the origin with y up.
        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, LOOK_AT_EYE_Z, 0, 0, 0, 0, 1, 0);
        System.arraycopy(modelMatrix, 0, src, 0, 16);
        Matrix.multiplyMM(modelMatrix, 0, mViewMatrix, 0, src, 0);

        System.arraycopy(modelMatrix, 0, src, 0, 16);
        Matrix.multiplyMM(modelMatrix, 0, mProjectionMatrix, 0, src, 0);

        // Depth testing is enabled only for this draw and disabled again at the end.
        BaseGLUtils.enable(BaseGLUtils.ModeCap.MODE_DEPTH_TEST);

        BaseGLUtils.useProgram(mProgram);

        BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, modelMatrix);

        // Vertices are interleaved as 3 position floats and 4 colour floats: a 28-byte stride with
        // colour at byte offset 12. buffers[1] holds the indices.
        final int[] buffers = mBaseModels[0].getBuffers();
        BaseGLUtils.vertexAttribPointer(buffers[0], mPositionLocation,
                3, 7*4, 0);

        BaseGLUtils.vertexAttribPointer(0, mColorLocation,
                4, 7*4, 3*4);

        BaseGLUtils.drawElementsTriangles(buffers[1], mTransparent,
                BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA, mBaseModels[0].getVertexCount());

        BaseGLUtils.disable(BaseGLUtils.ModeCap.MODE_DEPTH_TEST);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
    }
}
