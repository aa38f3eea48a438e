package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.detail.gift.model.backpack.Category;

import java.util.List;

/**
 * The gift strip over backpack categories, with the calls of the old panel's backpack pager: in
 * landscape the pager has one page per category, in portrait a category covers its pages
 * startIndex..endIndex. A click on the tab of the page shown moves nothing (the backpack reloads
 * on a page change).
 */
public class BackpackSlidingTabStrip extends GiftPagerSlidingTabStrip<Category> {

    public BackpackSlidingTabStrip(Context context) {
        this(context, null);
    }

    public BackpackSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        samePageReported = false;
    }

    public void setLandscape(boolean landscape) {
        categoryPages = landscape;
    }

    /** Binds the pager and makes the tabs of its categories; platform is the panel's. */
    public void setViewPager(GiftBaseViewPager pager, List<Category> list, boolean landscape, int platform) {
        setViewPager(pager, landscape);
        setCategories(list);
    }

    /** Shows this pager page; the page listener selects its category's tab. */
    public void setSelection(int page) {
        if (pager != null && page >= 0 && page < pager.getPageCount()) {
            pager.setCurrentItem(page, false);
        }
    }

    public Category getCurrentCategory() {
        return getSelectedCategory();
    }
}
