/*
 * Renders each frame in three GL passes so that an external enhancer can process the picture
 * between them. First, the current source texture is drawn, mirrored and rotated, into an input
 * framebuffer sized to the rotated source. Next, the registered callback receives that texture and
 * may return an enhanced one. A compose pass then writes either texture, or the input with the
 * enhanced one blended on top, into a second framebuffer sized to the source fitted into the
 * viewport. Finally, that framebuffer is drawn to the target viewport. Viewport, angle and
 * surface-size changes recompute both framebuffer sizes, and every 120th frame logs state and
 * per-pass timings.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.TransparentFilter;

public class EnhanceBaseRender extends SquareTexturesBaseRender {
    private static final String TAG = "EnhanceBaseRender";
    /**
     * Draw logging fires when the frame counter is a positive multiple of this value, so on frames
     * 120, 240, 360 and so on.
     */
    private static final int DRAW_LOG_INTERVAL = 120;
    /**
     * Holds the source after mirror and rotation; its size follows the effective source size, so a
     * 1280x720 source at 90 degrees gives 720x1280.
     */
    private final FramebufferCore mInputFramebuffer = new FramebufferCore();
    /**
     * Holds the composed result that is drawn to the target; its size keeps the effective source
     * aspect ratio, scaled to fit the effective viewport.
     */
    private final FramebufferCore mEnhanceFramebuffer = new FramebufferCore();
    /**
     * Draws plain 2D textures for the compose and target passes; it is created in onInitGLResource
     * and set to null on release, which makes onDrawTargetSurface drop frames.
     */
    private TransparentFilter mBlitFilter;
    private EnhanceCallback mEnhanceCallback;
    /**
     * Alpha for the enhanced texture in match mode, kept within 0 to 1 by setEnhanceMatch.
     */
    private float mEnhanceMatch = 1.0f;
    /**
     * Selects the compose path: false draws one texture opaque, while true draws the input and
     * then blends the enhanced texture over it.
     */
    private boolean mIsEnhanceMatch = false;
    /**
     * Uniform locations read from the blit filter; -1 means the filter reported none, and
     * draw2DTexture then skips setting that matrix.
     */
    private int mBlitVertexMatrixLocation = -1;
    private int mBlitTextureMatrixLocation = -1;
    /**
     * Identity vertex matrix, so that compose draws fill the whole enhance framebuffer.
     */
    private final float[] mEnhanceIdentityMatrix = new float[16];
    private final float[] mEnhanceStage1VertexMatrix = new float[16];
    private final float[] mEnhanceStage2VertexMatrix = new float[16];
    /**
     * mEnhanceStage2TextureMatrix is reset to identity before every blit, so blits never transform
     * texture coordinates.
     */
    private final float[] mEnhanceStage1TextureMatrix = new float[16];
    private final float[] mEnhanceStage2TextureMatrix = new float[16];
    /**
     * Sizes start at 1 and every update clamps them to at least 1, so a framebuffer is never given
     * a zero dimension.
     */
    private int mInputFramebufferWidth = 1;
    private int mInputFramebufferHeight = 1;
    private int mEnhanceFramebufferWidth = 1;
    private int mEnhanceFramebufferHeight = 1;
    /**
     * Counts calls to onDrawTargetSurface, including dropped frames; it decides which frames log.
     */
    private int mDrawLogCount = 0;

    public interface EnhanceCallback {
        /**
         * Called at the end of onInitGLResource, after both framebuffers have been initialized.
         */
        void onEnhanceRenderInit();

        /**
         * Called once per drawn frame, after the input framebuffer is filled. A return above 0 is
         * drawn stretched over the enhance framebuffer, while 0 or less makes the compose pass
         * fall back to the input texture.
         */
        int onEnhanceTexture(int inputTextureId,
                             int inputWidth,
                             int inputHeight,
                             int enhanceWidth,
                             int enhanceHeight);

        /**
         * Called at the start of onReleaseGLResource, before the framebuffers and the blit filter
         * are released.
         */
        void onEnhanceRenderRelease();
    }

    public EnhanceBaseRender() {
        Matrix.setIdentityM(mEnhanceIdentityMatrix, 0);
    }

    public void setEnhanceCallback(EnhanceCallback callback) {
        mEnhanceCallback = callback;
    }

    public void setEnhanceMatch(float enhanceMatch) {
        // Clamps to the range 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
        mEnhanceMatch = Math.max(0f, Math.min(1f, enhanceMatch));
    }

    public void setEnhanceMatchEnabled(boolean enable) {
        mIsEnhanceMatch = enable;
    }

    @Override
    protected boolean isGLResourceInited() {
        // Reports not initialized while the blit filter is absent or uninitialized, in addition to
        // the base conditions.
        return super.isGLResourceInited() && mBlitFilter != null && mBlitFilter.isInitialized();
    }

    @Override
    protected void onInitGLResource() {
        // Base resources are set up first; the steps below read base state such as mTransparent
        // and the main filter.
        super.onInitGLResource();
        // A filter that survived a previous init is reused rather than recreated.
        if (mBlitFilter == null) {
            mBlitFilter = new TransparentFilter(BaseGLUtils.TextureType.TEXTURE_2D);
        }
        if (!mBlitFilter.isInitialized()) {
            mBlitFilter.init(this);
        }
        // This setting does not last, because draw2DTexture sets alpha and transparency again on
        // every blit.
        mBlitFilter.setTransparent(mTransparent, mBlendSrcType);
        mBlitVertexMatrixLocation = mBlitFilter.getVertexMatrixLocation();
        mBlitTextureMatrixLocation = mBlitFilter.getTextureMatrixLocation();
        // Sizes are computed before the framebuffers are initialized, so their textures are
        // allocated at the current dimensions.
        updateInputFramebufferSize();
        updateEnhanceFramebufferSize();
        mInputFramebuffer.init(mInputFramebufferWidth, mInputFramebufferHeight);
        mInputFramebuffer.initGLResource();
        mEnhanceFramebuffer.init(mEnhanceFramebufferWidth, mEnhanceFramebufferHeight);
        mEnhanceFramebuffer.initGLResource();
        LogDebug.i(TAG, "onInitGLResource inputFbo=" + mInputFramebufferWidth
                + "x" + mInputFramebufferHeight + "/tex=" + mInputFramebuffer.getTextureID()
                + "/fbo=" + mInputFramebuffer.getFramebufferID()
                + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight
                + "/tex=" + mEnhanceFramebuffer.getTextureID()
                + "/fbo=" + mEnhanceFramebuffer.getFramebufferID()
                + " blitFilterInited=" + (mBlitFilter != null && mBlitFilter.isInitialized())
                + " callback=" + (mEnhanceCallback != null));
        // The callback runs last, so it can rely on both framebuffers being allocated.
        if (mEnhanceCallback != null) {
            mEnhanceCallback.onEnhanceRenderInit();
        }
    }

    @Override
    protected void onReleaseGLResource() {
        LogDebug.i(TAG, "onReleaseGLResource inputFbo=" + mInputFramebufferWidth
                + "x" + mInputFramebufferHeight + "/tex=" + safeGetTextureID(mInputFramebuffer)
                + "/fbo=" + safeGetFramebufferID(mInputFramebuffer)
                + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight
                + "/tex=" + safeGetTextureID(mEnhanceFramebuffer)
                + "/fbo=" + safeGetFramebufferID(mEnhanceFramebuffer)
                + " callback=" + (mEnhanceCallback != null));
        // The enhancer is released first, while the framebuffer texture it was handed still
        // exists.
        if (mEnhanceCallback != null) {
            mEnhanceCallback.onEnhanceRenderRelease();
        }
        // A framebuffer is released only when its work thread matches this renderer's; otherwise
        // it is left untouched.
        if (mEnhanceFramebuffer.getWorkThread() == getWorkThread()) {
            mEnhanceFramebuffer.release();
        }
        if (mInputFramebuffer.getWorkThread() == getWorkThread()) {
            mInputFramebuffer.release();
        }
        if (mBlitFilter != null) {
            mBlitFilter.release();
            mBlitFilter = null;
        }
        // Locations return to -1 together with the filter being dropped, so the next init reads
        // them afresh.
        mBlitVertexMatrixLocation = -1;
        mBlitTextureMatrixLocation = -1;
        // Base release comes last, after everything built on top of it has been released.
        super.onReleaseGLResource();
    }

    @Override
    protected void onDrawTargetSurface(long presentationTimeUs) {
        // The counter advances before the null check, so dropped frames still count toward the log
        // interval.
        mDrawLogCount++;
        boolean shouldLogFrame = shouldLogDrawFrame();
        // Without the blit filter neither the compose pass nor the target pass can draw, so the
        // frame is dropped.
        if (mBlitFilter == null) {
            if (shouldLogFrame) {
                LogDebug.w(TAG, "draw skip frame=" + mDrawLogCount + " reason=mBlitFilter null");
            }
            return;
        }
        if (shouldLogFrame) {
            LogDebug.i(TAG, "draw begin frame=" + mDrawLogCount
                    + " currentTex=" + mCurrentTextureId
                    + " source=" + safeGetSourceWidth() + "x" + safeGetSourceHeight()
                    + " effectiveSource=" + getEffectiveSourceWidth() + "x" + getEffectiveSourceHeight()
                    + " inputFbo=" + mInputFramebufferWidth + "x" + mInputFramebufferHeight
                    + "/tex=" + mInputFramebuffer.getTextureID()
                    + "/fbo=" + mInputFramebuffer.getFramebufferID()
                    + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight
                    + "/tex=" + mEnhanceFramebuffer.getTextureID()
                    + "/fbo=" + mEnhanceFramebuffer.getFramebufferID()
                    + " viewport=" + mViewportX + "," + mViewportY + "," + mViewportWidth + "x" + mViewportHeight
                    + " effectiveViewport=" + getEffectiveViewportWidth() + "x" + getEffectiveViewportHeight()
                    + " angle=" + mAngle
                    + " mode=" + mDisplayMode
                    + " match=" + mIsEnhanceMatch
                    + " matchValue=" + mEnhanceMatch);
        }
        // Timestamps are taken only on logged frames; on other frames they stay 0 and are never
        // read.
        long beginTime = shouldLogFrame ? System.currentTimeMillis() : 0L;
        drawSourceToInputFramebuffer();
        long afterInputTime = shouldLogFrame ? System.currentTimeMillis() : 0L;
        // The input texture is read after the source pass, so the callback sees this frame's
        // content.
        int inputTextureId = mInputFramebuffer.getTextureID();
        // 0 marks no enhanced texture, which is also the case when no callback is set; composition
        // then falls back to the input.
        int enhanceTextureId = 0;
        if (mEnhanceCallback != null) {
            enhanceTextureId = mEnhanceCallback.onEnhanceTexture(
                    inputTextureId,
                    mInputFramebufferWidth,
                    mInputFramebufferHeight,
                    mEnhanceFramebufferWidth,
                    mEnhanceFramebufferHeight
            );
        }
        long afterCallbackTime = shouldLogFrame ? System.currentTimeMillis() : 0L;
        if (shouldLogFrame) {
            LogDebug.i(TAG, "enhance callback frame=" + mDrawLogCount
                    + " inTex=" + inputTextureId
                    + " input=" + mInputFramebufferWidth + "x" + mInputFramebufferHeight
                    + " output=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight
                    + " enhancedTex=" + enhanceTextureId
                    + " path=" + resolveComposePath(enhanceTextureId));
        }
        // The compose and target passes must follow the callback because they consume the texture
        // it returns.
        composeEnhanceFramebuffer(inputTextureId, enhanceTextureId);
        long afterComposeTime = shouldLogFrame ? System.currentTimeMillis() : 0L;
        drawEnhanceFramebufferToTarget();
        long endTime = shouldLogFrame ? System.currentTimeMillis() : 0L;
        if (shouldLogFrame) {
            LogDebug.i(TAG, "draw cost frame=" + mDrawLogCount
                    + " totalMs=" + (endTime - beginTime)
                    + " sourceInputMs=" + (afterInputTime - beginTime)
                    + " callbackMs=" + (afterCallbackTime - afterInputTime)
                    + " composeMs=" + (afterComposeTime - afterCallbackTime)
                    + " targetMs=" + (endTime - afterComposeTime));
        }
    }

    @Override
    public int setViewport(DisplayMode mode, int x, int y, int width, int height) {
        // Sizes are recomputed only when the base call returns 0; any other result leaves them
        // unchanged.
        int result = super.setViewport(mode, x, y, width, height);
        if (result == 0) {
            // Only the enhance framebuffer depends on the viewport; the input size depends only on
            // the source and the angle.
            updateEnhanceFramebufferSize();
            LogDebug.i(TAG, "setViewport mode=" + mode
                    + " viewport=" + x + "," + y + "," + width + "x" + height
                    + " effectiveViewport=" + getEffectiveViewportWidth() + "x" + getEffectiveViewportHeight()
                    + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight);
        }
        return result;
    }

    @Override
    public int setAngle(int angle) {
        int result = super.setAngle(angle);
        if (result == 0) {
            // A 90 or 270 degree angle swaps the effective source width and height, which changes
            // both framebuffers.
            updateInputFramebufferSize();
            updateEnhanceFramebufferSize();
            LogDebug.i(TAG, "setAngle angle=" + mAngle
                    + " inputFbo=" + mInputFramebufferWidth + "x" + mInputFramebufferHeight
                    + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight);
        }
        return result;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
        super.sourceSurfaceSizeChanged(sourceBaseSurface);
        updateInputFramebufferSize();
        updateEnhanceFramebufferSize();
        LogDebug.i(TAG, "sourceSurfaceSizeChanged source=" + safeGetSourceWidth() + "x" + safeGetSourceHeight()
                + " effectiveSource=" + getEffectiveSourceWidth() + "x" + getEffectiveSourceHeight()
                + " inputFbo=" + mInputFramebufferWidth + "x" + mInputFramebufferHeight
                + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight);
    }

    @Override
    protected void targetSurfaceSizeChanged() {
        super.targetSurfaceSizeChanged();
        // The target size affects only the viewport-derived enhance size.
        updateEnhanceFramebufferSize();
        LogDebug.i(TAG, "targetSurfaceSizeChanged target=" + mTargetBaseSurface.getSurfaceWidth() + "x" + mTargetBaseSurface.getSurfaceHeight()
                + " viewport=" + mViewportX + "," + mViewportY + "," + mViewportWidth + "x" + mViewportHeight
                + " effectiveViewport=" + getEffectiveViewportWidth() + "x" + getEffectiveViewportHeight()
                + " enhanceFbo=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight);
    }

    private void drawSourceToInputFramebuffer() {
        // The current binding is saved and restored after the draw, so the caller's framebuffer
        // stays bound.
        int restoreFramebufferId = BaseGLUtils.getBindingFramebuffer();
        if (shouldLogDrawFrame()) {
            LogDebug.i(TAG, "draw source->input frame=" + mDrawLogCount
                    + " restoreFbo=" + restoreFramebufferId
                    + " sourceTex=" + mCurrentTextureId
                    + " inputTex=" + mInputFramebuffer.getTextureID()
                    + " inputFbo=" + mInputFramebuffer.getFramebufferID()
                    + " size=" + mInputFramebufferWidth + "x" + mInputFramebufferHeight);
        }
        BaseGLUtils.bindFramebuffer(mInputFramebuffer.getFramebufferID());
        BaseGLUtils.viewport(0, 0, mInputFramebufferWidth, mInputFramebufferHeight);
        // The main filter receives the mirror and rotation matrix, so the input framebuffer holds
        // the transformed picture.
        buildStage1VertexMatrix();
        mBaseFilterGroup.getMainBaseFilter().setUniformMatrix4f(mVertexMatrixLocation, mEnhanceStage1VertexMatrix);
        getTextureMatrix();
        // The texture matrix is taken from mTextureMatrix after getTextureMatrix() runs, and is
        // copied before being uploaded.
        System.arraycopy(mTextureMatrix, 0, mEnhanceStage1TextureMatrix, 0, mTextureMatrix.length);
        mBaseFilterGroup.getMainBaseFilter().setUniformMatrix4f(mTextureMatrixLocation, mEnhanceStage1TextureMatrix);
        mBaseFilterGroup.getMainBaseFilter().onDraw(mCurrentTextureId, mPosition, mTextureCoordinate);
        BaseGLUtils.bindFramebuffer(restoreFramebufferId);
    }

    private void composeEnhanceFramebuffer(int currentTextureId, int enhanceTextureId) {
        int restoreFramebufferId = BaseGLUtils.getBindingFramebuffer();
        if (shouldLogDrawFrame()) {
            LogDebug.i(TAG, "compose enhance frame=" + mDrawLogCount
                    + " restoreFbo=" + restoreFramebufferId
                    + " path=" + resolveComposePath(enhanceTextureId)
                    + " inputTex=" + currentTextureId
                    + " enhancedTex=" + enhanceTextureId
                    + " outputTex=" + mEnhanceFramebuffer.getTextureID()
                    + " outputFbo=" + mEnhanceFramebuffer.getFramebufferID()
                    + " output=" + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight);
        }
        BaseGLUtils.bindFramebuffer(mEnhanceFramebuffer.getFramebufferID());
        // Both draws below use identity matrices, which stretch each texture over the whole
        // framebuffer. Because the enhance size keeps the effective source aspect ratio, the input
        // is not distorted beyond rounding.
        BaseGLUtils.viewport(0, 0, mEnhanceFramebufferWidth, mEnhanceFramebufferHeight);
        // The non-match path draws a single opaque texture: the enhanced one when its id is above
        // 0, otherwise the input.
        if (!mIsEnhanceMatch) {
            if (enhanceTextureId > 0) {
                draw2DTexture(enhanceTextureId, false, mEnhanceIdentityMatrix);
            } else {
                draw2DTexture(currentTextureId, false, mEnhanceIdentityMatrix);
            }
        } else {
            // blend the enhanced texture over the input using mEnhanceMatch as alpha
            draw2DTexture(currentTextureId, false, mEnhanceIdentityMatrix);
            // With no enhanced texture, match mode leaves just the input in the framebuffer.
            if (enhanceTextureId > 0) {
                draw2DTexture(enhanceTextureId, true, mEnhanceIdentityMatrix);
            }
        }
        BaseGLUtils.bindFramebuffer(restoreFramebufferId);
    }

    private void drawEnhanceFramebufferToTarget() {
        // Compose left the viewport at the enhance framebuffer size, so the target viewport must
        // be set again before the final draw.
        restoreTargetViewport();
        buildStage2VertexMatrix();
        if (shouldLogDrawFrame()) {
            LogDebug.i(TAG, "draw enhance->target frame=" + mDrawLogCount
                    + " tex=" + mEnhanceFramebuffer.getTextureID()
                    + " viewport=" + mViewportX + "," + mViewportY + "," + mViewportWidth + "x" + mViewportHeight
                    + " effectiveViewport=" + getEffectiveViewportWidth() + "x" + getEffectiveViewportHeight()
                    + " verticalFlip=" + isVerticalFlip());
        }
        // This vertex matrix carries the display-mode scale and the flip, unlike the identity
        // matrix used during compose.
        draw2DTexture(mEnhanceFramebuffer.getTextureID(), false, mEnhanceStage2VertexMatrix);
    }

    private void draw2DTexture(int textureId, boolean blend, float[] vertexMatrix) {
        // Uniforms missing from the blit program are skipped rather than set at location -1.
        if (mBlitVertexMatrixLocation != -1) {
            mBlitFilter.setUniformMatrix4f(mBlitVertexMatrixLocation, vertexMatrix);
        }
        // Texture coordinates pass through unchanged for every blit.
        Matrix.setIdentityM(mEnhanceStage2TextureMatrix, 0);
        if (mBlitTextureMatrixLocation != -1) {
            mBlitFilter.setUniformMatrix4f(mBlitTextureMatrixLocation, mEnhanceStage2TextureMatrix);
        }
        // Blend mode uses mEnhanceMatch as alpha with transparency on; otherwise it uses full
        // alpha with transparency off. Each call therefore fully sets the filter's state, whatever
        // the previous draw left.
        if (blend) {
            mBlitFilter.setAlpha(mEnhanceMatch);
            mBlitFilter.setTransparent(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ONE);
        } else {
            mBlitFilter.setAlpha(1f);
            mBlitFilter.setTransparent(false, BaseGLUtils.BlendSrcType.BLEND_SRC_ONE);
        }
        mBlitFilter.onDraw(textureId, mPosition, mTextureCoordinate);
    }

    private void updateInputFramebufferSize() {
        int previousWidth = mInputFramebufferWidth;
        int previousHeight = mInputFramebufferHeight;
        // With no first source surface there is nothing to size from, so the size falls back to
        // 1x1.
        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length <= 0 || mSourceBaseSurfaces[0] == null) {
            mInputFramebufferWidth = 1;
            mInputFramebufferHeight = 1;
        } else {
            mInputFramebufferWidth = Math.max(1, getEffectiveSourceWidth());
            mInputFramebufferHeight = Math.max(1, getEffectiveSourceHeight());
        }
        if (previousWidth != mInputFramebufferWidth || previousHeight != mInputFramebufferHeight) {
            LogDebug.i(TAG, "updateInputFramebufferSize " + previousWidth + "x" + previousHeight
                    + " -> " + mInputFramebufferWidth + "x" + mInputFramebufferHeight
                    + " source=" + safeGetSourceWidth() + "x" + safeGetSourceHeight()
                    + " angle=" + mAngle);
        }
        // The main filter is told that its output size is the input framebuffer size, since that
        // is where it draws.
        if (mBaseFilterGroup != null && mBaseFilterGroup.getMainBaseFilter() != null) {
            mBaseFilterGroup.getMainBaseFilter().onOutputSizeChanged(mInputFramebufferWidth, mInputFramebufferHeight);
        }
        // The framebuffer is resized only when its work thread matches this renderer's.
        if (mInputFramebuffer.getWorkThread() == getWorkThread()) {
            mInputFramebuffer.setFramebufferSize(mInputFramebufferWidth, mInputFramebufferHeight);
        }
    }

    private void updateEnhanceFramebufferSize() {
        int previousWidth = mEnhanceFramebufferWidth;
        int previousHeight = mEnhanceFramebufferHeight;

        if (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length <= 0 || mSourceBaseSurfaces[0] == null) {
            mEnhanceFramebufferWidth = 1;
            mEnhanceFramebufferHeight = 1;
        } else {
            int displayWidth = getEffectiveViewportWidth();
            int displayHeight = getEffectiveViewportHeight();
            int sourceWidth = getEffectiveSourceWidth();
            int sourceHeight = getEffectiveSourceHeight();

            // fit the source into the viewport keeping its aspect ratio
            float scale = Math.min(displayWidth / (float) Math.max(sourceWidth, 1),
                    displayHeight / (float) Math.max(sourceHeight, 1));

            // Example: an effective viewport of 1080x1920 with a 1280x720 source gives scale
            // min(1080/1280, 1920/720) = 0.84375, so 1080 by round(607.5) = 1080x608. At 90
            // degrees the source becomes 720x1280, the scale is 1.5, and the result is 1080x1920.
            mEnhanceFramebufferWidth = Math.max(1, Math.round(sourceWidth * scale));
            mEnhanceFramebufferHeight = Math.max(1, Math.round(sourceHeight * scale));
        }

        mEnhanceFramebufferWidth = Math.max(1, mEnhanceFramebufferWidth);
        mEnhanceFramebufferHeight = Math.max(1, mEnhanceFramebufferHeight);

        if (previousWidth != mEnhanceFramebufferWidth || previousHeight != mEnhanceFramebufferHeight) {
            LogDebug.i(TAG, "updateEnhanceFramebufferSize " + previousWidth + "x" + previousHeight
                    + " -> " + mEnhanceFramebufferWidth + "x" + mEnhanceFramebufferHeight
                    + " effectiveViewport=" + getEffectiveViewportWidth() + "x" + getEffectiveViewportHeight()
                    + " effectiveSource=" + getEffectiveSourceWidth() + "x" + getEffectiveSourceHeight());
        }

        // The blit filter's output size is the effective viewport, not the enhance framebuffer
        // size, because its final draw targets the viewport.
        if (mBlitFilter != null) {
            mBlitFilter.onOutputSizeChanged(getEffectiveViewportWidth(), getEffectiveViewportHeight());
        }

        if (mEnhanceFramebuffer.getWorkThread() == getWorkThread()) {
            mEnhanceFramebuffer.setFramebufferSize(mEnhanceFramebufferWidth, mEnhanceFramebufferHeight);
        }
    }

    private void buildStage1VertexMatrix() {
        Matrix.setIdentityM(mEnhanceStage1VertexMatrix, 0);
        // Mirroring negates the x scale before rotation is applied.
        if (getMirrored()) {
            mEnhanceStage1VertexMatrix[0] = -1f;
        }
        if (mAngle != 0) {
            // Scratch array: the rotation goes in the first 16 floats and the mirror matrix in the
            // last 16, so multiplyMM can write rotation times mirror back into the field without
            // its inputs overlapping the output.
            float[] rotationVertexMatrix = new float[32];
            Matrix.setRotateM(rotationVertexMatrix, 0, mAngle, 0f, 0f, 1f);
            System.arraycopy(mEnhanceStage1VertexMatrix, 0, rotationVertexMatrix, 16, 16);
            Matrix.multiplyMM(mEnhanceStage1VertexMatrix, 0, rotationVertexMatrix, 0, rotationVertexMatrix, 16);
        }
    }

    private void buildStage2VertexMatrix() {
        Matrix.setIdentityM(mEnhanceStage2VertexMatrix, 0);
        // The display-mode scale is computed from the effective viewport and the enhance
        // framebuffer size, which are the destination and the source of the final draw.
        multiply2DScaleMatrix(mDisplayMode,
                getEffectiveViewportWidth(),
                getEffectiveViewportHeight(),
                mEnhanceFramebufferWidth,
                mEnhanceFramebufferHeight,
                mEnhanceStage2VertexMatrix);
        // Negating the second row (indices 1, 5, 9 and 13 in column-major order) flips the output
        // y of every vertex.
        if (isVerticalFlip()) {
            mEnhanceStage2VertexMatrix[1] = -mEnhanceStage2VertexMatrix[1];
            mEnhanceStage2VertexMatrix[5] = -mEnhanceStage2VertexMatrix[5];
            mEnhanceStage2VertexMatrix[9] = -mEnhanceStage2VertexMatrix[9];
            mEnhanceStage2VertexMatrix[13] = -mEnhanceStage2VertexMatrix[13];
        }
    }

    /**
     * Requires mSourceBaseSurfaces[0] to be present. At 90 or 270 degrees width and height swap,
     * and each result is at least 1.
     */
    private int getEffectiveSourceWidth() {
        if (mAngle == 0 || mAngle == 180) {
            return Math.max(1, mSourceBaseSurfaces[0].getSurfaceWidth());
        }
        return Math.max(1, mSourceBaseSurfaces[0].getSurfaceHeight());
    }

    private int getEffectiveSourceHeight() {
        if (mAngle == 0 || mAngle == 180) {
            return Math.max(1, mSourceBaseSurfaces[0].getSurfaceHeight());
        }
        return Math.max(1, mSourceBaseSurfaces[0].getSurfaceWidth());
    }

    private int getEffectiveViewportWidth() {
        // A scale of 0 or below is treated as 1; for example, a width of 1080 with a scale of 0.5
        // gives 540.
        float scaleX = mTargetBaseSurface.getViewportWidthScale();
        if (scaleX <= 0f) {
            scaleX = 1f;
        }
        return Math.max(1, Math.round(mViewportWidth * scaleX));
    }

    private int getEffectiveViewportHeight() {
        float scaleY = mTargetBaseSurface.getViewportHeightScale();
        if (scaleY <= 0f) {
            scaleY = 1f;
        }
        return Math.max(1, Math.round(mViewportHeight * scaleY));
    }

    private void restoreTargetViewport() {
        int x = mViewportX;
        int y = mViewportY;
        int width = mViewportWidth;
        int height = mViewportHeight;
        // With vertical flip the origin is measured from the opposite edge: a surface height of
        // 1920 with y 100 and height 800 gives y 1020.
        if (isVerticalFlip()) {
            y = mTargetBaseSurface.getSurfaceHeight() - (mViewportY + mViewportHeight);
        }
        float scaleX = mTargetBaseSurface.getViewportWidthScale();
        float scaleY = mTargetBaseSurface.getViewportHeightScale();
        // Scaling applies only when both scales are positive and at least one differs from 1.
        // Adding 0.5 before truncation rounds non-negative values to the nearest integer, so 75 at
        // scale 0.5 becomes 38.
        if (scaleX > 0f && scaleY > 0f && (scaleX != 1f || scaleY != 1f)) {
            BaseGLUtils.viewport((int) (x * scaleX + 0.5f),
                    (int) (y * scaleY + 0.5f),
                    (int) (width * scaleX + 0.5f),
                    (int) (height * scaleY + 0.5f));
            return;
        }
        BaseGLUtils.viewport(x, y, width, height);
    }

    private boolean shouldLogDrawFrame() {
        // This is checked at several points within one frame; since the counter changes only at
        // the start of onDrawTargetSurface, all of a frame's logs appear together.
        return mDrawLogCount > 0 && (mDrawLogCount % DRAW_LOG_INTERVAL == 0);
    }

    /**
     * A label for logs only, matching the branch choice in composeEnhanceFramebuffer.
     */
    private String resolveComposePath(int enhanceTextureId) {
        if (mIsEnhanceMatch) {
            return enhanceTextureId > 0 ? "match" : "match-fallback";
        }
        return enhanceTextureId > 0 ? "enhanced" : "fallback";
    }

    private int safeGetTextureID(FramebufferCore framebufferCore) {
        // Returns 0 instead of querying a framebuffer that is null or tied to another work thread.
        return (framebufferCore != null && framebufferCore.getWorkThread() == getWorkThread())
                ? framebufferCore.getTextureID()
                : 0;
    }

    private int safeGetFramebufferID(FramebufferCore framebufferCore) {
        return (framebufferCore != null && framebufferCore.getWorkThread() == getWorkThread())
                ? framebufferCore.getFramebufferID()
                : 0;
    }

    private int safeGetSourceWidth() {
        // Returns 0 when there is no first source surface, unlike getEffectiveSourceWidth, so log
        // lines can be built in any state.
        return (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length <= 0 || mSourceBaseSurfaces[0] == null)
                ? 0
                : mSourceBaseSurfaces[0].getSurfaceWidth();
    }

    private int safeGetSourceHeight() {
        return (mSourceBaseSurfaces == null || mSourceBaseSurfaces.length <= 0 || mSourceBaseSurfaces[0] == null)
                ? 0
                : mSourceBaseSurfaces[0].getSurfaceHeight();
    }
}
