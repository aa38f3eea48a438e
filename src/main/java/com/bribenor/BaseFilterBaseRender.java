package com.bribenor;

import com.bribenor.BaseFilter.GPUImageOpacityFilter;

/**
 * A render that draws its first source through the filter of the given index at a percentage of
 * full strength (100 until setPercentage). The engine's indexed filter catalogue is not in the
 * build: every index draws the source as it is, with the percentage as its opacity.
 */
public class BaseFilterBaseRender extends SquareTexturesBaseRender {
    /** Indexes from here on name a filter group, not one filter. */
    public static final int FILTER_INDEX_BASE_FILTER_GROUP = 1000;

    protected final int mFilterIndex;
    private GPUImageOpacityFilter mOpacityFilter;
    private int mPercentage = 100;

    public BaseFilterBaseRender(int filterIndex) {
        mFilterIndex = filterIndex;
    }

    /** 0 (nothing shows) to 100 (full strength). */
    public void setPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        if (mOpacityFilter != null) {
            mOpacityFilter.setOpacity(mPercentage / 100f);
        }
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetSurface) {
        if (sources != null && sources.length > 0 && sources[0] != null
                && mBaseFilterGroup.getMainBaseFilter() == null) {
            mOpacityFilter = new GPUImageOpacityFilter(sources[0].getTextureType());
            mOpacityFilter.setOpacity(mPercentage / 100f);
            mBaseFilterGroup.addBaseFilter(mOpacityFilter);
        }
        return super.onConfigGLResource(sources, targetSurface);
    }
}
