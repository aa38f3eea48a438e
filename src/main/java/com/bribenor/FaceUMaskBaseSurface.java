/*
 * Places one configured image on a detected face, blurs it, and renders the result as a full-size
 * texture; an inner render then composites three source surfaces. init checks the config path,
 * loads the config through the face info manager, decodes the first listed image into a bitmap,
 * and sizes two pre-framebuffers at one eighth of the surface. Each frame, onDrawSurface asks the
 * listener for face data and uploads the bitmap once. If face 0 is detected, it draws the bitmap
 * with a face-derived vertex matrix into pre-framebuffer 0, runs the later pre-filters by
 * alternating between the two pre-framebuffers, and draws the last texture at full size into the
 * inherited framebuffer. GL objects are made in initGLResource, at init time when a context exists
 * or later through onInitGLResource, and freed by releaseGLResource; release runs only on the work
 * thread.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.welsatix.glesutils.Sprite2d;
import com.welsatix.image.MTFaceUInfoManager;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTFileUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.BaseFilterGroup;
import com.bribenor.BaseFilter.GPUImageGaussianBlurFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * The finished mask always ends in the inherited mFramebufferCore, which onDrawSurface binds for
 * its last full-size pass.
 */
public class FaceUMaskBaseSurface extends FramebufferBaseSurface {
    private static final String TAG = "BaseRender.FaceUMaskBaseSurface";

    /**
     * Only one face slot exists, and both onDrawSurface and getVertexMatrix read index 0 alone.
     */
    private static final int MAX_FACE_NUMBER = 1;
    /**
     * Divisor for the pre-framebuffer size, using integer division: a 1280x720 surface gives
     * 160x90, and 1000 wide gives 125.
     */
    private static final int PRE_FRAMEBUFFER_SCALE = 8;

    /**
     * Indices into the face point array that serve as the left and right reference points;
     * updateQHFacePoints first averages them with points 45 and 51.
     */
    private static final int QH_HELMET_LEFT_INDEX = 39;
    private static final int QH_HELMET_RIGHT_INDEX = 57;

    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;
    /**
     * Filled by the listener each frame; the constructor preallocates every entry and its PointF
     * objects so the listener writes into existing objects.
     */
    private final FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];

    private final FaceUFaceParameter mFaceUFaceParameter = new FaceUFaceParameter();
    /**
     * onDrawSurface uses pre-filter 0 to place the bitmap, feeds its output through every later
     * pre-filter, and finishes with the main filter.
     */
    private final BaseFilterGroup mBaseFilterGroup = new BaseFilterGroup();

    /**
     * Recomputed each frame by getVertexMatrix and then flipped in place when the target needs a
     * vertical flip.
     */
    private final float[] mVertexMatrix = new float[16];
    /**
     * Set up in the constructor to map texture t to 1 - t while leaving s unchanged, so the bitmap
     * is sampled upside down relative to GL's bottom-up rows.
     */
    private final float[] mTextureMatrix = new float[16];

    private Bitmap mBitmap;
    private int[] mBitmapTextures;
    /**
     * False means the bitmap still has to be uploaded on the next draw; releaseGLResource resets
     * it so recreated textures are filled again.
     */
    private boolean mHasBitmapTexture;

    /**
     * Two buffers so each blur pass reads one texture while writing the other.
     */
    private final FramebufferCore[] mPreFramebuffers = new FramebufferCore[2];
    /**
     * Kept after init because getVertexMatrix reads texture placement parameters from it on every
     * frame.
     */
    private MTFaceUInfoManager mFaceUInfoManager;

    public FaceUMaskBaseSurface() {
        for (int i = 0; i < mFaceUFaceInfos.length; i++) {
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
            // Each point slot gets its own PointF so the listener can set x and y without
            // allocating.
            for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                faceUFaceInfo.mFacePoints[j] = new PointF();
            }
            mFaceUFaceInfos[i] = faceUFaceInfo;
        }

        mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
        // Second pre-filter, so the placed bitmap is blurred before it reaches the main filter.
        mBaseFilterGroup.addBaseFilter(new GPUImageGaussianBlurFilter(10.f, 3, null));

        // GL reads vertex data straight from client memory, so the buffers are direct and in
        // native order, at 4 bytes per float; position(0) rewinds after put so drawing starts at
        // the first vertex.
        mPosition0 = ByteBuffer.allocateDirect(FACE_RECTANGLE_POSITION_COORDINATES.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mPosition0.put(FACE_RECTANGLE_POSITION_COORDINATES);
        mPosition0.position(0);

        mPosition = ByteBuffer.allocateDirect(POSITION_COORDINATES.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mPosition.put(POSITION_COORDINATES);
        mPosition.position(0);

        mTextureCoordinate = ByteBuffer.allocateDirect(FACE_RECTANGLE_TEXTURE_COORDINATES.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoordinate.put(FACE_RECTANGLE_TEXTURE_COORDINATES);
        mTextureCoordinate.position(0);

        // Indices 5 and 13 of the column-major matrix are the y scale and y offset: t = 0 becomes
        // 1 and t = 1 becomes 0.
        Matrix.setIdentityM(mTextureMatrix, 0);
        mTextureMatrix[5] = -1.f;
        mTextureMatrix[13] = 1.f;

        // Only the objects are created here; init sizes them and initGLResource creates their GL
        // objects.
        mPreFramebuffers[0] = new FramebufferCore();
        mPreFramebuffers[1] = new FramebufferCore();
    }

    /**
     * Unit square centred on the origin; the face vertex matrix scales and moves it to the mask's
     * size and place. Its corners follow the same order as the texture coordinates, so each corner
     * gets its matching texel.
     */
    private static final float[] FACE_RECTANGLE_POSITION_COORDINATES = new float[]{
            0.5f, -0.5f,
            -0.5f, -0.5f,
            0.5f, 0.5f,
            -0.5f, 0.5f,
    };

    private final FloatBuffer mPosition0;

    /**
     * Full-screen quad in clip space, used by the blur and final passes here and by both programs
     * of the inner render.
     */
    private static final float[] POSITION_COORDINATES = new float[]{
            1.f, -1.f,
            -1.f, -1.f,
            1.f, 1.f,
            -1.f, 1.f,
    };

    /**
     * One set of texture coordinates shared by every quad in this file.
     */
    private static final float[] FACE_RECTANGLE_TEXTURE_COORDINATES = new float[]{
            1.f, 0.f,
            0.f, 0.f,
            1.f, 1.f,
            0.f, 1.f,
    };

    private final FloatBuffer mPosition;

    private final FloatBuffer mTextureCoordinate;

    /**
     * Returns 0 on success. It returns -1 for a null argument or a failed base init, and -101 for
     * a missing path or a manager result of -23. Any other config or image failure gives -102.
     * Failures after the base init succeeds go through release, while the first two checks return
     * before anything is set up.
     */
    public int init(String configPath, FaceUBaseSurface.FaceUBaseSurfaceListener listener, int surfaceWidth, int surfaceHeight) {
        if (configPath == null || listener == null) {
            LogDebug.e(TAG, "init() error! faceUUrl = " + configPath + ", listener = " + listener);
            return -1;
        }

        if (!MTFileUtils.isPathExists(configPath)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return -101;
        }

        if (super.init(null, surfaceWidth, surfaceHeight) < 0) {
            return -1;
        }
        mListener = listener;

        MTFaceUInfoManager faceUInfoManager = new MTFaceUInfoManager();
        mFaceUInfoManager = faceUInfoManager;
        // A result of 0 means the config loaded and its image list can be queried.
        int ret = faceUInfoManager.initWithLocalConfig(configPath);

        String imagePath;
        if (ret == 0) {
            // The (1, 0) pair is the same one used by every texture-parameter query in
            // getVertexMatrix.
            List<String> imgList = faceUInfoManager.getPropertyImageUrlList(1, 0);

            if (imgList != null) {
                imagePath = imgList.get(0);
                if (imagePath != null) {
                    mBitmap = BitmapFactory.decodeFile(imagePath);
                    if (mBitmap != null) {
                        // The upload is deferred to onDrawSurface, which runs with a current GL
                        // context.
                        mHasBitmapTexture = false;

                        for (FramebufferCore framebuffer : mPreFramebuffers) {
                            framebuffer.init(surfaceWidth / PRE_FRAMEBUFFER_SCALE, surfaceHeight / PRE_FRAMEBUFFER_SCALE);
                        }
                        // Without a context now, onInitGLResource creates these resources once one
                        // exists.
                        if (EglCoreProxy.haveEGLContext()) {
                            initGLResource();
                        }
                        return 0;
                    } else {
                        LogDebug.e(TAG, "drawSurfaceTextures() error! (BitmapFactory.decodeFile(" + imagePath + ") == null)");
                    }
                }
            }

            // Reached when the list or the path is null or the image fails to decode.
            ret = -102;
        } else {
            LogDebug.e(TAG, "init() error! mFaceUInfoManager.initWithLocalConfig() = " + ret);
            // Only -23 maps to -101, the same code as a missing path; every other nonzero result
            // becomes -102.
            if (ret != -23) {
                ret = -102;
            } else {
                ret = -101;
            }
        }

        // Undoes the base init and frees the manager and bitmap. release does nothing unless
        // called on the work thread.
        release();
        return ret;
    }

    /**
     * The texture is generated only while mBitmapTextures is null, so a second call keeps the
     * existing one.
     */
    private void initGLResource() {
        if (mBitmapTextures == null) {
            mBitmapTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
        }

        mBaseFilterGroup.init(null);

        for (FramebufferCore framebuffer : mPreFramebuffers) {
            framebuffer.initGLResource();
        }
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new FaceUMaskBaseRender();
    }

    /**
     * Resetting mDetected before the listener runs means a frame the listener does not mark as
     * detected draws nothing beyond the transparent clear.
     */
    @Override
    protected int onDrawSurface(long presentationTimeUs) {
        for (FaceUBaseSurface.FaceUFaceInfo faceInfo : mFaceUFaceInfos) {
            faceInfo.mDetected = false;
        }
        if (mListener != null) {
            mListener.onGetFaceInfo(mFaceUFaceInfos, presentationTimeUs);
        }

        // Depends on initGLResource having run, since mBitmapTextures is null until then.
        if (!mHasBitmapTexture) {
            BaseGLUtils.texImage2D(mBitmapTextures[0], mBitmap);
            mHasBitmapTexture = true;
        }

        final TargetBaseSurfaceInterface targetBaseSurfaceInterface = getTargetBaseSurfaceInterface();
        targetBaseSurfaceInterface.beforeDrawSurface();

        // A transparent clear, so frames without a face produce an empty output.
        BaseGLUtils.clear(0.f, 0.f, 0.f, 0.f);

        if (mFaceUFaceInfos[0].mDetected) {
            final BaseFilter baseFilter0 = mBaseFilterGroup.getPreBaseFilter(0);
            final FramebufferCore framebuffer0 = mPreFramebuffers[0];
            final int framebufferWidth0 = framebuffer0.getFramebufferWidth();
            final int framebufferHeight0 = framebuffer0.getFramebufferHeight();

            // The first passes render at the reduced pre-framebuffer size.
            BaseGLUtils.viewport(0, 0, framebufferWidth0, framebufferHeight0);

            baseFilter0.setUniformMatrix4f(baseFilter0.getTextureMatrixLocation(), mTextureMatrix);
            // The matrix is built for the framebuffer's own pixel size, so the placement stays
            // proportional at one eighth scale.
            mFaceUFaceParameter.getVertexMatrix(framebufferWidth0, framebufferHeight0, mVertexMatrix);
            // Indices 1, 5, 9 and 13 form the row that produces clip-space y, so negating them
            // mirrors the output vertically.
            if (targetBaseSurfaceInterface.isVerticalFlip()) {
                mVertexMatrix[1] = -mVertexMatrix[1];
                mVertexMatrix[5] = -mVertexMatrix[5];
                mVertexMatrix[9] = -mVertexMatrix[9];
                mVertexMatrix[13] = -mVertexMatrix[13];
            }
            baseFilter0.setUniformMatrix4f(baseFilter0.getVertexMatrixLocation(), mVertexMatrix);

            // Clearing before the draw stops the previous frame's mask from staying under the new
            // one.
            BaseGLUtils.bindFramebuffer(framebuffer0.getFramebufferID());
            BaseGLUtils.clear(0.f, 0.f, 0.f, 0.f);

            // Draws the bitmap with the half-size quad and the face matrix set above.
            baseFilter0.onDraw(mBitmapTextures[0], mPosition0, mTextureCoordinate);

            int textureID = framebuffer0.getTextureID();
            // For i = 1 the target is mPreFramebuffers[1] while the source is framebuffer 0's
            // texture; i = 2 would write back to mPreFramebuffers[0], so a pass never samples the
            // buffer it writes.
            for (int i = 1; i < mBaseFilterGroup.getPreBaseFiltersSize(); i++) {
                final BaseFilter baseFilter = mBaseFilterGroup.getPreBaseFilter(i);
                final FramebufferCore framebuffer = mPreFramebuffers[i % 2];

                BaseGLUtils.bindFramebuffer(framebuffer.getFramebufferID());
                baseFilter.onDraw(textureID, mPosition, mTextureCoordinate);

                textureID = framebuffer.getTextureID();
            }

            // The full viewport is restored before the final pass, which scales the one-eighth
            // texture up to the surface size.
            BaseGLUtils.viewport(0, 0, getSurfaceWidth(), getSurfaceHeight());

            BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
            mBaseFilterGroup.getMainBaseFilter().onDraw(textureID, mPosition, mTextureCoordinate);
        }

        // Called whether or not a face was drawn, pairing with beforeDrawSurface above.
        targetBaseSurfaceInterface.afterDrawSurface(0);

        return 0;
    }

    @Override
    protected void onInitGLResource() {
        // The base GL state is set up before this surface's own objects.
        super.onInitGLResource();
        initGLResource();
    }

    /**
     * Frees GL objects only; the bitmap stays in memory so a later initGLResource and draw can
     * upload it again.
     */
    private void releaseGLResource() {
        for (FramebufferCore framebuffer : mPreFramebuffers) {
            framebuffer.releaseGLResource();
        }

        if (mBitmapTextures != null) {
            BaseGLUtils.deleteTextures(mBitmapTextures);
            mBitmapTextures = null;
            mHasBitmapTexture = false;
        }

        // The check skips the release when init stopped before the filter group was set up.
        if (mBaseFilterGroup.isInitialized()) {
            mBaseFilterGroup.release();
        }
    }

    @Override
    protected void onReleaseGLResource() {
        // Own objects are freed before the base, the reverse of the order in onInitGLResource.
        releaseGLResource();
        super.onReleaseGLResource();
    }

    /**
     * Full teardown in this order: GL objects, pre-framebuffer objects, bitmap, config manager,
     * listener, and finally the base surface.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        releaseGLResource();

        for (FramebufferCore framebuffer : mPreFramebuffers) {
            framebuffer.release();
        }

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mFaceUInfoManager != null) {
            mFaceUInfoManager.release();
            mFaceUInfoManager = null;
        }

        mListener = null;
        super.release();
    }

    /**
     * The base size change must succeed first; after it, the filters get the full size and the
     * pre-framebuffers get one eighth of it.
     */
    @Override
    public int setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        int ret = super.setSurfaceSize(surfaceWidth, surfaceHeight);
        if (ret != 0) {
            return ret;
        }

        mBaseFilterGroup.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        for (FramebufferCore framebuffer : mPreFramebuffers) {
            framebuffer.setFramebufferSize(surfaceWidth / PRE_FRAMEBUFFER_SCALE, surfaceHeight / PRE_FRAMEBUFFER_SCALE);
        }

        return 0;
    }

    /**
     * Inner class that reads the outer face slot and config manager to build the mask's vertex
     * matrix, keeping a sprite and a projection matrix as reusable scratch.
     */
    private class FaceUFaceParameter {
        private final Sprite2d mRect = new Sprite2d(null);
        private final float[] mProjectionMatrix = new float[16];

        /**
         * Works on a copy so updateQHFacePoints does not change the listener's points; it returns
         * null for a null or empty array.
         */
        private PointF[] dupFacePoints(PointF[] facePoints) {
            if (facePoints != null && facePoints.length > 0) {
                PointF[] points = new PointF[facePoints.length];

                for (int j = 0; j < facePoints.length; j++) {
                    points[j] = new PointF();
                    points[j].x = facePoints[j].x;
                    points[j].y = facePoints[j].y;
                }

                return points;
            }
            return null;
        }

        /**
         * Returns, in degrees, the tilt of the line from the left point to the right point. Equal
         * y values return 0, even when the points are in reverse order. Example: left (0, 10) and
         * right (10, 0) take the first branch, and atan(10 / 10) gives 45. Reversed x with left
         * above moves into the 90 to 180 range, and the other two branches give the negative
         * ranges.
         */
        private double getFaceAngle(final PointF leftPoint, final PointF rightPoint) {
            double fAngle = 0;

            float fCha1, fCha2;
            float fLeftX = leftPoint.x;
            float fLeftY = leftPoint.y;

            float fRightX = rightPoint.x;
            float fRightY = rightPoint.y;


            if (fLeftY > fRightY) {
                if (fLeftX < fRightX) {
                    fCha1 = fLeftY - fRightY;
                    fCha2 = fRightX - fLeftX;

                    fAngle = Math.atan(fCha1 / fCha2);
                    fAngle = ((fAngle * 180) / Math.PI);
                } else {
                    fCha1 = fLeftX - fRightX;
                    fCha2 = fLeftY - fRightY;

                    fAngle = Math.atan(fCha1 / fCha2);
                    fAngle = 90 + ((fAngle * 180) / Math.PI);
                }

            } else if (fLeftY < fRightY) {
                if (fLeftX < fRightX) {
                    fCha1 = fRightY - fLeftY;
                    fCha2 = fRightX - fLeftX;

                    fAngle = Math.atan(fCha1 / fCha2);
                    fAngle = -((fAngle * 180) / Math.PI);
                } else {
                    fCha1 = fLeftX - fRightX;
                    fCha2 = fRightY - fLeftY;

                    fAngle = Math.atan(fCha1 / fCha2);
                    fAngle =  -90 - ((fAngle * 180) / Math.PI);
                }
            }

            return fAngle;
        }

        /**
         * Scales half the texture size plus the anchor offset by fScale * fPreviewRatioH,
         * subtracts the result from the midpoint to get a corner point, and hands both points and
         * the angle to the rotation helper. Example: mid (100, 100), size 40x20, no offset, scale
         * 1 and ratio 2 give (60, 80).
         */
        private PointF onTransformPonits(float fMidX, float fMidY, float fWidthTmp, float fHeightTmp,
                                        float fAnchorOffsetX, float fAnchorOffsetY, float fAngle, float fScale, float fPreviewRatioH) {
            PointF nSrcPoint = new PointF(fMidX, fMidY);
            PointF nLeftTopOfRect = new PointF((fMidX - (fWidthTmp/2 + fAnchorOffsetX)*(fScale*fPreviewRatioH)), (fMidY - (fHeightTmp/2 + fAnchorOffsetY)*(fScale*fPreviewRatioH)));
            return MTMathUtils.getRotatePoint(nSrcPoint, nLeftTopOfRect, fAngle);
        }

        /**
         * Changes the array in place; indices up to 71 must exist.
         */
        private void updateQHFacePoints(final PointF[] facePoints) {
            facePoints[QH_HELMET_LEFT_INDEX].x = (facePoints[QH_HELMET_LEFT_INDEX].x + facePoints[45].x) / 2;
            facePoints[QH_HELMET_LEFT_INDEX].y = (facePoints[QH_HELMET_LEFT_INDEX].y + facePoints[45].y) / 2;

            facePoints[QH_HELMET_RIGHT_INDEX].x = (facePoints[51].x + facePoints[QH_HELMET_RIGHT_INDEX].x) / 2;
            facePoints[QH_HELMET_RIGHT_INDEX].y = (facePoints[51].y + facePoints[QH_HELMET_RIGHT_INDEX].y) / 2;

            facePoints[69].x = (facePoints[66].x + facePoints[71].x) / 2;
            facePoints[69].y = (facePoints[66].y + facePoints[71].y) / 2;
        }

        /**
         * Result = ortho projection x sprite model-view, in the pixel space of width x height.
         */
        void getVertexMatrix(final int width, final int height, final float[] vertexMatrix) {
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[0];
            // Converts detection coordinates to the target size: detection 640x480 drawn at 160x90
            // gives 0.25 and 0.1875.
            float fScaleWidth = width/(float)(faceUFaceInfo.mFaceDetWidth);
            float fScaleHeight = height/(float)(faceUFaceInfo.mFaceDetHeight);
            boolean bLandScape = (width > height);

            PointF midPonit = new PointF();
            //2.get ponits
            PointF[] nNewFacePoints = dupFacePoints(faceUFaceInfo.mFacePoints);

            //3.update face points
            updateQHFacePoints(nNewFacePoints);

            int nFaceLeftPointIndex = QH_HELMET_LEFT_INDEX;
            int nFaceRightPointIndex = QH_HELMET_RIGHT_INDEX;
            PointF nLeftTmpPoint, nRightTmpPoint;
            // With the front camera the two reference indices swap, so left and right refer to the
            // mirrored image.
            if (faceUFaceInfo.mFrontCamera) {
                nFaceLeftPointIndex = QH_HELMET_RIGHT_INDEX;
                nFaceRightPointIndex = QH_HELMET_LEFT_INDEX;
            }
            nLeftTmpPoint = nNewFacePoints[nFaceLeftPointIndex];
            nRightTmpPoint = nNewFacePoints[nFaceRightPointIndex];

            //5.get face rotate
            float fRotation = (float) getFaceAngle(nLeftTmpPoint, nRightTmpPoint);
            // Distance between the reference points in detection coordinates, used by scale type
            // 0.
            float fWidth = (float) Math.sqrt((nLeftTmpPoint.x-nRightTmpPoint.x)*(nLeftTmpPoint.x-nRightTmpPoint.x) + (nLeftTmpPoint.y-nRightTmpPoint.y)*(nLeftTmpPoint.y-nRightTmpPoint.y));

            // A nonzero radius type replaces the measured angle with the configured one.
            if (mFaceUInfoManager.getTextureRadiusType(1, 0) != 0) {
                fRotation = mFaceUInfoManager.getTextureRadius(1, 0);
            }
            int nMidType = mFaceUInfoManager.getTextureMidType(1, 0);
            float finalFaceScale;
            // Type 0 ties the scale to the face: a distance of 120 with a ratio of 60 gives 2.
            // Other types use the ratio as a fixed scale.
            if (mFaceUInfoManager.getTextureScaleType(1, 0) == 0) {
                finalFaceScale = fWidth / mFaceUInfoManager.getTextureScaleRatio(1, 0);
            } else {
                finalFaceScale = mFaceUInfoManager.getTextureScaleRatio(1, 0);
            }
            float fAnchorOffsetX = mFaceUInfoManager.getTextureX(1, 0);
            float fAnchorOffsetY = mFaceUInfoManager.getTextureY(1, 0);

            float fWidthTmp = mFaceUInfoManager.getTextureW(1, 0);
            float fHeightTmp = mFaceUInfoManager.getTextureH(1, 0);

            // Shorter side divided by the texture width: at 160x90 landscape with a texture width
            // of 300 this is 0.3.
            float fPreviewRatioH;
            if (bLandScape) {
                fPreviewRatioH = height / fWidthTmp;
            } else {
                fPreviewRatioH = width / fWidthTmp;
            }

            boolean isAftPonitTrans = false;
            // Picks the mask centre: 0 is the midpoint of the reference points, 1 is point 69, 2
            // is a position from config, 3 is point 78, and any other value is (0.5, 0.5). The y
            // values are taken from height because the ortho projection below puts y = 0 at the
            // bottom.
            switch (nMidType) {
                case 0:
                    midPonit.x = ((nNewFacePoints[nFaceRightPointIndex].x + nNewFacePoints[nFaceLeftPointIndex].x)/2)*fScaleWidth;
                    midPonit.y = height - ((nNewFacePoints[nFaceRightPointIndex].y + nNewFacePoints[nFaceLeftPointIndex].y)/2)*fScaleHeight;
                    isAftPonitTrans = true;
                    break;
                case 1:
                    midPonit.x = nNewFacePoints[69].x*fScaleWidth;
                    midPonit.y = height - nNewFacePoints[69].y*fScaleHeight;
                    isAftPonitTrans = true;
                    break;
                case 2:
                    if (bLandScape) {
                        float fNewMidX = mFaceUInfoManager.getTextureLandNewMidX(1, 0);
                        // Float.MIN_VALUE is the smallest positive float, so any positive
                        // configured x uses the normalized config position, and zero or negative
                        // falls back to the texture-size formula.
                        if (fNewMidX > Float.MIN_VALUE) {
                            midPonit.x = fNewMidX*width;
                            midPonit.y = mFaceUInfoManager.getTextureLandNewMidY(1, 0) * height;
                            isAftPonitTrans = true;
                            // In landscape, the config's own scale and anchor offsets replace the
                            // values read above.
                            finalFaceScale = mFaceUInfoManager.getTextureLandScaleRatio(1, 0);
                            fAnchorOffsetX = mFaceUInfoManager.getTextureLandAnchorOffsetX(1, 0);
                            fAnchorOffsetY = mFaceUInfoManager.getTextureLandAnchorOffsetY(1, 0);
                        } else {
                            // The fallback position is left untransformed because isAftPonitTrans
                            // stays false.
                            midPonit.x = ((fWidthTmp - mFaceUInfoManager.getTextureMidX(1, 0))*finalFaceScale*fPreviewRatioH/2)*width/height;
                            midPonit.y = ((fHeightTmp - mFaceUInfoManager.getTextureMidY(1, 0))*finalFaceScale*fPreviewRatioH/2)*height/width;
                        }
                    } else {
                        float fNewMidX = mFaceUInfoManager.getTextureNewMidX(1, 0);
                        if (fNewMidX > Float.MIN_VALUE) {
                            midPonit.x = fNewMidX*width;
                            midPonit.y = mFaceUInfoManager.getTextureNewMidY(1, 0) * height;
                            isAftPonitTrans = true;
                        } else {
                            midPonit.x = ((fWidthTmp - mFaceUInfoManager.getTextureMidX(1, 0))*finalFaceScale*fPreviewRatioH/2);
                            midPonit.y = ((fHeightTmp - mFaceUInfoManager.getTextureMidY(1, 0))*finalFaceScale*fPreviewRatioH/2);
                        }
                    }
                    // From here on, case 2 sizes the sprite and its transform by the preview ratio
                    // instead of by the detection scale.
                    fScaleWidth = fScaleHeight = fPreviewRatioH;
                    break;
                case 3:
                    final int QH_POINT_78_INDEX = 78;
                    midPonit.x = nNewFacePoints[QH_POINT_78_INDEX].x*fScaleWidth;
                    midPonit.y = height - nNewFacePoints[QH_POINT_78_INDEX].y*fScaleHeight;
                    isAftPonitTrans = true;
                    break;
                default:
                    midPonit.x = 0.5f;
                    midPonit.y = 0.5f;
                    isAftPonitTrans = true;
                    break;
            }
            //7.首先把素材中心点根据锚点偏移和旋转进行对齐
            if (isAftPonitTrans) {
                // fScaleWidth goes in as the preview ratio: the detection width scale for mid
                // types 0, 1 and 3, and fPreviewRatioH for type 2.
                PointF rotatePoint = onTransformPonits(midPonit.x, midPonit.y, fWidthTmp, fHeightTmp, fAnchorOffsetX, fAnchorOffsetY, fRotation, finalFaceScale, fScaleWidth);
                if (null != rotatePoint) {
                    midPonit.x = rotatePoint.x;
                    midPonit.y = rotatePoint.y;
                }
            }

            mRect.setScreenSize(width, height);

            mRect.setAnchorPosition(fAnchorOffsetX, fAnchorOffsetY);
            // Sprite size in pixels = texture size x face scale x per-axis ratio.
            mRect.setScale(fWidthTmp * finalFaceScale * fScaleWidth, fHeightTmp * finalFaceScale * fScaleHeight);
            mRect.setPosition(midPonit.x, midPonit.y);
            mRect.setIsPerspective(false);
            // Only the z rotation is set, using the degrees computed or configured above.
            mRect.setRotation(0, 0, fRotation);

            // Maps pixels 0..width and 0..height onto clip space -1..1; for width 160, x = 80
            // lands at 0.
            Matrix.orthoM(mProjectionMatrix, 0, 0.f, width, 0.f, height, -1.f, 1.f);
            Matrix.multiplyMM(vertexMatrix, 0, mProjectionMatrix, 0, mRect.getModelViewMatrix(), 0);
        }
    }

    /**
     * Render that combines source 0 as a mask, source 1 as a video with colour and alpha side by
     * side, and source 2 as the background. When sources 0 or 1 fail to draw, it shows source 2
     * alone.
     */
    private class FaceUMaskBaseRender extends BaseRender {
        private static final String TAG = "BaseRender.FaceUMaskBaseSurface.FaceUMaskBaseRender";

        /**
         * The foreground matrix is a fixed vertical flip; the background matrix comes from source
         * 2.
         */
        private static final String VERTEX_SHADER = "" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 foregroundTextureMatrix;\n" +
                "uniform mat4 backgroundTextureMatrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 foregroundTextureCoordinate;\n" +
                "varying vec2 backgroundTextureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    foregroundTextureCoordinate = (foregroundTextureMatrix * inputTextureCoordinate).xy;\n" +
                "    backgroundTextureCoordinate = (backgroundTextureMatrix * inputTextureCoordinate).xy;\n" +
                "}";

        /**
         * Colour comes from the right half of source 1 and alpha from the green channel of its
         * left half. The output is video.rgb * alpha * (1 - mask.r) + background. Example: mask.r
         * = 1 shows only the background, while alpha 0.5 with mask.r 0 adds half the video colour
         * on top.
         */
        private static final String FRAGMENT_SHADER_OES = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision highp float;\n" +
                "varying vec2 foregroundTextureCoordinate;\n" +
                "varying vec2 backgroundTextureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform samplerExternalOES inputImageTexture2;\n" +
                "uniform samplerExternalOES inputImageTexture3;\n" +
                "void main () {\n" +
                "    vec4 mask = texture2D(inputImageTexture, foregroundTextureCoordinate);\n" +
                "    vec4 video = vec4(texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0 + 0.5, foregroundTextureCoordinate.y)).rgb, \n" +
                "        texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0, foregroundTextureCoordinate.y)).g);\n" +
                "    vec4 source = texture2D(inputImageTexture3, backgroundTextureCoordinate);\n" +
                "    gl_FragColor = vec4(video.rgb * video.a * (1.0 - mask.r) + source.rgb, 1.0);\n" +
                "}";

        /**
         * Same blend as the OES variant, except that source 2 is sampled as a 2D texture; used
         * when source 2 reports TEXTURE_2D.
         */
        private static final String FRAGMENT_SHADER_2D = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision highp float;\n" +
                "varying vec2 foregroundTextureCoordinate;\n" +
                "varying vec2 backgroundTextureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform samplerExternalOES inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "void main () {\n" +
                "    vec4 mask = texture2D(inputImageTexture, foregroundTextureCoordinate);\n" +
                "    vec4 video = vec4(texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0 + 0.5, foregroundTextureCoordinate.y)).rgb, \n" +
                "        texture2D(inputImageTexture2, vec2(foregroundTextureCoordinate.x / 2.0, foregroundTextureCoordinate.y)).g);\n" +
                "    vec4 source = texture2D(inputImageTexture3, backgroundTextureCoordinate);\n" +
                "    gl_FragColor = vec4(video.rgb * video.a * (1.0 - mask.r) + source.rgb, 1.0);\n" +
                "}";

        /**
         * Pass-through program used when the composite cannot run, drawing source 2 with its own
         * texture matrix.
         */
        private static final String DEFAULT_VERTEX_SHADER = "" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                "}";

        private static final String DEFAULT_FRAGMENT_SHADER_2D = "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";

        private static final String DEFAULT_FRAGMENT_SHADER_OES = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";

        private int mProgram;
        private int mPositionLocation;
        private int mTextureCoordinateLocation;
        private int mVertexMatrixLocation;
        private int mForegroundTextureMatrixLocation;
        private int mBackgroundTextureMatrixLocation;

        private int mDefaultProgram;
        private int mDefaultPositionLocation;
        private int mDefaultTextureCoordinateLocation;
        private int mDefaultVertexMatrixLocation;
        private int mDefaultTextureMatrixLocation;
        private int mDefaultImageTextureLocation;

        /**
         * One scratch matrix for every uniform, so each upload has to happen before the next
         * matrix overwrites it.
         */
        private final float[] mMatrix = new float[16];

        /**
         * Set by drawSourceSurfaces each frame and read by onDrawTargetSurface.
         */
        private boolean mUseDefaultProgram;

        private int mImageTextureLocation;
        private int mImageTexture2Location;
        private int mImageTexture3Location;

        @Override
        protected void preDrawTargetSurface(long presentationTimeUs) {

        }

        @Override
        protected int drawSourceSurfaces(long ptsUs) {
            int ret = 0;

            if (mSourceBaseSurfaces != null) {
                final int playbackSurfaceRet = mSourceBaseSurfaces[0].drawSurface(ptsUs);
                final int audioVisualizerSurfaceRet = mSourceBaseSurfaces[1].drawSurface(ptsUs);
                final int cameraSurfaceRet = mSourceBaseSurfaces[2].drawSurface(ptsUs);

                mUseDefaultProgram = (playbackSurfaceRet != 0) || (audioVisualizerSurfaceRet != 0);

                if (cameraSurfaceRet == 2) {
                    ret = 1;
                } else if (cameraSurfaceRet == -1) {
                    ret = -1;
                }
            }

            mDrawSourceSurfacesRet = ret;

            return ret;
        }

        @Override
        public int init(BaseModel[] models, SourceBaseSurface[] sources, BaseSurface parent, boolean enableProfile) {
            final int ret = super.init(models, sources, parent, enableProfile);
            if (ret < 0) {
                return ret;
            }

            // The viewport follows source 2's size; sourceSurfaceSizeChanged keeps it in step
            // afterwards.
            setViewport(DisplayMode.FULL, 0, 0, sources[2].getSurfaceWidth(), sources[2].getSurfaceHeight());

            return 0;
        }

        @Override
        protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface parent) {
            // The render needs exactly the three non-null sources that the draw code indexes.
            if (sources == null || sources.length < 3 || sources[0] == null || sources[1] == null || sources[2] == null) {
                LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 3 || " +
                        "sources[0] == null || sources[1] == null || sources[2] == null)");
                return -1;
            }

            return 0;
        }

        @Override
        protected boolean isGLResourceInited() {
            // Both programs must exist; either handle being 0 counts as not initialized.
            return (mProgram != 0) && (mDefaultProgram != 0);
        }

        @Override
        protected void onInitGLResource() {
            if (mProgram == 0) {
                // The fragment variant is chosen from source 2's texture type at creation time and
                // stays until onReleaseGLResource zeroes the handle.
                mProgram = BaseGLUtils.createProgram(VERTEX_SHADER,
                        mSourceBaseSurfaces[2].getTextureType() == BaseGLUtils.TextureType.TEXTURE_2D ? FRAGMENT_SHADER_2D : FRAGMENT_SHADER_OES);
                mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "position");
                mTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mProgram, "inputTextureCoordinate");
                mVertexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "vertexMatrix");
                mForegroundTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "foregroundTextureMatrix");
                mBackgroundTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "backgroundTextureMatrix");

                mImageTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture");
                mImageTexture2Location = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture2");
                mImageTexture3Location = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture3");
            }

            if (mDefaultProgram == 0) {
                mDefaultProgram = BaseGLUtils.createProgram(DEFAULT_VERTEX_SHADER,
                        mSourceBaseSurfaces[2].getTextureType() == BaseGLUtils.TextureType.TEXTURE_2D ?
                                DEFAULT_FRAGMENT_SHADER_2D : DEFAULT_FRAGMENT_SHADER_OES);
                mDefaultPositionLocation = BaseGLUtils.getAttribLocation(mDefaultProgram, "position");
                mDefaultTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mDefaultProgram, "inputTextureCoordinate");
                mDefaultVertexMatrixLocation = GLES20.glGetUniformLocation(mDefaultProgram, "vertexMatrix");
                mDefaultTextureMatrixLocation = GLES20.glGetUniformLocation(mDefaultProgram, "textureMatrix");

                mDefaultImageTextureLocation = BaseGLUtils.getUniformLocation(mDefaultProgram, "inputImageTexture");
            }
        }

        @Override
        protected void onDrawTargetSurface(long presentationTimeUs) {
            if (mUseDefaultProgram) {
                BaseGLUtils.useProgram(mDefaultProgram);

                Matrix.setIdentityM(mMatrix, 0);
                if (isVerticalFlip()) {
                    mMatrix[1] = -mMatrix[1];
                    mMatrix[5] = -mMatrix[5];
                    mMatrix[9] = -mMatrix[9];
                    mMatrix[13] = -mMatrix[13];
                }
                BaseGLUtils.uniformMatrix4fv(mDefaultVertexMatrixLocation, mMatrix);

                mSourceBaseSurfaces[2].getTextureMatrix(mMatrix);
                BaseGLUtils.uniformMatrix4fv(mDefaultTextureMatrixLocation, mMatrix);

                BaseGLUtils.vertexAttribPointer(mDefaultPositionLocation, 2, FaceUMaskBaseSurface.this.mPosition);
                BaseGLUtils.vertexAttribPointer(mDefaultTextureCoordinateLocation, 2, FaceUMaskBaseSurface.this.mTextureCoordinate);

                // Source 2 is bound with the target that matches its texture type, matching the
                // sampler chosen when the program was built.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(mSourceBaseSurfaces[2].getTextureType() == BaseGLUtils.TextureType.TEXTURE_2D ?
                        GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mSourceBaseSurfaces[2].getTextureID());
                GLES20.glUniform1i(mDefaultImageTextureLocation, 0);

                BaseGLUtils.drawArrays(false, null, 4);
            } else {
                BaseGLUtils.useProgram(mProgram);

                Matrix.setIdentityM(mMatrix, 0);
                if (isVerticalFlip()) {
                    mMatrix[1] = -mMatrix[1];
                    mMatrix[5] = -mMatrix[5];
                    mMatrix[9] = -mMatrix[9];
                    mMatrix[13] = -mMatrix[13];
                }
                BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, mMatrix);

                Matrix.setIdentityM(mMatrix, 0);
                mMatrix[5] = -1.f;
                mMatrix[13] = 1.f;
                BaseGLUtils.uniformMatrix4fv(mForegroundTextureMatrixLocation, mMatrix);

                mSourceBaseSurfaces[2].getTextureMatrix(mMatrix);
                BaseGLUtils.uniformMatrix4fv(mBackgroundTextureMatrixLocation, mMatrix);

                BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, FaceUMaskBaseSurface.this.mPosition);
                BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, FaceUMaskBaseSurface.this.mTextureCoordinate);

                // Texture units 0, 1 and 2 match the sampler uniforms set to 0, 1 and 2. Source 0
                // is bound as 2D and source 1 as external, matching the sampler types in the
                // shader.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSourceBaseSurfaces[0].getTextureID());
                GLES20.glUniform1i(mImageTextureLocation, 0);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mSourceBaseSurfaces[1].getTextureID());
                GLES20.glUniform1i(mImageTexture2Location, 1);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(mSourceBaseSurfaces[2].getTextureType() == BaseGLUtils.TextureType.TEXTURE_2D ?
                        GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mSourceBaseSurfaces[2].getTextureID());
                GLES20.glUniform1i(mImageTexture3Location, 2);

                BaseGLUtils.drawArrays(false, null, 4);
            }
        }

        @Override
        protected void onReleaseGLResource() {
            if (mProgram != 0) {
                BaseGLUtils.deleteProgram(mProgram);
                mProgram = 0;
            }

            if (mDefaultProgram != 0) {
                BaseGLUtils.deleteProgram(mDefaultProgram);
                mDefaultProgram = 0;
            }
        }

        @Override
        protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
            // Only a size change on source 2 counts: source 0 is resized to match, and the
            // viewport follows.
            if (source == mSourceBaseSurfaces[2]) {
                int sourceSurceWidth = source.getSurfaceWidth();
                int sourceSurfaceHeight = source.getSurfaceHeight();

                mSourceBaseSurfaces[0].setSurfaceSize(sourceSurceWidth, sourceSurfaceHeight);
                setViewport(DisplayMode.FULL, 0, 0, sourceSurceWidth, sourceSurfaceHeight);
            }
        }
    }
}
