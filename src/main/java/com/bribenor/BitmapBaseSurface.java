package com.bribenor;

import android.graphics.Bitmap;

import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;

/**
 * A source showing one bitmap that its owner hands over: the surface takes the bitmap's size and
 * its pixels go into a 2D texture once there is a GL context. With own set, the surface recycles
 * the bitmap when it lets it go; else the caller keeps it.
 */
public class BitmapBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.BitmapBaseSurface";

    private Bitmap mBitmap;
    private boolean mOwnBitmap;
    private int[] mTextures;

    /** Returns 0, or -1 when there is no usable bitmap. */
    public int init(Bitmap bitmap, boolean own) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogDebug.e(TAG, "init() error! (bitmap == null || bitmap.isRecycled())");
            return -1;
        }
        if (super.init() < 0) {
            return -1;
        }
        return setBitmap(bitmap, own);
    }

    /** Shows another bitmap in place of the current one. */
    public int setBitmap(Bitmap bitmap, boolean own) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogDebug.e(TAG, "setBitmap() error! (bitmap == null || bitmap.isRecycled())");
            return -1;
        }
        onReleaseGLResource();
        if (bitmap != mBitmap) {
            dropBitmap();
        }
        mBitmap = bitmap;
        mOwnBitmap = own;
        setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
        if (EglCoreProxy.haveEGLContext()) {
            onInitGLResource();
        }
        return 0;
    }

    @Override
    public int getTextureID() {
        return mTextures != null ? mTextures[0] : 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected int onDrawSurface(long pts) {
        return mTextures != null ? DRAW_SURFACE_OK : DRAW_SURFACE_UNAVAILABLE;
    }

    @Override
    protected void onInitGLResource() {
        if (mTextures == null && mBitmap != null && !mBitmap.isRecycled()) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
            BaseGLUtils.texImage2D(mTextures[0], mBitmap);
        }
    }

    @Override
    protected void onReleaseGLResource() {
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
        }
    }

    private void dropBitmap() {
        if (mBitmap != null && mOwnBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    public void release() {
        super.release();
        onReleaseGLResource();
        dropBitmap();
    }
}
