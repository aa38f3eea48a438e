/*
 * Warps the face with a fragment shader that the caller supplies, and draws through it only on
 * frames where a face is found. Each frame, drawSourceSurfaces asks the face detector for
 * landmarks at the frame timestamp and stores the result in mDetected. onDrawTargetSurface reads
 * that flag, so drawSourceSurfaces must run first for the same frame. With a face, onDrawEffect
 * reduces the landmarks to twelve normalised points and a height-to-width ratio and uploads them
 * as shader uniforms. Without a face, every source surface is passed through unchanged.
 */
package com.bribenor.Effect.EffectRender;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter2;
import com.bribenor.BaseGLUtils;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.Utils.BaseUtils;

public class LiquifyRender extends BaseEffectRender {
    private static final String TAG = "bribenor.Effect.LiquifyRender";
    /**
     * Passes positions through the MVP matrix and transforms texture coordinates with the source
     * texture matrix, so the supplied fragment shader samples correctly oriented coordinates.
     */
    private static final String COPY_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = uMVPMatrix * aPosition;\n" +
                    "    textureCoordinate = (uSTMatrix * aTextureCoord).xy;\n" +
                    "}";
    private static final int S_SHADER_FACE_POINT_CNT = 12;
    private final BaseFilter2 mLiquifyFilter;
    private final DetectorUtils.RIFaceDetectorInterface mFaceDetector;

    // face position for shader
    private final float [][] mFacePatPoints = new float[S_SHADER_FACE_POINT_CNT][2];
    private final int [] mFaceLocationHandle  = new int[S_SHADER_FACE_POINT_CNT];
    private int mPositionLocation;
    private int mTextureCoordLocation;
    private BaseGLUtils.Texture mImageTexture;
    private int mMVPMatrixLocation;
    private int mSTMatrixLocation;
    private boolean mDetected;
    private int muAspRatioHandle;
    /**
     * Every slot is given a PointF in the constructor before the array is handed to getFace;
     * getNormalFacePoint reads indices up to 81.
     */
    private final PointF [] mPointFace = new PointF[95];

    public LiquifyRender(String liquifyShader,
                         PipelineUtils.DetectorsInterface faceLandmarkInterface,
                         BaseUtils.OnErrorListener listener) {
        super(listener);
        if (faceLandmarkInterface != null) {
            mFaceDetector = faceLandmarkInterface.getRIFaceDetectorInterface();
        } else {
            mFaceDetector = null;
        }
        mLiquifyFilter = new BaseFilter2(COPY_VERTEX_SHADER, liquifyShader) {
            @Override
            public void onInit() {
                mPositionLocation = getLocationOfAttrib("aPosition");
                mTextureCoordLocation = getLocationOfAttrib("aTextureCoord");
                mMVPMatrixLocation = getLocationOfUniform("uMVPMatrix");
                mSTMatrixLocation = getLocationOfUniform("uSTMatrix");
                mImageTexture = getTextureOfUniform("inputImageTexture");
                for (int i = 0; i < mFaceLocationHandle.length; i++) {
                    // Uniforms are looked up as location0 to location11, matching the twelve
                    // entries of mFacePatPoints.
                    mFaceLocationHandle[i] = getLocationOfUniform("location" + i);
                }
                muAspRatioHandle = getLocationOfUniform("uAspRationY");
            }
        };

        for (int i = 0; i < mPointFace.length; i++) {
            mPointFace[i] = new PointF();
        }
    }

    /**
     * Divides each landmark by w and h and averages pairs or quads for midpoint features, then
     * flips y for GL. For example, with a 720x1280 target and face scale 2, w is 360 and h is 640,
     * so a landmark at (180, 160) becomes (0.5, 0.25), and y is then flipped to 0.75. With null
     * input, all twelve points become (0, 0).
     */
    private void getNormalFacePoint(PointF[] pointFaces, float w, float h) {
        if (pointFaces != null) {
            mFacePatPoints[0][0] = pointFaces[4].x / w;
            mFacePatPoints[0][1] = pointFaces[4].y / h;

            mFacePatPoints[1][0] = pointFaces[9].x / w;
            mFacePatPoints[1][1] = pointFaces[9].y / h;

            mFacePatPoints[2][0] = pointFaces[14].x / w;
            mFacePatPoints[2][1] = pointFaces[14].y / h;

            mFacePatPoints[3][0] = (pointFaces[67].x + pointFaces[70].x) / (w * 2.0f);
            mFacePatPoints[3][1] = (pointFaces[67].y + pointFaces[70].y) / (h * 2.0f);

            mFacePatPoints[4][0] = (pointFaces[42].x + pointFaces[48].x) / (w * 2.0f);
            mFacePatPoints[4][1] = (pointFaces[42].y + pointFaces[48].y) / (h * 2.0f);

            mFacePatPoints[5][0] = (pointFaces[54].x + pointFaces[60].x) / (w * 2.0f);
            mFacePatPoints[5][1] = (pointFaces[54].y + pointFaces[60].y) / (h * 2.0f);

            mFacePatPoints[6][0] = pointFaces[75].x / w;
            mFacePatPoints[6][1] = pointFaces[75].y / h;

            mFacePatPoints[7][0] = pointFaces[81].x / w;
            mFacePatPoints[7][1] = pointFaces[81].y / h;

            mFacePatPoints[8][0] = pointFaces[3].x / w;
            mFacePatPoints[8][1] = pointFaces[3].y / h;

            mFacePatPoints[9][0] = pointFaces[15].x / w;
            mFacePatPoints[9][1] = pointFaces[15].y / h;

            mFacePatPoints[10][0] = (pointFaces[21].x + pointFaces[22].x + pointFaces[26].x + pointFaces[27].x) / (w * 4.0f);
            mFacePatPoints[10][1] = (pointFaces[21].y + pointFaces[22].y + pointFaces[26].y + pointFaces[27].y) / (h * 4.0f);

            mFacePatPoints[11][0] = (pointFaces[31].x + pointFaces[32].x + pointFaces[36].x + pointFaces[37].x) / (w * 4.0f);
            mFacePatPoints[11][1] = (pointFaces[31].y + pointFaces[32].y + pointFaces[36].y + pointFaces[37].y) / (h * 4.0f);

            for (int i = 0; i < mFacePatPoints.length; i++) {
                // Detector y grows downward while GL texture y grows upward, so y is mirrored
                // after normalisation.
                mFacePatPoints[i][1] = 1.0f - mFacePatPoints[i][1];
            }
        } else {
            for (int i = 0; i < mFacePatPoints.length; i++) {
                mFacePatPoints[i][0] = 0.0f;
                mFacePatPoints[i][1] = 0.0f;
            }
        }
    }

    @Override
    protected int errorType() {
        return 12;
    }

    @Override
    protected int drawSourceSurfaces(long timestamp) {
        if (mFaceDetector != null) {
            mDetected = mFaceDetector.getFace(timestamp, 0, mPointFace);
            if (mDetected) {
                return super.drawSourceSurfaces(timestamp);
            }
        }
        // With no detector or no face, the method reports success without drawing, and
        // onDrawTargetSurface then passes the sources through.
        mDrawSourceSurfacesRet = 0;
        return 0;
    }

    @Override
    protected void onDrawTargetSurface(long timestamp) {
        if (mDetected) {
            super.onDrawTargetSurface(timestamp);
        } else if (mSourceBaseSurfaces != null) {
            for (SourceBaseSurface source : mSourceBaseSurfaces) {
                source.passthroughSurface(timestamp);
            }
        }
    }

    @Override
    protected int onDrawEffect(BaseUtils.SourceSurface source, BaseUtils.TargetSurface target) {
        if (source == null) {
            LogDebug.e(TAG, "onDrawEffect() error! (source == null)");
            return -1;
        }

        mLiquifyFilter.onDraw(() -> {
            BaseFilter2.vertexAttribPointer(mPositionLocation, 2, BaseGLUtils.getDefaultPosition());
            BaseFilter2.vertexAttribPointer(mTextureCoordLocation, 2, BaseGLUtils.getDefaultTextureCoordinate());
            mLiquifyFilter.setFloatMatrix4(mMVPMatrixLocation, BaseGLUtils.getIdentityMatrix());
            mLiquifyFilter.setFloatMatrix4(mSTMatrixLocation, source.textureMatrix);
            BaseFilter2.bindTexture(mImageTexture, source.texture);

            // The target size is divided by the detector's face scale so that it matches the
            // coordinate space the landmarks were reported in.
            float width = ((float) target.width) / mFaceDetector.getRIFaceScale();
            float height = ((float) target.height) / mFaceDetector.getRIFaceScale();

            getNormalFacePoint(mPointFace, width, height);
            for (int i = 0; i < mFaceLocationHandle.length; i++) {
                mLiquifyFilter.setFloatVec2(mFaceLocationHandle[i], mFacePatPoints[i]);
            }

            // For example, a 720x1280 target gives 1280 / 720, about 1.78, whatever the face
            // scale, because the scale cancels out.
            mLiquifyFilter.setFloat(muAspRatioHandle, height / width);

            return 0;
        });
        return 0;
    }

    @Override
    protected int onInitEffect() {
        if (mLiquifyFilter.init() < 0) {
            return -1;
        }
        // Starts false so frames pass through until the first successful detection.
        mDetected = false;
        return 0;
    }

    @Override
    protected void onReleaseEffect() {
        mLiquifyFilter.release();
    }
}
