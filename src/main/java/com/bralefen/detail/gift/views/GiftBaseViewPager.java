package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Base of the gift and backpack pagers. Page listeners are ViewPager's own
 * (GiftBaseViewPager.OnPageChangeListener); the pagers ask getPageCount to let touches through
 * when they hold no pages.
 */
public class GiftBaseViewPager extends ViewPager {

    public GiftBaseViewPager(Context context) {
        super(context);
    }

    public GiftBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Number of pages the bound adapter reports; 0 without an adapter. */
    public int getPageCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
