package com.bribenor;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.BaseFilterGroup;
import com.ralrito.utils.LogDebug;

import java.nio.FloatBuffer;

/**
 * Draws its first source's texture as one quad in the viewport, through the filters of
 * mBaseFilterGroup: the pre filters run one after the other into framebuffers of the source's
 * size, the main filter draws the result onto the target. Without a filter of its own it gets a
 * plain copy filter for the source's texture type. The quad follows the render's angle, mirror,
 * flips and display mode; a transparent render blends over what the target already holds.
 */
public class SquareTexturesBaseRender extends BaseRender implements BaseFilter.BaseFilterListener {
    private static final String TAG = "BaseRender.SquareTexturesBaseRender";

    protected final BaseFilterGroup mBaseFilterGroup = new BaseFilterGroup();
    protected final FloatBuffer mPosition = BaseGLUtils.getDefaultPosition();
    protected final FloatBuffer mTextureCoordinate = BaseGLUtils.getDefaultTextureCoordinate();
    protected final float[] mVertexMatrix = new float[16];
    protected final float[] mTextureMatrix = new float[16];
    /** Texture of the first source for the frame being drawn (set by preDrawTargetSurface). */
    protected int mCurrentTextureId;
    /** Locations of the main filter's matrices (valid while the GL resources exist). */
    protected int mVertexMatrixLocation = -1;
    protected int mTextureMatrixLocation = -1;
    /** How the render blends when transparent: the first source's blend factor. */
    protected BaseGLUtils.BlendSrcType mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;

    private FramebufferCore[] mPreFramebuffers = new FramebufferCore[0];
    private final int[] mSavedViewport = new int[4];

    public SquareTexturesBaseRender() {
    }

    public SquareTexturesBaseRender(BaseFilter baseFilter) {
        mBaseFilterGroup.addBaseFilter(baseFilter);
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetSurface) {
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }
        if (mBaseFilterGroup.getMainBaseFilter() == null) {
            mBaseFilterGroup.addBaseFilter(new BaseFilter(sources[0].getTextureType()));
        }
        if (sources[0].getBlendSrcType() != null) {
            mBlendSrcType = sources[0].getBlendSrcType();
        }
        return 0;
    }

    @Override
    protected boolean isGLResourceInited() {
        return mBaseFilterGroup.isInitialized();
    }

    @Override
    protected void onInitGLResource() {
        if (mBaseFilterGroup.isInitialized()) {
            return;
        }
        if (mBaseFilterGroup.init(this) < 0) {
            LogDebug.e(TAG, "onInitGLResource() error! (mBaseFilterGroup.init() < 0)");
            return;
        }
        mVertexMatrixLocation = mBaseFilterGroup.getMainBaseFilter().getVertexMatrixLocation();
        mTextureMatrixLocation = mBaseFilterGroup.getMainBaseFilter().getTextureMatrixLocation();
        if (mTargetBaseSurface != null) {
            mBaseFilterGroup.onOutputSizeChanged(mTargetBaseSurface.getSurfaceWidth(), mTargetBaseSurface.getSurfaceHeight());
        }
        int sourceWidth = 0;
        int sourceHeight = 0;
        if (mSourceBaseSurfaces != null && mSourceBaseSurfaces.length > 0) {
            sourceWidth = mSourceBaseSurfaces[0].getSurfaceWidth();
            sourceHeight = mSourceBaseSurfaces[0].getSurfaceHeight();
        }
        mPreFramebuffers = new FramebufferCore[mBaseFilterGroup.getPreBaseFiltersSize()];
        for (int i = 0; i < mPreFramebuffers.length; i++) {
            FramebufferCore framebuffer = new FramebufferCore();
            framebuffer.init(sourceWidth, sourceHeight);
            framebuffer.initGLResource();
            mPreFramebuffers[i] = framebuffer;
        }
    }

    @Override
    protected void onReleaseGLResource() {
        for (FramebufferCore framebuffer : mPreFramebuffers) {
            framebuffer.release();
        }
        mPreFramebuffers = new FramebufferCore[0];
        mBaseFilterGroup.release();
        mVertexMatrixLocation = -1;
        mTextureMatrixLocation = -1;
    }

    @Override
    public boolean isTransparent() {
        return mTransparent;
    }

    @Override
    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return mBlendSrcType;
    }

    /** Takes the first source's texture for this frame. */
    @Override
    protected void preDrawTargetSurface(long pts) {
        if (mSourceBaseSurfaces != null && mSourceBaseSurfaces.length > 0) {
            mCurrentTextureId = mSourceBaseSurfaces[0].getTextureID();
        }
    }

    /** Copies the first source's texture matrix into mTextureMatrix (identity without a source). */
    protected void getTextureMatrix() {
        getTextureMatrix(mTextureMatrix);
    }

    /** Copies the first source's texture matrix into matrix (identity without a source). */
    protected void getTextureMatrix(float[] matrix) {
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length < 1
                || mSourceBaseSurfaces[0].getTextureMatrix(matrix) < 0) {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    @Override
    protected void onDrawTargetSurface(long pts) {
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length < 1) {
            return;
        }
        final SourceBaseSurface source = mSourceBaseSurfaces[0];
        int texture = mCurrentTextureId;
        getTextureMatrix();

        float[] mainTextureMatrix = mTextureMatrix;
        if (mPreFramebuffers.length > 0) {
            final int binding = BaseGLUtils.getBindingFramebuffer();
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mSavedViewport, 0);
            for (int i = 0; i < mPreFramebuffers.length; i++) {
                final FramebufferCore framebuffer = mPreFramebuffers[i];
                BaseGLUtils.bindFramebuffer(framebuffer.getFramebufferID());
                BaseGLUtils.viewport(0, 0, framebuffer.getFramebufferWidth(), framebuffer.getFramebufferHeight());
                mBaseFilterGroup.getPreBaseFilter(i).onDraw(texture, mPosition, null, mTextureCoordinate,
                        i == 0 ? mTextureMatrix : null);
                texture = framebuffer.getTextureID();
            }
            BaseGLUtils.bindFramebuffer(binding);
            BaseGLUtils.viewport(mSavedViewport[0], mSavedViewport[1], mSavedViewport[2], mSavedViewport[3]);
            mainTextureMatrix = null;
        }

        getVertexMatrix(source, mVertexMatrix);
        mBaseFilterGroup.getMainBaseFilter().onDraw(texture, mPosition, mVertexMatrix, mTextureCoordinate, mainTextureMatrix);
    }

    /**
     * The quad's matrix: rotated by the angle, mirrored (mirror or horizontal flip), turned upside
     * down on a vertically flipped target, and scaled by the display mode for the source's aspect
     * (width and height swapped at 90 and 270 degrees) in the viewport.
     */
    protected void getVertexMatrix(SourceBaseSurface source, float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
        if (mAngle != ANGLE_0) {
            Matrix.rotateM(matrix, 0, -mAngle, 0f, 0f, 1f);
        }
        final boolean mirrored = getMirrored() != isHorizontalFlip();
        Matrix.scaleM(matrix, 0, mirrored ? -1f : 1f, isVerticalFlip() ? -1f : 1f, 1f);
        final boolean swap = mAngle == ANGLE_90 || mAngle == ANGLE_270;
        final int sourceWidth = swap ? source.getSurfaceHeight() : source.getSurfaceWidth();
        final int sourceHeight = swap ? source.getSurfaceWidth() : source.getSurfaceHeight();
        multiply2DScaleMatrix(mDisplayMode, sourceWidth, sourceHeight, mViewportWidth, mViewportHeight, matrix);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length < 1 || sourceBaseSurface != mSourceBaseSurfaces[0]) {
            return;
        }
        for (FramebufferCore framebuffer : mPreFramebuffers) {
            framebuffer.setFramebufferSize(sourceBaseSurface.getSurfaceWidth(), sourceBaseSurface.getSurfaceHeight());
        }
    }

    @Override
    protected void targetSurfaceSizeChanged() {
        super.targetSurfaceSizeChanged();
        if (mTargetBaseSurface != null) {
            mBaseFilterGroup.onOutputSizeChanged(mTargetBaseSurface.getSurfaceWidth(), mTargetBaseSurface.getSurfaceHeight());
        }
    }

    /**
     * Camera movement: the drawing is centred on the target's point (x, y) (pixels), at the size
     * last given to setSizeOnTarget (the whole target until then).
     */
    public int setAnchorOnTarget(int x, int y) {
        mAnchorX = x;
        mAnchorY = y;
        return placeOnTarget();
    }

    /** Camera movement: the drawing's size on the target (pixels), around the anchor (the centre until one is set). */
    public int setSizeOnTarget(int width, int height) {
        mSizeOnTargetWidth = width;
        mSizeOnTargetHeight = height;
        return placeOnTarget();
    }

    private int mAnchorX = -1, mAnchorY = -1, mSizeOnTargetWidth = -1, mSizeOnTargetHeight = -1;

    private int placeOnTarget() {
        if (mTargetBaseSurface == null) {
            return -1;
        }
        int width = mSizeOnTargetWidth > 0 ? mSizeOnTargetWidth : mTargetBaseSurface.getSurfaceWidth();
        int height = mSizeOnTargetHeight > 0 ? mSizeOnTargetHeight : mTargetBaseSurface.getSurfaceHeight();
        int x = mAnchorX >= 0 ? mAnchorX : mTargetBaseSurface.getSurfaceWidth() / 2;
        int y = mAnchorY >= 0 ? mAnchorY : mTargetBaseSurface.getSurfaceHeight() / 2;
        return setViewport(DisplayMode.FULL, x - width / 2, y - height / 2, width, height);
    }
}
