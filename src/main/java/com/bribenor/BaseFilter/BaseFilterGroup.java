package com.bribenor.BaseFilter;

import java.util.ArrayList;

/**
 * The filters of one render, in drawing order: the last one added is the main filter, which draws
 * onto the target; the ones before it are pre filters, whose passes their owner draws into its
 * own framebuffers first.
 */
public class BaseFilterGroup {
    private final ArrayList<BaseFilter> mBaseFilters = new ArrayList<>();
    private boolean mInitialized;

    public void addBaseFilter(BaseFilter baseFilter) {
        if (baseFilter != null) {
            mBaseFilters.add(baseFilter);
        }
    }

    /** The filter that draws onto the target, or null while the group is empty. */
    public BaseFilter getMainBaseFilter() {
        return mBaseFilters.isEmpty() ? null : mBaseFilters.get(mBaseFilters.size() - 1);
    }

    public int getPreBaseFiltersSize() {
        return Math.max(0, mBaseFilters.size() - 1);
    }

    /** Pre filter index (0 is drawn first), or null when there is no such pre filter. */
    public BaseFilter getPreBaseFilter(int index) {
        if (index < 0 || index >= getPreBaseFiltersSize()) {
            return null;
        }
        return mBaseFilters.get(index);
    }

    /**
     * Creates every filter's program; the main filter blends over the target when
     * listener draws transparently, and as set on it otherwise (null: as set).
     */
    public int init(BaseFilter.BaseFilterListener listener) {
        BaseFilter main = getMainBaseFilter();
        for (BaseFilter filter : mBaseFilters) {
            if (filter.isInitialized()) {
                continue;
            }
            if ((filter == main ? filter.init(listener) : filter.init()) < 0) {
                return -1;
            }
        }
        mInitialized = true;
        return 0;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        for (BaseFilter filter : mBaseFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** Frees every program; the filters stay and init may create them again. */
    public void release() {
        for (BaseFilter filter : mBaseFilters) {
            filter.release();
        }
        mInitialized = false;
    }
}
