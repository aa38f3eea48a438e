package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * One shader pass of a render or surface: BaseFilter2's program and uniform queue, made for a
 * texture type (a plain copy with the matrix vertex shader) or for given shaders. It knows the
 * size it draws at (onOutputSizeChanged) and whether it blends over what is already drawn
 * (setTransparent, applied when the program is created).
 */
public class BaseFilter extends BaseFilter2 {
    /** Tells a filter, when its program is created, whether (and how) it blends over its target: a render drawing transparently. */
    public interface BaseFilterListener {
        boolean isTransparent();

        BaseGLUtils.BlendSrcType getBlendSrcType();
    }

    private final BaseGLUtils.TextureType mTextureType;
    private int mOutputWidth;
    private int mOutputHeight;
    private boolean mTransparent;
    private BaseGLUtils.BlendSrcType mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;

    /** A plain copy of a 2D texture; subclasses may set their own shaders. */
    public BaseFilter() {
        super();
        mTextureType = BaseGLUtils.TextureType.TEXTURE_2D;
    }

    public BaseFilter(BaseGLUtils.TextureType textureType) {
        super(textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
        mTextureType = textureType;
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        mTextureType = null;
    }

    /** The texture type given at construction; null for a filter built from its own shaders. */
    public BaseGLUtils.TextureType getTextureType() {
        return mTextureType;
    }

    /** Blends over the target with srcType's source factor; takes effect when the program is created. */
    public void setTransparent(boolean transparent, BaseGLUtils.BlendSrcType srcType) {
        mTransparent = transparent;
        if (srcType != null) {
            mBlendSrcType = srcType;
        }
        if (isInitialized()) {
            mBlend = transparent;
            mSrcFactor = mBlendSrcType.factor;
        }
    }

    public boolean isTransparent() {
        return mTransparent;
    }

    /** Creates the program, blended over the target when listener draws transparently (null: as set). */
    public int init(BaseFilterListener listener) {
        if (listener != null && listener.isTransparent()) {
            setTransparent(true, listener.getBlendSrcType());
        }
        return init();
    }

    /** Creates the program, blended when setTransparent asked for it. */
    @Override
    public int init() {
        if (mTransparent) {
            return init(mBlendSrcType.factor);
        }
        return super.init();
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getVertexMatrixLocation() {
        return mVertexMatrixLocation;
    }

    public int getTextureMatrixLocation() {
        return mTextureMatrixLocation;
    }

    public void setUniformMatrix4f(int location, float[] matrix) {
        setFloatMatrix4(location, matrix);
    }

    /** Queues work that runs at the next draw, once the program is current. */
    @Override
    public void runOnDraw(Runnable runnable) {
        super.runOnDraw(runnable);
    }
}
