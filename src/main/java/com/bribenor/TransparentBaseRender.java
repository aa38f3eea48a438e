/*
 * Renders the first source through a single TransparentFilter created for that source's texture
 * type, and lets the work thread change its alpha afterwards.
 */
package com.bribenor;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.TransparentFilter;

public class TransparentBaseRender extends SquareTexturesBaseRender {
    private static final String TAG = "BaseRender.TransparentBaseRender";

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetSurface) {
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }
        mBaseFilterGroup.addBaseFilter(new TransparentFilter(sources[0].getTextureType()));
        return super.onConfigGLResource(sources, targetSurface);
    }

    /**
     * Only the render's work thread may change alpha. Any other caller gets -1 and nothing
     * changes, and success returns 0.
     */
    public int setAlpha(float alpha) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setAlpha() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ((TransparentFilter) mBaseFilterGroup.getMainBaseFilter()).setAlpha(alpha);
        return 0;
    }
}
