package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrito.utils.LogDebug;

/**
 * A source showing one still image (a PNG or other image file): init decodes the file, the
 * surface takes the image's size, and its pixels go into a 2D texture once there is a GL context.
 * Every draw offers the same picture.
 */
public class PNGBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.PNGBaseSurface";

    private Bitmap mBitmap;
    private int[] mTextures;

    /** Returns 0 once the image is decoded, -1 when the path is missing or cannot be decoded. */
    public int init(String path) {
        if (super.init() < 0) {
            return -1;
        }
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            LogDebug.e(TAG, "init() error! cannot decode " + path);
            release();
            return -1;
        }
        mBitmap = bitmap;
        setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
        if (com.hw.gles.EglCoreProxy.haveEGLContext()) {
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

    @Override
    public void release() {
        super.release();
        onReleaseGLResource();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
