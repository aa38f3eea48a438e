/*
 * Replaces the default render with a filter render that combines the source with up to five bitmap
 * surfaces loaded from PNG files. openFilter caches the bitmaps by path and the render by filter
 * index, so a repeated call reuses them and only the changed parts are rebuilt. When opening
 * fails, the overridden createDefaultRender releases all filter state and restores the default
 * render. The base closeEffect goes the same way, and unInit also releases filter state before the
 * base teardown.
 */
package com.bribenor.Effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilterBaseRender;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.SourceBaseSurface;

public class FilterEffect extends BaseEffect implements EffectUtils.FilterEffectInterface {
    private static final String TAG = "bribenor.Effect.FilterEffect";

    private BaseRender mFilterRender;
    /**
     * Path whose bitmaps fill the slots; null means nothing is cached.
     */
    private String mFilterPath;
    /**
     * Bitmap slots; their count caps pngNumber at 5.
     */
    private final BitmapBaseSurface[] mFilterBitmapBaseSurfaces = new BitmapBaseSurface[5];
    /**
     * Filter index of the live render; it is reset to 0 whenever that render is destroyed.
     */
    private int mFilterIndex;

    public FilterEffect(BaseGLRenderer renderer) {
        super(null, renderer);
    }

    private void closeFilterEffect() {
        destroyFilterRender();
        for (int i = 0; i < mFilterBitmapBaseSurfaces.length; i++) {
            if (mFilterBitmapBaseSurfaces[i] != null) {
                mRenderer.releaseBaseSurface(mFilterBitmapBaseSurfaces[i]);
                mFilterBitmapBaseSurfaces[i] = null;
            }
        }
        mFilterPath = null;
    }

    private void destroyFilterRender() {
        if (mFilterRender != null) {
            mFilterRender.release();
            mFilterRender = null;
        }

        mFilterIndex = 0;
    }

    /**
     * Closing the filter first leaves only the default render on the target. It also clears
     * mFilterPath, so the next openFilter reloads its bitmaps.
     */
    @Override
    protected boolean createDefaultRender() {
        closeFilterEffect();
        return super.createDefaultRender();
    }

    /**
     * Returns -1 off the work thread, for a null path, for an index of 1000 or more, or for a
     * pngNumber outside 1 to 5. Otherwise it returns 0 on success, or -1 after falling back to the
     * default render.
     */
    @Override
    public int openFilter(final String filterPath, final int filterIndex, final int pngNumber) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "openFilter() error! (!onWordThread())");
            return -1;
        } else if (filterPath == null) {
            LogDebug.e(TAG, "openFilter() error! (filterPath == null)");
            return -1;
        } else if (filterIndex >= 1000) {
            LogDebug.e(TAG, "openFilter() error! (filterIndex >= BaseFilterBaseRender.FILTER_INDEX_BASE_FILTER_GROUP)");
            return -1;
        } else if (pngNumber < 1 || pngNumber > mFilterBitmapBaseSurfaces.length) {
            LogDebug.e(TAG, "openFilter() error! (pngNumber < 1 || pngNumber > mFilterBitmapBaseSurfaces.length)");
            return -1;
        }

        if (((OpenEffect) () -> {
            // The default render is removed first because the filter render takes its place on the
            // target.
            destroyDefaultRender();

            // Slot 0 holds the effect's source, followed by pngNumber bitmaps; pngNumber 2 gives
            // three sources.
            SourceBaseSurface[] sources = new SourceBaseSurface[pngNumber + 1];
            sources[0] = mSource;

            if (!filterPath.equals(mFilterPath)) {
                for (int i = 0; i < mFilterBitmapBaseSurfaces.length; i++) {
                    if (i < pngNumber) {
                        Bitmap bitmap = null;
                        // filter 142 uses a single png without an index suffix
                        if (filterIndex == 142) {
                            bitmap = BitmapFactory.decodeFile(filterPath + ".png");
                        } else {
                            // Example: path /a/f with pngNumber 2 loads /a/f_1.png and /a/f_2.png,
                            // and slots 2 to 4 are released.
                            bitmap = BitmapFactory.decodeFile(filterPath + "_" + (i + 1) + ".png");
                        }

                        if (bitmap == null || bitmap.isRecycled()) {
                            LogDebug.e(TAG, "openFilter() error! (bitmap == null || bitmap.isRecycled())");
                            return false;
                        }

                        // Existing surfaces are reused through setBitmap rather than rebuilt.
                        if (mFilterBitmapBaseSurfaces[i] == null) {
                            mFilterBitmapBaseSurfaces[i] = new BitmapBaseSurface();
                            if (mFilterBitmapBaseSurfaces[i].init(bitmap, true) < 0)
                                return false;
                        } else if (mFilterBitmapBaseSurfaces[i].setBitmap(bitmap, true) < 0)
                            return false;
                    } else {
                        if (mFilterBitmapBaseSurfaces[i] != null) {
                            mRenderer.releaseBaseSurface(mFilterBitmapBaseSurfaces[i]);
                            mFilterBitmapBaseSurfaces[i] = null;
                        }
                    }
                }

                // The path is recorded only after every requested bitmap has loaded, so a failed
                // load does not mark this path as cached.
                mFilterPath = filterPath;
            }
            for (int i = 0; i < pngNumber; i++)
                sources[i + 1] = mFilterBitmapBaseSurfaces[i];

            // A different index needs a new render.
            if (filterIndex != mFilterIndex)
                destroyFilterRender();

            if (mFilterRender == null) {
                mFilterRender = mRenderer.addBaseRender(sources, new BaseFilterBaseRender(filterIndex) {
                    @Override
                    protected void targetSurfaceSizeChanged() {
                        super.targetSurfaceSizeChanged();
                        setViewport(BaseRender.DisplayMode.FULL, 0, 0, FilterEffect.this.mTarget.getSurfaceWidth(), FilterEffect.this.mTarget.getSurfaceHeight());
                    }
                }, mTarget, false);
                if (mFilterRender == null) {
                    LogDebug.e(TAG, "createAuxFilter() error! (mFilterRender == null)");
                    return false;
                }

                // The index is recorded only once the render exists, so a failed add is tried
                // again on the next call.
                mFilterIndex = filterIndex;
                mFilterRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            }
            return true;
        }).openEffect())
            return 0;
        else
            createDefaultRender();
        return -1;
    }

    @Override
    protected void unInit() {
        closeFilterEffect();
        super.unInit();
    }
}
